/*
 * Shows a logged-in user's bonus points for a chosen period, built in code inside a scrolling card
 * list. onCreate sets up the container and a spinner, then creates a period request. On success,
 * that request fills a NavigationCard with the periods, swaps the spinner for the navigation bar
 * and loads the grid for one period. Each later period change clears the cards and reloads the
 * grid through carregarGridDth, while pbarCarregarGrid doubles as an in-progress guard. Expired
 * sessions end in a dialog that returns to LoginActivity, timeouts are retried through getDoCount,
 * and back navigation cancels both pending requests.
 */
package com.portal.ability;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.IntUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.dto.BonificacaoDth;
import com.portal.ability.dto.PeriodoBonificacaoDth;
import com.portal.ability.dto.Status;
import com.portal.ability.icards.GridCard;
import com.portal.ability.icards.Icard;
import com.portal.ability.icards.ItemNavigation;
import com.portal.ability.icards.NavigationCard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestBonificacaoDth;
import com.portal.ability.requests.RequestLoginLogAtividade;
import com.portal.ability.requests.RequestPeriodoBonificacaoDth;
import com.portal.ability.utils.Anim;

import java.util.ArrayList;

public class BonusDthActivity extends Activity {
    /**
     * Stays null until the first non-empty result builds a grid, and is never set back to null, so
     * addSeparateCard runs only before the first grid built in this activity instance.
     */
    LinearLayout llGrid;
    /**
     * Non-null exactly while a grid load is showing its spinner; both carregarGridDth and the
     * navigation handler refuse to start another load until a callback sets it back to null.
     */
    ProgressBar pbarCarregarGrid;
    private LinearLayout llMaster;
    private static int META_DIAS_TRAB = 23;
    private Anim anim;
    /**
     * Application context stored statically in onCreate; the status toast and the activity-log
     * request use it instead of the activity.
     */
    private static Context context;
    private static int DENSITY_DPI;
    /**
     * Subtracted from header row heights and from font size 12; both are assigned only when
     * densityDpi is at most 240, otherwise they keep their static value (0 unless an earlier
     * instance set them).
     */
    private static int DENSITY_FTX;
    private static int DENSITY_FTF;
    static Typeface font;
    private RequestPeriodoBonificacaoDth mRequestPeriodoBonificacaoDth;
    private RequestBonificacaoDth mRequestBonificacaoDth;

    /**
     * Profile id passed to setLoginLogAtividade when a session exists at startup.
     */
    static int perfilIdDth = 7;

