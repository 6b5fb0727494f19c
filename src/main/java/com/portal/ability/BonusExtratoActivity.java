/*
 * Shows a period's bonus statement as a grid of cards inside a scrolling layout built in code.
 * onCreate sets up the scroll view and an Icard container, reads an optional periodoId extra and
 * passes both to loadExtrato. loadExtrato shows a spinner and builds a RequestBonificacaoExtrato
 * subclass whose callbacks fill the grid, react to error status codes or handle timeouts. The
 * spinner field doubles as the guard against building a second request while one is pending, and
 * the success path clears it. An expired session, or a stop without a login session, sends the
 * user to LoginActivity, and Back cancels the request.
 */
package com.portal.ability;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.ToastUtil;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.portal.ability.dto.BonificacaoExtrato;
import com.portal.ability.dto.Status;
import com.portal.ability.icards.GridCard;
import com.portal.ability.icards.Icard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestBonificacaoExtrato;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

public class BonusExtratoActivity extends Activity {

    /**
     * Screen density in dots per inch, read in onCreate; every padding and grid size below is
     * derived from it, e.g. 320 dpi gives a padding of 20 px (320 / 16). Being static, it is
     * shared by all instances of this activity.
     */
    private static int DENSITY_DPI;
    private static int DENSITY_FTX;
    /**
     * Amount subtracted from the base text size 12 of grid cells. It stays 0 unless onCreate sets
     * it to 3 for low densities, and being static it keeps that value for later instances in the
     * same process.
     */
    private static int DENSITY_FTF;
    public AlertDialog.Builder dialog;
    /**
     * Application context, not the activity, kept statically so the anonymous callbacks and the
     * older dialog path can reach it for toasts and for starting the login screen.
     */
    private static Context context;
    private LinearLayout llMaster;
    private Anim anim;
    static Typeface font;
    /**
     * Spinner shown while the statement loads; while it is non-null, loadExtrato builds nothing.
     */
    ProgressBar pbarNavegation;
    /**
     * Grid card holding the rows; null until the first successful response, which is the only time
     * the separator card is added.
     */
    LinearLayout llGrid;

    /**
     * Kept so onBackPressed can cancel it.
     */
    RequestBonificacaoExtrato mRequestBonificacaoExtrato = null;


