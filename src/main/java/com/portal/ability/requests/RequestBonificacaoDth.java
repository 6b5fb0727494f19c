/*
 * Fetches a period's DTH bonus points from a web service and passes them to overridable hooks. The
 * constructor and doRequestBonificacaoDth both run mRequestBonificacaoDth, which stores the
 * context, token and period and wraps the call in an InternetUtil subclass. When connectivity
 * succeeds, a token/periodoId post goes to the DTH bonus URL. Its result callback turns each
 * Bonificacao element into a BonificacaoDth holding four point values and reports progress, status
 * and the final list. When connectivity fails, a dialog offers a retry or closes the Activity.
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
import com.portal.ability.dto.BonificacaoDth;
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

public abstract class RequestBonificacaoDth {
	private InternetUtil iUtils;
	public AlertDialog.Builder dialog;
	private AlertDialog alerta;
	private Context mContext;
	private String mToken;
	/**
	 * Integer so doRequestBonificacaoDth can tell whether a period was ever stored.
	 */
	private Integer mPeriodoId = null;
	/**
	 * Number of retries requested through doRequestBonificacaoDth; the first attempt made by the
	 * constructor is not included.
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
     * Does nothing until connectivity has succeeded and a post exists; exceptions from cancelling
     * are ignored.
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
     * Retries with the stored values only when context, token and period are all non-null. doCount
     * rises before the toast, so the second retry shows #2.
     */
    public void doRequestBonificacaoDth(Boolean isPosExecute){
    	Boolean mConditionbased = (mContext !=null) & (mToken != null) & (mPeriodoId != null);
    	if(mConditionbased){
    		cancelTask();
    		doCount++;
    		if(isPosExecute){
    			ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #"+doCount);
    		}
	    	cancelTask();
	    	// mPeriodoId is unboxed to int for the call.
	    	mRequestBonificacaoDth(mContext, mToken, mPeriodoId);
    	}
    }
    public RequestBonificacaoDth(Context context, String token, int periodoId){
    	mRequestBonificacaoDth(context, token, periodoId);
    }
    /**
     * Rebuilds the dialog builder and the InternetUtil on every call; the previous post stays in
     * instanceHttpClientPost until a new one is created.
     */
    private void mRequestBonificacaoDth(final Context context, final String token, final int periodoId){
    	this.mContext = context;
    	this.mToken = token;
    	this.mPeriodoId = periodoId;
    	dialog = new AlertDialog.Builder(context);
    	// Icone do dialog
    	dialog.setIcon(R.mipmap.ic_launcher);
		/*####################################################################*/
		/* Consulta a bonificacao DTH do periodo no WebService.                */
		/*####################################################################*/
        iUtils = new InternetUtil(context){

			@Override
			public void onCheckInternetSuccess() {
				
				final ArrayList<DataPost> listDataPost = new ArrayList<DataPost>();
				listDataPost.add(new DataPost("token", token));
				listDataPost.add(new DataPost("periodoId", String.valueOf(periodoId)));

				final ArrayList<BonificacaoDth> listRespostaBonificacaoDth =
						new ArrayList<BonificacaoDth>();
				
				// The field is set before super.onCheckInternetSuccess(), so cancelTask can stop
				// this post from then on.
				instanceHttpClientPost =
							new HttpClientPost(listDataPost, WebServices.WS_URL_BONUS_DTH_BONIFICACAO){
	 
					@Override
					public void onHttpClientPostInializedResult() {

						super.onHttpClientPostInializedResult();
					}

					@Override
					public void onHttpClientPostResult(
							DataPostResult postResult) {
						
						// A failed post calls none of the hooks below.
						if(postResult.isSuccess){
							
							Document doc =
									XMLfunctions.XMLfromString(postResult.serverXml);

							// Raw XML is logged only when the debug boolean resource is true.
							if(context.getResources().getBoolean(R.bool.debug)){
							Log.e(this.getClass().getName().toString(),
									postResult.serverXml);
							}
							// Matches every Bonificacao element at any depth, in document order.
							NodeList nList =
									doc.getElementsByTagName("Bonificacao");
							
							if(nList != null){
								// Verifica se foi retornado alguma tag 'Bonificacao' valida.
								if(nList.getLength() >= 1){
									// Percorre a lista de tags recebida.
									for (int i = 0; i < nList.getLength(); i++) {
										Element e = (Element) nList.item(i);
										
										BonificacaoDth mBonifDth =
												new BonificacaoDth();
										
										// All four values go through Double.parseDouble;
										// non-numeric text throws NumberFormatException, so the
										// success hook is not reached.
										mBonifDth.totalPts = Double.parseDouble(e.getAttribute("totalPts"));
										mBonifDth.metaPts =  Double.parseDouble(e.getAttribute("metaPts"));
										mBonifDth.reincsPts =  Double.parseDouble(e.getAttribute("reincsPts"));
										mBonifDth.saldoPts =  Double.parseDouble(e.getAttribute("saldoPts"));

										// Adiciona o objeto BonificacaoDth a lista de objetos.
										listRespostaBonificacaoDth.add(mBonifDth);
										
										// Reports the element count and the zero-based index: two
										// elements give (2,0) and then (2,1).
										RequestBonificacaoDthProgress(nList.getLength(), i);
									}
								}else{
									// Faz o parser da tag status retornada.
									Status mStatus = RequestStatus.get(doc);
									// Used only when the response has no Bonificacao element.
									RequestBonificacaoDthStatus(mStatus);
								}
							}
							// Runs after either branch, so a status-only response still delivers
							// an empty list.
							RequestBonificacaoDthSuccess(listRespostaBonificacaoDth);
						}
						super.onHttpClientPostResult(postResult);
					}
 
					@Override
					public void onHttpClientPostEnd() {

						super.onHttpClientPostEnd();
					}
 
					@Override
					public void onHttpClientPostTimeOut() {

						// The hook runs before the superclass timeout handling.
						RequestBonificacaoDthTimeOut();
						super.onHttpClientPostTimeOut();
					}
				};
				
				super.onCheckInternetSuccess();
			}
 
			@Override
			public void onCheckInternetFailure() {
				
				// The SweetAlert dialog and the AlertDialog fallback lead to the same two actions;
				// GlobalVariables.isSdkSuperior picks between them.
				if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)){
					// The cancel button, labelled Sim, retries, while the confirm button, labelled
					// Não, finishes the Activity.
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
							// Starts a fresh connectivity check on the same InternetUtil.
							iUtils.isOnline();
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						// Requires the constructor's context to be an Activity, or the cast throws
						// ClassCastException.
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							((Activity)context).finish();
						}
					})
					.show();
				}else{
				// Cannot be dismissed without choosing a button.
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
	public void RequestBonificacaoDthProgress(int maxCount, int itemCount){
		
	}
		
	/**
	 * Receives the list after every successful post, empty when only a status came back.
	 */
	public void RequestBonificacaoDthSuccess(ArrayList<BonificacaoDth> mListBonificacao){
		
	}
	
	/**
	 * Called before the success hook when no Bonificacao element is present.
	 */
	public void RequestBonificacaoDthStatus(Status mStatus){
		
	}
	
	/**
	 * Called only on timeout; no other hook follows it in that callback.
	 */
	public void RequestBonificacaoDthTimeOut(){
		
	}

}
