/*
 * Shows the pool vehicles tied to the logged-in user, lets the user return one that is in use, and
 * lets the user claim a vehicle by typing its plate. onCreate builds a scrolling container inside
 * LayoutCards and wires the save button. If the static session in LoginActivity is present, it
 * calls loadAtividades, which fetches the list and draws one card per vehicle through an Icard.
 * Confirming a return on a card sends a return request and, on success, clears the cards and calls
 * loadAtividades again. salvarAtividadeExecedente checks the plate, asks for confirmation and
 * sends a status request, and the reply decides which dialog follows. The field pbarCarregarGrid
 * doubles as the loading-in-progress flag, and each timeout handler retries while its request's
 * getDoCount() is below 3.
 */
package com.portal.ability;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.ToastUtil;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.portal.ability.dto.AtividadeMotivoExecucao;
import com.portal.ability.dto.AtividadeSites;
import com.portal.ability.dto.VeiculoPool;
import com.portal.ability.dto.VeiculoPoolStatus;
import com.portal.ability.icards.Icard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestLoginLogAtividade;
import com.portal.ability.requests.RequestWfmOperacionalDevolverVeiculoPool;
import com.portal.ability.requests.RequestWfmOperacionalVeiculoPool;
import com.portal.ability.requests.RequestWfmOperacionalVeiculoStatusPool;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;
import com.portal.ability.utils.StringUltil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity that holds all of the screen logic; the request objects are created as anonymous
 * subclasses whose overridden callbacks drive the UI.
 */
public class WfmPlinVeiculoPoolActivity extends AppCompatActivity {

