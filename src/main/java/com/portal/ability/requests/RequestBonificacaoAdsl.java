/*
 * Fetches a period's ADSL bonus records from a web service and hands them to overridable hooks.
 * The constructor and doRequestBonificacaoAdsl both run mRequestBonificacaoAdsl, which stores the
 * context, token and period and wraps the call in an InternetUtil subclass. When connectivity
 * succeeds, it builds a token/periodoId post to the ADSL bonus URL. The post's result callback
 * turns every Bonificacao element into a BonificacaoAdsl, calls the progress hook per item or the
 * status hook when there are none, and then calls the success hook. When connectivity fails, the
 * user is asked to retry or the Activity is closed.
 */
package com.portal.ability.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

import com.rendanix.util.IntUtil;
import com.rendanix.util.InternetUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.R;
import com.portal.ability.dto.BonificacaoAdsl;
import com.portal.ability.dto.Status;
import com.portal.ability.internet.DataPost;
import com.portal.ability.internet.DataPostResult;
import com.portal.ability.internet.HttpClientPost;
import com.portal.ability.internet.WebServices;
import com.portal.ability.internet.XMLfunctions;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Subclasses override the four empty hooks at the end to receive progress, status, results and
 * timeouts; all of them are called from inside the HttpClientPost callbacks.
 */
public abstract class RequestBonificacaoAdsl {
	private InternetUtil iUtils;
	public AlertDialog.Builder dialog;
	private AlertDialog alerta;
	private Context mContext;
	private String mToken;
	/**
	 * Kept as an Integer so doRequestBonificacaoAdsl can test it against null; every call to
	 * mRequestBonificacaoAdsl sets it.
	 */
	private Integer mPeriodoId = null;
	/**
	 * Counts retries made through doRequestBonificacaoAdsl; the constructor's first attempt is not
	 * counted.
	 */
	private int doCount = 0;
	 /**
     * Manipulador Instancia de servico.
     */
    private HttpClientPost instanceHttpClientPost;
    
    public int getDoCount(){
    	return doCount;
    }
    
    /**
     * Stops the current post if one exists; until connectivity succeeds the field is still null
     * and nothing happens. Any exception thrown while cancelling is swallowed.
     */
    public void cancelTask(){
    	if (instanceHttpClientPost != null){
    		try {
    			instanceHttpClientPost.cancelTask();
    		} catch (Exception e) {
			}
    	}
    }
    
