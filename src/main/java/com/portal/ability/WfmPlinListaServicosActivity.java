/*
 * Shows the signed-in user's pending field activities as a scrolling list of cards and lets the
 * user start or close each one. onCreate wraps llMaster in a ScrollView, checks the static session
 * on LoginActivity, and calls loadAtividades, which fetches the list with
 * RequestWfmPlinAtividadesPendentes and inflates one card per item. A card's first button asks for
 * confirmation and then sends an accept or close request; on success the cards are cleared and
 * loadAtividades runs again with the same Icard. pbarCarregarGrid is shared state: it is non-null
 * while a list load is in flight, and the success and status-3 paths clear it. Status code 2 from
 * any of the three requests sends the user to login through sessaoExpirada, and code 3 shows a
 * notice through periodoVazio whose OK closes the screen.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.ToastUtil;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.portal.ability.dto.AtividadeEncerrar;
import com.portal.ability.dto.AtividadesPendentes;
import com.portal.ability.dto.Status;
import com.portal.ability.icards.Icard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestWfmPlinAtividadeAceite;
import com.portal.ability.requests.RequestWfmPlinAtividadeEncerrar;
import com.portal.ability.requests.RequestWfmPlinAtividadesPendentes;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;
import com.portal.ability.utils.StringUltil;

import java.util.ArrayList;

/**
 * All request results are handled by anonymous subclasses created inside loadAtividades, so every
 * callback reaches this instance's fields, dialogs and finish() directly.
 */
public class WfmPlinListaServicosActivity extends Activity {

    /**
     * context and llMaster are set in onCreate, so the request callbacks below reach the views
     * of this instance.
     */
    private Context context;
    /**
     * Loading spinner and in-flight flag in one: non-null from the start of a list load until the
     * success or a status-3 callback removes it from the layout and sets it back to null.
     */
    ProgressBar pbarCarregarGrid;
    private Anim anim;
    /**
     * Hold the last list, accept and close request objects; each field is overwritten when a new
     * request is built, and only the list request is cancelled in onBackPressed.
     */
    private RequestWfmPlinAtividadesPendentes mRequestWfmPlinAtividadesPendentes;
    private RequestWfmPlinAtividadeAceite mRequestWfmPlinAtividadeAceite;
    private RequestWfmPlinAtividadeEncerrar mRequestWfmPlinAtividadeEncerrar;
    /**
     * Read from the display metrics in each onCreate; DENSITY_DPI / 16 is the padding around the
     * card list, e.g. a 480 dpi screen gives 30 px on every side.
     */
    private static int DENSITY_DPI;
    /**
     * Static, so a value set by one onCreate stays for later instances; set to 60 here and
     * DENSITY_FTF to 3 only on the density branch in onCreate, otherwise they keep 0 or a value
     * from an earlier instance.
     */
    private static int DENSITY_FTX = 0;

    private static int META_DIAS_TRAB = 23;
    /**
     * Sent as the reason id, as a string, with every close request built in loadAtividades.
     */
    private static int ID_MOTIVO = 4;

