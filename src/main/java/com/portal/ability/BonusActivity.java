/*
 * Shows bonus score grids for the logged-in session, choosing the ADSL or RTB flow from the
 * session contract id. onCreate builds a scrolling container, requests the list of periods, fills
 * a NavigationCard with them and loads a first grid; picking another period clears the cards and
 * loads that period's grid. The ADSL grid comes from two chained requests (scores, then targets)
 * and appears only after both succeed, while the RTB grid comes from one request and links to an
 * extract screen. Every load path shares pbarCarregarGrid as a busy flag, and the static density
 * values set in onCreate size every row. Session expiry, timeout retries and cancellation on back
 * press are handled in the request callbacks and in onBackPressed.
 */
package com.portal.ability;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.rendanix.util.IntUtil;
import com.rendanix.util.ToastUtil;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.portal.ability.dto.BonificacaoAdsl;
import com.portal.ability.dto.BonificacaoRtb;
import com.portal.ability.dto.MetasAdsl;
import com.portal.ability.dto.PeriodoBonificacao;
import com.portal.ability.dto.PeriodoBonificacaoRtb;
import com.portal.ability.dto.Status;
import com.portal.ability.icards.GridCard;
import com.portal.ability.icards.Icard;
import com.portal.ability.icards.ItemNavigation;
import com.portal.ability.icards.NavigationCard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestBonificacaoAdsl;
import com.portal.ability.requests.RequestBonificacaoRtb;
import com.portal.ability.requests.RequestMetasAdsl;
import com.portal.ability.requests.RequestPeriodoBonificacao;
import com.portal.ability.requests.RequestPeriodoBonificacaoRtb;
import com.portal.ability.utils.ActivityFuture;
import com.portal.ability.utils.GlobalVariables;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Relies on members inherited from ActivityFuture that are not declared here: context, anim,
 * sessaoExpirada, setLoginLogAtividade and startActivity(Class).
 */
public class BonusActivity extends ActivityFuture {

	/**
	 * Held per instance; the anonymous request callbacks reach it as BonusActivity.this.llMaster.
	 */
	private LinearLayout llMaster;
	/**
	 * Screen density in dpi, read in onCreate; every size in the grids is a fraction of it. At
	 * 160, for example, the page padding DENSITY_DPI/16 is 10. Being static, it is shared by all
	 * instances and holds the value from the most recent onCreate.
	 */
	private static int DENSITY_DPI;
	/**
	 * Subtracted from the header row size. It is set to 60 only when the density is 240 or less;
	 * otherwise it keeps its previous value, which is 0 until first set because it is a static
	 * int.
	 */
	private static int DENSITY_FTX;
	/**
	 * Subtracted from the base font value 12, giving 9 on densities up to 240. Like DENSITY_FTX,
	 * it is not touched above 240.
	 */
	private static int DENSITY_FTF;

	/**
	 * Loader for the grid being fetched, and also the busy flag. The load methods and the
	 * navigation handler act only while it is null, and the completion paths set it back to null.
	 */
	ProgressBar pbarCarregarGrid;
	/**
	 * Grid container rebuilt on each successful load. While it is null, meaning no grid has been
	 * built yet in this instance, the loads add a card separator first.
	 */
	LinearLayout llGrid;

	/**
	 * Request handles kept so onBackPressed can cancel whichever ones exist; each stays null until
	 * its branch creates it.
	 */
	private RequestPeriodoBonificacao mRequestPeriodoBonificacao;
	private RequestBonificacaoRtb mRequestBonificacaoRtb;
	private RequestBonificacaoAdsl mRequestBonificacaoAdsl;
	private RequestPeriodoBonificacaoRtb mRequestPeriodoBonificacaoRtb;
	private RequestMetasAdsl mRequestMetasAdsl;
	
	/**
	 * Target shown in the PRES column for contract 2: the flag is green at 23 days or more and red
	 * at 22 or fewer.
	 */
	private static int META_DIAS_TRAB = 23;
	public AlertDialog.Builder dialog;
	
