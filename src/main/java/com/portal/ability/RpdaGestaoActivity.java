/*
 * Shows managers a grouped list of signature records (RPDA) and lets them open each record's PDF.
 * onCreate builds a scrollable root with a legend of the three status icons, then, if a login
 * session exists, calls loadExcecoes and records profile activity. loadExcecoes constructs the
 * period request, whose success callback groups the records by exception description and date and
 * adds one row per record. Tapping a row runs baixarPdf, which checks connectivity, downloads the
 * PDF and hands the file to loadPDF. The static context and llMaster fields are shared with the
 * callbacks and cleared in onDestroy.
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
import android.graphics.drawable.Drawable;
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
import com.portal.ability.dto.PeriodoFolhaGestaoRpda;
import com.portal.ability.icards.Icard;
import com.portal.ability.icards.ItemSmallCard;
import com.portal.ability.icards.ListCard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.internet.DownloadTask;
import com.portal.ability.internet.WebServices;
import com.portal.ability.requests.RequestLoginLogAtividade;
import com.portal.ability.requests.RequestPeriodoFolhaGestaoRpda;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.Crypto;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

public class RpdaGestaoActivity extends Activity {
    /**
     * Profile id passed to setLoginLogAtividade from onCreate when a session exists.
     */
    static int perfilId = 16;
    /**
     * Static, so a value set by one instance is still there for the next instance in the same
     * process until onCreate overwrites it.
     */
    private static int DENSITY_DPI;
    /**
     * Font-size reduction and a second size tweak for low-density screens. Both stay 0 unless
     * onCreate's small-device branch sets them, so "12 - DENSITY_FTF" gives 12sp normally and 9sp
     * on small devices.
     */
    private static int DENSITY_FTF, DENSITY_FTX;
    static Typeface font;
    /**
     * Holds the current activity instance so callbacks and finishActivity can reach it. onDestroy
     * clears it only when it still points to that instance.
     */
    private static Context context;
    /**
     * Root container inside the scroll view. Callbacks reset its padding after the list finishes
     * loading.
     */
    private static LinearLayout llMaster = null;
    private Anim anim;
    //Requests
    private RequestPeriodoFolhaGestaoRpda mRequestPeriodoFolhaGestaoRpda;
    private RequestLoginLogAtividade mRequestLoginLogAtividade;
    //UI
    LinearLayout llListGrid;
    /**
     * Spinner shown while the list loads. It also acts as a guard: loadExcecoes builds a new
     * request only when this is null, and the success and empty-period paths set it back to null.
     */
    ProgressBar pbarCarregarGrid;
    /**
     * A single shared builder for the connection dialogs. Every setTitle, setMessage and button
     * call overwrites what an earlier dialog set, and each show calls create again.
     */
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;
    //Utils
    private InternetUtil iUtils;
    /**
     * Kept as a field so the "Sim" button of its own failure dialog can call isOnline on the same
     * instance.
     */
    private InternetUtil doInternetUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rpda_gestao_activity);

        // When the resource flag is set, FLAG_SECURE stops screenshots and hides the window in the
        // recent-apps preview.
        if (getResources().getBoolean(R.bool.lock_print_screen))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setTitle(R.string.title_gestao_rpda);

        // Obter resolucao da tela
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // densityDpi drives the layout sizes below. For example, at 320 dpi the padding
        // DENSITY_DPI / 16 is 20 px, and the list height DENSITY_DPI / 2 is 160 px.
        DENSITY_DPI = metrics.densityDpi;
        //Small devices
        if (DENSITY_DPI <= DisplayMetrics.DENSITY_MEDIUM || DENSITY_DPI <= DisplayMetrics.DENSITY_HIGH) {
            DENSITY_FTX = 60;
            DENSITY_FTF = 3;
        }

        font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");

        // The static context must be set before Anim and the view constructors that read it.
        context = this;
        dialog = new AlertDialog.Builder(this);
        anim = new Anim(context);

        // Main
        llMaster = new LinearLayout(context);
        llMaster.setOrientation(LinearLayout.VERTICAL);
        llMaster.setBackgroundColor(Color.TRANSPARENT);
        // The padding is in raw pixels and scales with density, e.g. 240 dpi gives 15 px on each
        // side.
        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
        ScrollView sv = new ScrollView(context);
        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sv.addView(llMaster);
        // The generated views go into the layout's RelativeLayout, so the XML must define an
        // element with this id.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.mLayuot);
        rl.addView(sv);

        ProgressBar pb = new ProgressBar(getApplicationContext());
        // On newer SDKs the default spinner drawable is swapped for the library's rotating
        // drawable. The old bounds are copied over so the spinner's size stays the same.
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
            Rect bounds = pb.getIndeterminateDrawable().getBounds();
            Drawable animation = new NexusRotationCrossDrawable.Builder(getApplicationContext()).build();
            pb.setIndeterminateDrawable(animation);
            pb.getIndeterminateDrawable().setBounds(bounds);
        }
        pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //Montando layout
        llMaster.setGravity(Gravity.CENTER_HORIZONTAL);
        ////////////////////ICARD/////////////////////////////
        final Icard icard = new Icard(this, llMaster);

        LinearLayout iLinearLayout = new LinearLayout(context);
        iLinearLayout.setOrientation(LinearLayout.VERTICAL);
        iLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Legend row, 80 px high. Its three icons match the ones addListSmallHCheck uses for
        // status 1, 2 and 3 below.
        LinearLayout llItenscol = new LinearLayout(context);
        llItenscol.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
        llItenscol.setPadding(10, 10, 10, 10);
        llItenscol.setGravity(Gravity.LEFT);
        llItenscol.setOrientation(LinearLayout.HORIZONTAL);
        llItenscol.setBackgroundResource(R.color.white);
        iLinearLayout.addView(llItenscol);

        LinearLayout lEm_aberto = new LinearLayout(context);
        lEm_aberto.setOrientation(LinearLayout.HORIZONTAL);
        // Icon holders are a fixed 50x50 px, and the icon is set as the background, so the image
        // scales to that square.
        lEm_aberto.setLayoutParams(new ViewGroup.LayoutParams(50, 50));

        TextView txtEm_aberto = new TextView(context);
        txtEm_aberto.setText("Em aberto");
        txtEm_aberto.setTextColor(Color.BLACK);
        txtEm_aberto.setTypeface(font, Typeface.NORMAL);
        txtEm_aberto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 - DENSITY_FTF);
        txtEm_aberto.setPadding(10, 10, 40, 10);
        lEm_aberto.setBackgroundResource(R.mipmap.agreement);
        llItenscol.addView(lEm_aberto);
        llItenscol.addView(txtEm_aberto);

        LinearLayout lAssinar = new LinearLayout(context);
        lAssinar.setOrientation(LinearLayout.HORIZONTAL);
        lAssinar.setLayoutParams(new ViewGroup.LayoutParams(50, 50));

        TextView txtAssinar = new TextView(context);
        txtAssinar.setText("Assinar");
        txtAssinar.setTypeface(font, Typeface.NORMAL);
        txtAssinar.setTextColor(Color.BLACK);
        txtAssinar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 - DENSITY_FTF);
        txtAssinar.setPadding(10, 10, 40, 10);
        lAssinar.setBackgroundResource(R.mipmap.signature);
        llItenscol.addView(lAssinar);
        llItenscol.addView(txtAssinar);

        LinearLayout lAssinado = new LinearLayout(context);
        lAssinado.setOrientation(LinearLayout.HORIZONTAL);
        lAssinado.setLayoutParams(new ViewGroup.LayoutParams(50, 50));

        TextView txtAssinado = new TextView(context);
        txtAssinado.setText("Assinado");
        txtAssinado.setTypeface(font, Typeface.NORMAL);
        txtAssinado.setTextColor(Color.BLACK);
        txtAssinado.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 - DENSITY_FTF);
        txtAssinado.setPadding(10, 10, 40, 10);
        lAssinado.setBackgroundResource(R.mipmap.check);
        llItenscol.addView(lAssinado);
        llItenscol.addView(txtAssinado);

        llMaster.addView(iLinearLayout);

        // Without a session nothing is requested, and the screen shows only the legend.
        if (LoginActivity.SessionLoginAutenticar != null) {
            loadExcecoes(icard);
            //perfil
            setLoginLogAtividade(perfilId);
        } else {
            //Sem sessao
            ActivityUtil.start(this, LoginActivity.class);
        }


    }

    /**
     * Builds the spinner and the period request only when no load is in progress, because
     * pbarCarregarGrid is null at that point. The request's success, timeout and status callbacks
     * then fill the list or react to errors.
     */
    private void loadExcecoes(final Icard iCard) {

        if (pbarCarregarGrid == null) {
            pbarCarregarGrid = new ProgressBar(getApplicationContext());
            if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
                Rect bounds = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
                Drawable animation = new NexusRotationCrossDrawable.Builder(getApplicationContext()).build();
                pbarCarregarGrid.setIndeterminateDrawable(animation);
                pbarCarregarGrid.getIndeterminateDrawable().setBounds(bounds);
            }
            pbarCarregarGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The spinner goes into the card's base layout, and the success path later removes it
            // from there.
            iCard.getBaseLinearLayout().addView(pbarCarregarGrid);
            iCard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);

            final ListCard listCard = new ListCard(this) {
            };

            // Only the request object is constructed here, with the session token. Results arrive
            // through the three overridden callbacks.
            mRequestPeriodoFolhaGestaoRpda = new RequestPeriodoFolhaGestaoRpda(context, LoginActivity.SessionLoginAutenticar.token) {
                @Override
                public void RequestPeriodoFolhaGestaoRpdaSuccess(final ArrayList<PeriodoFolhaGestaoRpda> getPeriodoFolhaGestao) {
                    super.RequestPeriodoFolhaGestaoRpdaSuccess(getPeriodoFolhaGestao);
                    // The list container height is half the screen density in pixels, e.g. 160 px
                    // at 320 dpi.
                    llListGrid = listCard.get(DENSITY_DPI / 2);
                    ArrayList<String> unique = new ArrayList<String>();

                    // Collects the distinct "descExcecao - data" keys in first-seen order,
                    // comparing each record against every key so far. For example, records keyed
                    // A, B, A give the groups A and B, with A first.
                    for (PeriodoFolhaGestaoRpda object : getPeriodoFolhaGestao) {
                        Boolean dupliadd = true;
                        for (String item : unique) {
                            if (item.equals(object.descExcecao + " - " + object.data)) {
                                dupliadd = false;
                                break;
                            }
                        }
                        if (dupliadd) {
                            unique.add(object.descExcecao + " - " + object.data);
                        }
                    }
                    // For each group, adds a separator, a header, and then every record whose key
                    // matches. The records list is scanned once per group.
                    for (String nomeExcecao : unique) {
                        llListGrid.addView(iCard.addSeparateSmallCard());
                        ItemSmallCard iSmallHeader = new ItemSmallCard();
                        iSmallHeader.sizeTitles = 12 - DENSITY_FTF;
                        iSmallHeader.sizeSubTitles = 12 - DENSITY_FTF;

                        iSmallHeader.title = nomeExcecao;
                        // The header's subtitle repeats the group key.
                        iSmallHeader.subTitle = nomeExcecao;
                        llListGrid.addView(iCard.addListSmallHeaderH(iSmallHeader));

                        for (final PeriodoFolhaGestaoRpda PeriodoFolhaGestaoRpda : getPeriodoFolhaGestao) {
                            if (nomeExcecao.equals(PeriodoFolhaGestaoRpda.descExcecao + " - " + PeriodoFolhaGestaoRpda.data)) {
                                ItemSmallCard iSmall = new ItemSmallCard();
                                // Row text is the employee's registration and name, with the time
                                // as the subtitle.
                                iSmall.title = PeriodoFolhaGestaoRpda.ReColaborador + " - " + PeriodoFolhaGestaoRpda.NomeColaborador;
                                iSmall.sizeTitles = 12 - DENSITY_FTF;
                                iSmall.sizeSubTitles = 12 - DENSITY_FTF;
                                iSmall.subTitle = PeriodoFolhaGestaoRpda.hora;
                                iSmall.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // A tap downloads this record's PDF through baixarPdf and
                                        // opens it with loadPDF when the download completes.
                                        baixarPdf(WebServices.WS_URL_RPDA_EXCECAO_BAIXAR, PeriodoFolhaGestaoRpda);


                                    }
                                });

                                // The status picks the row icon. A status other than 1, 2 or 3
                                // adds no row for the record, but the separator after it is still
                                // added.
                                if (PeriodoFolhaGestaoRpda.statusAssinatura == 1)
                                    //aguardando assinatura
                                    llListGrid.addView(iCard.addListSmallHCheck(iSmall, R.mipmap.agreement));
                                else if (PeriodoFolhaGestaoRpda.statusAssinatura == 2)
                                    //colaborador assinou, gestao deve assinar
                                    llListGrid.addView(iCard.addListSmallHCheck(iSmall, R.mipmap.signature));
                                else if (PeriodoFolhaGestaoRpda.statusAssinatura == 3)
                                    //gestao assinou , ok, sem marcacao que já concluiu
                                    llListGrid.addView(iCard.addListSmallHCheck(iSmall, R.mipmap.check));

                                // Each record row is followed by its own separator.
                                llListGrid.addView(iCard.addSeparateSmallCard());

                            }

                        }

                    }


                    ScrollView sv = new ScrollView(RpdaGestaoActivity.context);
                    //Small devices
                    if (DENSITY_FTF == 0)
                        sv.setLayoutParams(llListGrid.getLayoutParams());
                    else
                        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    sv.addView(llListGrid);

                    iCard.getBaseLinearLayout().addView(sv);
                    // Removes the spinner once the list is in place and restores the root padding.
                    // Setting the spinner to null lets a later loadExcecoes call build a new
                    // request.
                    if (pbarCarregarGrid != null) {
                        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                    }
                    pbarCarregarGrid = null;
                    llListGrid.startAnimation(anim.getSlidUpL());
                }

                @Override
                public void RequestPeriodoFolhaGestaoRpdaTimeOut() {
                    super.RequestPeriodoFolhaGestaoRpdaTimeOut();
                    // Shows a "slow connection" banner and asks again while getDoCount is below 3.
                    // After that the screen closes with a try-later toast.
                    if (getDoCount() < 3) {
                        final Configuration configuration = new Configuration.Builder().setDuration(2500).build();
                        final Style style = new Style.Builder().setBackgroundColorValue(Color.parseColor("#ffebee")).setGravity(Gravity.CENTER_HORIZONTAL).setConfiguration(configuration).setHeight(100).setTextColorValue(Color.parseColor("#f44336")).build();
                        Crouton.showText(RpdaGestaoActivity.this, R.string.crouton_conexao_lenta, style);
                        //Continuar tentativa de conexao.AQUI
                        doPeriodoFolhaGestaoRpda(false);
                    } else {

                        RpdaGestaoActivity.this.finish();
                        ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                    }
                }

                @Override
                public void RequestPeriodoFolhaGestaoRpdaStatus(com.portal.ability.dto.Status objectStatus) {
                    super.RequestPeriodoFolhaGestaoRpdaStatus(objectStatus);
                    // Status code 3 means an empty period: a notice is shown and the spinner is
                    // removed. Code 2 means the session expired and leads to login. Other codes,
                    // and responses without an error, change nothing here.
                    if (objectStatus.isErro && objectStatus.statusCode == 3) {

                        periodoVazio(objectStatus.msgErro);
                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        pbarCarregarGrid = null;

                    } else if (objectStatus.isErro && objectStatus.statusCode == 2) {
                        sessaoExpirada(objectStatus.msgErro);
                    }
                }
            };

        }

    }


    /**
     * Opens the downloaded file in PDFAssinarActivity, passing the record's fields as extras.
     * Renaming a key changes what the started activity receives under that name. Note that the
     * "ano" key carries the record's data field.
     */
    public void loadPDF(String pathFile, PeriodoFolhaGestaoRpda periodoFolhaGestaoRpda) {

        Intent intent = new Intent(RpdaGestaoActivity.this, PDFAssinarActivity.class);

        intent.putExtra("pathFile", pathFile);
        intent.putExtra("statusAssinatura", periodoFolhaGestaoRpda.statusAssinatura);
        intent.putExtra("descExcecao", periodoFolhaGestaoRpda.descExcecao);
        intent.putExtra("periodo", periodoFolhaGestaoRpda.periodo);
        intent.putExtra("ano", periodoFolhaGestaoRpda.data);
        intent.putExtra("isPlin", periodoFolhaGestaoRpda.isPlin);
        intent.putExtra("ReColaborador", periodoFolhaGestaoRpda.ReColaborador);

        startActivity(intent);
    }

    /**
     * Runs in callbacks. On connectivity success it builds a DownloadTask for the record. On
     * failure it shows a retry dialog whose "Sim" button calls isOnline on the same iUtils, so the
     * check runs again.
     */
    void baixarPdf(final String URL, final PeriodoFolhaGestaoRpda periodoFolhaGestaoRpda) {
        iUtils = new InternetUtil(getApplicationContext()) {
            @Override
            public void onCheckInternetSuccess() {
                super.onCheckInternetSuccess();

                // execute this when the downloader must be fired
                String msg = "Baixando extrato...";
                Log.e("BUGGGGGGGGGGGGGGGGGGG", Crypto.encrypt(periodoFolhaGestaoRpda.ReColaborador));
                // The query string carries the session token, the period id and the encrypted
                // registration number. These values are concatenated as they are.
                final DownloadTask downloadTask = new DownloadTask(RpdaGestaoActivity.this, URL + "?token=" + LoginActivity.SessionLoginAutenticar.token + "&PeriodoId=" + periodoFolhaGestaoRpda.periodo + "&ReColaborador=" + Crypto.encrypt(periodoFolhaGestaoRpda.ReColaborador), msg, "Extrato de Ponto.pdf") {

                    //Caso seja salvo com sucesso!
                    @Override
                    public void DownloadTaskComplete(String pathFile) {
                        // After a successful save, the file path is passed to loadPDF and also
                        // shown in a long toast.
                        super.DownloadTaskComplete(pathFile);
                        loadPDF(pathFile, periodoFolhaGestaoRpda);
                        Toast.makeText(RpdaGestaoActivity.this, "salvo em:" + pathFile, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void DownloadTaskErro(String error) {
                        Log.e("Donwload-Erro", error);
                        // The exception name in the error text chooses the reaction.
                        // FileNotFoundException shows a non-cancelable dialog asking for a memory
                        // card, and its OK button closes the screen.
                        if (error.contains("FileNotFoundException")) {
                            final AlertDialog alerta = new AlertDialog.Builder(RpdaGestaoActivity.this).create();
                            String title = "Erro";
                            alerta.setTitle(title);
                            alerta.setIcon(R.mipmap.ic_launcher);
                            alerta.setCancelable(false);
                            alerta.onWindowFocusChanged(false);
                            alerta.setMessage("Por favor, insira um cartão de memória.");
                            alerta.setButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RpdaGestaoActivity.this.finish();
                                }
                            });
                            alerta.show();

                        } else if (error.contains("SocketException")) {
                            String title = "Erro de conexão";
                            String message = "Ops!, sua conexão foi interrompida. deseja tentar atualizar novamente?";
                            //atualiza o layout
                            final TextView textViewUpdate = (TextView) findViewById(R.id.textViewUpdate);
                            textViewUpdate.setVisibility(View.INVISIBLE);
                            final ProgressBar progressBarU = (ProgressBar) findViewById(R.id.progressBarU);
                            progressBarU.setVisibility(View.INVISIBLE);
                            dialog.setTitle(title);
                            dialog.setMessage(message);
                            dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // "Sim" builds a new connectivity checker. On success it calls
                                    // doDownloadTask; on failure it reuses the shared builder for
                                    // an offline dialog whose "Sim" calls isOnline on this same
                                    // checker.
                                    doInternetUtils = new InternetUtil(RpdaGestaoActivity.this) {
                                        @Override
                                        public void onCheckInternetSuccess() {
                                            super.onCheckInternetSuccess();
                                            doDownloadTask();
                                        }

                                        @Override
                                        public void onCheckInternetFailure() {
                                            super.onCheckInternetFailure();
                                            String title = "Aviso";
                                            String message = "Você não está conectado a internet. deseja tentar conectar novamente?";
                                            textViewUpdate.setVisibility(View.INVISIBLE);
                                            progressBarU.setVisibility(View.INVISIBLE);
                                            dialog.setTitle(title);
                                            dialog.setMessage(message);
                                            dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    doInternetUtils.isOnline();
                                                }
                                            });
                                            dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }

                                            });
                                            // The result goes into the alerta field. Exceptions
                                            // from show are discarded, so a window that has
                                            // already gone away does not crash the callback.
                                            alerta = dialog.create();
                                            try {
                                                alerta.show();
                                            } catch (Exception e) {
                                            }
                                        }
                                    };
                                }
                            });

                            // "Não" closes the activity, so the download cannot be retried
                            // afterwards.
                            dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish(); // fechar a activit
                                }

                            });
                            alerta = dialog.create();
                            try {
                                alerta.show();
                            } catch (Exception e) {
                            }
                        } else {
                            Toast.makeText(RpdaGestaoActivity.this, "Download error: " + error, Toast.LENGTH_LONG).show();
                            RpdaGestaoActivity.this.finish();
                        }
                        // The base error handler runs after the dialog or toast has been set up.
                        super.DownloadTaskErro(error);
                    }
                };
            }

            @Override
            public void onCheckInternetFailure() {
                super.onCheckInternetFailure();
                String title = "Aviso";
                String message = "Você não está conectado a internet. deseja tentar conectar novamente?";
                // Same layout views as in the SocketException path, hidden while the offline
                // dialog is up.
                final TextView textViewUpdate = (TextView) findViewById(R.id.textViewUpdate);
                textViewUpdate.setVisibility(View.INVISIBLE);
                final ProgressBar progressBarU = (ProgressBar) findViewById(R.id.progressBarU);
                progressBarU.setVisibility(View.INVISIBLE);

                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        iUtils.isOnline();
                    }
                });

                dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                alerta = dialog.create();
                // Unlike the other dialogs, this show is not inside a try, so an exception thrown
                // here reaches the caller.
                alerta.show();
            }
        }

        ;
    }

    /**
     * Tells the user the session is invalid. Confirming closes this screen and starts
     * LoginActivity. The SweetAlert dialog is used when isSdkSuperior reports true for
     * GINGERBREAD, and a plain AlertDialog otherwise.
     */
    private void sessaoExpirada(final String erro) {
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_seg_logica))
                    .setContentText(erro)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            RpdaGestaoActivity.this.finish();
                            ActivityUtil.start(RpdaGestaoActivity.context, LoginActivity.class);

                        }
                    })
                    .show();

        } else {
            // The fallback dialog cannot be cancelled, so the user must press OK, which leads to
            // login.
            final AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            String title = getResources().getString(R.string.title_seg_logica);
            alertaErro.setTitle(title);
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(erro);
            alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RpdaGestaoActivity.this.finish();
                    ActivityUtil.start(RpdaGestaoActivity.context, LoginActivity.class);
                }
            });
            try {
                alertaErro.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the server's empty-period message. Unlike sessaoExpirada, confirming only dismisses
     * the dialog and the screen stays open.
     */
    private void periodoVazio(final String erro) {
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_aviso))
                    .setContentText(erro)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            sweetAlertDialog.dismiss();

                        }
                    })
                    .show();

        } else {
            final AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            String title = getResources().getString(R.string.title_aviso);
            alertaErro.setTitle(title);
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(erro);
            alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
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
     * Builds the activity-log request for the given profile. A timeout re-sends it while
     * getDoCount is below 3, and after that nothing more happens. Exceptions thrown while
     * constructing it are discarded.
     */
    private void setLoginLogAtividade(final int perfilId) {
        try {
            mRequestLoginLogAtividade = new RequestLoginLogAtividade(context, LoginActivity.SessionLoginAutenticar.token, perfilId) {
                @Override
                public void RequestLoginLogAtividadeTimeOut() {
                    super.RequestLoginLogAtividadeTimeOut();
                    if (getDoCount() < 3) {
                        doRequestLoginLogAtividadeStatus(false);
                    }
                }
            };
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Both pending requests are cancelled after the base class handles back navigation, when
        // they exist.
        super.onBackPressed();
        if (mRequestPeriodoFolhaGestaoRpda != null) {
            mRequestPeriodoFolhaGestaoRpda.cancelTask();
        }
        if (mRequestLoginLogAtividade != null) {
            mRequestLoginLogAtividade.cancelTask();
        }
    }

    /**
     * Closes whichever instance last stored itself in the static context. It does nothing once
     * onDestroy has cleared the context.
     */
    public static void finishActivity() {
        if (context != null) {
            ((Activity) context).finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // On each stop, LoginActivity is started if either the session or the profile has been
        // cleared.
        if (LoginActivity.SessionLoginAutenticar == null || LoginActivity.SessionPerfil == null) {
            ActivityUtil.start(this, LoginActivity.class);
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
        // Cancels any running requests, so their callbacks do not act on a destroyed activity.
        if (mRequestPeriodoFolhaGestaoRpda != null) {
            mRequestPeriodoFolhaGestaoRpda.cancelTask();
        }
        if (mRequestLoginLogAtividade != null) {
            mRequestLoginLogAtividade.cancelTask();
        }
        // Clears the static references only if they still belong to this instance. A newer
        // instance that has already replaced them keeps its own.
        if (context == this) {
            context = null;
            llMaster = null;
        }
        super.onDestroy();
    }
}