    @SuppressWarnings({"deprecation"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_extrato);
        //Bloquear captura de tela
        if (getResources().getBoolean(R.bool.lock_print_screen))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        final DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        DENSITY_DPI = displaymetrics.densityDpi;
        this.setTitle(R.string.title_extrato);
        font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
        dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.ic_launcher);
        context = getApplicationContext();
        anim = new Anim(context);
        llMaster = new LinearLayout(context);
        llMaster.setOrientation(LinearLayout.VERTICAL);
        // A sixteenth of the dpi on each side; loadExtrato replaces this while the spinner shows,
        // and the callbacks restore this same value.
        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16,
                DENSITY_DPI / 16);
        ViewGroup.LayoutParams llllpp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llMaster.setLayoutParams(llllpp);
        ScrollView sv = new ScrollView(context);
        ViewGroup.LayoutParams sv_llpp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sv.setLayoutParams(sv_llpp);
        sv.addView(llMaster);
        RelativeLayout mLayuot;
        // The layout file supplies only the RelativeLayout root; the scroll view and all content
        // are added here in code.
        mLayuot = findViewById(R.id.mLayuot);
        mLayuot.addView(sv);
        //Control Layuot
        llMaster.setGravity(Gravity.CENTER);
        Icard iCard = new Icard(this, llMaster);
        //Density
        if (DENSITY_DPI <= DisplayMetrics.DENSITY_MEDIUM || DENSITY_DPI <= DisplayMetrics.DENSITY_HIGH) {
            DENSITY_FTX = 60;
            DENSITY_FTF = 3;
        }
        //Recover Data to bundle
        String periodoId = null;
        // The periodoId extra is optional; with no extras, null is passed on to the request.
        if (getIntent().getExtras() != null) {
            periodoId = getIntent().getExtras().getString("periodoId");
        }
        //Load Data
        this.loadExtrato(iCard, periodoId);
    }


    /**
     * Builds the spinner and the request only when no spinner is present. The token is read from
     * LoginActivity.SessionLoginAutenticar, so that session must be non-null here or the field
     * access throws.
     */
    void loadExtrato(final Icard iCard, String periodoId) {

        if (pbarNavegation == null) {
            pbarNavegation = new ProgressBar(getApplicationContext());
            if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
                // The bounds of the default indeterminate drawable are carried over to the
                // replacement drawable so the spinner keeps its size.
                Rect bounds = pbarNavegation.getIndeterminateDrawable().getBounds();
                pbarNavegation.setIndeterminateDrawable(
                        new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
                pbarNavegation.getIndeterminateDrawable().setBounds(bounds);
            }
            pbarNavegation.setLayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            RelativeLayout.LayoutParams pbarParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            pbarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Top padding of half the screen height minus 100 px pushes the spinner toward the
            // vertical middle, e.g. a 1920 px tall screen gives 860 px. Success and status code 3
            // put the normal padding back.
            llMaster.setPadding(0, getResources().getDisplayMetrics().heightPixels / 2 - 100, 0, 0);
            iCard.getBaseLinearLayout().addView(pbarNavegation);


            // Empty anonymous subclass of GridCard, created once per request and used by the
            // success callback to build every grid, column and row.
            GridCard gridCard = new GridCard(this) {

            };
            mRequestBonificacaoExtrato = new RequestBonificacaoExtrato(getApplicationContext(), LoginActivity.SessionLoginAutenticar.token, periodoId) {
                @Override
                public void RequestBonificacaoExtratoSuccess(ArrayList<BonificacaoExtrato> activity) {
                    super.RequestBonificacaoExtratoSuccess(activity);
                    // An empty list only fades out and removes the spinner, with no grid added.
                    if (activity.size() > 0) {
                        if (llGrid == null) {
                            iCard.addSeparateCard();
                        }
                        // Grid height grows with the entry count: at 320 dpi with 5 entries, (320
                        // + 5) * 4 - 100 = 1200.
                        llGrid = gridCard.get((DENSITY_DPI + activity.size()) * 4 - 100);
                        // Header column. The date cell's first size argument is larger than the
                        // other four, e.g. at 320 dpi 150 (160 - 10) versus 96 (106 - 10), with 40
                        // as the second. The header passes 1 as the last argument, data rows pass
                        // 0.
                        LinearLayout linearLayout1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.CENTER);
                        linearLayout1.addView(gridCard.getRow(DENSITY_DPI / 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "DATA", 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER, 1));
                        linearLayout1.addView(gridCard.getRow(DENSITY_DPI / 3 - DENSITY_DPI / 32, DENSITY_DPI / 8, "OS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER, 1));
                        linearLayout1.addView(gridCard.getRow(DENSITY_DPI / 3 - DENSITY_DPI / 32, DENSITY_DPI / 8, "BD", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER, 1));
                        linearLayout1.addView(gridCard.getRow(DENSITY_DPI / 3 - DENSITY_DPI / 32, DENSITY_DPI / 8, "REP", 12 - DENSITY_FTF, Color.RED, Gravity.CENTER, 1));
                        linearLayout1.addView(gridCard.getRow(DENSITY_DPI / 3 - DENSITY_DPI / 32, DENSITY_DPI / 8, "IFI", 12 - DENSITY_FTF, Color.RED, Gravity.CENTER, 1));

                        llGrid.addView(linearLayout1);
                        // One column per entry, in list order, with the date built as dia/mes/ano
                        // and the four totals in the same order as the header labels.
                        for (BonificacaoExtrato extrato : activity) {
                            linearLayout1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.CENTER);
                            linearLayout1.addView(gridCard.getRow(DENSITY_DPI / 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, extrato.dia + "/" + extrato.mes + "/" + extrato.ano, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER, 0));
                            linearLayout1.addView(gridCard.getRow(DENSITY_DPI / 3 - DENSITY_DPI / 32, DENSITY_DPI / 8, extrato.totalOs, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER, 0));
                            linearLayout1.addView(gridCard.getRow(DENSITY_DPI / 3 - DENSITY_DPI / 32, DENSITY_DPI / 8, extrato.totalBd, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER, 0));
                            linearLayout1.addView(gridCard.getRow(DENSITY_DPI / 3 - DENSITY_DPI / 32, DENSITY_DPI / 8, extrato.totalRep, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER, 0));
                            linearLayout1.addView(gridCard.getRow(DENSITY_DPI / 3 - DENSITY_DPI / 32, DENSITY_DPI / 8, extrato.totalFi, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER, 0));
                            llGrid.addView(linearLayout1);
                        }
                        // Closing disclaimer row with a fixed text size of 9 and 2 as the last
                        // argument.
                        linearLayout1 = gridCard.getColumn(DENSITY_DPI / 4, Gravity.CENTER);
                        linearLayout1.addView(gridCard.getRow(DENSITY_DPI + DENSITY_DPI / 2, DENSITY_DPI / 4, "extrato para simples conferência. Os valores podem ser alterados até o final do período da apuração.", 9, Color.BLACK, Gravity.CENTER, 2));
                        llGrid.addView(linearLayout1);
                        // Removing the spinner and nulling the field lets a later loadExtrato call
                        // build a new request. The normal padding is restored before the grid is
                        // added and slid in.
                        iCard.getBaseLinearLayout().removeView(pbarNavegation);
                        pbarNavegation = null;
                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16,
                                DENSITY_DPI / 16);
                        iCard.getBaseLinearLayout().addView(llGrid);
                        llGrid.startAnimation(anim.getSlidUpL());
                    } else {
                        pbarNavegation.startAnimation(anim.getFadeOut());
                        iCard.getBaseLinearLayout().removeView(pbarNavegation);
                    }

                }

                @Override
                public void RequestBonificacaoExtratoProgress(int progress, int size) {
                    super.RequestBonificacaoExtratoProgress(progress, size);
                }

                @Override
                public void RequestBonificacaoExtratoStatus(Status status) {
                    super.RequestBonificacaoExtratoStatus(status);
                    // Only error statuses 3 and 2 are acted on. Status 3 toasts the server message
                    // and drops the spinner, and status 2 treats the session as expired; anything
                    // else gets nothing beyond the superclass handling.
                    if (status.isErro && status.statusCode == 3) {
                        ToastUtil.showMsg(BonusExtratoActivity.context, status.msgErro);
                        iCard.getBaseLinearLayout().removeView(pbarNavegation);
                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16,
                                DENSITY_DPI / 16);
                    } else if (status.isErro && status.statusCode == 2) {
                        BonusExtratoActivity.this.sessaoExpirada(status.msgErro);
                    }
                }

                @Override
                public void RequestBonificacaoExtratoTimeOut() {
                    super.RequestBonificacaoExtratoTimeOut();
                    // A getDoCount above three shows a slow-connection banner and tries again
                    // through doRequestBonificacaoExtrato(false). Otherwise the activity closes
                    // with a try-again-later toast.
                    if (getDoCount() > 3) {
                        Configuration config = new Configuration.Builder()
                                .setDuration(2500)
                                .build();

                        // Banner style for the slow-connection notice: shown for 2500 ms at a
                        // height of 100, centred horizontally.
                        Style myStyle = new Style.Builder()
                                .setBackgroundColorValue(Color.parseColor("#ffebee"))
                                .setGravity(Gravity.CENTER_HORIZONTAL)
                                .setConfiguration(config)
                                .setHeight(100)
                                .setTextColorValue(Color.parseColor("#f44336"))
                                .build();
                        Crouton.showText(BonusExtratoActivity.this, R.string.crouton_conexao_lenta, myStyle);

                        //Tentar novamente
                        doRequestBonificacaoExtrato(false);


                    } else {
                        BonusExtratoActivity.this.finish();
                        ToastUtil.showMsg(BonusExtratoActivity.this.getApplicationContext(), "Por favor, tente novamente mais tarde.");

                    }
                }
            };

        }
    }


    /**
     * Clears the screen content and shows a warning with the given message; confirming finishes
     * this activity and opens LoginActivity. Devices above GINGERBREAD, as reported by
     * GlobalVariables.isSdkSuperior, get a SweetAlertDialog, others a plain AlertDialog that
     * cannot be cancelled.
     */
    private void sessaoExpirada(String Msg) {
        llMaster.removeAllViews();
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(BonusExtratoActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_seg_logica))
                    .setContentText(Msg)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            finish();
                            ActivityUtil.start(BonusExtratoActivity.this, LoginActivity.class);
                        }
                    })
                    .show();
        } else {
            final android.app.AlertDialog.Builder adb = new AlertDialog.Builder(context);
            final AlertDialog dlg = adb.create();
            dlg.setTitle(getResources().getString(R.string.title_seg_logica));
            dlg.setIcon(R.mipmap.ic_launcher);
            dlg.setCancelable(false);
            dlg.onWindowFocusChanged(false);
            dlg.setMessage(Msg);
            dlg.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    ActivityUtil.start(BonusExtratoActivity.context, LoginActivity.class);
                }
            });
            // Any exception from show is swallowed, leaving the cleared screen without a dialog.
            try {
                dlg.show();
            } catch (Exception error) {
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // A missing login or profile session opens LoginActivity on stop; this activity itself is
        // not finished here.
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
    public void onBackPressed() {
        super.onBackPressed();
        // The request is cancelled after the superclass handles Back, and only if loadExtrato
        // created one.
        if (mRequestBonificacaoExtrato != null)
            mRequestBonificacaoExtrato.cancelTask();
    }


}