    public AlertDialog.Builder dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonus_activity);
        setTitle(R.string.title_bonus);
        // FLAG_SECURE blocks screenshots and display on non-secure screens, but only when the
        // lock_print_screen resource is true.
        if (getResources().getBoolean(R.bool.lock_print_screen))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.ic_launcher);
        DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;
        // The two tests together reduce to densityDpi <= 240, so 160 and 240 dpi take the same
        // offsets.
        if (DENSITY_DPI <= 160 || DENSITY_DPI <= 240) {
            DENSITY_FTX = 60;
            DENSITY_FTF = 3;
        }
        font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
        context = getApplicationContext();
        anim = new Anim(context);
        llMaster = new LinearLayout(context);
        llMaster.setOrientation(LinearLayout.VERTICAL);
        llMaster.setBackgroundColor(Color.TRANSPARENT);
        // Padding scales with density, e.g. 320 dpi gives 20 on every side.
        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
        ScrollView nflyScroll = new ScrollView(context);
        nflyScroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        nflyScroll.addView(llMaster);
        ((RelativeLayout) findViewById(R.id.mLayuot)).addView(nflyScroll);

        final ProgressBar pbarNavegation = new ProgressBar(getApplicationContext());
        // The default drawable's bounds are saved and reapplied so the replacement spinner is
        // drawn at the same size.
        Rect bounds = pbarNavegation.getIndeterminateDrawable().getBounds();
        pbarNavegation.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
        pbarNavegation.getIndeterminateDrawable().setBounds(bounds);
        pbarNavegation.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        llMaster.setGravity(Gravity.CENTER_HORIZONTAL);
        // Card container on llMaster; it first holds the spinner, then the navigation bar, then
        // the grid cards.
        final Icard iCard = new Icard(this, llMaster);
        iCard.addView(pbarNavegation);
        final NavigationCard iNav = new NavigationCard(this) {
            @Override
            public void OnChangeItemNavigation(ItemNavigation item) {
                super.OnChangeItemNavigation(item);
                // A non-null pbarCarregarGrid means a grid load is in progress, so period
                // changes are ignored until that load clears it.
                if (pbarCarregarGrid == null) {
                    // Removes the previous grid before loading the one for the selected item's id,
                    // provided a session still exists.
                    iCard.removeAllCards();
                    if (LoginActivity.SessionLoginAutenticar != null) {
                        carregarGridDth(iCard, IntUtil.parse(item.id));
                    } else {
                        ActivityUtil.start(BonusDthActivity.this, LoginActivity.class);
                    }
                }
            }
        };
        // With no session at startup no request is created; the user is sent to login instead.
        if (LoginActivity.SessionLoginAutenticar != null) {
            mRequestPeriodoBonificacaoDth = new RequestPeriodoBonificacaoDth(this, LoginActivity.SessionLoginAutenticar.token) {
                @Override
                public void RequestPeriodoBonificacaoDthSuccess(ArrayList<PeriodoBonificacaoDth> periodos) {
                    super.RequestPeriodoBonificacaoDthSuccess(periodos);
                    for (PeriodoBonificacaoDth p : periodos) {
                        ItemNavigation item = new ItemNavigation();
                        item.id = String.valueOf(p.idPeriodo);
                        // Each period becomes a navigation item whose label swaps "/" for " - ",
                        // e.g. "A/B" becomes "A - B", and whose tag keeps the full period object.
                        item.name = p.nmPeriodo.replace("/", " - ");
                        item.tag = p;
                        iNav.addItem(item);
                    }
                    // The spinner is faded out and removed before the navigation bar is added, so
                    // the bar takes its place.
                    pbarNavegation.startAnimation(anim.getFadeOut());
                    iCard.removeView(pbarNavegation);
                    LinearLayout nav = iNav.get(15);
                    nav.startAnimation(anim.getFadeIn());
                    iCard.addNaigation(nav);
                    // The initial grid is loaded for the item at index 1, not index 0; its id goes
                    // through Integer.valueOf, which throws on a non-numeric id.
                    carregarGridDth(iCard, Integer.valueOf(iNav.getItemNavigationByIndex(1).id));
                }

                @Override
                public void RequestPeriodoBonificacaoDthStatus(Status status) {
                    super.RequestPeriodoBonificacaoDthStatus(status);
                    if (status.isErro) {
                        // Only status code 2 (session expired) is acted on; other error codes
                        // leave the spinner in place.
                        switch (status.statusCode) {
                            case 2:
                                sessaoExpirada(status.msgErro);
                                break;
                        }
                    }
                }

                @Override
                public void RequestPeriodoBonificacaoDthTimeOut() {
                    super.RequestPeriodoBonificacaoDthTimeOut();
                    // Retries the period request while fewer than three attempts have been
                    // counted, then closes the screen with a connection toast.
                    if (getDoCount() < 3) {
                        doPeriodoBonificacaoDth(false);
                    } else {
                        BonusDthActivity.this.finish();
                        ToastUtil.showMsg(BonusDthActivity.this, "Não foi possível conectar com servidor. Por favor, verifique se você está conectado a internet.");
                    }
                }
            };
            setLoginLogAtividade(perfilIdDth);
        } else {
            ActivityUtil.start(this, LoginActivity.class);
        }
    }

    /**
     * Does nothing while pbarCarregarGrid is non-null; callers must have checked that a session
     * exists, because its token is read without a null check.
     */
    private void carregarGridDth(final Icard iCard, int idPeriodo) {
        if (pbarCarregarGrid == null) {
            pbarCarregarGrid = new ProgressBar(getApplicationContext());
            Rect bounds = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
            pbarCarregarGrid.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
            pbarCarregarGrid.getIndeterminateDrawable().setBounds(bounds);
            pbarCarregarGrid.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            iCard.getBaseLinearLayout().addView(pbarCarregarGrid);
            iCard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);
            final GridCard grid = new GridCard(this) {
            };
            // Every callback below must eventually null pbarCarregarGrid, or later period changes
            // are ignored.
            mRequestBonificacaoDth = new RequestBonificacaoDth(this, LoginActivity.SessionLoginAutenticar.token, idPeriodo) {
                @Override
                public void RequestBonificacaoDthSuccess(ArrayList<BonificacaoDth> bonificacoes) {
                    super.RequestBonificacaoDthSuccess(bonificacoes);
                    // An empty result list only removes the spinner and clears the guard.
                    if (bonificacoes.size() > 0) {
                        // Only the first record is shown, even if the server returns several.
                        BonificacaoDth b = bonificacoes.get(0);
                        if (llGrid == null) {
                            iCard.addSeparateCard();
                        }
                        llGrid = grid.get(-160);
                        // Each column is densityDpi/6 wide, e.g. 40 at 240 dpi.
                        LinearLayout col1 = grid.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
                        // Header rows and value rows differ in height: at 240 dpi the header is
                        // 240/2+240/8-60 = 90 and the value row is 240/2-240/32 = 113, since
                        // integer division makes 240/32 = 7; width is 30 and font 12-3 = 9.
                        col1.addView(grid.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8 - DENSITY_FTX, DENSITY_DPI / 8, "", 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER, 1));
                        col1.addView(grid.getRow(DENSITY_DPI / 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "TOTAL PTS", 12 - DENSITY_FTF, Color.MAGENTA, Gravity.CENTER, 1));
                        llGrid.addView(col1);

                        LinearLayout col11 = grid.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
                        col11.addView(grid.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8 - DENSITY_FTX, DENSITY_DPI / 8, "META", 12 - DENSITY_FTF, Color.BLUE, Gravity.LEFT, 1));
                        // Each metric column pairs a colored label row with a value row from the
                        // record; the last argument differs between the two rows.
                        col11.addView(grid.getRow(DENSITY_DPI / 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, String.valueOf(b.metaPts), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER, 0));
                        llGrid.addView(col11);

                        LinearLayout col2 = grid.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
                        col2.addView(grid.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8 - DENSITY_FTX, DENSITY_DPI / 8, "REALIZADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
                        col2.addView(grid.getRow(DENSITY_DPI / 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, String.valueOf(b.totalPts), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER, 0));
                        llGrid.addView(col2);

                        LinearLayout col22 = grid.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
                        col22.addView(grid.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8 - DENSITY_FTX, DENSITY_DPI / 8, "REINCIDÊNCIA", 12 - DENSITY_FTF, Color.RED, Gravity.LEFT, 1));
                        col22.addView(grid.getRow(DENSITY_DPI / 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, String.valueOf(b.reincsPts), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER, 0));
                        llGrid.addView(col22);

                        LinearLayout col3 = grid.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
                        col3.addView(grid.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8 - DENSITY_FTX, DENSITY_DPI / 8, "SALDO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
                        col3.addView(grid.getRow(DENSITY_DPI / 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, String.valueOf(b.saldoPts), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER, 0));
                        llGrid.addView(col3);

                        // The footer note uses a wider column (densityDpi/3), a row of 1.5 ×
                        // densityDpi and a fixed font size of 9 that ignores the density offset.
                        LinearLayout col1111 = grid.getColumn(DENSITY_DPI / 3, Gravity.CENTER);
                        col1111.addView(grid.getRow(DENSITY_DPI + DENSITY_DPI / 2, DENSITY_DPI / 4, "extrato para simples conferência. Os valores podem ser alterados até o final do período da apuração.", 9, Color.BLACK, Gravity.CENTER, 2));
                        llGrid.addView(col1111);
                        // The spinner is removed and the guard cleared before the grid is
                        // attached, so the next period change is accepted.
                        pbarCarregarGrid.startAnimation(anim.getFadeOut());
                        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        pbarCarregarGrid = null;
                        iCard.getBaseLinearLayout().addView(llGrid);
                        llGrid.startAnimation(anim.getSlidUpL());
                    } else if (pbarCarregarGrid != null) {
                        pbarCarregarGrid.startAnimation(anim.getFadeOut());
                        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        pbarCarregarGrid = null;
                    }
                }

                @Override
                public void RequestBonificacaoDthStatus(Status status) {
                    super.RequestBonificacaoDthStatus(status);
                    if (status.isErro) {
                        switch (status.statusCode) {
                            // Code 3 shows the server message and releases the guard; code 2 goes
                            // to the expiry dialog, and any other code leaves the spinner and
                            // guard in place.
                            case 3:
                                ToastUtil.showMsg(BonusDthActivity.context, status.msgErro);
                                pbarCarregarGrid.startAnimation(anim.getFadeOut());
                                iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                                pbarCarregarGrid = null;
                                break;
                            case 2:
                                sessaoExpirada(status.msgErro);
                                break;
                        }
                    }
                }

                @Override
                public void RequestBonificacaoDthTimeOut() {
                    // Same three-attempt retry as the period request, but here the superclass
                    // timeout runs after the retry or finish decision rather than before.
                    if (getDoCount() < 3) {
                        doRequestBonificacaoDth(false);
                    } else {
                        BonusDthActivity.this.finish();
                        ToastUtil.showMsg(BonusDthActivity.this.getApplicationContext(), "Por favor, tente novamente mais tarde.");
                    }
                    super.RequestBonificacaoDthTimeOut();
                }
            };
        }
    }

    /**
     * Clears everything on screen, then shows a non-cancelable dialog whose OK button closes this
     * screen and opens login.
     */
    private void sessaoExpirada(String msg) {
        llMaster.removeAllViews();
        AlertDialog dialog = new AlertDialog.Builder(BonusDthActivity.this).create();
        dialog.setTitle(R.string.title_seg_logica);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCancelable(false);
        dialog.onWindowFocusChanged(false);
        dialog.setMessage(msg);
        dialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                ActivityUtil.start(BonusDthActivity.this, LoginActivity.class);
            }
        });
        // Any exception from show is swallowed, which leaves the views cleared with no dialog.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Returns a green or red flag image row sized like a value row; hit is unboxed, so a null
     * argument throws.
     */
    private ImageView getFlagIndicador(GridCard grid, Boolean hit) {
        if (hit) {
            return grid.getRowImageView(
                    DENSITY_DPI / 2 - DENSITY_DPI / 32,
                    DENSITY_DPI / 10,
                    Gravity.NO_GRAVITY,
                    R.mipmap.flag_gree);
        } else {
            return grid.getRowImageView(
                    DENSITY_DPI / 2 - DENSITY_DPI / 32,
                    DENSITY_DPI / 10,
                    Gravity.NO_GRAVITY,
                    R.mipmap.flag_red);
        }
    }

    /**
     * Sends an activity-log request for the given profile, retrying on timeout while fewer than
     * three attempts are counted; any exception while creating it is ignored.
     */
    private void setLoginLogAtividade(int idPerfil) {
        try {
            new RequestLoginLogAtividade(context, LoginActivity.SessionLoginAutenticar.token, idPerfil) {
                @Override
                public void RequestLoginLogAtividadeTimeOut() {
                    super.RequestLoginLogAtividadeTimeOut();
                    if (getDoCount() < 3) {
                        doRequestLoginLogAtividadeStatus(false);
                    }
                }
            };
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the app comes back, a missing session or profile sends the user to login.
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
        // The superclass call finishes the activity first; the two requests are then cancelled so
        // their callbacks do not act on a closed screen.
        super.onBackPressed();
        if (mRequestPeriodoBonificacaoDth != null) {
            mRequestPeriodoBonificacaoDth.cancelTask();
        }
        if (mRequestBonificacaoDth != null) {
            mRequestBonificacaoDth.cancelTask();
        }
    }
}
