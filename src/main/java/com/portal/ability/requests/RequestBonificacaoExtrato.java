/*
 * Fetches a period's bonus statement from a web service and reports its entries through
 * overridable hooks. The constructor and doRequestBonificacaoExtrato both run
 * mRequestBonificacaoExtrato, which stores the context, token and period and wraps the call in an
 * InternetUtil subclass. Once connectivity succeeds, a token/periodoId post goes to the statement
 * URL. Its result callback copies the attributes of each ExtratoBonus element into a
 * BonificacaoExtrato, calling the progress hook per item, the status hook when none exist, and
 * finally the success hook. On connectivity failure, a dialog offers a retry or closes the
 * Activity.
 */
package com.portal.ability.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

import com.rendanix.util.InternetUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.R;
import com.portal.ability.dto.BonificacaoExtrato;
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

public abstract class RequestBonificacaoExtrato {
	private InternetUtil iUtils;
	public AlertDialog.Builder dialog;
	private AlertDialog alerta;
	/**
	 * Tag name of each statement entry in the server XML; used both for the lookup and as the
	 * criterion for whether the response holds entries.
	 */
	private final static String TG_XML_BONUS_EXTRATO = "ExtratoBonus";
	private Context mContext;
	private String mToken;
	/**
	 * Unlike the other bonus requests, the period is kept and sent as a String, so no conversion
	 * happens before posting; null marks it as unset for doRequestBonificacaoExtrato.
	 */
	private String mPeriodoId = null;
	private int doCount = 0;
	 /**
     * Manipulador Instancia de servico.
     */
    private HttpClientPost instanceHttpClientPost;
    
    public int getDoCount(){
    	return doCount;
    }
    
    public void cancelTask(){
    	if (instanceHttpClientPost != null){
    		try {
    			instanceHttpClientPost.cancelTask();
    		} catch (Exception e) {
			}
    	}
    }
    
