/*
 * Shows bonus points per period in three stages. onCreate builds a scroll view that holds a card,
 * then loads the list of periods from the server into a navigation bar. It then loads the points
 * for one period into a grid card. Choosing another period clears the cards and calls
 * carregarGridPpr, which sends the points request; on success it picks one grid builder from the
 * first result's setor string and sets the window title to match. The shared state is
 * pbarCarregarGrid, used by the request callbacks, the navigation override and every grid builder:
 * it is created before a points request and removed and set to null once a grid is drawn, status 3
 * arrives or nothing is drawn. On either request, a timeout retries while getDoCount() is below 3
 * and then closes the screen, and status code 2 empties the screen and sends the user to
 * LoginActivity.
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
import com.portal.ability.dto.BonificacaoPpr;
import com.portal.ability.dto.PeriodoBonificacaoPpr;
import com.portal.ability.dto.Status;
import com.portal.ability.icards.GridCard;
import com.portal.ability.icards.Icard;
import com.portal.ability.icards.ItemNavigation;
import com.portal.ability.icards.NavigationCard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestBonificacaoPpr;
import com.portal.ability.requests.RequestLoginLogAtividade;
import com.portal.ability.requests.RequestPeriodoBonificacaoPpr;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

/**
 * Most state lives in instance fields. perfilId, font and the three DENSITY values are static, so
 * they are shared by every instance of this activity in the process and keep their values after an
 * instance is gone.
 */
public class PprActivity extends Activity {


    /**
     * Profile id sent with the activity log request at the end of onCreate. setLoginLogAtividade
     * receives it as a parameter of the same name, so inside that method the parameter shadows
     * this field.
     */
    static int perfilId = 4;
    /**
     * Replaced on each onCreate by a typeface loaded from the museosans asset. Because it is
     * static, the latest loaded typeface stays reachable after the instance that loaded it has
     * finished.
     */
    static Typeface font;
    /**
     * Doubles as a busy flag. While it is non-null, a grid request is pending: carregarGridPpr
     * returns without doing anything, and navigation changes do not reload the grid. A drawn grid,
     * status code 3 or a response with nothing to draw sets it back to null. Timeouts leave it
     * set.
     */
    ProgressBar pbarCarregarGrid;
    /**
     * Root of the scrolling content of this instance. sessaoExpirada empties it.
     */
    private LinearLayout llMaster;
    /**
     * Set to the activity itself in onCreate and used for requests and dialogs.
     */
    private Context context;
    /**
     * Assigned only when densityDpi is at most 240, and then always 60. On denser screens it keeps
     * whatever an earlier instance left, or 0 if none ran. Most grid builders pass it minus 100 or
     * 150 to gridCard.get: after a 240 dpi screen that gives -40 or -90, and on a fresh 480 dpi
     * start it gives -100 or -150.
     */
    private static int DENSITY_FTX;
    /**
     * Subtracted from 12 to get the text size of every grid row except the footnotes in
     * gridSpeedy. It is 3 when densityDpi is at most 240, giving size 9; on a fresh start on a
     * denser screen it stays 0, giving size 12.
     */
    private static int DENSITY_FTF;
    /**
     * Refreshed from the display metrics in each onCreate. Every padding and row size in the grid
     * builders is a fraction of it, using integer division, so 240 dpi gives DENSITY_DPI / 32 = 7
     * rather than 7.5.
     */
    private static int DENSITY_DPI;

    /**
     * Supplies the fade-out used when a spinner leaves, the fade-in used for the navigation bar
     * and the slide-up used when a grid appears. It is built with the activity context in
     * onCreate.
     */
    private Anim anim;
    /**
     * Replaced each time carregarGridPpr gets past its busy check, so it holds only the latest
     * grid request. onBackPressed cancels that one. Earlier grid requests are no longer referenced
     * here.
     */
    private RequestBonificacaoPpr mRequestBonificacaoPpr;
    /**
     * Created once in onCreate. Its callbacks fill the navigation and start the first grid load.
     */
    private RequestPeriodoBonificacaoPpr mRequestPeriodoBonificacaoPpr;
    /**
     * Set in setLoginLogAtividade inside a try block. If the constructor throws, it stays null,
     * and onBackPressed checks for that.
     */
    private RequestLoginLogAtividade mRequestLoginLogAtividade;
    /**
     * The layout of the most recently drawn grid. It is null until the first grid is built, and no
     * code here sets it back to null, so addSeparateCard runs only before the first grid this
     * instance draws.
     */
    LinearLayout llGrid;

    /**
     * Builds the view tree, starts the period request and logs the visit. It returns before any
     * response arrives, so everything after the initial layout is driven by the request callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the lock_print_screen boolean resource is true, the window gets FLAG_SECURE.
        // Android then blocks screenshots and showing the window on non-secure displays. The flag
        // is set before setContentView, so it applies from the first frame.
        if (getResources().getBoolean(R.bool.lock_print_screen)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.ppr_activity);
        // Starting title only. A successful grid load replaces it with "PPR - " followed by a
        // label chosen from the sector.
        setTitle(R.string.title_ppr);

        // This is the only place DENSITY_DPI is written. Every size below and in the grid builders
        // derives from it.
        DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;

        // The condition holds for any densityDpi up to 240, so 120, 160 and 240 all set FTX to 60
        // and FTF to 3. At 320 or 480 neither static is touched.
        if (DENSITY_DPI <= 160 || DENSITY_DPI <= 240) {
            DENSITY_FTX = 60;
            DENSITY_FTF = 3;
        }

        // Loaded on every onCreate and overwrites the static from any earlier instance.
        font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
        // Dialogs and requests use this activity context. Both spinners are built with the
        // application context instead.
        context = PprActivity.this;

        /*ANIMATION*/
        anim = new Anim(context);

