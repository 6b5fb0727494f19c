/*
 * Shows the details of one fleet service call passed in through the intent, and lets the user
 * reschedule it. onCreate checks the login session kept in LoginActivity's static fields. It then
 * builds a scrollable vertical layout and hands it, with the call, to loadChamadoData, which fills
 * a card with label rows and a read-only notes box. When the call's status id is 2, a floating
 * button opens a reason picker, then a confirmation, then a progress dialog while a
 * RequestFrotarReagendarChamado runs. Its callbacks show the outcome and close the screen, or
 * route to periodoVazio or sessaoExpirada on error codes; screen density, kept in static fields,
 * sizes the padding, rows and fonts.
 */
package com.portal.ability;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.ToastUtil;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.portal.ability.dto.FrotaChamado;
import com.portal.ability.dto.FrotaNovoChamado;
import com.portal.ability.icards.GridCard;
import com.portal.ability.icards.Icard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestFrotarReagendarChamado;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;
import java.util.List;

/**
 * All views below the inflated layout are built in code. The static fields here are shared by
 * every instance in the process, so values set by one screen remain for the next.
 */
public class FrotaVisualizarChamadoActivity extends AppCompatActivity {
    static int perfilId = 6;
    /**
     * Loaded from the museosans asset on every onCreate and used by the notes box and the reason
     * title. Being static, it is replaced on each creation rather than loaded once.
     */
    static Typeface font;

    /**
     * Card container returned by GridCard.get. Its null state on the first build decides whether a
     * separator card is added to the Icard first.
     */
    LinearLayout llGrid;
    /**
     * Loading indicator. loadChamadoData does its work only when this is null and sets it back to
     * null at the end, so a call made while it is non-null does nothing.
     */
    ProgressBar pbarCarregarGrid;

    private Anim anim;

    /**
     * Read-only box holding the call's opening notes. It is kept as a field so its hint and
     * highlight colors can be set after the card is attached.
     */
    EditText txtEdit;

    /**
     * Kept so onBackPressed can cancel the reschedule request. It stays null until the user
     * confirms in the dialog.
     */
    private RequestFrotarReagendarChamado mRequestFrotarReagendarChamado;

    /**
     * Set in onCreate to this instance. Dialogs in periodoVazio and sessaoExpirada are built on
     * this context.
     */
    private Context context;
    /**
     * Root vertical layout inside the ScrollView. Its padding switches between DENSITY_DPI / 16 on
     * every side and a large top padding while the loading bar is shown.
     */
    private LinearLayout llMaster;

    /**
     * DENSITY_DPI is the screen density in dpi. DENSITY_FTF is subtracted from every font size,
     * and DENSITY_FTX is set alongside it. Both are set only for densities up to DENSITY_HIGH and
     * otherwise keep their earlier static value, which is 0 in a fresh process.
     */
    private static int DENSITY_DPI, DENSITY_FTX, DENSITY_FTF;