    /**
     * Re-runs the whole request with the stored context, token and period. With isPosExecute true
     * a toast shows the retry number, and because doCount is incremented first, the first retry
     * shows #1.
     */
    public void doRequestBonificacaoAdsl(Boolean isPosExecute){
    	// The non-short-circuit & still gives false if any of the three values is null, and then
    	// nothing is counted or retried.
    	Boolean mConditionbased = (mContext !=null) & (mToken != null) & (mPeriodoId != null);
    	if(mConditionbased){
    		cancelTask();
    		doCount++;
    		if(isPosExecute){
    			ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #"+doCount);
    		}
	    	cancelTask();
	    	// mPeriodoId is unboxed to int here; the condition above guarantees it is not null.
	    	mRequestBonificacaoAdsl(mContext, mToken, mPeriodoId);
    	}
    }
    public RequestBonificacaoAdsl(Context context, String token, int periodoId){
    	mRequestBonificacaoAdsl(context, token, periodoId);
    }
    /**
     * Each call replaces the stored values, the dialog builder and the InternetUtil instance;
     * instanceHttpClientPost is replaced only once connectivity succeeds.
     */
    private void mRequestBonificacaoAdsl(final Context context, final String token, final int periodoId){
    	this.mContext = context;
    	this.mToken = token;
    	this.mPeriodoId = periodoId;
    	dialog = new AlertDialog.Builder(context);
    	// Icone do dialog
    	dialog.setIcon(R.mipmap.ic_launcher);
		/*####################################################################*/
		/* Consulta a bonificacao ADSL do periodo no WebService.               */
		/*####################################################################*/
        iUtils = new InternetUtil(context){

			@Override
			public void onCheckInternetSuccess() {
 
				final ArrayList<DataPost> listDataPost = new ArrayList<DataPost>();
				listDataPost.add(new DataPost("token", token));
				listDataPost.add(new DataPost("periodoId", String.valueOf(periodoId)));
				
				final ArrayList<BonificacaoAdsl> listRespostaBonificacaoAdsl =
						new ArrayList<BonificacaoAdsl>();
				
				// Assigned before super.onCheckInternetSuccess() runs, so cancelTask can reach
				// this post from then on.
				instanceHttpClientPost =
							new HttpClientPost(listDataPost, 
											   WebServices.WS_URL_BONUS_ADSL_BONIFICACAO){
	 
					@Override
					public void onHttpClientPostInializedResult() {

						super.onHttpClientPostInializedResult();
					}

					@Override
					public void onHttpClientPostResult(
							DataPostResult postResult) {
						
						// When the post failed, none of this class's hooks are called; only the
						// superclass handler runs.
						if(postResult.isSuccess){
							
							Document doc =
									XMLfunctions.XMLfromString(postResult.serverXml);

							// The raw server XML is logged at error level only when the debug
							// boolean resource is true.
							if(context.getResources().getBoolean(R.bool.debug)){
							Log.e(this.getClass().getName().toString(),
									postResult.serverXml);
							}
							// getElementsByTagName collects matching elements at any depth, in
							// document order.
							NodeList nList =
									doc.getElementsByTagName("Bonificacao");
							
							if(nList != null){
								// Verifica se foi retornado alguma tag 'Bonificacao' valida.
								if(nList.getLength() >= 1){
									// Percorre a lista de tags recebida.
									for (int i = 0; i < nList.getLength(); i++) {
										Element e = (Element) nList.item(i);
										
										BonificacaoAdsl mBonifAdsl =
												new BonificacaoAdsl();
										
										mBonifAdsl.reTelefonica = e.getAttribute("reTelefonica");
										// Integer fields go through IntUtil.parse, decimals
										// through Double.parseDouble, and flags through
										// Boolean.parseBoolean, which yields false for any text
										// other than a case-insensitive true.
										mBonifAdsl.reAbility = IntUtil.parse(e.getAttribute("reAbility"));
										mBonifAdsl.somaBdOk = IntUtil.parse(e.getAttribute("somaBdOk"));
										// Text that Double.parseDouble cannot read throws
										// NumberFormatException, which leaves the callback before
										// this item is added and before the success hook runs.
										mBonifAdsl.ptsBdOk = Double.parseDouble(e.getAttribute("ptsBdOk"));
										mBonifAdsl.somaBdRep = IntUtil.parse(e.getAttribute("somaBdRep"));
										mBonifAdsl.somaOsOk = IntUtil.parse(e.getAttribute("somaOsOk"));
										mBonifAdsl.ptsOsOk = Double.parseDouble(e.getAttribute("ptsOsOk"));
										mBonifAdsl.somaOsFi = IntUtil.parse(e.getAttribute("somaOsFi"));
										mBonifAdsl.somaBdOsOk = IntUtil.parse(e.getAttribute("somaBdOsOk"));
										mBonifAdsl.somaBdOsRepFi = IntUtil.parse(e.getAttribute("somaBdOsRepFi"));
										mBonifAdsl.somaPtsBdOsOk = Double.parseDouble(e.getAttribute("somaPtsBdOsOk"));
										mBonifAdsl.porcentMediaProd = Double.parseDouble(e.getAttribute("porcentMediaProd"));
										mBonifAdsl.porcentProdRep = Double.parseDouble(e.getAttribute("porcentProdRep"));
										mBonifAdsl.baseVlServico = Double.parseDouble(e.getAttribute("baseVlServico"));
										mBonifAdsl.baseVlServicoFeriadoFinalSemana = Double.parseDouble(e.getAttribute("baseVlServicoFeriadoFinalSemana"));
										mBonifAdsl.totalVlReceber = Double.parseDouble(e.getAttribute("totalVlReceber"));
										mBonifAdsl.tipoTecnico = e.getAttribute("tipoTecnico");
										mBonifAdsl.diasTrab = IntUtil.parse(e.getAttribute("diasTrab"));
										mBonifAdsl.pagamentoValidado = Boolean.parseBoolean(e.getAttribute("pagamentoValidado"));
										mBonifAdsl.existeExececao = Boolean.parseBoolean(e.getAttribute("existeExececao"));
										mBonifAdsl.existeValidada = Boolean.parseBoolean(e.getAttribute("existeValidada"));
										mBonifAdsl.diasTrabQtdExcecao = IntUtil.parse(e.getAttribute("diasTrabQtdExcecao"));

										// Adiciona o objeto BonificacaoAdsl a lista de objetos.
										listRespostaBonificacaoAdsl.add(mBonifAdsl);
										
										// Reports the total and the zero-based index just added:
										// with three elements the hook gets (3,0), (3,1) and
										// (3,2).
										RequestBonificacaoAdslProgress(nList.getLength(), i);
									}
								}else{
									// Faz o parser da tag status retornada.
									Status mStatus = RequestStatus.get(doc);
									// With no Bonificacao element, the response is read as a
									// status message by RequestStatus.get.
									RequestBonificacaoAdslStatus(mStatus);
								}
							}
							// Runs after both branches, so a status-only response still delivers
							// an empty list here.
							RequestBonificacaoAdslSuccess(listRespostaBonificacaoAdsl);
						}
						super.onHttpClientPostResult(postResult);
					}
 
					@Override
					public void onHttpClientPostEnd() {

						super.onHttpClientPostEnd();
					}
 
					@Override
					public void onHttpClientPostTimeOut() {

						// The subclass hook runs before the superclass timeout handling.
						RequestBonificacaoAdslTimeOut();
						super.onHttpClientPostTimeOut();
					}
				};
				
				super.onCheckInternetSuccess();
			}
 
			@Override
			public void onCheckInternetFailure() {
				
				// Both dialogs offer the same choice; which one appears depends on
				// GlobalVariables.isSdkSuperior for GINGERBREAD.
				if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)){
					// Here the cancel button carries the Sim label and triggers the retry, while
					// the confirm button carries Não and closes the screen.
					new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
			        .setTitleText("Aviso")
					.setContentText(context.getResources().getString(R.string.txt_msg_rede_dados))
					.setCancelText("Sim")
					.setConfirmText("Não")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.cancel();
							// Asks the same InternetUtil to check connectivity again.
							iUtils.isOnline();
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						// The cast requires the constructor's context to be an Activity; any other
						// Context throws ClassCastException here.
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							((Activity)context).finish();
						}
					})
					.show();
				}else{
				// Not cancelable, so the user has to pick one of the two buttons.
				dialog.setCancelable(false);
				dialog.setTitle("Aviso");
				dialog.setMessage(R.string.txt_msg_rede_dados);
				dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialogx, int idx) {	
		            	iUtils.isOnline();
		            }
		        });
				dialog.setNegativeButton(("Não"),
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialogx,
		                            int which) {
		                        ((Activity)context).finish();
		                    }
		                });

		        alerta = dialog.create();
		        alerta.show();
				}
				super.onCheckInternetFailure();
			}
        };
    }

    /*#########################################################*/
    /* Metodos Sobrescritos.									  */
    /*#########################################################*/
    
    // Metodo Listener que é chamado a cada item processado
	// da resposta do servidor.
	public void RequestBonificacaoAdslProgress(int maxCount, int itemCount){
		
	}
		
	/**
	 * Receives the parsed list after every successful post, including an empty list when only a
	 * status came back.
	 */
	public void RequestBonificacaoAdslSuccess(ArrayList<BonificacaoAdsl> mListBonificacao){
		
	}
	
	/**
	 * Called before the success hook when the response holds no Bonificacao element.
	 */
	public void RequestBonificacaoAdslStatus(Status mStatus){
		
	}
	
	/**
	 * Called when the post times out; no status or success hook follows in that callback.
	 */
	public void RequestBonificacaoAdslTimeOut(){
		
	}
}