	// Perfis usados no log de atividade
	static int perfilIdAdsl = 1;
	/**
	 * Passed to setLoginLogAtividade as soon as the matching period request has been created.
	 */
	static int perfilIdRtb = 2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonus_activity);

		// Define o nome da activity
		this.setTitle(R.string.title_bonus);
		
		dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.ic_launcher); //add icon on the title

		// Seta o tamanho dos icones conforme a densidade da tela
		DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;
		// This branch runs for any density up to 240. At 160 dpi the header row size becomes 160/2
		// + 160/8 - 60 = 40 and the font value 12 - 3 = 9; at 240 the header size is 120 + 30 - 60
		// = 90.
		if (DENSITY_DPI <= 160 || DENSITY_DPI <= 240) {
			DENSITY_FTX = 60;
			DENSITY_FTF = 3;
		}

		// Cria layout para ser o master do scrollview
		llMaster = new LinearLayout(context);
		llMaster.setOrientation(LinearLayout.VERTICAL);
		llMaster.setBackgroundColor(Color.TRANSPARENT);
		// Equal padding on all four sides, e.g. 10 px at 160 dpi or 30 px at 480 dpi.
		llMaster.setPadding(DENSITY_DPI/16, DENSITY_DPI/16, DENSITY_DPI/16, DENSITY_DPI/16);
		
		//cria um ScrollView para ser o Master
		final ScrollView vMaster = new ScrollView(context);
		vMaster.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The ScrollView wraps llMaster so a grid taller than the screen can scroll. It is placed
		// into the RelativeLayout taken from the content layout.
		vMaster.addView(llMaster);
		
		// Adiciona componentes ao layoutprincipal da activity
		final RelativeLayout layoutMaster = (RelativeLayout) findViewById(R.id.mLayuot);
		layoutMaster.addView(vMaster);

		//cria Loading de carregamento
		ProgressBar pbarNavegation = new ProgressBar(getApplicationContext());
		// On SDK levels that GlobalVariables.isSdkSuperior reports as above Honeycomb, the default
		// spinner drawable is swapped for the rotating-cross drawable. The old bounds are read
		// first and reapplied, so the new drawable takes the same area.
		if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)){
			Rect bounds = pbarNavegation.getIndeterminateDrawable().getBounds();
			pbarNavegation.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
			pbarNavegation.getIndeterminateDrawable().setBounds(bounds);
		}
		pbarNavegation.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		//cria e controla o conteudo
		llMaster.setGravity(Gravity.CENTER_HORIZONTAL);
		// Icard manages the cards inside llMaster. The navigation loader is its first view and is
		// removed once the periods arrive.
		final Icard iCard = new Icard(this,llMaster);
		iCard.addView(pbarNavegation);
		

		//Cria enevtos para os itens da Navegação
		final NavigationCard iNav = new NavigationCard(this){
			@Override
			public void OnChangeItemNavigation(ItemNavigation itemNavigation) {
				super.OnChangeItemNavigation(itemNavigation);
				// pbarCarregarGrid doubles as a busy flag. It is non-null while a grid load is
				// in flight, so period changes are ignored until the load ends and clears it.
				if(pbarCarregarGrid==null){
					iCard.removeAllCards();
					if(LoginActivity.SessionLoginAutenticar != null){
						if(getBonificacaoAreaAdslOuRtb() == true){
							// ADSL items store the numeric idPeriodo as text, so it is parsed back
							// to an int here. RTB items pass their id string unchanged.
							carregarGridAdsl(iCard, IntUtil.parse(itemNavigation.id));	
						}else{						
							carregarGridRtb(iCard, itemNavigation.id);
						}//endif
					}else{
						// Without a session, the user is sent to login and no request is made.
						startActivity(LoginActivity.class);
					}//endif
				}//endif
			}//endfun
		};//Fim NavigationCard

		// The branch is fixed here by the contract id, so onCreate creates only one of the two
		// period requests.
		if(LoginActivity.SessionLoginAutenticar != null){
			if(getBonificacaoAreaAdslOuRtb() == true){
				// Constructing the anonymous request is the only step this code takes to issue it;
				// results come back through the overridden callbacks. The session idPeriodo is
				// passed in and is also the period whose grid loads first.
				mRequestPeriodoBonificacao = new RequestPeriodoBonificacao(this, LoginActivity.SessionLoginAutenticar.token, LoginActivity.SessionLoginAutenticar.idPeriodo){

					@Override
					public void RequestPeriodoBonificacaoSuccess(final ArrayList<PeriodoBonificacao> periodo) {
						super.RequestPeriodoBonificacaoSuccess(periodo);
						//Adiciona a lista de períodos.
						for(PeriodoBonificacao item : periodo){
							ItemNavigation itemNav = new ItemNavigation();
							// The id is stored as text, so idPeriodo 7 becomes "7". The name has
							// every '/' replaced by " - ", so "A/B" shows as "A - B". The tag
							// keeps the whole period object.
							itemNav.id = String.valueOf(item.idPeriodo);
							itemNav.name = item.nmPeriodo.replace("/", " - ");
							itemNav.tag = item;
							iNav.addItem(itemNav);
						}//end for
						//Remove o loading de carregamento
						pbarNavegation.startAnimation(anim.getFadeOut());
						iCard.removeView(pbarNavegation);
						//Adiciona Menu de Navegação
						LinearLayout mNavigation = iNav.get(15);
						mNavigation.startAnimation(anim.getFadeIn());
						// With an empty list, the loader is already gone and no grid load starts,
						// so the card stays empty.
						if(periodo.size() > 0){
							iCard.addNaigation(mNavigation);
							// The first grid uses the session idPeriodo, not an item chosen in the
							// navigation.
							carregarGridAdsl(iCard,LoginActivity.SessionLoginAutenticar.idPeriodo);
						}//end if
					}//end fun

					@Override
					public void RequestPeriodoBonificacaoStatus(Status status) {
						super.RequestPeriodoBonificacaoStatus(status);

						//sessão expirada
						if(status.isErro  && status.statusCode ==2){
							BonusActivity.this.llMaster.removeAllViews();
							sessaoExpirada(status.msgErro);
						}//endif
					}//endfun

					@Override
					public void RequestPeriodoBonificacaoTimeOut() {
						super.RequestPeriodoBonificacaoTimeOut();
						// Calls doPeriodoBonificacaoPpr(false) again while getDoCount() is below
						// 3. At 3 or more, the activity finishes and a connection-failure toast is
						// shown.
						if(getDoCount()<3){
							doPeriodoBonificacaoPpr(false);
						}else{
							BonusActivity.this.finish();
							ToastUtil.showMsg(BonusActivity.this,"Não foi possível conectar com servidor. Por favor, verifique se você está conectado a internet.");
						}//end if
					}//endfun

				};//Fim Cliente
				
				// Logging happens right after the request is created, before any response.
				setLoginLogAtividade(perfilIdAdsl);
			}else{
				// The RTB period request takes only the token; no session period id is passed.
				mRequestPeriodoBonificacaoRtb = new RequestPeriodoBonificacaoRtb(context, LoginActivity.SessionLoginAutenticar.token){

					@Override
					public void RequestPeriodoBonificacaoRtbStatus(Status status) {
						super.RequestPeriodoBonificacaoRtbStatus(status);
						if(status.isErro && status.statusCode ==2){
							BonusActivity.this.llMaster.removeAllViews();
							sessaoExpirada(status.msgErro);
						}//END IF
					}//END FUNCTION

					@Override
					public void RequestPeriodoBonificacaoRtbTimeOut() {
						super.RequestPeriodoBonificacaoRtbTimeOut();
						// Retries with doPeriodoBonificacaoRtb(false) while getDoCount() is below
						// 3; after that, the activity finishes with a toast.
						if(getDoCount()<3){
							doPeriodoBonificacaoRtb(false);
						}else{
							BonusActivity.this.finish();
							ToastUtil.showMsg(getApplicationContext(),"Por favor, tente novamente mais tarde.");
			    		}//end if
					}//end fun

					@Override
					public void RequestPeriodoBonificacaoRtbSuccess(final ArrayList<PeriodoBonificacaoRtb> periodoBonificacaoRtb) {
						super.RequestPeriodoBonificacaoRtbSuccess(periodoBonificacaoRtb);
						//Adiciona a lista de períodos.
						for(PeriodoBonificacaoRtb item : periodoBonificacaoRtb){
							ItemNavigation itemNav = new ItemNavigation();
							// The id keeps the raw periodoId string. The name appends the part
							// after the first '/', so nmPeriodo "X" with periodoId "4/9" gives "X
							// - 9". An id without '/' makes split(...)[1] throw
							// ArrayIndexOutOfBoundsException.
							itemNav.id = item.periodoId;
							itemNav.name = item.nmPeriodo+ " - "+item.periodoId.split("/")[1].toString();
							iNav.addItem(itemNav);
						}//end for

						//Adiciona menu Navegação;
						LinearLayout mNavigation = iNav.get(15);
						// Unlike the ADSL path, the navigation is attached without checking
						// whether the list is empty.
						iCard.addNaigation(mNavigation);
						//Remove o loading de carregamento
						iCard.removeView(pbarNavegation);
						// The first RTB grid is for the navigation item at index 1 of iNav, not
						// for a session period, so iNav must hold an item at that index.
						carregarGridRtb(iCard, iNav.getItemNavigationByIndex(1).id);
					}//end fun

					@Override
					public void RequestPeriodoBonificacaoRtbProgress(int progress, int max) {
						super.RequestPeriodoBonificacaoRtbProgress(progress, max);
					}//end fun

				};//Fim Cliente					
				
				// Logs activity with the RTB profile id right after the request is created.
				setLoginLogAtividade(perfilIdRtb);
			}
		}else{
			startActivity(LoginActivity.class);
		}//endif

	}//fim Cricao


	/**
	 * Builds the ADSL grid for periodoId in two chained requests. The bonus request's success
	 * fills the score columns and creates the targets request; the targets request's success adds
	 * the target columns and only then attaches llGrid. Nothing happens while another load is in
	 * flight, that is, while pbarCarregarGrid is not null.
	 */
	private void carregarGridAdsl(final Icard iCard, final int periodoId) {
		if(pbarCarregarGrid==null){
			//Add Loading de carregamento
			pbarCarregarGrid = new ProgressBar(getApplicationContext());
			if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)){
				Rect bounds = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
				pbarCarregarGrid.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
				pbarCarregarGrid.getIndeterminateDrawable().setBounds(bounds);
			}
			// This replacement runs on every SDK level, so this loader always ends up with the
			// rotating-cross drawable, keeping the bounds the previous drawable had.
			Rect bounds = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
			pbarCarregarGrid.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
			pbarCarregarGrid.getIndeterminateDrawable().setBounds(bounds);
			pbarCarregarGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			iCard.getBaseLinearLayout().addView(pbarCarregarGrid);
			iCard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);
			// One GridCard is shared by the bonus callback and the nested targets callback, so
			// both add columns to the same llGrid.
			final GridCard gridCard = new GridCard(this){};


			//Chamada servico online...
			mRequestBonificacaoAdsl = new RequestBonificacaoAdsl(this, LoginActivity.SessionLoginAutenticar.token, periodoId){
				@Override
				public void RequestBonificacaoAdslSuccess(final ArrayList<BonificacaoAdsl> bonificacaoAdsl) {
					super.RequestBonificacaoAdslSuccess(bonificacaoAdsl);

					// A two-decimal pattern: 85.456 formats as 85.46, with the decimal separator
					// taken from the default locale. The same formatted strings are sent to the
					// targets request and shown in the grid.
					DecimalFormat df = new DecimalFormat("0.00");


					// An empty result removes the loader and clears the busy flag.
					if(bonificacaoAdsl.size() >0){

						// Only the first record of the list is used.
						final BonificacaoAdsl bonusAdsl = bonificacaoAdsl.get(0);


						//Monta Card do percentual de produção
						if(llGrid==null){
							iCard.addSeparateCard();//Cria Separador de Cards
						}//end if
						// A fresh grid replaces llGrid on every load; it stays detached from the
						// layout until the targets request succeeds.
						llGrid = gridCard.get(0);

						//INICIA GRID DE PONTUACAO ADSL

						//Realizado
						LinearLayout llRealizadoGrid = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
						// Each column is one header row followed by value rows. Header rows use
						// DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX and value rows use
						// DENSITY_DPI/2 - DENSITY_DPI/32; at 160 dpi that is 40 and 75, both with
						// a second size of 20 and a font value of 9.
						llRealizadoGrid.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "",12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.BOLD));
						llRealizadoGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, "TOTAL",12 - DENSITY_FTF,Color.MAGENTA, Gravity.CENTER, Typeface.BOLD));
						llRealizadoGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, "REP/FI",12 - DENSITY_FTF,Color.RED, Gravity.CENTER, Typeface.BOLD));
						llRealizadoGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, "PONTOS",12 - DENSITY_FTF,Color.BLUE, Gravity.CENTER, Typeface.BOLD));
						// The label rows (blank, TOTAL, REP/FI, PONTOS) line up with the value
						// rows of the BD, OS and BD + OS columns that follow.
						llGrid.addView(llRealizadoGrid);

						//BD
						LinearLayout llBdGrid = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
						llBdGrid.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "BD",12 - DENSITY_FTF,Color.BLACK, Gravity.LEFT, Typeface.BOLD));
						// BD values in order: somaBdOk for TOTAL, somaBdRep for REP/FI, ptsBdOk
						// for PONTOS.
						llBdGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusAdsl.somaBdOk),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));
						llBdGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusAdsl.somaBdRep),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));
						llBdGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusAdsl.ptsBdOk),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));
						llGrid.addView(llBdGrid);

						//OS
						LinearLayout llOsGrid = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
						llOsGrid.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "OS",12 - DENSITY_FTF,Color.BLACK, Gravity.LEFT, Typeface.BOLD));
						// OS values in order: somaOsOk, somaOsFi, ptsOsOk.
						llOsGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusAdsl.somaOsOk),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER,Typeface.NORMAL));
						llOsGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusAdsl.somaOsFi),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER,Typeface.NORMAL));
						llOsGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusAdsl.ptsOsOk),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER,Typeface.NORMAL));
						llGrid.addView(llOsGrid);

						//BD + OS
						LinearLayout llBdOsGrid = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
						llBdOsGrid.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "BD + OS",12 - DENSITY_FTF,Color.BLACK, Gravity.LEFT, Typeface.BOLD));
						llBdOsGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusAdsl.somaBdOsOk),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER,Typeface.NORMAL));
						llBdOsGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusAdsl.somaBdOsRepFi),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER,Typeface.NORMAL));
						llBdOsGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusAdsl.somaPtsBdOsOk),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER,Typeface.NORMAL));
						llGrid.addView(llBdOsGrid);
						//FIM GRID PONTUACAO ADSL
						
						//Cria Acessor de META ADSL...
						mRequestMetasAdsl = new RequestMetasAdsl(context, LoginActivity.SessionLoginAutenticar.token, String.valueOf(periodoId), String.valueOf(LoginActivity.SessionLoginAutenticar.idContrato), String.valueOf(df.format(bonusAdsl.porcentMediaProd)), String.valueOf(df.format(bonusAdsl.porcentProdRep))){

							// The targets request receives the period and contract id as text plus
							// the two percentages already formatted with df, such as "85.46". Its
							// callbacks finish the grid.
							@Override
							public void RequestMetasAdslStatus(Status status) {
								super.RequestMetasAdslStatus(status);
								// Same session-expiry handling as the period request.
								if(status.isErro && status.statusCode ==2){
									BonusActivity.this.llMaster.removeAllViews();
									sessaoExpirada(status.msgErro);
								}//end if
							}//end fun

							@Override
							public void RequestMetasAdslSuccess(ArrayList<MetasAdsl> metas) {
								super.RequestMetasAdslSuccess(metas);
								
								//Inicializa variável de verificação vermelho ou verde
								Boolean verdeVermelho = false;
								
								//METAS DE BASE ADSL
								if(metas.isEmpty()){
									// With no target record, the loader is removed and the flag
									// cleared, so the grid holding the score columns is never
									// attached and the next navigation change is accepted.
									pbarCarregarGrid.startAnimation(anim.getFadeOut());
									iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
									pbarCarregarGrid = null;
									return;
								}//end if
								// Only the first target record is used.
								MetasAdsl mAdsl = metas.get(0);

								//META
								LinearLayout llMetaGrid = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
								// Label rows blank, REALIZADO and META line up with the value rows
								// of the PROD and REP columns.
								llMetaGrid.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "",12 - DENSITY_FTF,Color.BLACK, Gravity.LEFT, Typeface.NORMAL));
								llMetaGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, "REALIZADO",12 - DENSITY_FTF,Color.MAGENTA, Gravity.CENTER, Typeface.BOLD));
								llMetaGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, "META",12 - DENSITY_FTF,Color.RED, Gravity.CENTER, Typeface.BOLD));
								llGrid.addView(llMetaGrid);
								
								//PROD
								LinearLayout llMediaProdGrid = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
								llMediaProdGrid.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "PROD(%)",12 - DENSITY_FTF,Color.BLACK, Gravity.LEFT, Typeface.BOLD));
								llMediaProdGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(df.format(bonusAdsl.porcentMediaProd)),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER,Typeface.NORMAL));
								// The range is shown as "min á max". Only the max part passes
								// through replace, so a max formatted as "100,00" (comma-decimal
								// locale) shows as "100".
								llMediaProdGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(df.format(mAdsl.porcentMinProd))+" á "+ String.valueOf(df.format(mAdsl.porcentMaxProd)).replace("100,00", "100"),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER,Typeface.NORMAL));
								// Green when the average lies inside the inclusive range. With min
								// 80 and max 100, a value of 85.5 gives green and 79.9 gives red.
								if( (bonusAdsl.porcentMediaProd >= mAdsl.porcentMinProd) && (bonusAdsl.porcentMediaProd <= mAdsl.porcentMaxProd) ){
									llMediaProdGrid.addView(getFlagIndicador(gridCard, verdeVermelho.TRUE));
								}
								else
								{
									llMediaProdGrid.addView(getFlagIndicador(gridCard, verdeVermelho.FALSE));	
								}
								llGrid.addView(llMediaProdGrid);
								
								//REP
								LinearLayout llMediaRep = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
								llMediaRep.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "REP(%)",12 - DENSITY_FTF,Color.BLACK, Gravity.LEFT, Typeface.BOLD));
								llMediaRep.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(df.format(bonusAdsl.porcentProdRep)),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER,Typeface.NORMAL));
								llMediaRep.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(df.format(mAdsl.porcentMinMediaRep))+" á "+ String.valueOf(df.format(mAdsl.porcentMaxMediaRep)).replace("100,00", "100"),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER,Typeface.NORMAL));					
								// When the max is 100 or more, the flag is green only when the
								// value is at or below min: min 5, max 100, value 3 gives green
								// and 7 gives red. Below 100, the value must lie within [min,
								// max].
								if (mAdsl.porcentMaxMediaRep >= 100) {
									if (bonusAdsl.porcentProdRep <= mAdsl.porcentMinMediaRep) {
										llMediaRep.addView(getFlagIndicador(gridCard, verdeVermelho.TRUE));
									}
									else
									{
										llMediaRep.addView(getFlagIndicador(gridCard, verdeVermelho.FALSE));
									}
								}
								else
								{
									if ((bonusAdsl.porcentProdRep >= mAdsl.porcentMinMediaRep) && (bonusAdsl.porcentProdRep <= mAdsl.porcentMaxMediaRep)) {
										llMediaRep.addView(getFlagIndicador(gridCard, verdeVermelho.TRUE));
									}
									else
									{
										llMediaRep.addView(getFlagIndicador(gridCard, verdeVermelho.FALSE));	
									}
								}
								llGrid.addView(llMediaRep);
								
								// Verifica o contrato para incluir cabeçalho para controle dos dias trabalhados
								if (LoginActivity.SessionLoginAutenticar.idContrato == 2) {
									//DIAS TRABALHADOS 
									LinearLayout llDiasTrab = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
									// Only contract 2 gets the PRES column, comparing days worked
									// with META_DIAS_TRAB: 22 days gives red, 23 gives green.
									llDiasTrab.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "PRES",12 - DENSITY_FTF,Color.BLACK, Gravity.LEFT, Typeface.BOLD));
									llDiasTrab.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusAdsl.diasTrab),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER,Typeface.NORMAL));
									llDiasTrab.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(META_DIAS_TRAB),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER,Typeface.NORMAL));	
									if(bonusAdsl.diasTrab >= META_DIAS_TRAB){
										llDiasTrab.addView(getFlagIndicador(gridCard, verdeVermelho.TRUE));
									}else{								
										llDiasTrab.addView(getFlagIndicador(gridCard, verdeVermelho.FALSE));
									}
									llGrid.addView(llDiasTrab);
								}//end if

								// Adiciona informações adicionais no rodape do grid...
								LinearLayout llInformações = gridCard.getColumn(DENSITY_DPI/3,Gravity.CENTER);
								// The footer uses a fixed font value of 9 rather than 12 -
								// DENSITY_FTF, and a first size of DENSITY_DPI/2 + DENSITY_DPI,
								// which is 240 at 160 dpi.
								llInformações.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI,DENSITY_DPI/4, "extrato para simples conferência. Os valores podem ser alterados até o final do período da apuração.",9, Color.BLACK,Gravity.CENTER, Typeface.ITALIC));
								llGrid.addView(llInformações);
								
								//Remove Loading de Carregamento e adiciona o grid...
								pbarCarregarGrid.startAnimation(anim.getFadeOut());
								// The flag is cleared before llGrid is attached; from this point,
								// navigation changes start new loads again.
								iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
								pbarCarregarGrid = null;
								iCard.getBaseLinearLayout().addView(llGrid);
								llGrid.startAnimation(anim.getSlidUpL());
						
							}// end fun success
						};// end fun metas request

					}else if(pbarCarregarGrid != null){
						pbarCarregarGrid.startAnimation(anim.getFadeOut());
						iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
						pbarCarregarGrid = null;
					}//endif
				}//End fun

				@Override
				public void RequestBonificacaoAdslStatus(Status status) {
					super.RequestBonificacaoAdslStatus(status);

					//sem informação
					if(status.isErro && status.statusCode ==3){
						// Status 3 shows the server message and ends the load the same way an
						// empty list does; status 2 below clears the page.
						ToastUtil.showMsg(context,status.msgErro);
						pbarCarregarGrid.startAnimation(anim.getFadeOut());
						iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
						pbarCarregarGrid = null;
					}//end if

					//sessão expirada
					if(status.isErro && status.statusCode ==2){
						BonusActivity.this.llMaster.removeAllViews();
						sessaoExpirada(status.msgErro);
					}//endif
				}//endfun

				@Override
				public void RequestBonificacaoAdslTimeOut() {
					// While getDoCount() is below 3, a 2500 ms Crouton banner with
					// R.string.crouton_conexao_lenta is shown and doRequestBonificacaoAdsl(false)
					// retries; otherwise the activity finishes. The superclass handler runs after
					// this choice.
					if(getDoCount()<3){
						Configuration configurationInfinity = new Configuration.Builder().setDuration(2500).build();
						Style styleInfinity = new Style.Builder().setBackgroundColorValue(Color.parseColor("#ffebee")).setGravity(Gravity.CENTER_HORIZONTAL).setConfiguration(configurationInfinity).setHeight(100).setTextColorValue(Color.parseColor("#f44336")).build();
						Crouton.showText(BonusActivity.this,R.string.crouton_conexao_lenta, styleInfinity);
						doRequestBonificacaoAdsl(false);
					}else{
						BonusActivity.this.finish();
						ToastUtil.showMsg(getApplicationContext(),"Por favor, tente novamente mais tarde.");
					}//end if
					super.RequestBonificacaoAdslTimeOut();
				}//end fun
			};//Fim Cliente
		}//endif
    }//fim carregaGridAdsl

	/**
	 * Builds the RTB grid from a single request. The periodoId string is also handed to the
	 * extract screen through the button. Nothing happens while pbarCarregarGrid is non-null.
	 */
	private void carregarGridRtb(final Icard iCard, final String periodoId){
		//Cria e Add Loading de carregamento
		if(pbarCarregarGrid==null){
			pbarCarregarGrid = new ProgressBar(getApplicationContext());
			if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)){
				Rect bounds = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
				pbarCarregarGrid.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
				pbarCarregarGrid.getIndeterminateDrawable().setBounds(bounds);
			}
			pbarCarregarGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			iCard.getBaseLinearLayout().addView(pbarCarregarGrid); //Add pbar
			iCard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);
			final GridCard gridCard = new GridCard(this){}; //controla grid		

			//Instancia classe de comunicação webservice.
			mRequestBonificacaoRtb = new RequestBonificacaoRtb(context, LoginActivity.SessionLoginAutenticar.token, periodoId){

				// Only forwards to the superclass.
				@Override
				public void RequestBonificacaoRtbProgress(int progress, int max) {
					super.RequestBonificacaoRtbProgress(progress, max);
				}//end fun

				@Override
				public void RequestBonificacaoRtbStatus(Status status) {
					super.RequestBonificacaoRtbStatus(status);

					//Sem informação
					if(status.isErro && status.statusCode ==3){
						ToastUtil.showMsg(context,status.msgErro);
						pbarCarregarGrid.startAnimation(anim.getFadeOut());
						iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
					}//END IF

					//Sessão expirada
					if(status.isErro  && status.statusCode ==2){
						BonusActivity.this.llMaster.removeAllViews();
						sessaoExpirada(status.msgErro);
					}//END IF
				}//END FUNCTION

				@Override
				public void RequestBonificacaoRtbTimeOut() {
					super.RequestBonificacaoRtbTimeOut();
					// Same retry rule as the ADSL timeout: a Crouton banner and
					// doRequestBonificacaoRtb(false) while getDoCount() is below 3, otherwise the
					// activity finishes. Here the superclass handler runs first.
					if(getDoCount()<3){
						Configuration configurationInfinity = new Configuration.Builder().setDuration(2500).build();
						Style styleInfinity = new Style.Builder().setBackgroundColorValue(Color.parseColor("#ffebee")).setGravity(Gravity.CENTER_HORIZONTAL).setConfiguration(configurationInfinity).setHeight(100).setTextColorValue(Color.parseColor("#f44336")).build();
						Crouton.showText(BonusActivity.this,R.string.crouton_conexao_lenta, styleInfinity);
						doRequestBonificacaoRtb(false);
					}//end 	if
					else{
						BonusActivity.this.finish();
						ToastUtil.showMsg(getApplicationContext(),"Por favor, tente novamente mais tarde.");
					}//end if
				}//end fun

				@Override
				public void RequestBonificacaoRtbSuccess(final ArrayList<BonificacaoRtb> bRtb) {
					super.RequestBonificacaoRtbSuccess(bRtb);
					
					if(bRtb.size() >0){
						final BonificacaoRtb bonusRtb = bRtb.get(0);		

						//Monta Card do percentual de produção
						if(llGrid==null){
							iCard.addSeparateCard();//Cria Separador de Cards
						}//end if
						// The grid is built with gridCard.get(DENSITY_DPI/2 + 50), e.g. 130 at 160
						// dpi, whereas the ADSL grid passes 0.
						llGrid = gridCard.get(DENSITY_DPI/2 + 50);

						//INÍCIO PONTUAÇÃO RTB

						//META
						LinearLayout llMetaGrid = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
						// Label rows are blank, META, REAL and a blank fourth row; in the
						// indicator columns a flag takes the fourth place.
						llMetaGrid.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "",12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER,Typeface.BOLD));
						llMetaGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, "META",12 - DENSITY_FTF,Color.MAGENTA, Gravity.CENTER,Typeface.BOLD));
						llMetaGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, "REAL",12 - DENSITY_FTF,Color.RED, Gravity.CENTER,Typeface.BOLD));
						llMetaGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, "",12 - DENSITY_FTF,Color.BLUE, Gravity.CENTER,Typeface.BOLD));
						llGrid.addView(llMetaGrid);

						//IRT
						LinearLayout llIrtGrid = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
						llIrtGrid.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "IRT",12 - DENSITY_FTF,Color.BLACK,Gravity.LEFT,Typeface.BOLD));
						llIrtGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusRtb.metaIrt),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));
						// RTB values arrive as strings with comma decimals and are compared only
						// after replacing ',' with '.'. For example, irt "1,5" against metaIrt
						// "2,0" gives 1.5 ≤ 2.0, so the flag is green.
						llIrtGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusRtb.irt),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));

						//Atualiza ImageView Semaforo - Verde para IRT abaixo da META
						if (bonusRtb.irt.equals("") || bonusRtb.metaIrt.equals("")){
							// If either value is empty, the flag is red and nothing is parsed. Any
							// other non-numeric text makes parseDouble throw
							// NumberFormatException.
							llIrtGrid.addView(getFlagIndicador(gridCard, false));
						}else{
							if(Double.parseDouble(bonusRtb.irt.replace(",", ".")) <= Double.parseDouble(bonusRtb.metaIrt.replace(",", ".")) ){
								//Abaixo da META
								llIrtGrid.addView(getFlagIndicador(gridCard, true));
							}
							else
							{
								//Acima da META
								llIrtGrid.addView(getFlagIndicador(gridCard, false));
							}
						}
						llGrid.addView(llIrtGrid);

						//IRR
						LinearLayout llIrrGrid = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
						llIrrGrid.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "IRR",12 - DENSITY_FTF,Color.BLACK, Gravity.LEFT,Typeface.BOLD));
						llIrrGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusRtb.metaIrr),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));
						llIrrGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusRtb.irr),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));

						//Atualiza ImageView Semaforo - Verde para IRR abaixo da META
						if (bonusRtb.irr.equals("") || bonusRtb.metaIrr.equals("")){
							// IRR uses the same rule as IRT: green only when the value is at or
							// below its target.
							llIrrGrid.addView(getFlagIndicador(gridCard, false));
						}else{
							if(Double.parseDouble(bonusRtb.irr.replace(",", ".")) <= Double.parseDouble(bonusRtb.metaIrr.replace(",", "."))){
								//Abaixo da META
								llIrrGrid.addView(getFlagIndicador(gridCard, true));
							}else{
								//Acima da META
								llIrrGrid.addView(getFlagIndicador(gridCard, false));	
							}
						}
						llGrid.addView(llIrrGrid);

						//IFI
						LinearLayout llIfiGrid = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
						llIfiGrid.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "IFI",12 - DENSITY_FTF,Color.BLACK,Gravity.LEFT,Typeface.BOLD));
						llIfiGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusRtb.metaIfi),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));
						llIfiGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusRtb.ifi),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));

						//Atualiza ImageView Semaforo
						if (bonusRtb.ifi.equals("") || bonusRtb.metaIfi.equals("")){
							// IFI also counts as green at or below its target; for example, "0,8"
							// against "1,0" gives green.
							llIfiGrid.addView(getFlagIndicador(gridCard, false));
						}else{
							if(Double.parseDouble(bonusRtb.ifi.replace(",", ".")) <= Double.parseDouble(bonusRtb.metaIfi.replace(",", ".")) ){
								//Abaixo da META
								llIfiGrid.addView(getFlagIndicador(gridCard, true));
							}else{
								//Acima da META
								llIfiGrid.addView(getFlagIndicador(gridCard, false));	
							}
						}
						llGrid.addView(llIfiGrid);

						//PRAZO BD
						LinearLayout llPrazoBdGrid = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
						llPrazoBdGrid.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "PRAZO BD",12 - DENSITY_FTF,Color.BLACK,Gravity.LEFT,Typeface.BOLD));
						llPrazoBdGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusRtb.metaPrazo),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));
						llPrazoBdGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusRtb.indiceBdPzo),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));

						//Atualiza ImageView Semaforo
						if (bonusRtb.indiceBdPzo.equals("") || bonusRtb.metaPrazo.equals("")){
							// PRAZO BD uses the opposite test: green when the index is at or above
							// its target, e.g. "0,95" against "0,90" gives green.
							llPrazoBdGrid.addView(getFlagIndicador(gridCard, false));
						}else{
							if(Double.parseDouble(bonusRtb.indiceBdPzo.replace(",", ".")) >= Double.parseDouble(bonusRtb.metaPrazo.replace(",", ".")) ){
								//Acima da META
								llPrazoBdGrid.addView(getFlagIndicador(gridCard, true));
							}else{
								//Abaixo da META
								llPrazoBdGrid.addView(getFlagIndicador(gridCard, false));	
							}
						}
						llGrid.addView(llPrazoBdGrid);

						//PRAZO HAB
						LinearLayout llPrazoHabGrid = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
						llPrazoHabGrid.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "PRAZO HAB",12 - DENSITY_FTF,Color.BLACK,Gravity.LEFT,Typeface.BOLD));
						llPrazoHabGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusRtb.metaCanc),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));
						llPrazoHabGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusRtb.indiceCanc),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));

						//Atualiza ImageView Semaforo
						if (bonusRtb.indiceCanc.equals("") || bonusRtb.metaCanc.equals("")){
							// PRAZO HAB also turns green at or above its target, comparing
							// indiceCanc with metaCanc.
							llPrazoHabGrid.addView(getFlagIndicador(gridCard, false));
						}else{
							if(Double.parseDouble(bonusRtb.indiceCanc.replace(",", ".")) >= Double.parseDouble(bonusRtb.metaCanc.replace(",", ".")) ){
								//Acima da META
								llPrazoHabGrid.addView(getFlagIndicador(gridCard, true));
							}else{
								//Abaixo da META
								llPrazoHabGrid.addView(getFlagIndicador(gridCard, false));	
							}
						}
						llGrid.addView(llPrazoHabGrid);

						//EFETIVIDADE
						LinearLayout llEfetividadeGrid = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
						llEfetividadeGrid.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "",12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.BOLD));
						llEfetividadeGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, "META",12 - DENSITY_FTF,Color.MAGENTA, Gravity.CENTER, Typeface.BOLD));
						llEfetividadeGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, "REAL",12 - DENSITY_FTF,Color.RED, Gravity.CENTER, Typeface.BOLD));
						llEfetividadeGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, "INDICE",12 - DENSITY_FTF,Color.BLUE, Gravity.CENTER, Typeface.BOLD));
						llGrid.addView(llEfetividadeGrid);

						//EFETIVO
						LinearLayout llEfetivoGrid = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
						llEfetivoGrid.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "EFET",12 - DENSITY_FTF,Color.BLACK, Gravity.LEFT,Typeface.BOLD));
						// A '%' is appended to both values for display only; the flag compares the
						// raw strings, so real "92" against meta "90" gives green.
						llEfetivoGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusRtb.metaEfetividade+"%"),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));
						llEfetivoGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusRtb.realEfetividade+"%"),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));

						//Atualiza ImageView Semaforo - Verde para EFET acima da META
						if (bonusRtb.realEfetividade.equals("") || bonusRtb.metaEfetividade.equals("")){
							llEfetivoGrid.addView(getFlagIndicador(gridCard, false));
						}else{
							if(Double.parseDouble(bonusRtb.realEfetividade.replace(",", ".")) >= Double.parseDouble(bonusRtb.metaEfetividade.replace(",", "."))){
								//Acima da META
								llEfetivoGrid.addView(getFlagIndicador(gridCard, true));
							}
							else
							{
								//Abaixo da META
								llEfetivoGrid.addView(getFlagIndicador(gridCard, false));
							}
						}
						llGrid.addView(llEfetivoGrid);

						//PRODUTIVIDADE
						LinearLayout llProdGrid = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
						// PROD shows target, actual and index rows, with no flag.
						llProdGrid.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "PROD",12 - DENSITY_FTF,Color.BLACK, Gravity.LEFT,Typeface.BOLD));
						llProdGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusRtb.metaProd),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));
						llProdGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusRtb.prod),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));
						llProdGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusRtb.indiceProd),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));
						llGrid.addView(llProdGrid);

						//PRESENÇA
						LinearLayout llPresGrid = gridCard.getColumn(DENSITY_DPI/6,Gravity.LEFT);
						llPresGrid.addView(gridCard.getRow(DENSITY_DPI/2 + DENSITY_DPI/8 - DENSITY_FTX, DENSITY_DPI/8, "PRESENÇA",12 - DENSITY_FTF,Color.BLACK, Gravity.LEFT,Typeface.BOLD));
						// PRESENÇA shows the day count followed by a blank row, with no flag.
						llPresGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, String.valueOf(bonusRtb.presenca+" Dia(s)"),12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));
						llPresGrid.addView(gridCard.getRow(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/8, "",12 - DENSITY_FTF,Color.BLACK, Gravity.CENTER, Typeface.NORMAL));
						llGrid.addView(llPresGrid);

						//BOTAO VER EXTRATO
						LinearLayout llBotaoVerExtrato = gridCard.getColumn(DENSITY_DPI/3,Gravity.CENTER);
						// The button opens BonusExtratoActivity in a new task, passing the same
						// periodoId string this grid was loaded for under the extra key
						// "periodoId".
						final Button showExtrato = new Button(BonusActivity.this); 
						showExtrato.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						showExtrato.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								final Intent intent = new Intent(getApplicationContext(), BonusExtratoActivity.class);
								intent.putExtra("periodoId",periodoId);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}//end fun on click
						});
						showExtrato.setText("Ver Extrato");
						llBotaoVerExtrato.addView(showExtrato);
						llGrid.addView(llBotaoVerExtrato);
						
						// Adiciona informações adicionais no rodape do grid...
						LinearLayout llInformações = gridCard.getColumn(DENSITY_DPI/4,Gravity.CENTER);
						llInformações.addView(gridCard.getRow(DENSITY_DPI +DENSITY_DPI/2,DENSITY_DPI/4, "extrato para simples conferência. Os valores podem ser alterados até o final do período da apuração.",9, Color.BLACK,Gravity.CENTER, Typeface.ITALIC));
						llGrid.addView(llInformações);

						//REMOVE LOADING DE CARREGAMENTO E ADD LL GRID...
						iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
						pbarCarregarGrid = null;	
						iCard.getBaseLinearLayout().addView(llGrid);
						llGrid.startAnimation(anim.getSlidUpL());
					}else{
						// An empty result fades out and removes the loader and clears the flag, so
						// navigation changes start new loads again.
						pbarCarregarGrid.startAnimation(anim.getFadeOut());
						iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
						pbarCarregarGrid = null;
					}//end if

				}//END FUNCTION success
			};//END CLIENTE REQUEST WEBSERVICE
		}//end if

	}//END CARREGA GRID RTB

	//Retorna true para os contratos ADSL (1 e 2) e false para RTB
	public Boolean getBonificacaoAreaAdslOuRtb(){
		// Contract ids 1 and 2 select ADSL and any other id selects RTB. SessionLoginAutenticar is
		// dereferenced here, so callers check it for null first, as onCreate and the navigation
		// handler do.
		if(LoginActivity.SessionLoginAutenticar.idContrato == 1 || LoginActivity.SessionLoginAutenticar.idContrato == 2 ){
			return true;
		}else{
			return false;
		}//end if
	}//end fun

	//Retorna Icone da Flag
	private ImageView getFlagIndicador(final GridCard gridCard, Boolean verdeVermelho){
		// Comparing the Boolean with true unboxes it. Both flag images use the sizes DENSITY_DPI/2
		// - DENSITY_DPI/32 and DENSITY_DPI/10, which are 75 and 16 at 160 dpi.
		if (verdeVermelho == true)
		{
			return gridCard.getRowImageView(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/10, 0,R.mipmap.flag_gree);
		}else{
			return gridCard.getRowImageView(DENSITY_DPI/2 - (DENSITY_DPI/32), DENSITY_DPI/10, 0,R.mipmap.flag_red);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When the activity stops, a missing session or profile sends the user to login.
		if(LoginActivity.SessionLoginAutenticar  == null || LoginActivity.SessionPerfil == null){
			startActivity(LoginActivity.class);
		}//endif
	}//onstop

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}//end fun resume

	@Override
	public void onBackPressed() {
		// Each request is cancelled only if it was created; handles for the branch not taken stay
		// null and are skipped.
		super.onBackPressed();
		if(mRequestPeriodoBonificacao != null)
			mRequestPeriodoBonificacao.cancelTask();
		if(mRequestPeriodoBonificacaoRtb != null)
			mRequestPeriodoBonificacaoRtb.cancelTask();
		if(mRequestBonificacaoAdsl != null)
			mRequestBonificacaoAdsl.cancelTask();
		if(mRequestMetasAdsl != null)
			mRequestMetasAdsl.cancelTask();
		if(mRequestBonificacaoRtb != null)
			mRequestBonificacaoRtb.cancelTask();
	}//end fun
}