    /**
     * Re-runs the request with the stored context, token and period, showing a toast with the
     * retry number when isPosExecute is true; the first retry shows #1.
     */
    public void doRequestBonificacaoExtrato(Boolean isPosExecute){
    	// All three stored values must be non-null, otherwise the call does nothing and doCount
    	// stays unchanged.
    	Boolean mConditionbased = (mContext !=null) & (mToken != null) & (mPeriodoId != null);
    	if(mConditionbased){
    		// Counted before the post is cancelled; the order does not change the number shown in
    		// the toast.
    		doCount++;
    		cancelTask();
    		if(isPosExecute){
    			ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #"+doCount);
    		}
	    	cancelTask();
	    	// Passes the stored String period back unchanged.
	    	mRequestBonificacaoExtrato(mContext, mToken, mPeriodoId);
    	}
    }
    /**
     * The first attempt is made immediately with these arguments; doCount stays 0 for it.
     */
    public RequestBonificacaoExtrato(Context context, String token, String periodoId){
    	mRequestBonificacaoExtrato(context, token, periodoId);
    }
    /**
     * Each call replaces the stored values, the dialog builder and the InternetUtil; the post
     * field changes only once connectivity succeeds.
     */
    private void mRequestBonificacaoExtrato(final Context context, final String token, final String periodoId){
    	this.mContext = context;
    	this.mToken = token;
    	this.mPeriodoId = periodoId;
    	dialog = new AlertDialog.Builder(context);
    	// Icone do dialog
    	dialog.setIcon(R.mipmap.ic_launcher);
		/*####################################################################*/
		/* Consulta o extrato de bonificacao do periodo no WebService.         */
		/*####################################################################*/
        iUtils = new InternetUtil(context){

			@Override
			public void onCheckInternetSuccess() {

				final ArrayList<DataPost> listDataPost = new ArrayList<DataPost>();
				listDataPost.add(new DataPost("token", token));
				// The period string is posted exactly as supplied to the constructor.
				listDataPost.add(new DataPost("periodoId", periodoId));

				final ArrayList<BonificacaoExtrato> listRespostaBonificacaoExtrato =
						new ArrayList<BonificacaoExtrato>();
				
				// Stored before super.onCheckInternetSuccess(), so cancelTask can reach it from
				// then on.
				instanceHttpClientPost =
							new HttpClientPost(listDataPost, WebServices.WS_URL_BONUS_EXTRATO){
	 
					@Override
					public void onHttpClientPostInializedResult() {

						super.onHttpClientPostInializedResult();
					}

					@Override
					public void onHttpClientPostResult(
							DataPostResult postResult) {
						
						// When the post failed, only the superclass handler runs; no hook is
						// called.
						if(postResult.isSuccess){
							
							Document doc =
									XMLfunctions.XMLfromString(postResult.serverXml);

							// Logs the raw XML at error level only when the debug boolean resource
							// is true.
							if(context.getResources().getBoolean(R.bool.debug)){
							Log.e(this.getClass().getName().toString(),
									postResult.serverXml);
							}
							// Finds every ExtratoBonus element at any depth, in document order.
							NodeList nList =
									doc.getElementsByTagName(TG_XML_BONUS_EXTRATO);
							
							if(nList != null){
								// Verifica se foi retornado alguma tag 'ExtratoBonus' valida.
								if(nList.getLength() >= 1){
									// Percorre a lista de tags recebida.
									for (int i = 0; i < nList.getLength(); i++) {
										Element e = (Element) nList.item(i);
										
										BonificacaoExtrato mItem =
												new BonificacaoExtrato();
										
										// Every attribute is copied as text with no parsing, so no
										// numeric conversion can fail while reading an entry.
										mItem.dia = e.getAttribute("dia");
										mItem.ano =  e.getAttribute("ano");
										mItem.periodo =  e.getAttribute("periodo");
										mItem.reTelefonica =  e.getAttribute("reTelefonica");
										mItem.semana =  e.getAttribute("semana");
										mItem.mes =  e.getAttribute("mes");
										mItem.totalBd =  e.getAttribute("totalBd");
										mItem.totalFi =  e.getAttribute("totalFi");
										mItem.totalInf =  e.getAttribute("totalInf");
										mItem.totalOs =  e.getAttribute("totalOs");
										mItem.totalPontos =  e.getAttribute("totalPontos");
										mItem.totalRep =  e.getAttribute("totalRep");
										mItem.totalTransf =  e.getAttribute("totalTransf");

										// Adiciona o objeto BonificacaoExtrato a lista de objetos.
										listRespostaBonificacaoExtrato.add(mItem);
										
										// Passes the total and the zero-based index, for example
										// (4,0) through (4,3) for four entries.
										RequestBonificacaoExtratoProgress(nList.getLength(), i);
									}
								}else{
									// Faz o parser da tag status retornada.
									Status mStatus = RequestStatus.get(doc);
									// With no ExtratoBonus element, the response is read as a
									// status message instead.
									RequestBonificacaoExtratoStatus(mStatus);
								}
							}
							// Called after both branches, so a status-only response still delivers
							// an empty list.
							RequestBonificacaoExtratoSuccess(listRespostaBonificacaoExtrato);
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
						RequestBonificacaoExtratoTimeOut();
						super.onHttpClientPostTimeOut();
					}
				};
				
				super.onCheckInternetSuccess();
			}
 
			@Override
			public void onCheckInternetFailure() {
				
				// GlobalVariables.isSdkSuperior chooses between the SweetAlert dialog and the
				// AlertDialog fallback; both offer retry or exit.
				if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)){
					// The cancel button is labelled Sim and retries; the confirm button is
					// labelled Não and finishes the Activity.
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
							// Closes this dialog and asks the same InternetUtil to check
							// connectivity again.
							iUtils.isOnline();
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						// The cast to Activity throws ClassCastException if the constructor
						// received any other Context.
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							((Activity)context).finish();
						}
					})
					.show();
				}else{
				// Non-cancelable, so the back key cannot dismiss it without a choice.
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
	public void RequestBonificacaoExtratoProgress(int maxCount, int itemCount){
		
	}
		
	/**
	 * Receives the entries after every successful post, or an empty list when only a status came
	 * back.
	 */
	public void RequestBonificacaoExtratoSuccess(ArrayList<BonificacaoExtrato> mListBonificacaoExtrato){
		
	}
	
	/**
	 * Runs before the success hook when the response has no ExtratoBonus element.
	 */
	public void RequestBonificacaoExtratoStatus(Status mStatus){
		
	}
	
	/**
	 * Called only when the post times out; no other hook follows it in that callback.
	 */
	public void RequestBonificacaoExtratoTimeOut(){
		
	}

}
