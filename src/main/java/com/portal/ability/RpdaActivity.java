/*
 * Shows a signable list of records for the logged-in session and opens a chosen record's PDF for
 * signing. onCreate builds the screen in code: a scrolling, padded column in R.id.mLayuot with a
 * three-icon legend row. If a session exists, it hands an Icard to loadExcecoes and logs the
 * visit. loadExcecoes builds a RequestPeriodoFolhaRpda whose success callback groups the returned
 * records by their data field into cards. Tapping a card runs baixarPdf, which checks
 * connectivity, downloads the PDF with the session token and the record's periodo, and passes it
 * to PDFAssinarActivity through loadPDF. Static fields (context, the density values, font) are
 * shared by every instance in the process.
 */
package com.portal.ability;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.InternetUtil;
import com.rendanix.util.ToastUtil;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.portal.ability.dto.PeriodoFolhaRpda;
import com.portal.ability.dto.Status;
import com.portal.ability.icards.Icard;
import com.portal.ability.icards.ItemSmallCard;
import com.portal.ability.icards.ListCard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.internet.DownloadTask;
import com.portal.ability.internet.WebServices;
import com.portal.ability.requests.RequestLoginLogAtividade;
import com.portal.ability.requests.RequestPeriodoFolhaRpda;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

/**
 * Builds its views in code rather than from XML. Only the root RelativeLayout and the two update
 * widgets used in the download error paths are looked up by id.
 */
public class RpdaActivity extends Activity {