    private static int DENSITY_FTF = 0;
    /**
     * Loaded from assets in each onCreate and applied to the header labels and to most text views
     * of every card; static, so the last loaded Typeface is shared.
     */
    static Typeface font;
    /**
     * Started and pending counts, reset to zero at the start of each loadAtividades call and
     * incremented once per item in the list success callback; static, so shared by every instance
     * of this activity.
     */
    static int totalIniciada = 0;
    static int totalPendente = 0;
    private LinearLayout llMaster;
    LinearLayout llListGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wfmplin_activity);
        setTitle(R.string.title_plin);
        DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;

        // Holds for any densityDpi up to DENSITY_HIGH (240), so a 160 or 240 dpi screen takes this
        // branch and a 320 or 480 dpi screen does not.
        if (DENSITY_DPI <= DisplayMetrics.DENSITY_MEDIUM || DENSITY_DPI <= DisplayMetrics.DENSITY_HIGH) {
            DENSITY_FTX = 60;
            DENSITY_FTF = 3;
        }

        // Must be loaded before the first list response arrives, since the success callback reads
        // this static field for each card it inflates.
        font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
        // Kept as a field so code inside anonymous classes can pass this activity as the Context
        // for requests and dialogs.
        context = this;

        anim = new Anim(context);

        llMaster = new LinearLayout(context);
        llMaster.setOrientation(LinearLayout.VERTICAL);
        llMaster.setBackgroundColor(Color.TRANSPARENT);
        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);

        // The scroll view wraps llMaster and is placed in the LayoutCards container from the XML
        // layout, so content added to llMaster scrolls as one column.
        ScrollView svMaster = new ScrollView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        svMaster.setLayoutParams(lp);
        svMaster.addView(llMaster);
        ((LinearLayout) findViewById(R.id.LayoutCards)).addView(svMaster);

        ((TextView) findViewById(R.id.textViewIniciada)).setTypeface(font);
        ((TextView) findViewById(R.id.textViewPendente)).setTypeface(font);

        // This single Icard instance is passed through loadAtividades into every callback, which
        // use it to add cards, clear them and start a reload.
        Icard cards = new Icard(this, llMaster);
        // Both static session fields must be set, because every request here reads
        // SessionLoginAutenticar.token; without them LoginActivity is opened and this screen
        // finishes before any request is built.
        if (LoginActivity.SessionLoginAutenticar == null || LoginActivity.SessionPerfil == null) {
            ActivityUtil.start(this, LoginActivity.class);
            finish();
        } else {
            loadAtividades(cards);
        }
    }

    /**
     * Rebuilds the card list from the server. The progress bar also acts as the in-flight guard: a
     * new request is built only while pbarCarregarGrid is null. Every path that ends a load
     * must clear it, or later calls here (such as the reload after starting or closing an
     * activity) do nothing.
     */
    private void loadAtividades(final Icard cards) {

        // The counters are reset on every call, including reloads after a start or close and calls
        // the guard below then skips.
        totalIniciada = 0;
        totalPendente = 0;

        if (pbarCarregarGrid == null) {
            pbarCarregarGrid = new ProgressBar(getApplicationContext());

            // The custom indeterminate drawable is used only when isSdkSuperior(Build.VERSION_CODES.HONEYCOMB) holds. The old
            // drawable's bounds are copied over so the spinner keeps the same size.
            if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
                Rect bounds = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
                pbarCarregarGrid.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
                pbarCarregarGrid.getIndeterminateDrawable().setBounds(bounds);
            }

            ViewGroup.LayoutParams lpPb = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pbarCarregarGrid.setLayoutParams(lpPb);

            // Top padding of half the screen height minus 100 px pushes the spinner toward the
            // middle of the screen, e.g. 1920 px tall gives 860 px; success and status-3 paths put
            // back the DENSITY_DPI / 16 padding.
            llMaster.setPadding(0, (this.getResources().getDisplayMetrics().heightPixels / 2) - 100, 0, 0);
            cards.getBaseLinearLayout().addView(pbarCarregarGrid);
            cards.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);
            // The list request is built with the session token; all handling of its result lives
            // in the overrides below, so the rest of this method only prepares the spinner.
            mRequestWfmPlinAtividadesPendentes = new RequestWfmPlinAtividadesPendentes(context, LoginActivity.SessionLoginAutenticar.token) {

                @Override
                public void RequestWfmPlinAtividadesPendentesSuccess(ArrayList<AtividadesPendentes> items) {
                    super.RequestWfmPlinAtividadesPendentesSuccess(items);

                    // One card per item in response order; an empty list adds no cards but still
                    // reaches the spinner removal after the loop.
                    for (final AtividadesPendentes itemAt : items) {

                        // Inflated with no parent and attached to the base layout only at the end
                        // of this loop body, after its listeners are set.
                        RelativeLayout bg_layout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_card, null);

                        TextView textView1 = (TextView) bg_layout.findViewById(R.id.textView1);
                        TextView textView2 = (TextView) bg_layout.findViewById(R.id.textView2);
                        TextView textView3 = (TextView) bg_layout.findViewById(R.id.textView3);
                        TextView textView4 = (TextView) bg_layout.findViewById(R.id.textView4);
                        TextView textView5 = (TextView) bg_layout.findViewById(R.id.textView5);
                        TextView txtEnd = (TextView) bg_layout.findViewById(R.id.txtEnd);
                        TextView textView6 = (TextView) bg_layout.findViewById(R.id.textView6);
                        TextView textView7 = (TextView) bg_layout.findViewById(R.id.textView7);

                        Button bntCall1 = (Button) bg_layout.findViewById(R.id.bntCall1);
                        Button bntCall2 = (Button) bg_layout.findViewById(R.id.bntCall2);
                        textView1.setTypeface(font);
                        textView2.setTypeface(font);
                        textView3.setTypeface(font);
                        textView5.setTypeface(font);
                        textView4.setTypeface(font);
                        txtEnd.setTypeface(font);
                        textView7.setTypeface(font);

                        textView1.setText("Nº " + itemAt.cadastroNumeroOrigem);
                        textView2.setText(itemAt.sequenciaDataRef);
                        // Status and site code share one line, joined by " - ", with only the
                        // status text passed through StringUltil.Pretty.
                        textView3.setText(StringUltil.Pretty(itemAt.statusDescricao) + " - " + itemAt.siteSigla);
                        textView4.setText(StringUltil.Pretty(itemAt.segmentoDescricao));
                        textView5.setText(StringUltil.Pretty(itemAt.motivoDescricao));
                        txtEnd.setText(StringUltil.Pretty(itemAt.siteEndereco));
                        textView6.setText(StringUltil.Pretty(itemAt.tipoExecDescricao));
                        textView7.setText(StringUltil.Pretty(itemAt.siteDescricao));

                        ImageView imgSatus = (ImageView) bg_layout.findViewById(R.id.imgStatus);
                        // sequenciaAceite sets the card's mode: true gives the green icon, a
                        // finish label and a started count; false gives the blue icon, a start
                        // label and a pending count. The same flag later picks the request
                        // bntCall1 sends.
                        if (itemAt.sequenciaAceite) {
                            imgSatus.setImageResource(R.mipmap.green);
                            bntCall1.setText("Finalizar Atividade");
                            totalIniciada++;
                        } else {
                            imgSatus.setImageResource(R.mipmap.blue);
                            bntCall1.setText("Iníciar Atividade");
                            totalPendente++;
                        }

                        // Second button opens a map through an ACTION_VIEW geo URI, so any
                        // installed app that handles geo URIs can take it.
                        bntCall2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Short longitude values are treated as missing; fall back to the address
                                if (itemAt.siteLongitude.length() <= 4) {
                                    // Reading length() requires siteLongitude to be non-null; here
                                    // the address text is used both as the query and as the label
                                    // in parentheses.
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                            Uri.parse("geo:" + "," + 0 + "?q=" + itemAt.siteEndereco + " (" + itemAt.siteEndereco + ")"));
                                    startActivity(intent);
                                } else {
                                    // Taken when longitude has 5 or more characters, e.g. a
                                    // 6-character value such as -46.63; the query and the label
                                    // both hold latitude,longitude.
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                            Uri.parse("geo:" + "," + 0 + "?q=" + itemAt.siteLatitude + "," + itemAt.siteLongitude + " (" + itemAt.siteLatitude + "," + itemAt.siteLongitude + ")"));
                                    startActivity(intent);
                                }
                            }
                        });
                        // First button runs the start or close flow, chosen by the item's
                        // sequenciaAceite as captured when this card was built; a card keeps that
                        // mode until the list is reloaded.
                        bntCall1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // A non-cancelable progress dialog is created on every click but
                                // shown only after the user confirms; the success and
                                // final-timeout callbacks dismiss it.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(WfmPlinListaServicosActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                pDialog.setTitleText("Enviando...");
                                pDialog.setCancelable(false);

                                // Item not yet accepted: ask for confirmation, then send the
                                // accept request.
                                if (!itemAt.sequenciaAceite) {
                                    final SweetAlertDialog swAceite = new SweetAlertDialog(WfmPlinListaServicosActivity.this, SweetAlertDialog.WARNING_TYPE);
                                    swAceite.setTitleText("Início da Atividade");
                                    swAceite.setContentText("Você tem certeza que deseja iníciar a atividade ( Nº " + itemAt.cadastroNumeroOrigem + " ) ?");
                                    swAceite.setConfirmText("Sim");
                                    swAceite.setCancelText("Não");
                                    swAceite.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            swAceite.dismiss();
                                            pDialog.show();
                                            // Accept request carries the session token, the item's
                                            // sequenciaId and two zero values, all as strings; its
                                            // result arrives in the overrides below.
                                            mRequestWfmPlinAtividadeAceite = new RequestWfmPlinAtividadeAceite(context, LoginActivity.SessionLoginAutenticar.token, String.valueOf(itemAt.sequenciaId), String.valueOf(0), String.valueOf(0)) {
                                                @Override
                                                public void RequestWfmPlinAtividadeAceiteSuccess(ArrayList<AtividadeEncerrar> items) {
                                                    super.RequestWfmPlinAtividadeAceiteSuccess(items);
                                                    swAceite.dismiss();
                                                    pDialog.dismiss();
                                                    // At least one item in the result counts as success;
                                                    // an empty list shows the error dialog and leaves
                                                    // the current cards as they are.
                                                    if (items.size() >= 1) {
                                                        new SweetAlertDialog(WfmPlinListaServicosActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                                                .setTitleText("Atividade!")
                                                                .setContentText("Atividade iniciada com sucesso!")
                                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                    @Override
                                                                    public void onClick(SweetAlertDialog sDialog) {
                                                                        sDialog.cancel();
                                                                        // Cards are cleared before the reload;
                                                                        // loadAtividades builds a new list request only if
                                                                        // pbarCarregarGrid is null at this point.
                                                                        cards.removeAllCards();
                                                                        cards.removeAll();
                                                                        loadAtividades(cards);
                                                                    }
                                                                })
                                                                .show();
                                                    } else {
                                                        new SweetAlertDialog(WfmPlinListaServicosActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                                .setTitleText("Oops...")
                                                                .setContentText("Não foi possível inicia sua atividade, tente novamente mais tarde.")
                                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                    @Override
                                                                    public void onClick(SweetAlertDialog sDialog) {
                                                                        sDialog.cancel();
                                                                    }
                                                                })
                                                                .show();
                                                    }
                                                }

                                                @Override
                                                public void RequestWfmPlinAtividadeAceiteStatus(Status status) {
                                                    super.RequestWfmPlinAtividadeAceiteStatus(status);

                                                    // Code 3 shows the periodoVazio notice, whose OK
                                                    // closes the screen, and removes the list spinner,
                                                    // restores the padding and clears the guard; code 2
                                                    // goes to sessaoExpirada; other codes and non-error
                                                    // statuses are not acted on here.
                                                    if (status.isErro && status.statusCode == 3) {
                                                        periodoVazio(status.msgErro);
                                                        cards.getBaseLinearLayout().removeView(pbarCarregarGrid);
                                                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                                                        pbarCarregarGrid = null;
                                                    } else if (status.isErro && status.statusCode == 2) {
                                                        sessaoExpirada(status.msgErro);
                                                    }
                                                }

                                                @Override
                                                public void RequestWfmPlinAtividadeAceiteProgress(int percent, int progress) {
                                                    super.RequestWfmPlinAtividadeAceiteProgress(percent, progress);
                                                }

                                                @Override
                                                public void RequestWfmPlinAtividadeAceiteTimeOut() {
                                                    super.RequestWfmPlinAtividadeAceiteTimeOut();

                                                    // While getDoCount() returns less than 3, a centred
                                                    // slow-connection crouton lasting 2500 ms is shown
                                                    // and doRequestWfmPlinAtividadeEncerrar(false) is
                                                    // called; from 3 on, the progress dialog is
                                                    // dismissed, the screen finishes and a toast asks
                                                    // the user to try later.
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
                                                        Crouton.showText(WfmPlinListaServicosActivity.this, R.string.crouton_conexao_lenta, style);
                                                        doRequestWfmPlinAtividadeEncerrar(false);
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
                                } else {
                                    // Item already accepted: ask for confirmation, then send the
                                    // close request.
                                    new SweetAlertDialog(WfmPlinListaServicosActivity.this, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("Encerrar Atividade")
                                            .setContentText("Você tem certeza que deseja encerrar esta atvidade ( Nº " + itemAt.cadastroNumeroOrigem + " ) ?")
                                            .setConfirmText("Sim")
                                            .setCancelText("Não")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismiss();
                                                    pDialog.show();
                                                    // Close request sends the token, the item's
                                                    // sequenciaId, its cadastroId and ID_MOTIVO, each
                                                    // converted to a string.
                                                    mRequestWfmPlinAtividadeEncerrar = new RequestWfmPlinAtividadeEncerrar(context, LoginActivity.SessionLoginAutenticar.token, String.valueOf(itemAt.sequenciaId), String.valueOf(itemAt.cadastroId), String.valueOf(ID_MOTIVO)) {

                                                        @Override
                                                        public void RequestWfmPlinAtividadeEncerrarSuccess(ArrayList<AtividadeEncerrar> items) {
                                                            super.RequestWfmPlinAtividadeEncerrarSuccess(items);
                                                            // Only the progress dialog is dismissed here, since
                                                            // the confirmation dialog was dismissed in its own
                                                            // click handler.
                                                            pDialog.dismiss();
                                                            // Same rule as the accept flow: one or more items
                                                            // means success and leads to a clear-and-reload on
                                                            // OK; zero items shows the error dialog.
                                                            if (items.size() >= 1) {
                                                                new SweetAlertDialog(WfmPlinListaServicosActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                                                        .setTitleText("Encerrado!")
                                                                        .setContentText("Atividade encerrada com sucesso!")
                                                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                            @Override
                                                                            public void onClick(SweetAlertDialog sDialog) {
                                                                                sDialog.cancel();
                                                                                cards.removeAllCards();
                                                                                cards.removeAll();
                                                                                loadAtividades(cards);
                                                                            }
                                                                        })
                                                                        .show();
                                                            } else {
                                                                new SweetAlertDialog(WfmPlinListaServicosActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                                        .setTitleText("Oops...")
                                                                        .setContentText("Não foi possível encerrar sua atividade, tente novamente mais tarde.")
                                                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                            @Override
                                                                            public void onClick(SweetAlertDialog sDialog) {
                                                                                sDialog.cancel();
                                                                            }
                                                                        })
                                                                        .show();
                                                            }
                                                        }

                                                        @Override
                                                        public void RequestWfmPlinAtividadeEncerrarStatus(Status status) {
                                                            super.RequestWfmPlinAtividadeEncerrarStatus(status);

                                                            // Same status handling as the accept flow: code 3
                                                            // ends with periodoVazio and clears the spinner
                                                            // guard, code 2 goes to sessaoExpirada.
                                                            if (status.isErro && status.statusCode == 3) {
                                                                periodoVazio(status.msgErro);
                                                                cards.getBaseLinearLayout().removeView(pbarCarregarGrid);
                                                                llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                                                                pbarCarregarGrid = null;
                                                            } else if (status.isErro && status.statusCode == 2) {
                                                                sessaoExpirada(status.msgErro);
                                                            }
                                                        }

                                                        @Override
                                                        public void RequestWfmPlinAtividadeEncerrarProgress(int percent, int progress) {
                                                            super.RequestWfmPlinAtividadeEncerrarProgress(percent, progress);
                                                        }

                                                        @Override
                                                        public void RequestWfmPlinAtividadeEncerrarTimeOut() {
                                                            super.RequestWfmPlinAtividadeEncerrarTimeOut();

                                                            // Same threshold as the accept flow: below a
                                                            // getDoCount() of 3 a crouton and a new
                                                            // doRequestWfmPlinAtividadeEncerrar(false) call;
                                                            // otherwise the progress dialog closes, the screen
                                                            // finishes and a toast is shown.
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
                                                                Crouton.showText(WfmPlinListaServicosActivity.this, R.string.crouton_conexao_lenta, style);
                                                                doRequestWfmPlinAtividadeEncerrar(false);
                                                            } else {
                                                                pDialog.dismiss();
                                                                finish();
                                                                ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                                                            }
                                                        }
                                                    };
                                                }
                                            })
                                            .show();
                                }
                            }

                        });

                        // The card is added only after both listeners are set, so cards appear in
                        // the order the server returned them.
                        cards.getBaseLinearLayout().addView(bg_layout);
                    }


                    // The spinner is removed and the padding restored only if the guard is still
                    // set; the guard is cleared in both cases so the next loadAtividades call can
                    // start a request.
                    if (pbarCarregarGrid != null) {
                        cards.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);

                    }
                    pbarCarregarGrid = null;
                }

                @Override
                public void RequestWfmPlinAtividadesPendentesProgress(int percent, int progress) {
                    super.RequestWfmPlinAtividadesPendentesProgress(percent, progress);
                }

                @Override
                public void RequestWfmPlinAtividadesPendentesTimeOut() {
                    super.RequestWfmPlinAtividadesPendentesTimeOut();

                    // List request timeout: below a getDoCount() of 3 it shows a 100 px high,
                    // centred crouton for 2500 ms and calls
                    // doRequestWfmPlinAtividadesPendentes(false); from 3 on it finishes the screen
                    // with a toast. pbarCarregarGrid is not cleared on this path.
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
                        Crouton.showText(WfmPlinListaServicosActivity.this, R.string.crouton_conexao_lenta, style);
                        doRequestWfmPlinAtividadesPendentes(false);
                    } else {
                        finish();
                        ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                    }
                }

                @Override
                public void RequestWfmPlinAtividadesPendentesStatus(Status status) {
                    super.RequestWfmPlinAtividadesPendentesStatus(status);
                    // Code 3: the notice is shown and a fade-out is started on the spinner, which
                    // is removed from the layout right after; padding and the guard are then
                    // reset. pbarCarregarGrid must be non-null here for startAnimation to be
                    // called on it.
                    if (status.isErro && status.statusCode == 3) {
                        periodoVazio(status.msgErro);
                        pbarCarregarGrid.startAnimation(anim.getFadeOut());
                        cards.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                        pbarCarregarGrid = null;
                    } else if (status.isErro && status.statusCode == 2) {
                        // Code 2 hands the server message to sessaoExpirada, which clears the list
                        // and leads to LoginActivity.
                        sessaoExpirada(status.msgErro);
                    }
                }
            };
        }
    }

    /**
     * Handles an expired session: removes every view from llMaster, then shows a warning with the
     * server message whose OK finishes this screen and opens LoginActivity; title and button text
     * come from string resources.
     */
    private void sessaoExpirada(String mensagem) {
        llMaster.removeAllViews();
        // SweetAlertDialog is used when isSdkSuperior(Build.VERSION_CODES.GINGERBREAD) holds. Otherwise a platform AlertDialog
        // with the same title, message and OK action is shown.
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_seg_logica))
                    .setContentText(mensagem)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            finish();
                            ActivityUtil.start(
                                    WfmPlinListaServicosActivity.this,
                                    LoginActivity.class);
                        }
                    })
                    .show();
        } else {
            // Built first and then set up one setter at a time; it is not cancelable, so its OK
            // button is the only way to close it.
            AlertDialog alertaErro = new AlertDialog.Builder(
                    context)
                    .create();
            alertaErro.setTitle(getResources().getString(R.string.title_seg_logica));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(mensagem);
            alertaErro.setButton(getResources().getString(R.string.txt_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish();
                            ActivityUtil
                                    .start(WfmPlinListaServicosActivity.this,
                                            LoginActivity.class);
                        }
                    });

            // An exception thrown by show() is caught and ignored, so in that case no dialog
            // appears and the screen stays open.
            try {
                alertaErro.show();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Shows a notice with the server message for status code 3; OK finishes the activity. Unlike
     * sessaoExpirada it leaves llMaster's views in place and does not open LoginActivity.
     */
    private void periodoVazio(String mensagem) {
        // Same SDK split as sessaoExpirada: SweetAlertDialog when isSdkSuperior(GINGERBREAD)
        // holds, a platform AlertDialog with the same title, message and OK action otherwise.
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_aviso))
                    .setContentText(mensagem)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        } else {
            AlertDialog alertaErro = new AlertDialog.Builder(
                    context)
                    .create();
            alertaErro.setTitle(getResources().getString(R.string.title_aviso));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(mensagem);
            alertaErro.setButton(getResources().getString(R.string.txt_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            alertaErro.dismiss();
                            finish();
                        }
                    });

            // As in sessaoExpirada, an exception from show() is caught and ignored, leaving the
            // screen open with no notice.
            try {
                alertaErro.show();
            } catch (Exception e) {
            }


        }
    }


    /**
     * Cancels only the list request, and only if one was ever built; accept and close requests
     * already sent are not cancelled here. finish() runs after super.onBackPressed().
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mRequestWfmPlinAtividadesPendentes != null) {
            mRequestWfmPlinAtividadesPendentes.cancelTask();
        }
        finish();

    }

    /**
     * Spinner adapter over a list of strings; both view methods build a new TextView on every call
     * and do not reuse convertView.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private ArrayList<String> items;

        private final Context activity;

        public CustomSpinnerAdapter(Context context,
                                    ArrayList<String> items2) {
            // Keeps the caller's list itself, not a copy, so later changes to it show up in
            // getCount, getItem and the views.
            items = items2;
            activity = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an item's id changes if items before it are added
            // or removed.
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // Drop-down row: 18 sp centred black text with a right arrow icon; setPadding takes
            // pixels, so the 16 px padding does not scale with density.
            TextView text = new TextView(WfmPlinListaServicosActivity.this);

            text.setPadding(16, 16, 16, 16);
            text.setTextSize(18);
            text.setGravity(Gravity.CENTER);
            text.setText(items.get(position));
            text.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_spinner_background));
            text.setTextColor(Color.parseColor("#000000"));

            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrowright, 0);
            return text;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView textview = new TextView(WfmPlinListaServicosActivity.this);
            textview.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_spinner_background));
            textview.setGravity(Gravity.CENTER);

            textview.setPadding(16, 16, 16, 16);
            textview.setTextSize(16);
            textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.down, 0);

            textview.setText(items.get(i));
            textview.setTextColor(Color.parseColor("#000000"));
            return textview;
        }


    }

    /**
     * If either session field is missing when the screen stops, LoginActivity is started; this
     * activity is not finished here.
     */
    @Override
    protected void onStop() {
        super.onStop();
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
}
