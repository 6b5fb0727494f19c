/*
 * Shows fuel balances for the logged-in session as cards. onCreate builds a scrolling vertical
 * container and checks that both session fields on LoginActivity are set; if either is missing, it
 * sends the user back to login. Otherwise loadCombustivelSaldo shows a spinner and prepares a
 * balance request whose overridden callbacks do the rest: they render one card group per returned
 * record, open a dialog for status codes 2 and 3, or retry on timeout. The spinner field doubles
 * as a "load in progress" marker, and the callbacks restore llMaster's padding whenever they
 * remove the spinner.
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
import com.portal.ability.dto.CombustivelSaldo;
import com.portal.ability.dto.Status;
import com.portal.ability.icards.GridCard;
import com.portal.ability.icards.Icard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestCombustivelSaldo;
import com.portal.ability.requests.RequestLoginLogAtividade;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

/**
 * Activity that owns the layout, the pending balance request and the dialogs that leave this
 * screen.
 */
public class CombustivelActivity extends Activity {

    private Context context;
    /**
     * Static, so it is reassigned by every onCreate and shared by all instances.
     */
    static Typeface font;
    /**
     * Non-null only while a load is showing its spinner; loadCombustivelSaldo builds nothing while
     * it is set.
     */
    ProgressBar pbarCarregarGrid;
    private LinearLayout llMaster;
    /**
     * Screen density read in onCreate; every padding and row size below is derived from it.
     */
    private static int DENSITY_DPI;
    /**
     * Stay 0 above 240 dpi, because neither branch in onCreate runs there; being static, they keep
     * whatever an earlier instance assigned.
     */
    private static int DENSITY_FTX = 0;
    /**
     * Subtracted from the card font sizes; for example, at 160 dpi the title size is 17 - 3 = 14
     * and the body size is 14 - 3 = 11.
     */
    private static int DENSITY_FTF = 0;
    /**
     * Holds the grid from the latest successful response; while it is null, no separator card has
     * been added yet.
     */
    LinearLayout llGrid;
    /**
     * Profile id passed to the activity log request.
     */
    static int perfilId = 6;
    private RequestCombustivelSaldo mRequestCombustivelSaldo;
    private Anim anim;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and display on non-secure screens when the resource flag
        // is true.
        if (this.getResources().getBoolean(R.bool.lock_print_screen)) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.combustivel_activity);
        setTitle(R.string.title_combustivel);
        font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
        context = this;
        anim = new Anim(context);
        DENSITY_DPI = this.getResources().getDisplayMetrics().densityDpi;
        if (DENSITY_DPI <= 160) {
            DENSITY_FTX = 60;
            DENSITY_FTF = 3;
        } else if (DENSITY_DPI <= 240) {
            DENSITY_FTX = 60;
            DENSITY_FTF = 3;
        }

        llMaster = new LinearLayout(context);
        llMaster.setOrientation(LinearLayout.VERTICAL);
        llMaster.setBackgroundColor(Color.TRANSPARENT);
        // Padding is one sixteenth of the density, for example 20 px on a 320 dpi screen; the same
        // value is restored wherever the spinner is removed.
        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
        final ScrollView scroll = new ScrollView(context);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scroll.addView(llMaster);
        ((RelativeLayout) findViewById(R.id.mLayuot)).addView(scroll);

        final Icard iCard = new Icard(this, llMaster);

        // Both session fields must be set before the token is read in loadCombustivelSaldo and
        // setLoginLogAtividade; otherwise the screen closes and login opens instead.
        if (LoginActivity.SessionLoginAutenticar != null && LoginActivity.SessionPerfil != null) {
            loadCombustivelSaldo(iCard);
            setLoginLogAtividade(perfilId);
        } else {

            ActivityUtil.start(this, LoginActivity.class);
            this.finish();
        }
    }

    /**
     * Places a spinner, then constructs the balance request with callbacks that replace the
     * spinner with cards or react to errors and timeouts. All of this is skipped while a spinner
     * from an earlier call is still present.
     */
    private void loadCombustivelSaldo(final Icard c) {
        final GridCard gCard = new GridCard(this) {
        };
        if (pbarCarregarGrid == null) {
            pbarCarregarGrid = new ProgressBar(getApplicationContext());
            if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
                // The current drawable's bounds are captured and reapplied, so the replacement
                // animation keeps the same size.
                final Rect bounds = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
                pbarCarregarGrid.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
                pbarCarregarGrid.getIndeterminateDrawable().setBounds(bounds);
            }
            pbarCarregarGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Pushes the spinner toward mid-screen; on a 1920 px tall screen the top padding
            // becomes 960 - 100 = 860 px.
            llMaster.setPadding(0, this.getResources().getDisplayMetrics().heightPixels / 2 - 100, 0, 0);
            c.getBaseLinearLayout().addView(pbarCarregarGrid);
            c.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);
            // Uses the session token, which onCreate has already checked is non-null.
            mRequestCombustivelSaldo = new RequestCombustivelSaldo(context, LoginActivity.SessionLoginAutenticar.token) {
                @Override
                public void RequestCombustivelSaldoSuccess(ArrayList<CombustivelSaldo> combustivelSaldo) {
                    super.RequestCombustivelSaldoSuccess(combustivelSaldo);
                    // The separator is added only before the first rendered grid; later successes
                    // reuse it.
                    if (llGrid == null) {
                        c.addSeparateCard();
                    }
                    // A new grid is taken on every success and replaces the earlier reference in
                    // llGrid.
                    llGrid = gCard.getSmall(50);

                    // An empty list adds nothing; the spinner goes and the padding is restored.
                    if (combustivelSaldo.size() >= 1) {
                        for (CombustivelSaldo t : combustivelSaldo) {

                            // Each record yields seven columns: a title, name, balance, plate,
                            // last refuel date and two red notices. The sizes come from density;
                            // at 160 dpi the first two arguments here are 32 and the title row
                            // gets 80 + 160 = 240 and 20.
                            LinearLayout col = gCard.getColumn(DENSITY_DPI / 5, Gravity.LEFT);
                            col.addView(gCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 1, DENSITY_DPI / 8, "Ticket - Combustível", 17 - DENSITY_FTF, 0xFF000000, Gravity.LEFT, 1));

                            LinearLayout col1 = gCard.getColumn(DENSITY_DPI / 8, Gravity.LEFT);
                            col1.addView(gCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 1, DENSITY_DPI / 8, "Nome:  " + t.nome, 14 - DENSITY_FTF, 0xFF000000, Gravity.LEFT, 0));

                            LinearLayout col2 = gCard.getColumn(DENSITY_DPI / 8, Gravity.LEFT);
                            col2.addView(gCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, "Saldo: R$ " + t.saldo, 14 - DENSITY_FTF, 0xFF000000, Gravity.LEFT, 0));

                            LinearLayout col3 = gCard.getColumn(DENSITY_DPI / 8, Gravity.LEFT);
                            col3.addView(gCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, "Placa: " + t.placa, 14 - DENSITY_FTF, 0xFF000000, Gravity.LEFT, 0));

                            LinearLayout col4 = gCard.getColumn(DENSITY_DPI / 8, Gravity.LEFT);
                            col4.addView(gCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 1, DENSITY_DPI / 8, "Último abastecimento: " + t.dataAbastecimento, 14 - DENSITY_FTF, 0xFF000000, Gravity.LEFT, 0));

                            // The two notice columns use the borderless variant, fixed font size
                            // 11 and red text, so DENSITY_FTF does not shrink them.
                            LinearLayout col5 = gCard.getColumnNoBord(DENSITY_DPI / 5, Gravity.CENTER);
                            col5.addView(gCard.getRow(DENSITY_DPI + DENSITY_DPI - 50, DENSITY_DPI / 5, "A ATUALIZAÇÃO DOS DADOS OCORRE DIARIAMENTE AS 7:00 HORAS", 11, 0xFFFF0000, Gravity.CENTER, 2));

                            LinearLayout col6 = gCard.getColumnNoBord(DENSITY_DPI / 5, Gravity.CENTER);
                            col6.addView(gCard.getRow(DENSITY_DPI + DENSITY_DPI - 10, DENSITY_DPI / 5, "O saldo e crédito adicional somente serão atualizados mediante a informação do último abastecimento.", 11, 0xFFFF0000, Gravity.CENTER, 2));


                            llGrid.addView(col);
                            llGrid.addView(col1);
                            llGrid.addView(col2);
                            llGrid.addView(col3);
                            llGrid.addView(col4);
                            llGrid.addView(col5);
                            llGrid.addView(col6);
                        }

                        // The spinner is taken out and the normal padding restored before the grid
                        // is added, undoing the centering done in loadCombustivelSaldo.
                        if (pbarCarregarGrid != null) {
                            c.getBaseLinearLayout().removeView(pbarCarregarGrid);
                            llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                        }
                        // Clearing the field lets a later call to loadCombustivelSaldo build a new
                        // spinner and request.
                        pbarCarregarGrid = null;

                        c.getBaseLinearLayout().addView(llGrid);
                        // The grid fades in only after it is attached to the base layout.
                        llGrid.startAnimation(anim.getFadeIn());
                    } else if (pbarCarregarGrid != null) {
                        c.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                        pbarCarregarGrid = null;
                    }
                }

                @Override
                public void RequestCombustivelSaldoStatus(Status status) {
                    super.RequestCombustivelSaldoStatus(status);
                    // Code 3 shows a notice that leads to the home screen and removes the spinner;
                    // code 2 shows the session-expired dialog; any other status leaves the screen
                    // unchanged.
                    if (status.isErro == true && status.statusCode == 3) {
                        periodoVazio(status.msgErro);
                        pbarCarregarGrid.startAnimation(anim.getFadeOut());
                        c.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                        pbarCarregarGrid = null;
                    } else {
                        if (status.isErro == true && status.statusCode == 2) {
                            sessaoExpirada(status.msgErro);
                        }
                    }
                }

                @Override
                public void RequestMensagensTimeOut() {
                    super.RequestMensagensTimeOut();
                    // While the request's count is 0, 1 or 2, a two-and-a-half-second
                    // slow-connection banner is shown and the request is repeated. After that the
                    // screen closes with a toast.
                    if (getDoCount() < 3) {
                        Configuration configuration = new Configuration.Builder().setDuration(2500).build();
                        Style styleSlow = new Style.Builder().setBackgroundColorValue(Color.parseColor("#ffebee")).setGravity(Gravity.CENTER_HORIZONTAL).setConfiguration(configuration).setHeight(100).setTextColorValue(Color.parseColor("#f44336")).build();
                        Crouton.showText(CombustivelActivity.this, R.string.crouton_conexao_lenta, styleSlow);
                        doRequestCombustivelSaldo(false);
                    } else {
                        CombustivelActivity.this.finish();
                        ToastUtil.showMsg(CombustivelActivity.this.getApplicationContext(), "Por favor, tente novamente mais tarde.");
                    }

                }


                @Override
                public void RequestCombustivelSaldoProgress(int progress, int maxVelocidade) {
                    super.RequestCombustivelSaldoProgress(progress, maxVelocidade);
                }
            };
        }

    }

    /**
     * Warns that the session has expired. Confirming closes this screen and opens login. Where
     * isSdkSuperior reports false for GINGERBREAD, a plain AlertDialog is used instead of
     * SweetAlertDialog.
     */
    private void sessaoExpirada(String msg) {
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

            AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            alertaErro.setTitle(getResources().getString(R.string.title_seg_logica));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            // The dialog cannot be cancelled, so only the OK button leaves it, and that button
            // always navigates away.
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(msg);
            alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    ActivityUtil.start(context, LoginActivity.class);
                }
            });
            // Any exception from show is swallowed, so if showing fails the user stays on this
            // screen with no dialog.
            try {
                alertaErro.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same pattern as sessaoExpirada, but with the notice title, and confirming opens the home
     * screen instead of login.
     */
    private void periodoVazio(String msg) {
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

            AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            alertaErro.setTitle(getResources().getString(R.string.title_aviso));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(msg);
            alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // This fallback dismisses the dialog explicitly before finishing; the
                    // SweetAlertDialog branch only finishes.
                    alertaErro.dismiss();
                    finish();
                    ActivityUtil.start(context, HomeActivity.class);
                }
            });
            try {
                alertaErro.show();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Builds the activity-log request for the given profile (6 from onCreate); the object is not
     * kept in a field. Any exception during construction is ignored, so logging cannot stop the
     * screen from loading.
     */
    private void setLoginLogAtividade(int perfil) {
        try {
            RequestLoginLogAtividade mRequestLoginLogAtividade = new RequestLoginLogAtividade(context, LoginActivity.SessionLoginAutenticar.token, perfil) {
                @Override
                public void RequestLoginLogAtividadeTimeOut() {
                    super.RequestLoginLogAtividadeTimeOut();
                    // The log request is retried while its count is below 3, with no message to
                    // the user.
                    if (getDoCount() < 3) doRequestLoginLogAtividadeStatus(false);
                }
            };
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The pending balance request is cancelled after the default back handling, which finishes
        // the activity; the field is null only when onCreate went to login.
        if (mRequestCombustivelSaldo != null) {
            mRequestCombustivelSaldo.cancelTask();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Whenever the screen stops and either session field has been cleared, login opens, even
        // if this activity itself stays alive.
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