    /**
     * Static, so it holds the most recently created instance until that instance is destroyed.
     * finishActivity uses it.
     */
    private static Context context;
    /**
     * Holds the InternetUtil from the most recent baixarPdf call. The "Sim" button of its
     * no-connection dialog calls isOnline on this same object to check again.
     */
    private InternetUtil iUtils;
    /**
     * Screen densityDpi, read in onCreate and used as a base for padding (DENSITY_DPI / 16) and
     * for the list width argument (DENSITY_DPI / 2).
     */
    private static int DENSITY_DPI = 0;
    /**
     * Last dialog built from the shared builder in the connection error paths.
     */
    private AlertDialog alerta;
    /**
     * One builder shared by every connection error dialog. Each path sets title, message and both
     * buttons again before create(), so a dialog only shows the latest settings.
     */
    public AlertDialog.Builder dialog;
    /**
     * Connectivity checker created by the "Sim" button after a SocketException. Its own retry
     * button calls isOnline on it again.
     */
    private InternetUtil doInternetUtils;
    private Anim anim;
    private LinearLayout llMaster;
    LinearLayout llListGrid;
    /**
     * Loading spinner for the list, also used as a flag. loadExcecoes does nothing while it is
     * non-null, and it is cleared after a successful load or a status 3 reply.
     */
    ProgressBar pbarCarregarGrid;
    /**
     * Loaded again from assets on every onCreate, and shared by all instances because it is
     * static.
     */
    static Typeface font;
    private RequestPeriodoFolhaRpda mRequestPeriodoFolhaRpda;
    /**
     * Amount taken off the 12 sp base text size. It is 3 on screens up to high density and 0
     * otherwise. It is static and never reset here, so once set it stays 3 for later instances in
     * the process.
     */
    private static int DENSITY_FTF = 0;
    private static int DENSITY_FTX = 0;
    /**
     * Profile id sent with the activity log request in onCreate.
     */
    static int perfilId = 3;
    private RequestLoginLogAtividade mRequestLoginLogAtividade;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rpda_activity);
        // FLAG_SECURE makes the window's content blocked from screenshots and from non-secure
        // displays while the resource flag is true.
        if (getResources().getBoolean(R.bool.lock_print_screen))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setTitle(R.string.title_rpda);

        /*
        * Metricas de tela
        * */
        DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;
        // The second test covers the first, so the branch runs for any densityDpi up to
        // DisplayMetrics.DENSITY_HIGH (240). Example: at 160 dpi, DENSITY_FTF becomes 3 and labels
        // use 12 - 3 = 9 sp. At 320 dpi both values stay 0 and labels use 12 sp.
        if (DENSITY_DPI <= DisplayMetrics.DENSITY_MEDIUM || DENSITY_DPI <= DisplayMetrics.DENSITY_HIGH) {
            DENSITY_FTX = 60;
            DENSITY_FTF = 3;
        }

        font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
        // context has to be set before Anim and the LinearLayouts below are built, because they
        // all receive it.
        context = RpdaActivity.this;
        dialog = new AlertDialog.Builder(RpdaActivity.this);
        anim = new Anim(context);

        llMaster = new LinearLayout(context);
        llMaster.setOrientation(LinearLayout.VERTICAL);
        llMaster.setBackgroundColor(Color.TRANSPARENT);
        // Padding scales with density. At 480 dpi each side gets 480 / 16 = 30 px. The same
        // padding is applied again after loading finishes.
        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
        ScrollView sv = new ScrollView(context);
        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sv.addView(llMaster);

        // Assumes rpda_activity contains a RelativeLayout with id mLayuot. The scroll view holding
        // llMaster is added to it.
        RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.mLayuot);
        mLayout.addView(sv);

        final ProgressBar pb = new ProgressBar(getApplicationContext());
        // On SDKs that GlobalVariables.isSdkSuperior accepts for HONEYCOMB, the default spinner
        // drawable is replaced. The old bounds are copied onto the new one so its size does not
        // change.
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
            Rect bounds = pb.getIndeterminateDrawable().getBounds();
            pb.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
            pb.getIndeterminateDrawable().setBounds(bounds);
        }
        pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llMaster.setGravity(Gravity.CENTER_HORIZONTAL);

        // The loading spinner, the list and its scroll view are added to this Icard's
        // getBaseLinearLayout(), not to llMaster directly.
        final Icard mIcard = new Icard(this, llMaster);

        /*
        * Header decoration
        * */

        final LinearLayout llMast = new LinearLayout(context);
        llMast.setOrientation(LinearLayout.VERTICAL);
        llMast.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Legend strip with a fixed height of 80 px. Each entry is a 50x50 px icon view followed
        // by its label.
        final LinearLayout brLL = new LinearLayout(context);
        brLL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
        brLL.setPadding(10,10,10,10);
        brLL.setGravity(Gravity.LEFT);
        brLL.setOrientation(LinearLayout.HORIZONTAL);
        brLL.setBackgroundResource(R.color.white);
        llMast.addView(brLL);

        // The three legend icons (agreement, signature, check) are the same mipmaps the list uses
        // for statusAssinatura 1, 2 and 3. The legend reads correctly only while these pairs
        // match.
        final LinearLayout imAberto = new LinearLayout(context);
        imAberto.setOrientation(LinearLayout.HORIZONTAL);
        imAberto.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
        TextView tvAberto = new TextView(context);
        tvAberto.setText("Em aberto");
        tvAberto.setTextColor(Color.BLACK);
        tvAberto.setTypeface(font, Typeface.NORMAL);
        /*--- Textsize ----*/
        tvAberto.setTextSize(TypedValue.COMPLEX_UNIT_SP, (12 - DENSITY_FTF));
        tvAberto.setPadding(10,10,40,10);
        imAberto.setBackgroundResource(R.mipmap.agreement);
        brLL.addView(imAberto);
        brLL.addView(tvAberto);

        final LinearLayout imAssinar = new LinearLayout(context);
        imAssinar.setOrientation(LinearLayout.HORIZONTAL);
        imAssinar.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
        TextView tvAssinar = new TextView(context);
        tvAssinar.setText("Assinar");
        tvAssinar.setTypeface(font, Typeface.NORMAL);
        tvAssinar.setTextColor(Color.BLACK);
        /*--- Textsize ----*/
        tvAssinar.setTextSize(TypedValue.COMPLEX_UNIT_SP, (12 - DENSITY_FTF));
        tvAssinar.setPadding(10,10,40,10);
        imAssinar.setBackgroundResource(R.mipmap.signature);
        brLL.addView(imAssinar);
        brLL.addView(tvAssinar);

        final LinearLayout imAss = new LinearLayout(context);
        imAss.setOrientation(LinearLayout.HORIZONTAL);
        imAss.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
        TextView tvAss = new TextView(context);
        tvAss.setText("Assinado");
        tvAss.setTypeface(font, Typeface.NORMAL);
        tvAss.setTextColor(Color.BLACK);
        /*--- Textsize ----*/
        tvAss.setTextSize(TypedValue.COMPLEX_UNIT_SP, (12 - DENSITY_FTF));
        tvAss.setPadding(10,10,40,10);
        imAss.setBackgroundResource(R.mipmap.check);
        brLL.addView(imAss);
        brLL.addView(tvAss);

        llMaster.addView(llMast);

        // loadExcecoes and setLoginLogAtividade both read SessionLoginAutenticar.token, so they
        // run only when a session exists. Without one, LoginActivity is started but this activity
        // is not finished here.
        if(LoginActivity.SessionLoginAutenticar != null) {
            loadExcecoes(mIcard);
            setLoginLogAtividade(perfilId);
        } else {
            ActivityUtil.start(RpdaActivity.this, LoginActivity.class);
        }
    }

    /**
     * Runs once while pbarCarregarGrid is null. It shows the spinner, then sets up the request
     * whose callbacks build or replace the list. Calls made while the spinner is still present are
     * ignored.
     */
    private void loadExcecoes(final Icard mIcard) {

        if (pbarCarregarGrid == null) {
            /*
            * Loading...
            * */
            pbarCarregarGrid = new ProgressBar(getApplicationContext());
            if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
                Rect bounds = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
                pbarCarregarGrid.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
                pbarCarregarGrid.getIndeterminateDrawable().setBounds(bounds);
            }
            pbarCarregarGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The spinner goes into the Icard base layout. The success and status-3 callbacks
            // remove it from that same layout.
            mIcard.getBaseLinearLayout().addView(pbarCarregarGrid);
            mIcard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);
            /*
            * End loading...
            * */

            final ListCard listCard = new ListCard(this){

            };

            // Requires a non-null SessionLoginAutenticar, because its token is read here. All
            // three overridden callbacks update this activity's views.
            mRequestPeriodoFolhaRpda = new RequestPeriodoFolhaRpda(context, LoginActivity.SessionLoginAutenticar.token) {
                @Override
                public void RequestPeriodoFolhaRpdaSuccess(final ArrayList<PeriodoFolhaRpda> mPeriodoFolhaRpda) {
                    super.RequestPeriodoFolhaRpdaSuccess(mPeriodoFolhaRpda);


                    // The grid is created only on success, with DENSITY_DPI / 2 as its argument.
                    // For example, 320 dpi gives 160.
                    llListGrid = listCard.get((DENSITY_DPI / 2));

                    /*
                    * Add Separate For Year
                    * */
                    ArrayList<String> s = new ArrayList<>();
                    for(PeriodoFolhaRpda mReq : mPeriodoFolhaRpda) {
                        Boolean isFound = true;
                        for(String yr : s) {
                            if(yr.equals(mReq.data)) {
                                isFound = false;
                                break;
                            }
                        }
                        if(isFound) s.add(mReq.data);
                    }

                    // Each group gets a separator, then a header whose title and subtitle are both
                    // the group value. Then, in reply order, it gets every record with that value,
                    // each followed by a separator. The reply list is scanned once per group.
                    for(String periodoA : s) {
                        llListGrid.addView((mIcard.addSeparateSmallCard()));
                        ItemSmallCard mSmallC = new ItemSmallCard();
                        mSmallC.sizeTitles = ( 12 - DENSITY_FTF);
                        mSmallC.sizeSubTitles = ( 12 - DENSITY_FTF);
                        mSmallC.title = periodoA;
                        mSmallC.subTitle = periodoA;
                        /*
                        * Add Header
                        * */
                        llListGrid.addView(mIcard.addListSmallHeaderH(mSmallC));

                        for(final PeriodoFolhaRpda e : mPeriodoFolhaRpda) {
                            if(periodoA.equals(e.data)) {
                                ItemSmallCard mSmall = new ItemSmallCard();
                                mSmall.title = e.descExcecao;
                                mSmall.sizeTitles = (12 - DENSITY_FTF);
                                mSmall.sizeSubTitles = (12 - DENSITY_FTF);
                                mSmall.subTitle = e.hora;
                                // e is final per iteration, so each card's click downloads its own
                                // record's PDF.
                                mSmall.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        baixarPdf(WebServices.WS_URL_RPDA_EXCECAO_BAIXAR, e);
                                    }
                                });
                                // The icon is chosen by signature status: 1 agreement, 2
                                // signature, 3 check. Any other value adds no card, but the
                                // separator below is still added, so such records appear as an
                                // extra separator.
                                if(e.statusAssinatura == 1) {
                                        llListGrid.addView(mIcard.addListSmallHCheck(mSmall, R.mipmap.agreement));
                                } else if(e.statusAssinatura  == 2) {
                                        llListGrid.addView(mIcard.addListSmallHCheck(mSmall, R.mipmap.signature));
                                } else if(e.statusAssinatura  == 3){
                                        llListGrid.addView(mIcard.addListSmallHCheck(mSmall, R.mipmap.check));
                                }
                                llListGrid.addView(mIcard.addSeparateSmallCard());
                            }
                        }

                    }

                    final ScrollView scrollView = new ScrollView(RpdaActivity.this);
                    // On higher-density screens (DENSITY_FTF 0), the scroll view takes the grid's
                    // own layout params. Otherwise it fills its parent. The grid is then placed
                    // inside the scroll view.
                    if(DENSITY_FTF == 0) {
                        scrollView.setLayoutParams(llListGrid.getLayoutParams());
                    } else {
                        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    scrollView.addView(llListGrid);
                    mIcard.getBaseLinearLayout().addView(scrollView);

                    // Removes the spinner only if it is still present, and restores the padding
                    // set in onCreate.
                    if (pbarCarregarGrid != null) {
                        mIcard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                    }
                    // Clearing the spinner makes a later loadExcecoes call build a new list
                    // instead of being ignored.
                    pbarCarregarGrid = null;
                    llListGrid.startAnimation(anim.getSlidUpL());
                }

                @Override
                public void RequestPeriodoFolhaRpdaTimeOut() {
                    super.RequestPeriodoFolhaRpdaTimeOut();

                    // Slow connection handling. While getDoCount() is below 3, it shows a red
                    // crouton for 2.5 s and calls doPeriodoFolhaRpda(false) again. Once the count
                    // reaches 3, the activity finishes and a toast asks the user to try later.
                    if (getDoCount() < 3) {
                        Configuration config = new Configuration.Builder()
                                .setDuration(2500)
                                .build();
                        Style style = new Style.Builder().setBackgroundColorValue(Color.parseColor("#ffebee"))
                                .setGravity(Gravity.CENTER_HORIZONTAL)
                                .setConfiguration(config)
                                .setHeight(100)
                                .setTextColorValue(Color.parseColor("#f44336")).build();
                        Crouton.showText(RpdaActivity.this, R.string.crouton_conexao_lenta, style);
                        doPeriodoFolhaRpda(false);
                    } else {
                        RpdaActivity.this.finish();
                        ToastUtil.showMsg(RpdaActivity.this.getApplicationContext(), "Por favor, tente novamente mais tarde.");
                    }
                }

                @Override
                public void RequestPeriodoFolhaRpdaStatus(Status mStatus) {
                    super.RequestPeriodoFolhaRpdaStatus(mStatus);
                    /*
                    * Error => 3
                    * */
                    if (mStatus.isErro && mStatus.statusCode == 3) {
                        periodoVazio(mStatus.msgErro);

                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                        mIcard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        pbarCarregarGrid = null;
                    }

                    /*
                    * Session expired => 2
                    * */
                    else if (mStatus.isErro && mStatus.statusCode == 2) {
                        sessaoExpirada(mStatus.msgErro);
                    }

                }

            };

        }
    }

    /**
     * Passes the downloaded file path and the record's fields to PDFAssinarActivity. "ano" carries
     * the record's data field, and ReColaborador is always "0".
     */
    public void loadPDF(String p, PeriodoFolhaRpda itr) {

        Intent i = new Intent(RpdaActivity.this, PDFAssinarActivity.class);
        i.putExtra("pathFile", p);
        i.putExtra("statusAssinatura", itr.statusAssinatura);
        i.putExtra("descExcecao", itr.descExcecao);
        i.putExtra("periodo", itr.periodo);
        i.putExtra("ano", itr.data);
        i.putExtra("isPlin", itr.isPlin);
        i.putExtra("ReColaborador", "0");
        startActivity(i);
    }

    /**
     * Each call replaces iUtils. The download starts only from its success callback. The URL
     * appends the session token and the record's periodo as query parameters, and the file is
     * saved under a fixed name.
     */
    void baixarPdf(final String url, final PeriodoFolhaRpda itr) {
        iUtils = new InternetUtil(getApplicationContext()) {
            @Override
            public void onCheckInternetSuccess() {
                super.onCheckInternetSuccess();
                new DownloadTask(
                        RpdaActivity.this,
                        url + "?token=" + LoginActivity.SessionLoginAutenticar.token + "&PeriodoId=" + itr.periodo,
                        "Baixando extrato...",
                        "Extrato de Ponto.pdf"
                ) {
                    @Override
                    public void DownloadTaskComplete(String p) {
                        super.DownloadTaskComplete(p);
                        // The viewer is started first, then a long toast shows the saved path.
                        loadPDF(p, itr);
                        Toast.makeText(RpdaActivity.this, "salvo em:" + p, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void DownloadTaskErro(String err) {
                        // The reaction depends on text inside the error message.
                        // FileNotFoundException asks for a memory card, and OK finishes the
                        // activity. SocketException offers a retry. Anything else shows the raw
                        // error and finishes. super.DownloadTaskErro runs after each branch.
                        Log.e("Donwload-Erro", err);


                        if (err.contains("FileNotFoundException")) {
                            // Cannot be cancelled, so the only way out is OK, which closes this
                            // activity.
                            AlertDialog alertaErro = new AlertDialog.Builder(RpdaActivity.this).create();
                            alertaErro.setTitle("Erro");
                            alertaErro.setIcon(R.mipmap.ic_launcher);
                            alertaErro.setCancelable(false);
                            alertaErro.onWindowFocusChanged(false);
                            alertaErro.setMessage("Por favor, insira um cart\u00e3o de mem\u00f3ria.");
                            alertaErro.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    RpdaActivity.this.finish();
                                }
                            });
                            alertaErro.show();
                        } else if (err.contains("SocketException")) {
                            ((TextView) RpdaActivity.this.findViewById(R.id.textViewUpdate)).setVisibility(View.INVISIBLE);
                            ((ProgressBar) RpdaActivity.this.findViewById(R.id.progressBarU)).setVisibility(View.INVISIBLE);
                            // Assumes the layout contains R.id.textViewUpdate and
                            // R.id.progressBarU. Both are hidden before the retry question is
                            // asked.
                            RpdaActivity.this.dialog.setTitle("Erro de conex\u00e3o");
                            RpdaActivity.this.dialog.setMessage("Ops!, sua conex\u00e3o foi interrompida. deseja tentar atualizar novamente?");
                            RpdaActivity.this.dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // "Sim" builds a new checker. If the check succeeds it calls
                                    // doDownloadTask(). If it fails, it asks again, and "Sim"
                                    // calls isOnline on this same checker. This repeats until the
                                    // user picks "Não", which finishes the activity.
                                    doInternetUtils = new InternetUtil(RpdaActivity.this) {
                                        @Override
                                        public void onCheckInternetSuccess() {
                                            super.onCheckInternetSuccess();
                                            doDownloadTask();
                                        }

                                        @Override
                                        public void onCheckInternetFailure() {
                                            super.onCheckInternetFailure();
                                            ((TextView) RpdaActivity.this.findViewById(R.id.textViewUpdate)).setVisibility(View.INVISIBLE);
                                            ((ProgressBar) RpdaActivity.this.findViewById(R.id.progressBarU)).setVisibility(View.INVISIBLE);
                                            RpdaActivity.this.dialog.setTitle("Aviso");
                                            RpdaActivity.this.dialog.setMessage("Voc\u00ea n\u00e3o est\u00e1 conectado a internet. deseja tentar conectar novamente?");
                                            RpdaActivity.this.dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    RpdaActivity.this.doInternetUtils.isOnline();
                                                }
                                            });
                                            RpdaActivity.this.dialog.setNegativeButton("N\u00e3o", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    RpdaActivity.this.finish();
                                                }
                                            });
                                            RpdaActivity.this.alerta = RpdaActivity.this.dialog.create();
                                            // Any exception from show() is swallowed, so in that
                                            // case no dialog appears and nothing else happens.
                                            try {
                                                RpdaActivity.this.alerta.show();
                                            } catch (Exception e) {
                                            }

                                        }
                                    };
                                }
                            });
                            RpdaActivity.this.dialog.setNegativeButton("N\u00e3o", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    RpdaActivity.this.finish();
                                }
                            });
                            RpdaActivity.this.alerta = RpdaActivity.this.dialog.create();
                            try {
                                RpdaActivity.this.alerta.show();
                            } catch (Exception e) {
                            }
                        } else {
                            Toast.makeText(RpdaActivity.this, "Download error: " + err, Toast.LENGTH_LONG).show();
                            RpdaActivity.this.finish();
                        }

                        super.DownloadTaskErro(err);
                    }
                };
            }

            // No connection before the download: hides the update widgets and asks whether to try
            // again. "Sim" runs iUtils.isOnline() again and "Não" finishes. Unlike the other
            // paths, this show() is not inside a try block.
            @Override
            public void onCheckInternetFailure() {
                super.onCheckInternetFailure();
                ((TextView) RpdaActivity.this.findViewById(R.id.textViewUpdate)).setVisibility(View.INVISIBLE);
                ((ProgressBar) RpdaActivity.this.findViewById(R.id.progressBarU)).setVisibility(View.INVISIBLE);
                RpdaActivity.this.dialog.setTitle("Aviso");
                RpdaActivity.this.dialog.setMessage("Voc\u00ea n\u00e3o est\u00e1 conectado a internet. deseja tentar conectar novamente?");
                RpdaActivity.this.dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        RpdaActivity.this.iUtils.isOnline();
                    }
                });
                RpdaActivity.this.dialog.setNegativeButton("N\u00e3o", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        RpdaActivity.this.finish();
                    }
                });
                RpdaActivity.this.alerta = RpdaActivity.this.dialog.create();
                RpdaActivity.this.alerta.show();
            }
        };
    }


    /**
     * Uses SweetAlertDialog on SDKs that pass the GINGERBREAD check, and a plain non-cancelable
     * AlertDialog otherwise. Both confirm buttons finish this activity and open LoginActivity.
     */
    private void sessaoExpirada(String msg) {
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(RpdaActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_seg_logica))
                    .setContentText(msg)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // finish() does not destroy the activity right away, so it can still
                            // be used as the context to start LoginActivity on the next line.
                            RpdaActivity.this.finish();
                            ActivityUtil.start(RpdaActivity.this, LoginActivity.class);
                        }
                    })
                    .show();
        } else {

            final AlertDialog alertaErro = new AlertDialog.Builder(RpdaActivity.this).create();
            alertaErro.setTitle(getResources().getString(R.string.title_seg_logica));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(msg);
            alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    RpdaActivity.this.finish();
                    ActivityUtil.start(RpdaActivity.this, LoginActivity.class);
                }
            });
            try {
                alertaErro.show();
            } catch (Exception e) {
            }
        }
    }
    /**
     * Same SDK split as sessaoExpirada, but the button only dismisses the dialog. The activity
     * stays open with its legend and no list.
     */
    private void periodoVazio(String msg) {
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(RpdaActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_aviso))
                    .setContentText(msg)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .show();
        } else {
            final AlertDialog alertaErro = new AlertDialog.Builder(RpdaActivity.this).create();
            alertaErro.setTitle(getResources().getString(R.string.title_aviso));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(msg);
            alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    alertaErro.dismiss();
                }
            });
            try {
                alertaErro.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the log request with the session token and profile id. On timeout it retries with
     * doRequestLoginLogAtividadeStatus(false) while getDoCount() is below 3, then gives up without
     * telling the user. Exceptions while building it are swallowed.
     */
    private void setLoginLogAtividade(int perfil_id) {
        try {
            mRequestLoginLogAtividade = new RequestLoginLogAtividade(
                    context,
                    LoginActivity.SessionLoginAutenticar.token,
                    perfil_id
            ) {
                @Override
                public void RequestLoginLogAtividadeTimeOut() {
                    super.RequestLoginLogAtividadeTimeOut();
                    if (this.getDoCount() < 3) {
                        doRequestLoginLogAtividadeStatus(false);
                    }
                }
            };
        } catch (Exception e) {
        }
    }

    /**
     * After the default back handling, cancels any request that was created. Each field is
     * null-checked because neither request exists when onCreate went straight to LoginActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(mRequestPeriodoFolhaRpda != null) mRequestPeriodoFolhaRpda.cancelTask();
        if(mRequestLoginLogAtividade != null) mRequestLoginLogAtividade.cancelTask();
    }

    /**
     * Finishes whichever instance last ran onCreate. It does nothing if none has been created or
     * that instance has been destroyed.
     */
    public static void finishActivity() {
        if (context != null) {
            ((Activity) context).finish();
        }
    }



    /**
     * Runs on every stop, including when PDFAssinarActivity opens over this screen. If the session
     * or profile is null at that point, LoginActivity is started.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if( LoginActivity.SessionLoginAutenticar == null
                || LoginActivity.SessionPerfil == null) {
            ActivityUtil.start(RpdaActivity.this, LoginActivity.class);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check clears the static reference only if it still points at this instance.
        // Example: instance A is created, then B (context = B), then A is destroyed; context stays
        // B.
        if (context == this) {
            context = null;
        }
    }


}