    private ArrayList<AtividadeSites> listAtividadeSites = new ArrayList<>();
    private ArrayList<AtividadeMotivoExecucao> listAtividadeMotivoExecucao = new ArrayList<>();
    private RequestLoginLogAtividade mRequestLoginLogAtividade;
    private Anim anim;
    /**
     * Static typeface loaded from assets in onCreate and applied both to the form and to every
     * card drawn in the load callback.
     */
    static Typeface font;
    private LinearLayout llMaster;
    LinearLayout llListGrid;
    /**
     * DENSITY_DPI holds the screen density and sets the margin used for the card list, one
     * sixteenth of it; at 480 dpi that gives 30 px on each side.
     */
    private static int DENSITY_DPI, DENSITY_FTX, DENSITY_FTF;
    private static int ID_MOTIVO = 4;
    /**
     * totalPendente and totalIniciada are reset at the start of each load and counted per card:
     * vehicles in use and vehicles returned.
     */
    static int totalPendente, totalIniciada, perfilId = 6;
    private Context context;
    private RequestWfmOperacionalVeiculoStatusPool mRequestWfmOperacionalVeiculoStatusPool;
    private RequestWfmOperacionalVeiculoPool mRequestWfmOperacionalVeiculoPool;
    private RequestWfmOperacionalDevolverVeiculoPool mRequestWfmOperacionalDevolverVeiculoPool;
    /**
     * Non-null only while a vehicle list load is in flight; loadAtividades tests it to block a
     * second concurrent load.
     */
    ProgressBar pbarCarregarGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wfm_veiculo_pool);
        setTitle(R.string.title_servico_execedente);



        // The typeface must be loaded before any setTypeface call below and before loadAtividades,
        // whose callback also uses it.
        font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");

        context = this;
        anim = new Anim(context);
        llMaster = new LinearLayout(context);
        llMaster.setOrientation(LinearLayout.VERTICAL);
        llMaster.setBackgroundColor(Color.TRANSPARENT);
        // The same DENSITY_DPI / 16 padding is restored in loadAtividades whenever the loading
        // spinner is removed.
        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
        ScrollView root = new ScrollView(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(llMaster);

        ((LinearLayout) findViewById(R.id.LayoutCards)).addView(root);

        // densityDpi is read from the current display metrics each time the activity is created.
        DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;
        if (DENSITY_DPI <= 160 || DENSITY_DPI <= 240) {
            DENSITY_FTX = 60;
            DENSITY_FTF = 3;
        }

        ((Button) findViewById(R.id.bntSalvarAtividade)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping save runs plate validation, then confirmation, then the status request.
                salvarAtividadeExecedente();
            }
        });


        // The current time is formatted as two-digit day, month, four-digit year and 24-hour
        // hour:minute for the header label.
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String formattedDate = df.format(currentTime);

        ((EditText) findViewById(R.id.editTextTa)).setTypeface(font);
        ((Button) findViewById(R.id.bntSalvarAtividade)).setTypeface(font);
        ((TextView) findViewById(R.id.txtDataHora)).setTypeface(font);

        ((TextView) findViewById(R.id.txtDataHora)).setText(formattedDate);


        // Icard wraps llMaster; cards and the spinner are added to its base layout, and a reload
        // clears that layout through removeAllCards and removeAll.
        final Icard iCard = new Icard(this, llMaster);

        // The list is loaded only when both static session fields are set; otherwise the user is
        // sent to login and this screen closes.
        if (LoginActivity.SessionLoginAutenticar != null && LoginActivity.SessionPerfil != null) {
            loadAtividades(iCard);
        } else {
            ActivityUtil.start(WfmPlinVeiculoPoolActivity.this, LoginActivity.class);
            finish();

        }

    }

    /**
     * Shows a spinner, hides the claim form and requests the user's pool vehicles. The body runs
     * only while pbarCarregarGrid is null, so a second call during a load does nothing. Each
     * path that finishes a load sets the bar back to null, which allows the next reload.
     */
    private void loadAtividades(final Icard iCard) {
        // The counters restart at zero even when a load is already running and the body below is
        // skipped.
        totalPendente = 0;
        totalIniciada = 0;

        if (pbarCarregarGrid == null) {
            pbarCarregarGrid = new ProgressBar(getApplicationContext());
            // The spinner drawable is replaced only on API levels above the one given to
            // isSdkSuperior, keeping the old bounds so the new drawable draws at the same size.
            if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
                Rect bounds = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
                pbarCarregarGrid.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
                pbarCarregarGrid.getIndeterminateDrawable().setBounds(bounds);
            }
            pbarCarregarGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int y = getResources().getDisplayMetrics().heightPixels;
            // The top padding pushes the spinner toward mid-screen: with heightPixels 1920 the
            // padding is 1920 / 2 - 100 = 860 px.
            llMaster.setPadding(0, y / 2 - 100, 0, 0);
            iCard.getBaseLinearLayout().addView(pbarCarregarGrid);
            iCard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);

            ((LinearLayout) findViewById(R.id.mLayoutId)).setVisibility(View.GONE);

            // The session token and an empty string are passed to the request; the overridden
            // callbacks below handle its result, status and timeout.
            mRequestWfmOperacionalVeiculoPool = new RequestWfmOperacionalVeiculoPool(context, LoginActivity.SessionLoginAutenticar.token, "") {
                @Override
                public void RequestWfmOperacionalVeiculoPoolSuccess(ArrayList<VeiculoPool> listAtividadeAdsl) {
                    super.RequestWfmOperacionalVeiculoPoolSuccess(listAtividadeAdsl);

                    // o formulário só volta a aparecer se nenhum veículo estiver em uso
                    boolean semPendente = true;
                    for (final VeiculoPool itemAt : listAtividadeAdsl) {
                        // Each vehicle gets its own card inflated from layout_card without a
                        // parent; it is attached to the Icard base layout at the end of the loop.
                        RelativeLayout v = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_card, null);

                        TextView txtEnd, txtEndLbl;

                        TextView tvPlaca, tvSituacao, tvStatus, tvDataAquisicaoLbl, tvDataInicial, tvDataFinal, tvDataEntregaLbl;
                        Button bntCall, bntMonitor;

                        tvPlaca = (TextView) v.findViewById(R.id.textView1);
                        tvSituacao = (TextView) v.findViewById(R.id.textView2);
                        tvStatus = (TextView) v.findViewById(R.id.textView3);
                        tvDataAquisicaoLbl = (TextView) v.findViewById(R.id.textView4);
                        tvDataInicial = (TextView) v.findViewById(R.id.textView5);
                        txtEnd = (TextView) v.findViewById(R.id.txtEnd);
                        txtEndLbl = (TextView) v.findViewById(R.id.txtEndLbl);
                        tvDataEntregaLbl = (TextView) v.findViewById(R.id.textView6);
                        tvDataFinal = (TextView) v.findViewById(R.id.textView7);

                        bntCall = (Button) v.findViewById(R.id.bntCall1);
                        bntMonitor = (Button) v.findViewById(R.id.bntCall2);
                        // Each card uses only the first button, for the return action; the second
                        // is always hidden.
                        bntMonitor.setVisibility(View.GONE);

                        txtEndLbl.setText("Tempo de utilização:");

                        tvPlaca.setTypeface(font);
                        tvSituacao.setTypeface(font);
                        tvDataAquisicaoLbl.setTypeface(font);
                        tvDataInicial.setTypeface(font);
                        tvStatus.setTypeface(font);
                        txtEndLbl.setTypeface(font);
                        tvDataFinal.setTypeface(font);

                        tvSituacao.setTextColor(Color.BLACK);
                        tvSituacao.setText("Situação:");

                        tvPlaca.setText(itemAt.placa);

                        tvDataAquisicaoLbl.setText("Data aquisição:");
                        tvDataAquisicaoLbl.setTextColor(Color.BLACK);
                        tvDataEntregaLbl.setTextColor(Color.BLACK);
                        // The dotted text is the return date shown until the server sends a
                        // non-empty fmtDataFinal.
                        tvDataFinal.setText(".....................");
                        // The start date and hour are joined with " ás ", so the card reads date,
                        // then " ás ", then hour.
                        tvDataInicial.setText(itemAt.fmtDataInicial + " ás " + itemAt.fmtHoraInicial);

                        tvDataEntregaLbl.setText("Data devolução:");
                        if (!"".equals(itemAt.fmtDataFinal)) {
                            tvDataFinal.setText(itemAt.fmtDataFinal + " ás " + itemAt.fmtHoraFinal);
                        }
                        txtEnd.setText(itemAt.msgTempDescricao);


                        ImageView imageV = (ImageView) v.findViewById(R.id.imgStatus);
                        // A returned vehicle gets the green icon and a blank button label and
                        // counts toward totalIniciada; a vehicle in use gets the blue icon and a
                        // "Devolver veículo" button, counts toward totalPendente and keeps the
                        // form hidden.
                        if (itemAt.veiculoEntregue == true) {
                            imageV.setImageResource(R.mipmap.green);
                            bntCall.setText("");
                            totalIniciada++;
                            tvStatus.setText("Veículo entregue");
                        } else {
                            imageV.setImageResource(R.mipmap.blue);
                            bntCall.setText("Devolver veículo");
                            tvStatus.setText("Veículo em Uso");
                            totalPendente++;
                            semPendente = false;
                        }

                        bntCall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The progress dialog is built on every click but shown only after
                                // the user confirms the return.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(WfmPlinVeiculoPoolActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                pDialog.setTitleText("Enviando...");
                                pDialog.setCancelable(false);
                                // Only vehicles still in use open the confirmation; tapping the
                                // blank button of a returned vehicle does nothing visible.
                                if (itemAt.veiculoEntregue == false) {
                                    final SweetAlertDialog swAceite = new SweetAlertDialog(WfmPlinVeiculoPoolActivity.this, SweetAlertDialog.WARNING_TYPE);
                                    swAceite.setTitleText("Devolver veículo");
                                    swAceite.setContentText("Você tem certeza que deseja devolver o veículo de placa [ " + itemAt.placa + " ] ?");
                                    swAceite.setConfirmText("Sim");
                                    swAceite.setCancelText("Não");
                                    swAceite.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            swAceite.dismiss();
                                            pDialog.show();
                                            // The return request identifies the usage record by
                                            // veiculoUtilizadoId, sent as a string together with
                                            // the session token.
                                            mRequestWfmOperacionalDevolverVeiculoPool = new RequestWfmOperacionalDevolverVeiculoPool(context, LoginActivity.SessionLoginAutenticar.token, String.valueOf(itemAt.veiculoUtilizadoId)) {
                                                @Override
                                                public void RequestWfmOperacionalDevolverVeiculoPoolStatus(com.portal.ability.dto.Status status) {
                                                    super.RequestWfmOperacionalDevolverVeiculoPoolStatus(status);

                                                    swAceite.dismiss();
                                                    pDialog.dismiss();
                                                    // Error code 3 shows the server message and resets
                                                    // the spinner state; error code 2 means the session
                                                    // expired; a non-error code 6 means the return
                                                    // succeeded.
                                                    if (status.isErro == true && status.statusCode == 3) {
                                                        periodoVazio(status.msgErro);
                                                        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                                                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                                                        // Clearing the field lets the next loadAtividades
                                                        // call run again.
                                                        pbarCarregarGrid = null;
                                                    } else if (status.isErro == true && status.statusCode == 2) {
                                                        sessaoExpirada(status.msgErro);
                                                    } else if (status.isErro == false && status.statusCode == 6) {
                                                        SweetAlertDialog pDialog = new SweetAlertDialog(WfmPlinVeiculoPoolActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                                        pDialog.setTitleText("Veículo POOL")
                                                                .setContentText(status.msgErro)
                                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                    @Override
                                                                    public void onClick(SweetAlertDialog sDialog) {
                                                                        sDialog.cancel();
                                                                        // The cards are cleared before the reload so the
                                                                        // refreshed list does not stack under the old one;
                                                                        // the reload runs because pbarCarregarGrid is
                                                                        // already null after the first load finished.
                                                                        iCard.removeAllCards();
                                                                        iCard.removeAll();
                                                                        loadAtividades(iCard);
                                                                    }
                                                                })
                                                                .show();
                                                    }
                                                }

                                                @Override
                                                public void RequestWfmOperacionalDevolverVeiculoPoolProgress(int progress, int max) {
                                                    super.RequestWfmOperacionalDevolverVeiculoPoolProgress(progress, max);
                                                }

                                                @Override
                                                public void RequestWfmOperacionalDevolverVeiculoPoolTimeOut() {
                                                    super.RequestWfmOperacionalDevolverVeiculoPoolTimeOut();
                                                    // While the request reports fewer than three
                                                    // attempts, a slow-connection notice is shown and
                                                    // the same return is resent; after that the screen
                                                    // closes with a try-later toast.
                                                    if (getDoCount() < 3) {
                                                        Configuration configuration = new Configuration.Builder()
                                                                .setDuration(2500)
                                                                .build();
                                                        Style style = new Style.Builder().setBackgroundColorValue(Color.parseColor("#ffebee")).setGravity(Gravity.CENTER_HORIZONTAL).setConfiguration(configuration).setHeight(100).setTextColorValue(Color.parseColor("#f44336")).build();
                                                        Crouton.showText(WfmPlinVeiculoPoolActivity.this, R.string.crouton_conexao_lenta, style);
                                                        doRequestWfmOperacionalDevolverVeiculoPool(false);
                                                    } else {
                                                        pDialog.dismiss();
                                                        finish();
                                                        ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                                                    }
                                                }
                                            };
                                        }
                                    });
                                    swAceite.show();
                                }
                            }
                        });


                        iCard.getBaseLinearLayout().addView(v);
                    }

                    // semPendente becomes false when any listed vehicle is not returned; an empty
                    // list leaves it true, so the form reappears.
                    if (semPendente) {
                        ((LinearLayout) findViewById(R.id.mLayoutId)).setVisibility(View.VISIBLE);
                    }

                    // The spinner is detached and the normal margin is restored before the field
                    // is cleared, which ends the load and allows the next one.
                    if (pbarCarregarGrid != null) {
                        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                    }
                    pbarCarregarGrid = null;
                }

                @Override
                public void RequestWfmOperacionalVeiculoPoolProgress(int progress, int max) {
                    super.RequestWfmOperacionalVeiculoPoolProgress(progress, max);
                }

                @Override
                public void RequestWfmOperacionalVeiculoPoolTimeOut() {
                    super.RequestWfmOperacionalVeiculoPoolTimeOut();
                    // Below three attempts the list request is resent after a slow-connection
                    // notice; otherwise the activity finishes with a try-later toast.
                    if (getDoCount() < 3) {
                        Configuration configuration = new Configuration.Builder()
                                .setDuration(2500)
                                .build();
                        Style style = new Style.Builder().setBackgroundColorValue(Color.parseColor("#ffebee")).setGravity(Gravity.CENTER_HORIZONTAL).setConfiguration(configuration).setHeight(100).setTextColorValue(Color.parseColor("#f44336")).build();
                        Crouton.showText(WfmPlinVeiculoPoolActivity.this, R.string.crouton_conexao_lenta, style);
                        doRequestWfmOperacionalVeiculoPool(false);
                    } else {
                        finish();
                        ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                    }
                }

                @Override
                public void RequestWfmOperacionalVeiculoPoolStatus(com.portal.ability.dto.Status status) {
                    super.RequestWfmOperacionalVeiculoPoolStatus(status);
                    // Only an error with status code 2 is handled here, and it leads to the
                    // session-expired dialog and login.
                    if (status.isErro == true && status.statusCode == 2) {
                        sessaoExpirada(status.msgErro);
                    }

                }
            };
        }
    }

    /**
     * Claims a pool vehicle from the typed plate: the plate is checked for length, the user
     * confirms, and the status request reply picks one of three outcomes through the sucesso field
     * of its first element.
     */
    void salvarAtividadeExecedente() {
        String placa = ((EditText) findViewById(R.id.editTextTa)).getText().toString();
        // Only length is checked: "ABC123" has 6 characters and gets the warning, while "ABC1234"
        // has 7 and goes on to confirmation.
        if (placa.length() < 7) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_aviso))
                    .setContentText("Por favor, digite a placa do veículo.\nExemplo [AAA9999]")
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            ((EditText) findViewById(R.id.editTextTa)).requestFocus();
                        }
                    }).show();
        } else {
            final SweetAlertDialog sw = new SweetAlertDialog(WfmPlinVeiculoPoolActivity.this, SweetAlertDialog.WARNING_TYPE);

            sw.setTitleText("Utilizar veículo POOL");
            sw.setContentText("Você tem certeza que deseja utilizar o veículo pool de placa [ " + placa + " ]  ?");
            sw.setConfirmText("Sim");
            sw.setCancelText("Não");
            sw.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                    final SweetAlertDialog pDialog = new SweetAlertDialog(WfmPlinVeiculoPoolActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog.setTitleText("Enviando...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                    // The typed plate is sent with the session token; the progress dialog stays up
                    // until a success callback dismisses it.
                    mRequestWfmOperacionalVeiculoStatusPool = new RequestWfmOperacionalVeiculoStatusPool(context, LoginActivity.SessionLoginAutenticar.token, placa) {
                        @Override
                        public void RequestWfmOperacionalVeiculoStatusPoolSuccess(final ArrayList<VeiculoPoolStatus> listVeiculoPool) {
                            super.RequestWfmOperacionalVeiculoStatusPoolSuccess(listVeiculoPool);
                            pDialog.dismiss();

                            // Only the first list element is read: sucesso 2 means another
                            // colleague holds the vehicle, 3 is a server warning, and 1 is a
                            // successful claim.
                            if (listVeiculoPool.get(0).sucesso == 2) {
                                SweetAlertDialog pDial = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText(getResources().getString(R.string.title_aviso))
                                        .setContentText("O veículo informado está sendo usado por outro colaborador. Por favor, solicite para o colaborador a baixo para devolverM o veículo no APP. \n\n RE: " + listVeiculoPool.get(0).re + "\n Colaborador: " + StringUltil.Pretty(listVeiculoPool.get(0).nmColaborador) + "\n Celular: " + listVeiculoPool.get(0).colaboradorCelular + "\n Data inícial: " + listVeiculoPool.get(0).DataInicial + "\n\n Caso queira falar com colaborador, clique no botão chamar. ")
                                        .setConfirmText(getResources().getString(R.string.txt_ok))
                                        .setCancelText("Chamar " + listVeiculoPool.get(0).colaboradorCelular)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                            }
                                        })
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // ACTION_CALL places the call directly instead of
                                                // opening the dialer, which on Android needs the
                                                // CALL_PHONE permission.
                                                Intent intent = new Intent(Intent.ACTION_CALL);
                                                intent.setData(Uri.parse("tel:" + listVeiculoPool.get(0).colaboradorCelular));
                                                startActivity(intent);
                                            }
                                        });
                                pDial.show();


                            } else if (listVeiculoPool.get(0).sucesso == 3) {
                                SweetAlertDialog pDial = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText(getResources().getString(R.string.title_aviso))
                                        .setContentText(listVeiculoPool.get(0).msg)
                                        .setConfirmText(getResources().getString(R.string.txt_ok))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                            }
                                        });
                                pDial.show();
                            } else if (listVeiculoPool.get(0).sucesso == 1) {

                                SweetAlertDialog pDial = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(getResources().getString(R.string.title_aviso))
                                        .setContentText(listVeiculoPool.get(0).msg)
                                        .setConfirmText(getResources().getString(R.string.txt_ok))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                // After a successful claim this screen closes and
                                                // the home activity opens, so the claimed vehicle is
                                                // not listed here until the screen is opened again.
                                                finish();
                                                ActivityUtil.start(context, WfmPlinHomeActivity.class);
                                            }
                                        });

                                pDial.show();

                            }
                        }

                        @Override
                        public void RequestWfmOperacionalVeiculoStatusPoolProgress(int progress, int max) {
                            super.RequestWfmOperacionalVeiculoStatusPoolProgress(progress, max);
                        }

                        @Override
                        public void RequestWfmOperacionalVeiculoStatusPoolStatus(com.portal.ability.dto.Status status) {
                            super.RequestWfmOperacionalVeiculoStatusPoolStatus(status);
                            // Only an error with status code 2 gets handling here, through the
                            // session-expired dialog.
                            if (status.isErro == true && status.statusCode == 2) {
                                sessaoExpirada(status.msgErro);
                            }
                        }

                        @Override
                        public void RequestWfmOperacionalVeiculoStatusPoolTimeOut() {
                            super.RequestWfmOperacionalVeiculoStatusPoolTimeOut();
                            // Below three attempts the status request is resent after a
                            // slow-connection notice; otherwise the activity finishes with a
                            // try-later toast.
                            if (getDoCount() < 3) {
                                Configuration configuration = new Configuration.Builder()
                                        .setDuration(2500)
                                        .build();
                                Style style = new Style.Builder().setBackgroundColorValue(Color.parseColor("#ffebee")).setGravity(Gravity.CENTER_HORIZONTAL).setConfiguration(configuration).setHeight(100).setTextColorValue(Color.parseColor("#f44336")).build();
                                Crouton.showText(WfmPlinVeiculoPoolActivity.this, R.string.crouton_conexao_lenta, style);
                                doRequestWfmOperacionalVeiculoStatusPool(false);
                            } else {
                                finish();
                                ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                            }
                        }
                    };
                }
            });
            sw.show();
        }

    }

    /**
     * Shows the server message with the security title; confirming closes this screen and opens
     * login.
     */
    private void sessaoExpirada(String msgErro) {
        // On API levels above the one given to isSdkSuperior a SweetAlertDialog is used; otherwise
        // a non-cancelable AlertDialog with the same title and message is used.
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_seg_logica))
                    .setContentText(msgErro)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            finish();
                            ActivityUtil.start(context, LoginActivity.class);
                        }
                    }).show();

        } else {
            AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            alertaErro.setTitle(getResources().getString(R.string.title_seg_logica));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(msgErro);
            alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    ActivityUtil.start(context, LoginActivity.class);
                }
            });
            // An exception thrown while showing the dialog is caught and ignored, so the screen
            // stays as it is.
            try {
                alertaErro.show();
            } catch (Exception e) {

            }

        }
    }

    /**
     * Shows the server message with the warning title; unlike sessaoExpirada, confirming only
     * closes the dialog and the user stays on this screen.
     */
    private void periodoVazio(String msgErro) {
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_aviso))
                    .setContentText(msgErro)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                        }
                    }).show();

        } else {
            final AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            alertaErro.setTitle(getResources().getString(R.string.title_aviso));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(msgErro);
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
     * Sends a log entry of the given activity id with the session token and resends it on timeout
     * while fewer than three attempts have run; an exception raised while building the request is
     * caught and ignored.
     */
    private void setLoginLogAtividade(int atividadeIS) {
        try {
            mRequestLoginLogAtividade = new RequestLoginLogAtividade(context, LoginActivity.SessionLoginAutenticar.token, atividadeIS) {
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
        // The return request and the list request are cancelled if they were created; the status
        // request started from the claim form is not touched here.
        super.onBackPressed();
        if (mRequestWfmOperacionalDevolverVeiculoPool != null) {
            mRequestWfmOperacionalDevolverVeiculoPool.cancelTask();
        }
        if (mRequestWfmOperacionalVeiculoPool != null) {
            mRequestWfmOperacionalVeiculoPool.cancelTask();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the session was cleared while the screen was stopped, login is started; this activity
        // is not finished here.
        if (LoginActivity.SessionLoginAutenticar == null || LoginActivity.SessionPerfil == null) {
            ActivityUtil.start(WfmPlinVeiculoPoolActivity.this, LoginActivity.class);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