        //Cria o layout para ser incluso no scroll
        llMaster = new LinearLayout(context);
        // A vertical orientation stacks the navigation, the separate card and the grid one under
        // another inside the scroll view.
        llMaster.setOrientation(LinearLayout.VERTICAL);
        llMaster.setBackgroundColor(Color.TRANSPARENT);
        // The same padding on all four sides, one sixteenth of the density: at 320 dpi that is 20
        // pixels each, at 240 dpi it is 15.
        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);

        //Cria o Scroll
        ScrollView sv = new ScrollView(context);
        // The scroll view fills its parent. llMaster is its only child, which ScrollView requires,
        // so all cards must go into llMaster rather than into the scroll view.
        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sv.addView(llMaster);

        //Adiciona o scroll na tela
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.mLayuot);
        // The container comes from the mLayuot id in the ppr_activity layout set above.
        // setContentView must have run first, or findViewById finds nothing.
        rl.addView(sv);

        //cria o objeto progress
        final ProgressBar pbarNavegation = new ProgressBar(getApplicationContext());

        // On platforms where GlobalVariables.isSdkSuperior(HONEYCOMB) holds, the default spinner
        // drawable is swapped for the rotating cross drawable. Otherwise the stock indeterminate
        // drawable stays.
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
            // The old drawable's bounds are read before the swap and copied onto the new drawable.
            // A freshly built Drawable starts with empty bounds, so without the copy it would have
            // no area to draw in.
            Rect bounds = pbarNavegation.getIndeterminateDrawable().getBounds();
            pbarNavegation.setIndeterminateDrawable(
                    new NexusRotationCrossDrawable.Builder(
                            getApplicationContext())
                            .build());
            pbarNavegation.getIndeterminateDrawable().setBounds(bounds);
        }

        // Wrap-content keeps the spinner at its own size, so the centre gravity set next can place
        // it in the middle of the card.
        pbarNavegation.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Centres the navigation spinner and, later, the cards horizontally in the padded column.
        llMaster.setGravity(Gravity.CENTER_HORIZONTAL);

        //cria o iCard
        final Icard iCard = new Icard(this, llMaster);

        // adiciona ao icard um progress bar enquanto os periodos sao carregados
        iCard.addView(pbarNavegation);

        //cria a personalização da navegação em cards
        final NavigationCard iNav = new NavigationCard(this) {
            // Runs on every navigation change, including the direct call from the period success
            // callback. super runs first, so the navigation's own handling still happens even when
            // the grid is not reloaded because a request is pending.
            @Override
            public void OnChangeItemNavigation(ItemNavigation itemNavigation) {
                super.OnChangeItemNavigation(itemNavigation);
                //se o progressbar não existe ainda, pode mudar o grid normalmente,
                //se tiver aipareceno tela nao muda para nao dar bug
                if (pbarCarregarGrid == null) {
                    // Clears the old grid before the new request, so the spinner that
                    // carregarGridPpr adds is the only thing shown while it loads.
                    iCard.removeAllCards();
                    // The tag holds the period object stored when the navigation items were built,
                    // so this cast always gets the type put there.
                    carregarGridPpr(iCard, (PeriodoBonificacaoPpr) itemNavigation.tag);
                }
            }
        };

        //faz request para capturar o periodo de ppr
        mRequestPeriodoBonificacaoPpr = new RequestPeriodoBonificacaoPpr(context, LoginActivity.SessionLoginAutenticar.token) {

            // Fills the navigation with one item per period, in the order the server returned
            // them. It then replaces the navigation spinner with the bar and opens the period at
            // index 5.
            @Override
            public void RequestPeriodoBonificacaoPprSuccess(ArrayList<PeriodoBonificacaoPpr> result) {
                super.RequestPeriodoBonificacaoPprSuccess(result);

                // Each period becomes one navigation item. For example, a period with mes 7 gets
                // id "7", its nmPeriodo as the visible name, and the period object itself as the
                // tag for later casts.
                for (PeriodoBonificacaoPpr periodo : result) {
                    ItemNavigation iNavItem1 = new ItemNavigation();
                    iNavItem1.id = String.valueOf(periodo.mes);
                    iNavItem1.name = periodo.nmPeriodo;
                    iNavItem1.tag = periodo;
                    iNav.addItem(iNavItem1);
                }

                // The fade-out starts just before removal, and the removal runs right away rather
                // than after the animation ends.
                pbarNavegation.startAnimation(anim.getFadeOut());
                iCard.removeView(pbarNavegation);

                // The bar view is built from the navigation with the argument 15 and faded in now.
                // It is attached to the card only when the list was non-empty.
                LinearLayout ll = iNav.get(15);
                ll.startAnimation(anim.getFadeIn());

                // This goes through the override above. pbarCarregarGrid is still null on this
                // first pass, so the override clears the cards and starts the grid request for the
                // item at index 5.
                iNav.OnChangeItemNavigation(iNav.getItemNavigationByIndex(5));

                // With no periods, no navigation bar is attached and this branch starts no grid
                // request.
                if (result.size() > 0) {
                    iCard.addNaigation(ll);
                    // The call through OnChangeItemNavigation above has already created
                    // pbarCarregarGrid. While that request is still pending, this second call
                    // stops at the busy check in carregarGridPpr and sends nothing.
                    carregarGridPpr(iCard, (PeriodoBonificacaoPpr) iNav.getItemNavigationByIndex(5).tag);
                }

            }

            // A timeout on the period list either re-sends the same request object or gives up and
            // closes the screen.
            @Override
            public void RequestPeriodoBonificacaoPprTimeOut() {
                super.RequestPeriodoBonificacaoPprTimeOut();
                // With getDoCount() at 0, 1 or 2, the request is sent again with false. At 3 or
                // more the activity finishes and a toast asks the user to try again later.
                if (this.getDoCount() < 3) {
                    this.doPeriodoBonificacaoPpr(false);
                } else {
                    finish();
                    // The toast uses the application context because the activity has already been
                    // told to finish.
                    ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                }
            }


            // Only status code 2 leads to any action. For any other status, the navigation spinner
            // stays in place and no periods are added.
            @Override
            public void RequestPeriodoBonificacaoPprStatus(Status status) {
                super.RequestPeriodoBonificacaoPprStatus(status);

                if (status.isErro) {

                    if (status.statusCode == 2) {
                        // The server message is shown in the expired-session dialog, which also
                        // empties llMaster.
                        sessaoExpirada(status.msgErro);
                    }
                }
            }
        };

        // Sends the activity log with profile id 4 once per onCreate, at the same time as the
        // period request.
        setLoginLogAtividade(perfilId);
    }


    /**
     * Efetua o Request da Bonificacao PPR de acordo com o período passado como paramento
     *
     * @param iCard                       Card onde as grids serão inseridas
     * @param periodoBonificacaoPprObject periodo que sera buscado a bonificacao
     */
    private void carregarGridPpr(final Icard iCard, PeriodoBonificacaoPpr periodoBonificacaoPprObject) {

        // When a grid request is already pending, the method ends here and the period passed in is
        // dropped. The period must not be null, because its mes and ano are read when the request
        // is built.
        if (pbarCarregarGrid == null) {

            // Created here, and set back to null once the request ends with a grid, status code 3
            // or nothing to draw. Every grid method dereferences it at the end, so it must exist
            // before any of them runs.
            pbarCarregarGrid = new ProgressBar(getApplicationContext());

            // The same drawable swap as for the navigation spinner, including the copy of bounds
            // so the new drawable is not left with an empty rectangle.
            if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
                Rect bounds = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
                pbarCarregarGrid.setIndeterminateDrawable(
                        new NexusRotationCrossDrawable.Builder(
                                getApplicationContext())
                                .build());
                pbarCarregarGrid.getIndeterminateDrawable().setBounds(bounds);
            }

            pbarCarregarGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The spinner goes into the card's base layout, the same container that removeView
            // targets in the grid builders and callbacks. If the two containers differed, the
            // removal would miss it.
            iCard.getBaseLinearLayout().addView(pbarCarregarGrid);
            // Centres the spinner, and later the grid, within the card's base layout.
            iCard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);

            //cria o card de grid
            final GridCard gridCard = new GridCard(this) {
            };

            // Sent with the session token and the period's mes and ano. The anonymous callbacks
            // below reference iCard and the gridCard created just above, so each request draws
            // into the card it was started for.
            mRequestBonificacaoPpr = new RequestBonificacaoPpr(context, LoginActivity.SessionLoginAutenticar.token, periodoBonificacaoPprObject.mes, periodoBonificacaoPprObject.ano) {

                @Override
                public void RequestBonificacaoPprSuccess(ArrayList<BonificacaoPpr> result) {
                    // Only the first entry is drawn. An empty list draws nothing, and the spinner
                    // is then cleared below.
                    super.RequestBonificacaoPprSuccess(result);

                    if (result.size() > 0) {

                        // setor must not be null, because equals is called on it directly in every
                        // branch below.
                        BonificacaoPpr bonificacao = result.get(0);
                        // RTB is tested in its own if statement, and the else-if chain starts
                        // again at ADSL. Since the strings differ, at most one branch still draws
                        // per response.
                        if (bonificacao.setor.equals("RTB")) {

                            gridRtb(iCard, gridCard, bonificacao);

                            // The title changes after the grid is built, so a new sector label
                            // appears together with its grid.
                            setTitle("PPR - RTB");

                        }
                        // Matching is exact and case-sensitive. A setor not listed here, such as
                        // "adsl" in lower case, draws nothing and falls through to the cleanup
                        // after the chain.
                        if (bonificacao.setor.equals("ADSL")) {

                            gridAdsl(iCard, gridCard, bonificacao);

                            setTitle("PPR - ADSL");

                        } else if (bonificacao.setor.equals("ESSE_ADM_GESTORES")) {

                            // Five setor values share this builder: ESSE_ADM_GESTORES,
                            // FISCALIZACAO, "REDE - ESSE - SAG - ALMO - FISC", ADM and
                            // REDE_FTTX_FU. They differ only in the title, and three of them use
                            // "PPR - ADM GESTORES".
                            gridEsseAdmGestores(iCard, gridCard, bonificacao);

                            setTitle("PPR - ADM GESTORES");

                        } else if (bonificacao.setor.equals("FISCALIZACAO")) {

                            gridEsseAdmGestores(iCard, gridCard, bonificacao);

                            setTitle("PPR - FISCALIZAÇÃO");


                        } else if (bonificacao.setor.equals("REDE - ESSE - SAG - ALMO - FISC")) {

                            // The whole string must match, including the spaces around each
                            // hyphen. "REDE-ESSE-SAG-ALMO-FISC" matches no branch.
                            gridEsseAdmGestores(iCard, gridCard, bonificacao);

                            setTitle("PPR - ADM GESTORES");

                        } else if (bonificacao.setor.equals("ADM")) {

                            gridEsseAdmGestores(iCard, gridCard, bonificacao);

                            setTitle("PPR - ADM GESTORES");

                        } else if (bonificacao.setor.equals("REDE_FTTX_FU")) {

                            gridEsseAdmGestores(iCard, gridCard, bonificacao);

                            setTitle("PPR - REDE, FTTX E FU");

                        } else if (bonificacao.setor.equals("DADOS")) {

                            // DADOS, DTH and SPEEDY each have their own builder. They draw the
                            // same seven base rows, and only gridSpeedy adds rows that depend on a
                            // value.
                            gridDados(iCard, gridCard, bonificacao);

                            setTitle("PPR - DADOS");

                        } else if (bonificacao.setor.equals("DTH")) {

                            gridDth(iCard, gridCard, bonificacao);

                            setTitle("PPR - DTH");

                        } else if (bonificacao.setor.equals("SPEEDY")) {

                            gridSpeedy(iCard, gridCard, bonificacao);

                            setTitle("PPR - SPEEDY");

                        } else if (bonificacao.setor.equals("FTTX SJC")) {

                            // FTTX SJC and FTTX OCO share gridFttxOcaSj, and only the title tells
                            // them apart.
                            gridFttxOcaSj(iCard, gridCard, bonificacao);

                            setTitle("PPR - FTTX SJC");

                        } else if (bonificacao.setor.equals("FTTX OCO")) {

                            gridFttxOcaSj(iCard, gridCard, bonificacao);

                            setTitle("PPR - FTTX OCO");

                        } else if (bonificacao.setor.equals("TRANSPORTE")) {

                            gridTransporte(iCard, gridCard, bonificacao);

                            setTitle("PPR - TRANSPORTE");


                        } else if (bonificacao.setor.equals("CONTABILIDADE")) {

                            gridContabilidade(iCard, gridCard, bonificacao);

                            setTitle("PPR - CONTABILIDADE");

                        } else if (bonificacao.setor.equals("MEDICAO")) {

                            gridMedicao(iCard, gridCard, bonificacao);

                            setTitle("PPR - MEDIÇÃO");

                        } else if (bonificacao.setor.equals("PROJETO")) {

                            gridProjeto(iCard, gridCard, bonificacao);

                            setTitle("PPR - PROJETO");

                        } else if (bonificacao.setor.equals("FINANCEIRO")) {

                            gridFinanceiro(iCard, gridCard, bonificacao);

                            setTitle("PPR - FINANCEIRO");

                        } else if (bonificacao.setor.equals("COMPRAS")) {

                            gridCompras(iCard, gridCard, bonificacao);

                            setTitle("PPR - COMPRAS");

                        } else if (bonificacao.setor.equals("FU")) {

                            gridFu(iCard, gridCard, bonificacao);

                            setTitle("PPR - FU");

                        } else if (bonificacao.setor.equals("PLANTA INTERNA")) {

                            gridPlantaInterna(iCard, gridCard, bonificacao);

                            setTitle("PPR - PLANTA INTERNA");

                        } else if (bonificacao.setor.equals("TI")) {

                            gridTi(iCard, gridCard, bonificacao);

                            setTitle("PPR - TI");

                        } else if (bonificacao.setor.equals("JURIDICO")) {

                            gridJuridico(iCard, gridCard, bonificacao);

                            setTitle("PPR - JURIDICO");


                        } else if (bonificacao.setor.equals("RH")) {

                            gridRh(iCard, gridCard, bonificacao);

                            setTitle("PPR - RH");

                        }else if(bonificacao.setor.equals("DG")){
                            // DG uses gridDg, which shows the force-of-work row from
                            // ptsForcaTrabalhoFaltas, while gridFu shows ptsForcaTrabalho.
                            gridDg(iCard, gridCard, bonificacao);

                            setTitle("PPR - DG");

                        }
                    }

                    // Nothing was drawn, so the spinner and the flag are cleared here.
                    if (pbarCarregarGrid != null) {
                        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        pbarCarregarGrid = null;
                    }
                }

                // Status 3 means no bonus for the period: a notice is shown and the spinner is
                // cleared. Status 2 means the session expired. Any other status leaves the spinner
                // and the busy flag in place.
                @Override
                public void RequestBonificacaoPprStatus(Status status) {
                    super.RequestBonificacaoPprStatus(status);

                    //sem bonificacao
                    if (status.isErro && status.statusCode == 3) {

                        // The notice only dismisses itself, so the navigation stays usable and the
                        // user can pick another period once the flag below is cleared.
                        periodoVazio(status.msgErro);

                        // pbarCarregarGrid must still be set here, because it is dereferenced.
                        // Setting it back to null is what lets the navigation override and
                        // carregarGridPpr accept the next period.
                        pbarCarregarGrid.startAnimation(anim.getFadeOut());
                        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        pbarCarregarGrid = null;

                        //erro de sessao expirada
                    } else if (status.isErro && status.statusCode == 2) {

                        // The flag is not cleared on this path. sessaoExpirada empties the screen
                        // instead, and its dialog ends the activity.
                        sessaoExpirada(status.msgErro);
                    }
                }
                // A grid timeout retries on the same request object, so the retry uses the same
                // mes and ano.
                @Override
                public void RequestBonificacaoPprTimeOut() {
                    super.RequestBonificacaoPprTimeOut();

                    // With getDoCount() at 0, 1 or 2, doBonificacaoPpr(false) re-sends the
                    // request. At 3 or more the activity finishes and a toast is shown.
                    if (this.getDoCount() < 3) {
                        this.doBonificacaoPpr(false);
                    } else {
                        finish();
                        ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                    }
                }

                // Only forwards the progress to super, and nothing on screen shows it.
                @Override
                public void RequestBonificacaoPprProgress(int progress, int size) {
                    super.RequestBonificacaoPprProgress(progress, size);

                }

            };

        }
    }

    // grid juridico
    private void gridJuridico(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        // Draws the JURIDICO grid: a full-width PONTOS header, then label/value rows for contract
        // control, process deadline control, AIM, EBITDA, contractual evaluation and the yearly
        // total. It runs only from the success callback, after carregarGridPpr has set
        // pbarCarregarGrid. The separate card is added only when this activity has not drawn a
        // grid yet.
        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        // The argument is DENSITY_FTX minus 100: -40 after a screen of 240 dpi or less set it to
        // 60, and -100 when it is still 0.
        llGrid = gridCard.get(DENSITY_FTX - 100);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        // A single header cell with the last argument 1. At 240 dpi its first two sizes are 480 -
        // 7 = 473 and 30, and the text size is 9. At 480 dpi, with FTF still 0, they are 945 and
        // 60 with size 12.
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        // Each data row is one column holding a label cell and a value cell. At 320 dpi the label
        // gets 160 + 40 = 200, the value gets 160 + 80 = 240, both get 40 for the second size, and
        // the column gets 53.
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "CONTR. CONTRATOS", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsControleContratos, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha3 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "CONTR. PZO PROC", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsControlePzoProc, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha3);

        LinearLayout llLinha4 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha4.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        // ptsAim goes through String.valueOf, while every other value is passed as it is. The AIM
        // row needs this conversion in every builder.
        llLinha4.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha4);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        // The ** and * markers on the EBTIDA and AVAL CONTRAT. labels match the footnote rows that
        // only gridSpeedy adds, and only when its total is zero.
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        // The spinner must still exist here. It is faded, removed and cleared before the grid is
        // added, so the grid takes the spinner's place at the end of the base layout and the next
        // period can load.
        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }


    //grid planta interna
    private void gridPlantaInterna(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        // Draws five rows: the PONTOS header, AIM, EBTIDA, AVAL CONTRAT. and ACUMULADO, with no
        // sector-specific row. This is the same set and the same size argument as
        // gridEsseAdmGestores.
        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        // Passes DENSITY_FTX minus 150: -90 after a screen of 240 dpi or less, -150 when FTX was
        // never set.
        llGrid = gridCard.get(DENSITY_FTX - 150);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }



    // grid dg
    private void gridDg(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        // Six rows: the header, FORÇA TRAB., then the four rows every builder shares (AIM, EBTIDA,
        // AVAL CONTRAT., ACUMULADO).
        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        llGrid = gridCard.get(DENSITY_FTX - 100);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "FORÇA TRAB.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        // This builder reads ptsForcaTrabalhoFaltas, while gridFu reads ptsForcaTrabalho under the
        // same label, so the two sectors show different fields.
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsForcaTrabalhoFaltas, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }




    // grid ti
    private void gridTi(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        // Six rows: the header, SLA 2H from ptsSla2H, and the four shared rows.
        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        // Same size argument as most builders: DENSITY_FTX minus 100, whatever the row count. The
        // six-row TI grid passes the same value as the eight-row RH grid.
        llGrid = gridCard.get(DENSITY_FTX - 100);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "SLA 2H", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsSla2H, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }


    //grid fu
    private void gridFu(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        // Seven rows: the header, FORÇA TRAB. from ptsForcaTrabalho, SOBRA CARGA from
        // ptsSobraCargaFu, and the four shared rows.
        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        llGrid = gridCard.get(DENSITY_FTX - 100);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "FORÇA TRAB.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsForcaTrabalho, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha3 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "SOBRA CARGA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsSobraCargaFu, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha3);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }



    // grid compras
    private void gridCompras(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        // Seven rows: the header, FECHAM. OC from ptsFechamentoOc, MANU. ARQUIVOS from
        // ptsManutencaoArquivos, and the four shared rows.
        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        llGrid = gridCard.get(DENSITY_FTX - 100);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "FECHAM. OC", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsFechamentoOc, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha3 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "MANU. ARQUIVOS", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsManutencaoArquivos, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha3);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }



    // Grid RH
    private void gridRh(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        // Eight rows, one of the largest layouts: the header, three schedule, delivery and
        // document rows, then the four shared rows.
        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        // The three extra rows do not change the size argument, which is still DENSITY_FTX minus
        // 100, for example -40 on a 240 dpi screen.
        llGrid = gridCard.get(DENSITY_FTX - 100);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "CUMPR. CRONOG", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsCumprimentoCronograma, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha3 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "CUMPR. ENTREGA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsCumprimentoEntrega, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha3);

        LinearLayout llLinha4 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha4.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "CONTROLE DOCS", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha4.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsControleDocs, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha4);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }

    //gird financeiro
    private void gridFinanceiro(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        // Seven rows: the header, PGTOS NO PRAZO from ptsPgtosNoPrz, FLUXO DE CAIXA from
        // ptsFluxoCaixa, and the four shared rows.
        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        llGrid = gridCard.get(DENSITY_FTX - 100);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "PGTOS NO PRAZO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsPgtosNoPrz, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha3 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "FLUXO DE CAIXA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsFluxoCaixa, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha3);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }


    //graid projeto
    private void gridProjeto(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        // Six rows: the header, PROJETO NO MÊS from ptsProjetoNoMes, and the four shared rows.
        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        llGrid = gridCard.get(DENSITY_FTX - 100);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "PROJETO NO MÊS", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsProjetoNoMes, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }


    //grid Medicao
    private void gridMedicao(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        // Seven rows: the header, FATURAM. INDEVIDO from ptsFaturamentoIndevivo, DESCUMP. PRAZO
        // from ptsDescumprimentoPrazo, and the four shared rows.
        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        llGrid = gridCard.get(DENSITY_FTX - 100);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "FATURAM. INDEVIDO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsFaturamentoIndevivo, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha3 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "DESCUMP. PRAZO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsDescumprimentoPrazo, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha3);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }


    //Grid Cotabiidade
    private void gridContabilidade(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        // Eight rows: the header, three rows for deadline, closing and audit opinion, then the
        // four shared rows.
        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        llGrid = gridCard.get(DENSITY_FTX - 100);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "CUMPR. PRAZO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsCumprimentoPrazo, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha3 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "FECH. CONTABEIS", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsFechamentoContabeis, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha3);

        LinearLayout llLinha4 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        // Unlike the other labels, this one is in mixed case. getRow receives it unchanged, so it
        // is shown exactly as written.
        llLinha4.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "Parecer Auditoria", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha4.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsParecerAuditoria, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha4);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }



    //grid transporte
    private void gridTransporte(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        // Eight rows: the header, vehicle release, the two maintenance-scheduling rows for light
        // and utility vehicles, then the four shared rows.
        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        llGrid = gridCard.get(DENSITY_FTX - 100);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "LIB. VEÍCULO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsLibVeiculo, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha3 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AGEND. LEVE", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAgdManutencaoVeiculoLeve, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha3);

        LinearLayout llLinha4 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha4.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AGEND. UTILITÁRIO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha4.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAgdManutencaoVeiculoUtilitario, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha4);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }




    //grid fttx oca sj
    private void gridFttxOcaSj(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        // Eight rows: the header, IRR, IFI, AIM, PRODUTIVIDADE, EBTIDA, AVAL CONTRAT. and
        // ACUMULADO. Here PRODUTIVIDADE sits between AIM and EBTIDA.
        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        llGrid = gridCard.get(DENSITY_FTX - 100);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "IRR", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsIrr, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha3 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "IFI", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsIfi, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha3);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "PRODUTIVIDADE", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsProdutiv, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        LinearLayout llLinha9 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha9.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha9.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha9);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }


    //grid adsl
    private void gridAdsl(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        // Seven rows: the same order as gridFttxOcaSj but without the IFI row.
        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        llGrid = gridCard.get(DENSITY_FTX - 100);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "IRR", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsIrr, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "PRODUTIVIDADE", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsProdutiv, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        LinearLayout llLinha9 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha9.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha9.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha9);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }

    //grid RTB
    private void gridRtb(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        // The largest fixed layout, with nine rows: the header, IRT, IRR, IFI, AIM, PRODUTIVIDADE,
        // EBTIDA, AVAL CONTRAT. and ACUMULADO.
        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        // This is the only builder whose size argument follows the density: DENSITY_DPI / 3 gives
        // 80 at 240 dpi, 106 at 320 dpi and 160 at 480 dpi.
        llGrid = gridCard.get(DENSITY_DPI / 3);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "IRT", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsIrt, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha3 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "IRR", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha3.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsIrr, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha3);

        LinearLayout llLinha4 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha4.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "IFI", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha4.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsIfi, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha4);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "PRODUTIVIDADE", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsProdutiv, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        LinearLayout llLinha9 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha9.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha9.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha9);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }

    //grid ADM
    private void gridEsseAdmGestores(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        // Five rows, the header and the four shared rows, reached by five different setor values
        // in the success callback.
        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        // DENSITY_FTX minus 150, the same value gridPlantaInterna passes. For example, -90 after a
        // 240 dpi screen.
        llGrid = gridCard.get(DENSITY_FTX - 150);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }


    /**
     * Draws the same seven rows as gridAdsl: the header, IRR, AIM, PRODUTIVIDADE, EBTIDA, AVAL
     * CONTRAT. and ACUMULADO. It differs only in passing a fixed 0 to gridCard.get instead of a
     * value based on DENSITY_FTX.
     */
    private void gridDados(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        llGrid = gridCard.get(0);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "IRR", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsIrr, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "PRODUTIVIDADE", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsProdutiv, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        LinearLayout llLinha9 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha9.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha9.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha9);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }

    /**
     * Same rows and the same fixed 0 argument as gridDados. Only the setor that leads here and the
     * title set afterwards differ.
     */
    private void gridDth(final Icard iCard, GridCard gridCard, BonificacaoPpr bp) {

        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        llGrid = gridCard.get(0);

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "IRR", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsIrr, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bp.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "PRODUTIVIDADE", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsProdutiv, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        LinearLayout llLinha9 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha9.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha9.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bp.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha9);

        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());
    }

    /**
     * Draws the seven base rows, then one of two tails chosen by whether vlTotalReceberPpr
     * contains "R$ 0.00". The two checks below use the same test with opposite results, so exactly
     * one tail is drawn.
     */
    private void gridSpeedy(final Icard iCard, GridCard gridCard, BonificacaoPpr bonificacaoPpr) {

        if (llGrid == null) {
            iCard.addSeparateCard();
        }

        // com valor a receber, o grid ganha linhas extras de valores
        if (!bonificacaoPpr.vlTotalReceberPpr.contains("R$ 0.00")) {
            // A nonzero total uses 160 for the grid, because three value rows are added. A zero
            // total uses 0. "R$ 10.00" counts as nonzero, since the character after "R$ " is 1,
            // not 0. vlTotalReceberPpr must not be null, because contains is called on it.
            llGrid = gridCard.get(160);
        } else {
            llGrid = gridCard.get(0);
        }

        LinearLayout llLinha1 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha1.addView(gridCard.getRow(DENSITY_DPI * 2 - DENSITY_DPI / 32, DENSITY_DPI / 8, "PONTOS", 12 - DENSITY_FTF, Color.BLUE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1));
        llGrid.addView(llLinha1);

        LinearLayout llLinha2 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "IRR", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha2.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bonificacaoPpr.ptsIrr, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha2);

        LinearLayout llLinha5 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "AIM", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha5.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, String.valueOf(bonificacaoPpr.ptsAim), 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha5);

        LinearLayout llLinha6 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "PRODUTIVIDADE", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha6.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bonificacaoPpr.ptsProdutiv, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha6);

        LinearLayout llLinha7 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "**EBTIDA", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha7.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bonificacaoPpr.ptsEbtida, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha7);

        LinearLayout llLinha8 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "*AVAL CONTRAT.", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha8.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bonificacaoPpr.ptsAvalContratual, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha8);

        LinearLayout llLinha9 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
        llLinha9.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ACUMULADO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
        llLinha9.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bonificacaoPpr.somaAno, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
        llGrid.addView(llLinha9);

        // A nonzero total adds VALOR TOTAL, ADIANTAMENTO from vlAdiatamentoPpr and SALDO from
        // vlSaldoPpr, all in the same bordered two-cell format as the base rows.
        if (!bonificacaoPpr.vlTotalReceberPpr.contains("R$ 0.00")) {

            LinearLayout llLinha10 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
            llLinha10.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "VALOR TOTAL", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
            llLinha10.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bonificacaoPpr.vlTotalReceberPpr, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
            llGrid.addView(llLinha10);

            LinearLayout llLinha11 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
            llLinha11.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "ADIANTAMENTO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
            llLinha11.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bonificacaoPpr.vlAdiatamentoPpr, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
            llGrid.addView(llLinha11);

            LinearLayout llLinha12 = gridCard.getColumn(DENSITY_DPI / 6, Gravity.LEFT);
            llLinha12.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 8, DENSITY_DPI / 8, "SALDO", 12 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, 1));
            llLinha12.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, bonificacaoPpr.vlSaldoPpr, 12 - DENSITY_FTF, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0));
            llGrid.addView(llLinha12);

        }

        // A zero total adds three borderless single-cell note rows with the last argument 2. Their
        // text size is fixed at 9, so DENSITY_FTF does not shrink them.
        if (bonificacaoPpr.vlTotalReceberPpr.contains("R$ 0.00")) {

            LinearLayout llLinha13 = gridCard.getColumnNoBord(DENSITY_DPI / 6, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // The first two notes get a first size of DENSITY_DPI / 2 + DENSITY_DPI / 2, the full
            // density value (320 at 320 dpi), while the third gets three quarters of it (240).
            llLinha13.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 2, DENSITY_DPI / 8, "**Resultado está sujeito a pontuação após análise do EBITDA anual.", 9, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 2));
            llGrid.addView(llLinha13);

            LinearLayout llLinha14 = gridCard.getColumnNoBord(DENSITY_DPI / 6, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            llLinha14.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 2, DENSITY_DPI / 8, "*Estará sujeito a pontuação após análise da contratada pela Fonetel.", 9, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 2));
            llGrid.addView(llLinha14);

            LinearLayout llLinha15 = gridCard.getColumnNoBord(DENSITY_DPI / 6, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            llLinha15.addView(gridCard.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 4, DENSITY_DPI / 8, "Os dados são processados a cada três meses.", 9, Color.BLACK, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 2));
            llGrid.addView(llLinha15);
        }

        // The same teardown as every builder, reached after either tail, so the flag is cleared
        // whether the total was zero or not.
        pbarCarregarGrid.startAnimation(anim.getFadeOut());
        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
        pbarCarregarGrid = null;
        iCard.getBaseLinearLayout().addView(llGrid);
        llGrid.startAnimation(anim.getSlidUpL());

    }


    /**
     * Handles status code 2 from either request. It empties the screen, then shows a warning whose
     * OK button finishes this activity and opens LoginActivity.
     */
    private void sessaoExpirada(String msgErro) {

        // Removes the navigation, cards and any spinner from the scroll content before the dialog
        // appears. Nothing from the expired session stays on screen behind it.
        llMaster.removeAllViews();

        // When GlobalVariables.isSdkSuperior(GINGERBREAD) holds, a SweetAlertDialog is used.
        // Otherwise a plain AlertDialog shows the same title, message and OK action.
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_seg_logica))
                    .setContentText(msgErro)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Finishes first and then starts LoginActivity with the same context.
                            // The login screen replaces this one instead of being stacked above
                            // it.
                            finish();
                            ActivityUtil.start(context, LoginActivity.class);
                        }
                    }).show();
        } else {

            AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            alertaErro.setTitle(getResources().getString(R.string.title_seg_logica));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            // With cancelable set to false, the back key cannot close the dialog, so OK is the
            // only way out and it always leads to the login screen.
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(msgErro);
            alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();

                    ActivityUtil.start(context, LoginActivity.class);
                }
            });

            // Any exception from show is caught and dropped. In that case no dialog appears and
            // the screen stays empty.
            try {
                alertaErro.show();
            } catch (Exception ex) {
            }
        }
    }




    /**
     * Handles status code 3 from the grid request. Unlike sessaoExpirada, it leaves the screen and
     * navigation in place and its OK button only closes the dialog.
     */
    private void periodoVazio(String msgErro) {

        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_aviso))
                    .setContentText(msgErro)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    }).show();
        } else {

            // Declared final because the click listener below dismisses this same dialog from
            // inside the anonymous class.
            final AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            alertaErro.setTitle(getResources().getString(R.string.title_aviso));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(msgErro);
            alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only dismisses the dialog. The caller has already cleared the grid spinner,
                    // so the user can choose another period.
                    alertaErro.dismiss();
                }
            });

            try {
                alertaErro.show();
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Builds the activity log request with the session token and the given profile id. No result
     * callback is overridden, so only timeouts are handled here.
     */
    private void setLoginLogAtividade(int perfilId) {
        // Any exception while building the request is caught and ignored. In that case
        // mRequestLoginLogAtividade stays null and no log is sent.
        try {
            //faz request para logat a atividade do usuario
            mRequestLoginLogAtividade = new RequestLoginLogAtividade(context, LoginActivity.SessionLoginAutenticar.token, perfilId) {
                @Override
                public void RequestLoginLogAtividadeTimeOut() {
                    super.RequestLoginLogAtividadeTimeOut();
                    // Re-sends the log while getDoCount() is below 3. After that it stops quietly,
                    // and unlike the other two requests it never closes the screen.
                    if (this.getDoCount() < 3) {
                        this.doRequestLoginLogAtividadeStatus(false);
                    }
                }
            };
        } catch (Exception e) {}
    }

    /**
     * Cancels any requests this screen started, so that their callbacks do not act on a screen
     * that is going away.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Each field is checked because any of them can be null here. The log request is null if
        // its constructor threw, and the grid request stays null until carregarGridPpr first gets
        // past its busy check.
        if (mRequestPeriodoBonificacaoPpr != null) {
            mRequestPeriodoBonificacaoPpr.cancelTask();
        }
        if (mRequestLoginLogAtividade != null) {
            mRequestLoginLogAtividade.cancelTask();
        }
        // Only the latest grid request is cancelled, because the field is overwritten each time a
        // new period loads.
        if (mRequestBonificacaoPpr != null) {
            mRequestBonificacaoPpr.cancelTask();
        }
        finish();
    }

    /**
     * When the screen leaves view and either static session object on LoginActivity is null, the
     * login screen is started. This activity is not finished here.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Both session objects are checked, because the requests read the token from
        // SessionLoginAutenticar and would have nothing to send without it.
        if (LoginActivity.SessionLoginAutenticar == null || LoginActivity.SessionPerfil == null) {
            ActivityUtil.start(this, LoginActivity.class);
        }
    }

    /**
     * Only calls super. Returning to the screen does not reload the periods or the grid.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Only calls super. Nothing is refreshed when the activity comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

}
