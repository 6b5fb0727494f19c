/*
 * Shows a form for opening a fleet ticket for each vehicle returned for the session token, and
 * submits it. onCreate builds a scrolling container and, only when the static login session
 * objects exist, calls loadCombustivelSaldo. That method shows a spinner and creates a vehicle
 * request. The request's success callback renders one block per vehicle: details, a
 * maintenance/tow radio group, a KM field and a description field. Text watchers on the two fields
 * show the shared floating action button once both hold text, and its click creates a ticket
 * request from the current fields and selected type. Callbacks send error codes 3 and 2 to
 * periodoVazio and sessaoExpirada and retry on timeout, and onBackPressed cancels both requests.
 */
package com.portal.ability;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.dto.FrotaNovoChamado;
import com.portal.ability.dto.FrotaVeiculo;
import com.portal.ability.icards.GridCard;
import com.portal.ability.icards.Icard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestFrotaNovoChamado;
import com.portal.ability.requests.RequestFrotaVeiculo;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

/**
 * Activity whose UI is built almost entirely in code on top of llMaster; the request callbacks and
 * text watchers share the instance fields below, so which EditText a submit reads depends on which
 * form was built or typed into last.
 */
public class FrotaNovoChamadoActivity extends AppCompatActivity {

    /**
     * These fields are set in every onCreate, so they refer to this instance.
     */
    private Context context;
    /**
     * Root vertical container placed inside the ScrollView; Icard builds on it, and its padding
     * switches between DENSITY_DPI / 16 for content and a large top inset while the spinner is
     * shown.
     */
    private LinearLayout llMaster;
    /**
     * Card holding every vehicle's form; it stays null until the first successful vehicle load,
     * and that null check decides whether addSeparateCard runs.
     */
    LinearLayout llGrid;
    /**
     * Kept in a field so onBackPressed can cancel the vehicle request.
     */
    private RequestFrotaVeiculo mRequestFrotaVeiculo;
    /**
     * Replaced on every FAB click, so onBackPressed cancels only the most recent ticket
     * submission.
     */
    private RequestFrotaNovoChamado mRequestFrotaNovoChamado;
    private Anim anim;
    /**
     * Screen density read in each onCreate and used as the pixel unit for paddings, row widths and
     * heights; for example, at 240 dpi the content padding DENSITY_DPI / 16 is 15 px.
     */
    private static int DENSITY_DPI;
    /**
     * Subtracted from every font size in the vehicle rows; it is 3 on screens up to 240 dpi.
     */
    private static int DENSITY_FTF;
    private static int DENSITY_FTX;
    static int perfilId = 6;
    /**
     * Loaded from assets in onCreate; being static, it is shared by every instance of this
     * activity in the process.
     */
    static Typeface font;
    /**
     * Loading spinner that also acts as a guard: loadCombustivelSaldo builds the spinner and the
     * vehicle request only while this is null, and the success and error paths set it back to
     * null.
     */
    ProgressBar pbarCarregarGrid;
    /**
     * Description field that the FAB click submits; it points at the last form built, or at
     * whichever form the user last typed into.
     */
    EditText txtEdit;
    /**
     * KM field that the FAB click submits, following the same rule as txtEdit.
     */
    EditText txtEditKM;
    /**
     * Ticket type sent with the request: "1" when the maintenance radio is selected and "3" for
     * tow. It is one field shared by every vehicle's radio group.
     */
    String idTipoChamado = "1";
    /**
     * Rental company name of the last vehicle rendered, used by getNumeroLocadora to append tow
     * contacts to the success message.
     */
    String locadora = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frota_chamado_activity);
        // When the lock_print_screen resource is true, FLAG_SECURE is set on the window, which
        // blocks screenshots of this screen.
        if(getResources().getBoolean(R.bool.lock_print_screen))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setTitle(R.string.title_frota);

        // Loaded on every onCreate, even though the field is static.
        font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
        context = this;

        anim = new Anim(context);

        // determine properties of device
        DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;
        // Smaller font sizes on screens up to 240 dpi.
        if (DENSITY_DPI <= 160 || DENSITY_DPI <= 240) {
            // At 160 or 240 dpi, headers use 17 - 3 = 14 and body rows use 14 - 3 = 11. Above 240
            // dpi the static values are left as they were, which is 0 unless an earlier run set
            // them.
            DENSITY_FTX = 60;
            DENSITY_FTF = 3;
        }

        llMaster = new LinearLayout(context);
        llMaster.setOrientation(LinearLayout.VERTICAL);
        // Fully transparent background, so the layout behind the ScrollView shows through.
        llMaster.setBackgroundColor(0x00000000);
        // Uniform padding of DENSITY_DPI / 16; for example, 10 px at 160 dpi. The same value is
        // restored each time the spinner is removed.
        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
        // Initial height equals DENSITY_DPI pixels; for example, 320 px on a 320 dpi screen.
        llMaster.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DENSITY_DPI));

        // The ScrollView lets the stacked vehicle forms scroll when they are taller than the
        // screen.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        scrollView.addView(llMaster);

        // The coordinator layout from frota_chamado_activity receives the ScrollView; the same
        // layout provides the FAB that is looked up later by R.id.fab.
        CoordinatorLayout coordLayout = (CoordinatorLayout) findViewById(R.id.mLayuot);
        coordLayout.addView(scrollView);

        // Icard wraps llMaster; its base layout is where the spinner and the finished llGrid card
        // are added.
        final Icard iCard = new Icard(FrotaNovoChamadoActivity.this, llMaster);

        // Both static session objects must be non-null, because the requests read the token from
        // SessionLoginAutenticar; otherwise nothing is loaded.
        if (LoginActivity.SessionLoginAutenticar != null && LoginActivity.SessionPerfil != null)
            loadCombustivelSaldo(iCard);
        else {
            // With no session, the user is sent to LoginActivity and this activity finishes, so no
            // request is ever created.
            ActivityUtil.start(FrotaNovoChamadoActivity.this, LoginActivity.class);
            FrotaNovoChamadoActivity.this.finish();
        }
    }

    /**
     * Maps a rental company name to tow-truck contact text by exact, case-sensitive string
     * comparison; several names share the same text, and any unmatched name gets a message asking
     * the user to contact the transport department. locadora must be non-null because equals is
     * called on it.
     */
    static String getNumeroLocadora(String locadora) {
        String txt = "";

        if (locadora.equals("ABILITY TECNOLOGIA") || locadora.equals("CCBR") || locadora.equals("TELEFONICA"))
            txt = "\n\nGuincho:\n ALLIANZ 3156-4340 / 0800-130700\nLIBERTY 4004-5423 / 0800-709-5423 / 0800-7014120";
        else if (locadora.equals("ARVAL BRASIL LTDA"))
            txt = "\n\nGuincho:\n ARVAL 0800-702-7825";
        else if (locadora.equals("AUTO RICCI S.A."))
            txt = "\n\nGuincho:\n  RICCI 3721-0705 / 0800-727-6012";
        else if (locadora.equals("INTER OLINDA") || locadora.equals("INTER SP"))
            txt = "\n\nGuincho:\n INTER  (11) 3411-3321 / 3411-3323 / 97653-3110 / 24 hs. (11) 97642-3478";
        else if (locadora.equals("QUALITY"))
            txt = "\n\nGuincho:\n QUALITY 0800-970-0002";
        else if (locadora.equals("MARKAUTO LOCADORA DE"))
            txt = "\n\nGuincho:\n QUALITY 94764-1534 /  0800-705-0101 / 4004-0101";
        else
            txt = "\n\nFavor entrar em contato com departamento de transporte.";

        // Every branch returns text beginning with two newlines, so callers can append it directly
        // after the ticket number.
        return txt;
    }

    /**
     * Shows the spinner and creates the vehicle request whose callbacks build the form; onCreate
     * is its only caller, and it does nothing if a spinner already exists.
     */
    private void loadCombustivelSaldo(final Icard iCard) {

        // Anonymous subclass with no overrides; it supplies the column and row builders used for
        // every vehicle block.
        final GridCard gridCard = new GridCard(FrotaNovoChamadoActivity.this) {
        };

        if (pbarCarregarGrid == null) {
            pbarCarregarGrid = new ProgressBar(getApplicationContext());
            // When the platform is newer than Honeycomb, the spinner's drawable is replaced. The
            // old bounds are copied onto the new drawable so that the spinner keeps its size.
            if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
                Rect currentBounds = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
                pbarCarregarGrid.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
                pbarCarregarGrid.getIndeterminateDrawable().setBounds(currentBounds);
            }
            pbarCarregarGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Pushes the spinner toward mid-screen; for example, a 1920 px tall screen gives 1920
            // / 2 - 100 = 860 px of top padding.
            llMaster.setPadding(0, getResources().getDisplayMetrics().heightPixels / 2 - 100, 0, 0);
            iCard.getBaseLinearLayout().addView(pbarCarregarGrid);
            iCard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);

            // Built with the session token; no other method is called on it here, and its
            // overridden callbacks below handle the result, status and timeout.
            mRequestFrotaVeiculo = new RequestFrotaVeiculo(context, LoginActivity.SessionLoginAutenticar.token) {
                @Override
                public void RequestFrotaVeiculoSuccess(ArrayList<FrotaVeiculo> resultFrotaVeiculo) {
                    super.RequestFrotaVeiculoSuccess(resultFrotaVeiculo);

                    // addSeparateCard runs only on the first success, while llGrid is still null;
                    // later successes only replace llGrid.
                    if (llGrid == null)
                        iCard.addSeparateCard();
                    llGrid = gridCard.get(190);
                    llGrid.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_card));

                    if (resultFrotaVeiculo.size() >= 1) {
                        // Each pass rebuilds the form and replaces txtEditKM, txtEdit and the FAB
                        // click listener. After the loop the fields belong to the last vehicle,
                        // until typing in another vehicle's form points them at that form.
                        for (FrotaVeiculo vehicule : resultFrotaVeiculo) {
                            // Each row is (DENSITY_DPI / 2) + DENSITY_DPI wide; for example, 120 +
                            // 240 = 360 px at 240 dpi. Row height is DENSITY_DPI / 8 px.
                            LinearLayout lineHeader = gridCard.getColumn(DENSITY_DPI / 5, Gravity.LEFT);
                            lineHeader.addView(gridCard.getRow((DENSITY_DPI / 2) + (DENSITY_DPI / 1), DENSITY_DPI / 8, "Frota - Abrir chamado", 17 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, Typeface.BOLD));

                            LinearLayout lineCondutor = gridCard.getColumn(DENSITY_DPI / 8, Gravity.LEFT);
                            lineCondutor.addView(gridCard.getRow((DENSITY_DPI / 2) + (DENSITY_DPI / 1), DENSITY_DPI / 8, "Condutor: " + vehicule.condutor, 14 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, Typeface.NORMAL));

                            LinearLayout linePlaca = gridCard.getColumn(DENSITY_DPI / 8, Gravity.LEFT);
                            linePlaca.addView(gridCard.getRow((DENSITY_DPI / 2) + (DENSITY_DPI / 1), DENSITY_DPI / 8, "Placa: " + vehicule.placaVeiculo, 14 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, Typeface.NORMAL));

                            LinearLayout lineMarca = gridCard.getColumn(DENSITY_DPI / 8, Gravity.LEFT);
                            lineMarca.addView(gridCard.getRow((DENSITY_DPI / 2) + (DENSITY_DPI / 1), DENSITY_DPI / 8, "Marca: " + vehicule.marcaVeiculo, 14 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, Typeface.NORMAL));

                            LinearLayout lineModelo = gridCard.getColumn(DENSITY_DPI / 8, Gravity.LEFT);
                            lineModelo.addView(gridCard.getRow((DENSITY_DPI / 2) + (DENSITY_DPI / 1), DENSITY_DPI / 8, "Modelo: " + vehicule.modeloVeiculo, 14 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, Typeface.NORMAL));

                            LinearLayout lineAno = gridCard.getColumn(DENSITY_DPI / 8, Gravity.LEFT);
                            lineAno.addView(gridCard.getRow((DENSITY_DPI / 2) + (DENSITY_DPI / 1), DENSITY_DPI / 8, "Ano: " + vehicule.anoCarro, 14 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, Typeface.NORMAL));

                            // Overwritten on each pass, so after the loop the success message uses
                            // the last vehicle's company.
                            locadora = vehicule.locadora;

                            llGrid.addView(lineHeader);
                            llGrid.addView(lineCondutor);
                            llGrid.addView(linePlaca);
                            llGrid.addView(lineMarca);
                            llGrid.addView(lineModelo);
                            llGrid.addView(lineAno);

                            // The same FAB view is found on every pass; only the click listener
                            // set last stays attached to it.
                            final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

                            //Presenting the form of Ticket.
                            //Edit TextView to KM
                            TableLayout.LayoutParams paramsExample = new TableLayout.LayoutParams();
                            // 5 px top and bottom margins, applied only to the KM field when it is
                            // added to llGrid.
                            paramsExample.setMargins(0, 5, 0, 5);

                            // Each local is final so the watchers can capture this form's pair;
                            // the fields are also pointed at the new views.
                            final EditText editKM = txtEditKM = new EditText(FrotaNovoChamadoActivity.this);
                            final EditText editDesc = txtEdit = new EditText(FrotaNovoChamadoActivity.this);
                            txtEditKM.setTextColor(ContextCompat.getColor(context, R.color.pocket_color_3));
                            txtEditKM.setMaxLines(1);
                            // Numeric keyboard that allows a sign; together with the 7-character
                            // length filter, the longest entry is, for example, "9999999" or
                            // "-999999".
                            txtEditKM.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                            txtEditKM.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                            txtEditKM.setPadding(10, 10, 10, 10);
                            txtEditKM.setSingleLine(true);
                            txtEditKM.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                            txtEditKM.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.editext_frota_style));
                            txtEditKM.setGravity(Gravity.TOP | Gravity.LEFT);
                            txtEditKM.setTypeface(font, Typeface.NORMAL);
                            // Shows or hides the FAB from the KM field; the description watcher
                            // below mirrors this with the roles swapped.
                            txtEditKM.addTextChangedListener(new TextWatcher() {
                                public void afterTextChanged(Editable s) {
                                }

                                public void beforeTextChanged(CharSequence s,
                                                              int start, int count, int after) {
                                }

                                public void onTextChanged(CharSequence s, int start,
                                                          int before, int count) {
                                    // Re-targets the shared fields at this form, so a submit after
                                    // typing sends this vehicle's KM and description.
                                    txtEditKM = editKM;
                                    txtEdit = editDesc;
                                    // Shows the FAB only when it is GONE, the KM text with spaces
                                    // removed is non-empty and the description is non-empty. For
                                    // example, KM "12" with an empty description keeps it hidden.
                                    if (fab.getVisibility() == View.GONE && s.toString().replace(" ", "").trim().length() >= 1) {
                                        if (txtEdit.getText().toString().trim().length() >= 1) {
                                            fab.setVisibility(View.VISIBLE);
                                            fab.bringToFront();
                                            fab.startAnimation(anim.getFadeIn());
                                        }

                                    } else if (fab.getVisibility() == View.VISIBLE && s.toString().replace(" ", "").trim().length() < 1) {
                                        // Hides the FAB once the KM text is emptied, whatever the
                                        // description holds.
                                        fab.startAnimation(anim.getFadeOut());
                                        fab.setVisibility(View.GONE);
                                    }
                                }
                            });
                            //Edit TextView to description ticket.
                            txtEdit.setTextColor(ContextCompat.getColor(context, R.color.material_cardview_title));
                            // Multi-line text with word and all-characters capitalization flags;
                            // the filter below caps it at 800 characters.
                            txtEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                            txtEdit.setMaxLines(100);
                            txtEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(800)});
                            // Full width and DENSITY_DPI pixels tall; for example, 160 px at 160
                            // dpi.
                            txtEdit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DENSITY_DPI));
                            txtEdit.setPadding(10, 10, 10, 10);
                            txtEdit.setSingleLine(false);
                            txtEdit.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.editext_frota_style));
                            txtEdit.setGravity(Gravity.TOP | Gravity.LEFT);
                            txtEdit.setTypeface(font, Typeface.NORMAL);
                            txtEdit.addTextChangedListener(new TextWatcher() {
                                public void afterTextChanged(Editable s) {
                                }

                                public void beforeTextChanged(CharSequence s,
                                                              int start, int count, int after) {
                                }

                                public void onTextChanged(CharSequence s, int start,
                                                          int before, int count) {
                                    txtEditKM = editKM;
                                    txtEdit = editDesc;
                                    // Shows the FAB when the description becomes non-empty only if
                                    // the KM field, with spaces removed, already has text; for
                                    // example, typing "P" after KM "12" shows it.
                                    if (fab.getVisibility() == View.GONE && s.toString().replace(" ", "").trim().length() >= 1) {
                                        if (txtEditKM.getText().toString().replace(" ", "").trim().length() > 0) {
                                            fab.setVisibility(View.VISIBLE);
                                            fab.bringToFront();
                                            fab.startAnimation(anim.getFadeIn());
                                        }

                                    } else if (fab.getVisibility() == View.VISIBLE && s.toString().replace(" ", "").trim().length() < 1) {
                                        fab.startAnimation(anim.getFadeOut());
                                        fab.setVisibility(View.GONE);
                                    }
                                }
                            });

                            CheckBox checkBox = new CheckBox(getApplicationContext());
                            checkBox.setText("Guincho");

                            // Horizontal group holding the two ticket-type choices for this
                            // vehicle.
                            RadioGroup rg = new RadioGroup(getApplicationContext());
                            rg.setOrientation(LinearLayout.HORIZONTAL);
                            rg.setGravity(4);
                            RelativeLayout.LayoutParams rprms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            rg.setLayoutParams(rprms);

                            final RadioButton radioManutencao = new RadioButton(getApplicationContext());
                            // The IDs 1 and 2 are the same in every vehicle's group; the change
                            // listener below relies on them to find the child by position.
                            radioManutencao.setId(1);
                            radioManutencao.setTypeface(font, Typeface.NORMAL);
                            radioManutencao.setTextColor(ContextCompat.getColor(context, R.color.frota_color));
                            radioManutencao.setText("Manutenção");
                            rg.addView(radioManutencao);

                            final RadioButton radioGuincho = new RadioButton(getApplicationContext());
                            radioGuincho.setId(2);
                            radioGuincho.setTypeface(font, Typeface.NORMAL);
                            radioGuincho.setTextColor(ContextCompat.getColor(context, R.color.frota_color));
                            radioGuincho.setText("Guincho");
                            radioManutencao.setTag("G");
                            rg.addView(radioGuincho);

                            // Writes the shared idTipoChamado, so a change in any vehicle's group
                            // sets the type for whatever is submitted next.
                            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {

                                    // The button is found by position, not by ID: checkedId 1
                                    // gives child 0 (maintenance) and checkedId 2 gives child 1
                                    // (tow), which holds because the buttons were added in that
                                    // order.
                                    RadioButton t = (RadioButton) group.getChildAt(checkedId - 1);

                                    // The label text decides the type: "Manutenção" gives "1", and
                                    // any other label gives "3".
                                    if (t.getText().equals("Manutenção"))
                                        idTipoChamado = "1";
                                    else
                                        idTipoChamado = "3";
                                }
                            });

                            //Change colors of button radio if the Sdk is superior or equal to Lollipop
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                // On Lollipop and later, the radio circles are tinted black when
                                // disabled and in frota_color when enabled.
                                ColorStateList colors = new ColorStateList(
                                        new int[][]{

                                                new int[]{-android.R.attr.state_enabled},
                                                new int[]{android.R.attr.state_enabled}
                                        },
                                        new int[]{

                                                Color.BLACK, // disabled
                                                ContextCompat.getColor(context, R.color.frota_color) // enabled

                                        }
                                );

                                radioManutencao.setButtonTintList(colors);
                                radioManutencao.invalidate();
                                radioGuincho.setButtonTintList(colors);
                                radioGuincho.invalidate();
                            }

                            // The listener is already attached, so this check fires it and resets
                            // idTipoChamado to "1" each time a vehicle block is built.
                            rg.check(radioManutencao.getId());//put radioButton default checked

                            // Each block is appended in order: radio group, KM field, then
                            // description.
                            llGrid.addView(rg);

                            //Edit text KM
                            llGrid.addView(txtEditKM, paramsExample);
                            //Edit text Description
                            llGrid.addView(txtEdit);
                            //Change color background FAB
                            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.frota_color)));
                            // Replaced on each pass. The listener reads the txtEdit, txtEditKM and
                            // idTipoChamado fields when clicked, not when set, so it submits
                            // whichever form the fields point at.
                            fab.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // When isSdkSuperior(GINGERBREAD) is true, SweetAlertDialog is
                                    // used; otherwise the native ProgressDialog and AlertDialog
                                    // branch below does the same work.
                                    if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
                                        final SweetAlertDialog pDialog = new SweetAlertDialog(FrotaNovoChamadoActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                        pDialog.setTitleText("Enviando...");
                                        pDialog.setCancelable(false);
                                        // Non-cancelable, so the user stays on this dialog until a
                                        // callback dismisses it or the activity finishes.
                                        pDialog.show();

                                        // Sends the token, description, KM and type as read at
                                        // this moment; its callbacks show the outcome.
                                        mRequestFrotaNovoChamado = new RequestFrotaNovoChamado(context, LoginActivity.SessionLoginAutenticar.token, txtEdit.getText().toString(), txtEditKM.getText().toString(), idTipoChamado) {
                                            @Override
                                            public void RequestFrotaNovoChamadoSuccess(ArrayList<FrotaNovoChamado> resultFrotaNovoChamado) {
                                                super.RequestFrotaNovoChamadoSuccess(resultFrotaNovoChamado);

                                                pDialog.dismiss();
                                                // A non-empty result shows the first element's
                                                // idChamado as the ticket number; confirming
                                                // finishes the activity.
                                                if (resultFrotaNovoChamado.size() >= 1) {
                                                    // For maintenance ("1"), only the ticket number is
                                                    // shown; for tow, the contact text from
                                                    // getNumeroLocadora(locadora) is appended.
                                                    if (idTipoChamado == "1")
                                                        new SweetAlertDialog(FrotaNovoChamadoActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                                                .setTitleText("Registrado!")
                                                                .setContentText("Seu número de chamado é #" + resultFrotaNovoChamado.get(0).idChamado)
                                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                    @Override
                                                                    public void onClick(SweetAlertDialog sDialog) {
                                                                        FrotaNovoChamadoActivity.this.finish();
                                                                    }
                                                                }).show();
                                                    else
                                                        new SweetAlertDialog(FrotaNovoChamadoActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                                                .setTitleText("Registrado!")
                                                                .setContentText("Seu número de chamado é #" + resultFrotaNovoChamado.get(0).idChamado + getNumeroLocadora(locadora))
                                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                    @Override
                                                                    public void onClick(SweetAlertDialog sDialog) {
                                                                        FrotaNovoChamadoActivity.this.finish();
                                                                    }
                                                                }).show();

                                                } else {
                                                    // An empty result list shows an error, and
                                                    // confirming it finishes the activity as well.
                                                    new SweetAlertDialog(FrotaNovoChamadoActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                            .setTitleText("Oops...")
                                                            .setContentText("Não foi possível registrar seu chamado, tente novamente mais tarde.")
                                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                @Override
                                                                public void onClick(SweetAlertDialog sDialog) {
                                                                    FrotaNovoChamadoActivity.this.finish();
                                                                }
                                                            })
                                                            .show();
                                                }
                                            }

                                            @Override
                                            public void RequestFrotaNovoChamadoStatus(com.portal.ability.dto.Status status) {
                                                super.RequestFrotaNovoChamadoStatus(status);

                                                // Uses the same status routing as the vehicle load:
                                                // code 3 shows the warning that leads home, and code
                                                // 2 ends the session and leads to login. Other codes
                                                // change nothing here.
                                                if (status.isErro && status.statusCode == 3) {
                                                    periodoVazio(status.msgErro);
                                                    iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                                                    llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                                                    pbarCarregarGrid = null;
                                                } else if (status.isErro && status.statusCode == 2) {
                                                    sessaoExpirada(status.msgErro);
                                                }
                                            }

                                            @Override
                                            public void RequestFrotaNovoChamadoProgress(int percent, int local) {
                                                super.RequestFrotaNovoChamadoProgress(percent, local);
                                            }

                                            @Override
                                            public void RequestFrotaNovoChamadoTimeOut() {
                                                super.RequestFrotaNovoChamadoTimeOut();
                                                // While getDoCount() reports less than 3, the ticket
                                                // call is repeated with doFrotaNovoChamado(false).
                                                // After that, the activity finishes and a toast asks
                                                // the user to try later.
                                                if (getDoCount() < 3)
                                                    doFrotaNovoChamado(false);
                                                else {
                                                    FrotaNovoChamadoActivity.this.finish();
                                                    ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                                                }
                                            }
                                        };
                                    } else {//Show basic dialog native
                                        // Native fallback with the same flow: a non-cancelable
                                        // progress dialog, then a result dialog whose Ok button
                                        // finishes the activity.
                                        final ProgressDialog dialogNative = new ProgressDialog(FrotaNovoChamadoActivity.this);
                                        dialogNative.setMessage("Enviando...");
                                        dialogNative.setCancelable(false);
                                        dialogNative.show();

                                        mRequestFrotaNovoChamado = new RequestFrotaNovoChamado(context, LoginActivity.SessionLoginAutenticar.token, txtEdit.getText().toString(), txtEditKM.getText().toString(), idTipoChamado) {
                                            @Override
                                            public void RequestFrotaNovoChamadoSuccess(ArrayList<FrotaNovoChamado> resultFrotaNovoChamado) {
                                                super.RequestFrotaNovoChamadoSuccess(resultFrotaNovoChamado);

                                                dialogNative.dismiss();
                                                if (resultFrotaNovoChamado.size() >= 1) {

                                                    // Non-cancelable, so only the Ok button closes it;
                                                    // the message follows the same
                                                    // maintenance-versus-tow rule as the SweetAlert
                                                    // branch.
                                                    dialog = new AlertDialog.Builder(context);
                                                    dialog.setIcon(R.mipmap.ic_launcher);
                                                    dialog.setCancelable(false);
                                                    dialog.setTitle("Registrado!");
                                                    if (idTipoChamado == "1")
                                                        dialog.setMessage("Seu número de chamado é #" + resultFrotaNovoChamado.get(0).idChamado);
                                                    else
                                                        dialog.setMessage("Seu número de chamado é #" + resultFrotaNovoChamado.get(0).idChamado + getNumeroLocadora(locadora));

                                                    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface di, int id) {
                                                            FrotaNovoChamadoActivity.this.finish();
                                                        }
                                                    });

                                                    dialog.create().show();

                                                } else {
                                                    dialog = new AlertDialog.Builder(context);
                                                    dialog.setIcon(R.mipmap.ic_launcher);
                                                    dialog.setCancelable(false);
                                                    dialog.setTitle("Oops...");
                                                    dialog.setMessage("Não foi possível registrar seu chamado, tente novamente mais tarde.");
                                                    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface di, int id) {
                                                            FrotaNovoChamadoActivity.this.finish();
                                                        }
                                                    });

                                                    dialog.create().show();
                                                }
                                            }

                                            @Override
                                            public void RequestFrotaNovoChamadoStatus(com.portal.ability.dto.Status status) {
                                                super.RequestFrotaNovoChamadoStatus(status);

                                                if (status.isErro && status.statusCode == 3) {
                                                    periodoVazio(status.msgErro);
                                                    iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                                                    llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                                                    pbarCarregarGrid = null;
                                                } else if (status.isErro && status.statusCode == 2) {
                                                    sessaoExpirada(status.msgErro);
                                                }
                                            }

                                            @Override
                                            public void RequestFrotaNovoChamadoProgress(int percent, int local) {
                                                super.RequestFrotaNovoChamadoProgress(percent, local);
                                            }

                                            @Override
                                            public void RequestFrotaNovoChamadoTimeOut() {
                                                super.RequestFrotaNovoChamadoTimeOut();
                                                if (getDoCount() < 3)
                                                    doFrotaNovoChamado(false);
                                                else {
                                                    FrotaNovoChamadoActivity.this.finish();
                                                    ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                                                }
                                            }
                                        };

                                    }
                                }
                            });
                        }


                        // After the loop, the spinner is removed and the normal padding restored,
                        // and only then is the filled card added and slid in.
                        if (pbarCarregarGrid != null) {
                            iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                            llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                        }
                        // Clearing the spinner reference lets a later loadCombustivelSaldo call
                        // build a new spinner and request.
                        pbarCarregarGrid = null;
                        iCard.getBaseLinearLayout().addView(llGrid);
                        llGrid.startAnimation(anim.getSlidUpL());
                        //Set color hint text in EditText
                        txtEdit.setHintTextColor(getResources().getColor(R.color.frota_color));
                        txtEdit.setHighlightColor(getResources().getColor(R.color.frota_color));
                        txtEdit.setHint("Descreva o problema...");
                        //Remove previous text in edittext
                        txtEdit.setText(null);
                        // setText(null) leaves an empty Editable, so clear() runs on a non-null
                        // value. These hint and clear calls reach only the fields the loop
                        // assigned last.
                        txtEdit.getText().clear();

                        //Set color hint text in EditText
                        txtEditKM.setHintTextColor(getResources().getColor(R.color.frota_color));
                        txtEditKM.setHighlightColor(getResources().getColor(R.color.frota_color));
                        txtEditKM.setHint("Informe o KM");
                        //Remove previous text in edittext
                        txtEditKM.setText(null);
                        txtEditKM.getText().clear();
                    }
                }

                @Override
                public void RequestFrotaVeiculoStatus(com.portal.ability.dto.Status status) {
                    super.RequestFrotaVeiculoStatus(status);

                    // Code 3 shows the periodoVazio warning and removes the spinner; code 2 goes
                    // to sessaoExpirada. Any other status leaves the spinner showing.
                    if (status.isErro && status.statusCode == 3) {
                        periodoVazio(status.msgErro);
                        pbarCarregarGrid.startAnimation(anim.getFadeOut());
                        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                        pbarCarregarGrid = null;
                    } else if (status.isErro && status.statusCode == 2) {
                        sessaoExpirada(status.msgErro);
                    }
                }

                @Override
                public void RequestFrotaVeiculoProgress(int percent, int local) {
                    super.RequestFrotaVeiculoProgress(percent, local);
                }

                @Override
                public void RequestFrotaVeiculoTimeOut() {
                    // While getDoCount() is below 3, the vehicle load is retried with
                    // doFrotaVeiculo(false); otherwise the activity finishes and a toast asks the
                    // user to try later.
                    super.RequestFrotaVeiculoTimeOut();
                    if (getDoCount() < 3)
                        doFrotaVeiculo(false);
                    else {
                        FrotaNovoChamadoActivity.this.finish();
                        ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                    }
                }
            };
        }
    }

    /**
     * Shows msgErro as a warning; confirming finishes this activity and opens HomeActivity, so the
     * user never returns to the form.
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
                            FrotaNovoChamadoActivity.this.finish();
                            ActivityUtil.start(context, HomeActivity.class);
                        }
                    })
                    .show();
        } else {
            // Native path, used when isSdkSuperior(GINGERBREAD) is false: a non-cancelable
            // AlertDialog whose button dismisses it, finishes the activity and opens HomeActivity.
            final AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            alertaErro.setTitle(getResources().getString(R.string.title_aviso));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(msgErro);
            alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertaErro.dismiss();
                    FrotaNovoChamadoActivity.this.finish();
                    ActivityUtil.start(context, HomeActivity.class);
                }
            });

            // Any exception from show() is caught and dropped, so execution continues without the
            // dialog.
            try {
                alertaErro.show();
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Handles status code 2 by showing msgErro and sending the user to LoginActivity once they
     * confirm.
     */
    private void sessaoExpirada(String msgErro) {
        // Clears all built content first, so no form stays usable behind the dialog.
        llMaster.removeAllViews();
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_seg_logica))
                    .setContentText(msgErro)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            FrotaNovoChamadoActivity.this.finish();
                            ActivityUtil.start(context, LoginActivity.class);
                        }
                    })
                    .show();
        } else {
            //Show basic dialog native
            final AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            alertaErro.setTitle(getResources().getString(R.string.title_seg_logica));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(msgErro);
            alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    FrotaNovoChamadoActivity.this.finish();
                    ActivityUtil.start(context, LoginActivity.class);
                }
            });
            // As in periodoVazio, an exception from show() is swallowed and no dialog appears.
            try {
                alertaErro.show();
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * The base call runs first, then any request objects created so far are cancelled; the ticket
     * request is null until the FAB has been clicked once.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (mRequestFrotaVeiculo != null)
            mRequestFrotaVeiculo.cancelTask();

        if (mRequestFrotaNovoChamado != null)
            mRequestFrotaNovoChamado.cancelTask();
    }


}