    /**
     * Reason code 1 to 4 chosen in the reschedule spinner. Being static, the last choice carries
     * over into later instances.
     */
    private static int ID_MOTIVO_CANCELAMENTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frota_visualizar_chamado_activity);

        // The lock_print_screen boolean resource turns this on. With FLAG_SECURE the window
        // content is kept out of screenshots and screen recordings.
        if (getResources().getBoolean(R.bool.lock_print_screen)) {
            // define o O parametro FLAG_SECURE na view
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setTitle(R.string.title_frota);

        // The asset must exist at fonts/museosans.otf, since createFromAsset throws when it cannot
        // be found.
        font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");

        // inicializo o context
        context = this;

        // setando a animacao
        anim = new Anim(context);

        DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;

        // Together the two tests accept any density up to DENSITY_HIGH (240). At 240 dpi the title
        // font becomes 17 - 3 = 14 and the other rows 14 - 3 = 11; at 320 dpi DENSITY_FTF stays 0,
        // so the sizes are 17 and 14.
        if (DENSITY_DPI <= DisplayMetrics.DENSITY_MEDIUM || DENSITY_DPI <= DisplayMetrics.DENSITY_HIGH) {
            DENSITY_FTX = 60;
            DENSITY_FTF = 3;
        }

        // preparo o linearlayout
        llMaster = new LinearLayout(context);
        llMaster.setOrientation(LinearLayout.VERTICAL);
        llMaster.setBackgroundColor(Color.TRANSPARENT);
        // Padding scales with density: at 320 dpi each side is 320 / 16 = 20 px, and llMaster's
        // height is set to DENSITY_DPI pixels.
        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
        llMaster.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DENSITY_DPI));

        ScrollView scroll = new ScrollView(context);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scroll.addView(llMaster);
        // The activity layout must contain a CoordinatorLayout with id mLayuot. The scroll view is
        // added to it on top of the inflated content.
        CoordinatorLayout coord = (CoordinatorLayout) findViewById(R.id.mLayuot);
        coord.addView(scroll);

        // The caller must put a FrotaChamado under the dataChamado extra, because loadChamadoData
        // reads its fields directly.
        final FrotaChamado chamado = (FrotaChamado) getIntent().getSerializableExtra("dataChamado");
        // The Icard is built on llMaster. Its base layout receives the loading bar first and later
        // the finished card.
        final Icard Cliente = new Icard(FrotaVisualizarChamadoActivity.this, llMaster);

        // Both session values must be set, because the card shows the login name and the request
        // sends the token. Otherwise the user is sent to LoginActivity and this screen is
        // finished.
        if (LoginActivity.SessionLoginAutenticar != null && LoginActivity.SessionPerfil != null) {
            loadChamadoData(Cliente, chamado);
        } else {
            ActivityUtil.start(this, LoginActivity.class);
            finish();
        }
    }

    /**
     * Builds the call's detail card inside frotaIcard and wires the reschedule button. It shows a
     * loading bar under a large top padding, builds the rows and the notes box, and wires the
     * button's dialogs. It then removes the loading bar, restores the padding and slides the card
     * in.
     */
    private void loadChamadoData(final Icard frotaIcard, final FrotaChamado chamado) {
        // Empty anonymous subclass of GridCard; its get, getColumn and getRow calls produce every
        // layout of the card.
        final GridCard card = new GridCard(FrotaVisualizarChamadoActivity.this) {
        };

        if (pbarCarregarGrid == null) {
            // crio a progressbar
            pbarCarregarGrid = new ProgressBar(getApplicationContext());

            // Swaps in a NexusRotationCrossDrawable but reuses the old drawable's bounds, so the
            // new animation draws in the same area. This is skipped when isSdkSuperior(HONEYCOMB)
            // returns false.
            if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
                Drawable buttonHoloDrawable = pbarCarregarGrid.getIndeterminateDrawable();
                Rect prevBounds = buttonHoloDrawable.getBounds();
                pbarCarregarGrid.setIndeterminateDrawable(
                        new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
                pbarCarregarGrid.getIndeterminateDrawable().setBounds(prevBounds);
            }
            pbarCarregarGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Pushes the content down so the loading bar sits near mid-screen. On a 1920 px tall
            // screen the top padding is 1920 / 2 - 100 = 860 px.
            llMaster.setPadding(0, getResources().getDisplayMetrics().heightPixels / 2 - 100, 0, 0);
            frotaIcard.getBaseLinearLayout().addView(pbarCarregarGrid);
            frotaIcard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);

            // llGrid is null on the first build, so a separator card is added before this card. A
            // later build finds llGrid set and adds no new separator.
            if (llGrid == null) {
                frotaIcard.addSeparateCard();
            }

            // Every row and the notes box are added to this layout, which is attached to the Icard
            // only at the end, after the loading bar is removed.
            llGrid = card.get(140);
            llGrid.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_card));

            // Each row is a column holding one getRow text whose width is DENSITY_DPI / 2 +
            // DENSITY_DPI. The title column is DENSITY_DPI / 5 high and the others DENSITY_DPI /
            // 8. At 320 dpi that gives a width of 160 + 320 = 480, a title column of 64 and rows
            // of 40.
            LinearLayout lPrincipal = card.getColumn(DENSITY_DPI / 5, Gravity.LEFT);
            lPrincipal.addView(
                    card.getRow(
                            (DENSITY_DPI / 2) + (DENSITY_DPI / 1),
                            DENSITY_DPI / 8,
                            "Frota - Chamado No. " + chamado.idChamado,
                            17 - DENSITY_FTF,
                            Color.BLACK,
                            3,
                            1));

            // The driver name comes from the logged-in session, not from the call object.
            LinearLayout lCondutor = card.getColumn(DENSITY_DPI / 8, Gravity.LEFT);
            lCondutor.addView(
                    card.getRow(
                            (DENSITY_DPI / 2) + (DENSITY_DPI / 1),
                            DENSITY_DPI / 8,
                            "Condutor: " + LoginActivity.SessionLoginAutenticar.nmLogin,
                            14 - DENSITY_FTF,
                            Color.BLACK,
                            3,
                            0));

            LinearLayout lPlaca = card.getColumn(DENSITY_DPI / 8, Gravity.LEFT);
            lPlaca.addView(
                    card.getRow(
                            (DENSITY_DPI / 2) + (DENSITY_DPI / 1),
                            DENSITY_DPI / 8,
                            "Placa: " + chamado.placaVeiculo,
                            14 - DENSITY_FTF,
                            Color.BLACK,
                            3,
                            0));

            LinearLayout lStatus = card.getColumn(DENSITY_DPI / 8, Gravity.LEFT);
            lStatus.addView(
                    card.getRow(
                            (DENSITY_DPI / 2) + (DENSITY_DPI / 1),
                            DENSITY_DPI / 8,
                            "Status: " + chamado.statusChamado,
                            14 - DENSITY_FTF,
                            Color.BLACK,
                            3,
                            0));

            LinearLayout lAbertura = card.getColumn(DENSITY_DPI / 8, Gravity.LEFT);
            lAbertura.addView(
                    card.getRow(
                            (DENSITY_DPI / 2) + (DENSITY_DPI / 1),
                            DENSITY_DPI / 8,
                            "Abertura: " + chamado.dataAbertura,
                            14 - DENSITY_FTF,
                            Color.BLACK,
                            3,
                            0));

            LinearLayout lAgendamento = card.getColumn(DENSITY_DPI / 8, Gravity.LEFT);
            lAgendamento.addView(
                    card.getRow(
                            (DENSITY_DPI / 2) + (DENSITY_DPI / 1),
                            DENSITY_DPI / 8,
                            "Agendamento: " + chamado.agendamentoDesc,
                            14 - DENSITY_FTF,
                            Color.BLACK,
                            3,
                            0));

            LinearLayout lManutencao = card.getColumn(DENSITY_DPI / 8, Gravity.LEFT);
            lManutencao.addView(
                    card.getRow(
                            (DENSITY_DPI / 2) + (DENSITY_DPI / 1),
                            DENSITY_DPI / 8,
                            "Manutenção: " + chamado.manutencaoDesc,
                            14 - DENSITY_FTF,
                            Color.BLACK,
                            3,
                            0));

            // Only a label, drawn in red; the description text itself goes into txtEdit further
            // down.
            LinearLayout lDescProblema = card.getColumn(DENSITY_DPI / 8, Gravity.LEFT);
            lDescProblema.addView(
                    card.getRow(
                            (DENSITY_DPI / 2) + (DENSITY_DPI / 1),
                            DENSITY_DPI / 8,
                            "Descrição do Problema:",
                            14 - DENSITY_FTF,
                            Color.RED,
                            3,
                            0));

            // The order of these addView calls sets the on-screen order of the rows, and txtEdit
            // is appended after them.
            llGrid.addView(lPrincipal);
            llGrid.addView(lCondutor);
            llGrid.addView(lPlaca);
            llGrid.addView(lStatus);
            llGrid.addView(lAbertura);
            llGrid.addView(lAgendamento);
            llGrid.addView(lManutencao);
            llGrid.addView(lDescProblema);

            final FloatingActionButton fabBtnEnviar = (FloatingActionButton) findViewById(R.id.fab);
            final FrameLayout frm = (FrameLayout) findViewById(R.id.fabFrm);

            // Only a call whose idStatusChamado is 2 shows the floating button and its frame, and
            // bringToFront draws both above their siblings. For any other status both are GONE, so
            // no reschedule can start from this screen.
            if (chamado.idStatusChamado == 2) {
                frm.setVisibility(View.VISIBLE);
                frm.bringToFront();
                fabBtnEnviar.setVisibility(View.VISIBLE);
                fabBtnEnviar.bringToFront();
            } else {
                frm.setVisibility(View.GONE);
                fabBtnEnviar.setVisibility(View.GONE);
            }

            // Being disabled with TYPE_NULL input, the box only displays the opening notes and
            // cannot be edited or raise a keyboard. Its height is fixed at DENSITY_DPI pixels and
            // its text starts at the top left.
            txtEdit = new EditText(FrotaVisualizarChamadoActivity.this);
            txtEdit.setText(chamado.obsAbertura);
            txtEdit.setEnabled(false);
            txtEdit.setInputType(InputType.TYPE_NULL);
            txtEdit.setTextColor(ContextCompat.getColor(context, R.color.material_cardview_title)); //setar cor do texto
            txtEdit.setMaxLines(100);
            txtEdit.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(800)
            });
            txtEdit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DENSITY_DPI));
            llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
            txtEdit.setSingleLine(false);
            txtEdit.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            txtEdit.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.editext_frota_style_red));//seta a borda do editext
            txtEdit.setGravity(Gravity.TOP | Gravity.LEFT);
            txtEdit.setTypeface(font, Typeface.NORMAL);
            llGrid.addView(txtEdit);

            fabBtnEnviar.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.frota_color)));

            // The click takes one of two paths by platform. When isSdkSuperior(GINGERBREAD) holds,
            // the user first picks a reason in alertaErro, whose Ok button shows the confirmation
            // sw, and sw's confirm button starts the request. Otherwise a plain AlertDialog is
            // built whose Sim and Não buttons both only dismiss it, and no request is made on that
            // path.
            fabBtnEnviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
                        // Built now but shown only from the reason dialog's Ok button, so the
                        // order is reason first, then confirmation.
                        final SweetAlertDialog sw = new SweetAlertDialog(FrotaVisualizarChamadoActivity.this, SweetAlertDialog.WARNING_TYPE);
                        sw.setTitleText("Reagendar chamado")
                                .setContentText("Você tem certeza que deseja reagendar este chamado?")
                                .setConfirmText("Sim")
                                .setCancelText("Não")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(final SweetAlertDialog sw) {
                                        // Closes the confirmation before opening a non-cancelable
                                        // progress dialog. That dialog is dismissed by the success
                                        // callback or by the final timeout.
                                        sw.dismissWithAnimation();
                                        final SweetAlertDialog pDialog = new SweetAlertDialog(FrotaVisualizarChamadoActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                        pDialog.setTitleText("Enviando...");
                                        pDialog.setCancelable(false);
                                        pDialog.show();

                                        // Built with the session token and the call id. The
                                        // anonymous subclass handles the result callbacks, and
                                        // storing it in the field lets onBackPressed cancel it.
                                        mRequestFrotarReagendarChamado = new RequestFrotarReagendarChamado(context, LoginActivity.SessionLoginAutenticar.token, chamado.idChamado) {
                                            @Override
                                            public void RequestFrotaReagendarChamadoSuccess(ArrayList<FrotaNovoChamado> list) {
                                                super.RequestFrotaReagendarChamadoSuccess(list);

                                                pDialog.dismiss();

                                                // A non-empty list counts as success, and the
                                                // idChamado of its first element is shown. An empty
                                                // list shows an error instead. In both cases,
                                                // confirming the dialog finishes this screen.
                                                if (list.size() >= 1) {
                                                    new SweetAlertDialog(FrotaVisualizarChamadoActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                                            .setTitleText("Reagendado!")
                                                            .setContentText("Seu chamado No." + list.get(0).idChamado + " foi reagendado com sucesso!")
                                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                @Override
                                                                public void onClick(SweetAlertDialog sw) {
                                                                    FrotaVisualizarChamadoActivity.this.finish();
                                                                }
                                                            })
                                                            .show();
                                                } else {
                                                    new SweetAlertDialog(FrotaVisualizarChamadoActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                            .setTitleText("Oops...")
                                                            .setContentText("Não foi possível reagendar  seu chamado, tente novamente mais tarde.")
                                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                @Override
                                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                    FrotaVisualizarChamadoActivity.this.finish();
                                                                }
                                                            })
                                                            .show();
                                                }
                                            }

                                            @Override
                                            public void RequestFrotaReagendarChamadoStatus(com.portal.ability.dto.Status status) {
                                                super.RequestFrotaReagendarChamadoStatus(status);

                                                // With isErro set, statusCode 3 shows the message
                                                // through periodoVazio, which leads to HomeActivity,
                                                // and clears the loading bar and its padding. With
                                                // isErro set, statusCode 2 goes to sessaoExpirada
                                                // and then to login; any other status takes no
                                                // action here.
                                                if ((status.isErro) && (status.statusCode == 3)) {
                                                    FrotaVisualizarChamadoActivity.this.periodoVazio(status.msgErro);
                                                    // remove o progress
                                                    frotaIcard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                                                    llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                                                    pbarCarregarGrid = null;
                                                } else {
                                                    // token e informacao de seguranca inválido
                                                    if ((status.isErro) && (status.statusCode == 2)) {
                                                        FrotaVisualizarChamadoActivity.this.sessaoExpirada(status.msgErro);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void RequestFrotaReagendarChamadoProgress(int total, int progress) {
                                                // Only forwards to the base class; the progress
                                                // dialog shows no figures.
                                                super.RequestFrotaReagendarChamadoProgress(total, progress);
                                            }

                                            @Override
                                            public void RequestFrotaReagendarChamadoTimeOut() {
                                                super.RequestFrotaReagendarChamadoTimeOut();

                                                // The count returned by getDoCount is compared with
                                                // 3. Below it, a slow-connection Crouton is shown
                                                // for 2500 ms and doFrotaCancelarChamado(false) is
                                                // called. At 3 or more, the progress dialog and the
                                                // screen are closed and a toast asks the user to try
                                                // again later.
                                                if (getDoCount() < 3) {
                                                    Configuration configuration = new Configuration.Builder()
                                                            .setDuration(2500)
                                                            .build();
                                                    Style style = new Style.Builder()
                                                            .setBackgroundColorValue(Color.parseColor("#ffebee"))
                                                            .setGravity(Gravity.CENTER_HORIZONTAL)
                                                            .setConfiguration(configuration)
                                                            .setHeight(100)
                                                            .setTextColorValue(Color.parseColor("#f44336"))
                                                            .build();
                                                    Crouton.showText(FrotaVisualizarChamadoActivity.this, R.string.crouton_conexao_lenta, style);

                                                    doFrotaCancelarChamado(false);
                                                } else {
                                                    pDialog.dismiss();
                                                    FrotaVisualizarChamadoActivity.this.finish();
                                                    // Uses the application context, which stays valid
                                                    // after the finish() call on the line above.
                                                    ToastUtil.showMsg(FrotaVisualizarChamadoActivity.this.getApplicationContext(), "Por favor, tente novamente mais tarde.");
                                                }
                                            }
                                        };
                                    }
                                });

                        // Reason picker shown inside alertaErro; its selection sets
                        // ID_MOTIVO_CANCELAMENTO.
                        Spinner spinMotivo = new Spinner(FrotaVisualizarChamadoActivity.this);
                        // colocando um promp text no spinner
                        spinMotivo.setPrompt("Motivo");

                        // These entries must match the strings compared in onItemSelected exactly.
                        // An entry with no matching branch leaves ID_MOTIVO_CANCELAMENTO at its
                        // previous value.
                        List<String> list = new ArrayList<String>();
                        list.add("Não autorizado pelo coordenador");
                        list.add("Não autorizado pelo supervisor");
                        list.add("Atendimento externo");
                        list.add("Não autorizado pelo gerente");

                        // The closed spinner uses the app's list_row layout, and the open list
                        // uses the platform simple_spinner_item.
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(FrotaVisualizarChamadoActivity.this, R.layout.list_row, list);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

                        spinMotivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // The mapping goes by text, not by position: choosing Atendimento
                                // externo sets the code to 3. For the current list the codes
                                // happen to equal the position plus 1.
                                String item = adapterView.getItemAtPosition(i).toString();
                                if (item.equals("Não autorizado pelo coordenador")) {
                                    ID_MOTIVO_CANCELAMENTO = 1;
                                } else if (item.equals("Não autorizado pelo supervisor")) {
                                    ID_MOTIVO_CANCELAMENTO = 2;
                                } else if (item.equals("Atendimento externo")) {
                                    ID_MOTIVO_CANCELAMENTO = 3;
                                } else if (item.equals("Não autorizado pelo gerente")) {
                                    ID_MOTIVO_CANCELAMENTO = 4;
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        spinMotivo.setAdapter(dataAdapter);
                        spinMotivo.setPadding(10, 10, 10, 10);

                        // Despite its name, this dialog opens the reschedule flow and holds the
                        // reason picker; it shows no error.
                        final AlertDialog alertaErro = new AlertDialog.Builder(FrotaVisualizarChamadoActivity.this).create();
                        alertaErro.onWindowFocusChanged(false);
                        alertaErro.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.sweetalert_dialog_background));
                        // Ok dismisses this dialog and only then shows the confirmation sw.
                        // Cancelar ends the flow with nothing sent.
                        alertaErro.setButton2("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertaErro.dismiss();
                                sw.show();
                            }
                        });

                        alertaErro.setButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertaErro.dismiss();
                            }
                        });

                        LinearLayout layoutMotivo = new LinearLayout(FrotaVisualizarChamadoActivity.this);
                        layoutMotivo.setOrientation(LinearLayout.VERTICAL);

                        // Built in code as the picker's heading, because this dialog has no title
                        // set.
                        TextView textoMotivo = new TextView(FrotaVisualizarChamadoActivity.this);
                        textoMotivo.setPadding(30, 30, 30, 30);
                        textoMotivo.setGravity(Gravity.CENTER);
                        textoMotivo.setText("Motivo do Reagendamento");
                        textoMotivo.setTypeface(font);
                        textoMotivo.setTextColor(Color.BLACK);

                        layoutMotivo.addView(textoMotivo);
                        layoutMotivo.addView(spinMotivo);

                        alertaErro.setView(layoutMotivo);
                        alertaErro.show();

                    } else {
                        // Older-platform path. It builds a titled dialog with yes and no buttons,
                        // and each button's handler only dismisses it.
                        final AlertDialog alertaEnviar = new AlertDialog.Builder(FrotaVisualizarChamadoActivity.this).create();
                        alertaEnviar.onWindowFocusChanged(false);
                        alertaEnviar.setTitle("Reagendar chamado");
                        alertaEnviar.setMessage("Você tem certeza que deseja cancelar este chamado?");
                        alertaEnviar.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.sweetalert_dialog_background));
                        alertaEnviar.setButton2("Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertaEnviar.dismiss();
                            }
                        });

                        alertaEnviar.setButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertaEnviar.dismiss();
                            }
                        });
                    }
                }
            });

            // Removes the loading bar and returns llMaster's top padding from the mid-screen value
            // to DENSITY_DPI / 16. The field is then nulled so a later call can build the card
            // again.
            if(pbarCarregarGrid != null){
                frotaIcard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
            }
            pbarCarregarGrid = null;

            // The card is attached only after every row and listener is set, then slides in with
            // the animation from Anim.
            frotaIcard.getBaseLinearLayout().addView(llGrid);
            llGrid.startAnimation(anim.getSlidUpL());

            txtEdit.setHintTextColor(getResources().getColor(R.color.frota_color));
            txtEdit.setHighlightColor(getResources().getColor(R.color.frota_color));
        }
    }

    /**
     * Shows msg in a warning dialog whose OK finishes this screen and opens HomeActivity. It uses
     * SweetAlertDialog when isSdkSuperior(GINGERBREAD) holds, and otherwise a non-cancelable
     * AlertDialog with the app icon.
     */
    private void periodoVazio(final String msg) {

        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {

            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_aviso))
                    .setContentText(msg)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            finish();
                            ActivityUtil.start(context, HomeActivity.class);
                        }
                    })
                    .show();
        } else {
            final AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            alertaErro.setTitle(getResources().getString(R.string.title_aviso));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(msg);
            alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertaErro.dismiss();
                    finish();
                    ActivityUtil.start(context, HomeActivity.class);
                }
            });
            // show() can throw when the activity window is no longer valid. The exception is
            // dropped, and no dialog appears.
            try {
                alertaErro.show();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uses the same dialog scheme as periodoVazio, but first removes every view from llMaster so
     * the call's details disappear. Its OK leads to LoginActivity instead of HomeActivity.
     */
    private void sessaoExpirada(final String msg) {
        llMaster.removeAllViews();

        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {

            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_seg_logica))
                    .setContentText(msg)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            finish();
                            ActivityUtil.start(context, LoginActivity.class);
                        }
                    })
                    .show();
        } else {
            final AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            alertaErro.setTitle(getResources().getString(R.string.title_seg_logica));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(msg);
            alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    ActivityUtil.start(context, LoginActivity.class);
                }
            });
            // exibir o alerta somente se a atividade estiver sendo exibida
            try {
                alertaErro.show();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. After it, a reschedule request, if one was
        // created, is cancelled through cancelTask.
        super.onBackPressed();

        if (mRequestFrotarReagendarChamado != null) {
            mRequestFrotarReagendarChamado.cancelTask();
        }
    }
}
