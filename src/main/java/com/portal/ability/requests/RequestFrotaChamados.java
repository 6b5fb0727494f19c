/*
 * Posts only the token to WebServices.WS_URL_FROTA_CHAMADOS_VISUALIZAR and turns each DataChamado
 * element of the XML reply into a FrotaChamado. The constructor calls mRequestFrotaChamados, which
 * saves the context and token, prepares a dialog builder and creates an InternetUtil. On a network
 * success that InternetUtil builds the HttpClientPost; on a failure it shows a dialog that
 * rechecks the connection or finishes the Activity. Parsed items are reported one by one through
 * the Progress hook and then together through the Success hook, and a reply without DataChamado
 * goes through the Status hook first. doFrotaChamados repeats the setup with the saved token and
 * counts each repeat in doCount.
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
import com.portal.ability.dto.FrotaChamado;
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

public abstract class RequestFrotaChamados {
		
	//Dialog
    private AlertDialog alerta;
    /**
     * This builder is public and is replaced on every setup run, so any changes made to it from
     * outside last only until the next retry.
     */
    public AlertDialog.Builder dialog;
		
	/*
	 * 	HttpClientPost
	 */
	private HttpClientPost instanceHttpClientPost;
	
	/*
	 * 	InternetUtil
	 */
	private InternetUtil iUtils;
	
    /**
     * The saved context and token feed both the retry guard and the retried request.
     */
    private Context mContext;
    private String mToken;
    
    /*
     * 	doCount
     */
    private int doCount = 0;
	
	/**
	 * The request setup begins here, so a subclass needs no separate start call.
	 */
	public RequestFrotaChamados(Context context, String token){		    	        		
		mRequestFrotaChamados(context, token);
    }
	
  public int getDoCount() {
      return doCount;
  }

  public void cancelTask(){
      if(instanceHttpClientPost!=null)
          instanceHttpClientPost.cancelTask();
  }
  
  /**
	 * restart the request method in a new task
	 * @param showToast(Boolean) - set true to show a toast with number of calls <doCount>
	 */
	public void doFrotaChamados(Boolean showToast){
		
		// The single & evaluates both null checks; the retry happens only when both pass.
		if (mContext!=null & mToken!=null) {
			doCount ++;
			if (showToast){
				ToastUtil.showMsg(mContext,"N\u00e2o foi poss\u00edvel conectar com servidor. tentando novamente #"+doCount);
			}
			// The earlier post is cancelled first because the setup overwrites
			// instanceHttpClientPost with a new one.
			cancelTask();
			mRequestFrotaChamados(mContext,mToken);
		}
	}
    
    /**
     * RequestFrotaChamados
     * @param context
     * @param token
     */
    private void mRequestFrotaChamados(final Context context, final String token){
            	
    	//set globalContext
    	mContext = context;
    	mToken = token;
    	
		//cria o objeto para montar a caixa de dialogo
	    dialog = new android.app.AlertDialog.Builder(context);
	    
	    //seta o icone
        dialog.setIcon(R.mipmap.ic_launcher);
	    
		/*
		 * 	InternetUtil
		 */		
		iUtils = new InternetUtil(context){
			@Override
			public void onCheckInternetSuccess() {
								
				// The token is the only parameter of this request.
				ArrayList<DataPost> listDataPost = new ArrayList<DataPost>();
				listDataPost.add(new DataPost("token", token));
				
				// A fresh list for each network success; it stays empty when the reply has no
				// DataChamado element.
				final ArrayList<FrotaChamado> listRespostaFrotaChamado = new ArrayList<FrotaChamado>();
				
				instanceHttpClientPost = new HttpClientPost(listDataPost, WebServices.WS_URL_FROTA_CHAMADOS_VISUALIZAR){
					@Override
					public void onHttpClientPostInializedResult() {
						super.onHttpClientPostInializedResult();
					}
					
					@Override
					public void onHttpClientPostResult(DataPostResult hcPostResult) {
					    // Failed results never reach a hook, so the subclass gets no callback for
					    // them here.
					    if(hcPostResult.isSuccess){
    					Document doc = XMLfunctions.XMLfromString(hcPostResult.serverXml);
    					if (context.getResources().getBoolean(R.bool.debug)) 			
    						Log.e(this.getClass().getName().toString(), hcPostResult.serverXml);
    					//---get to <DataChamado>---
    					
    					NodeList nodeStatusChamadoNovo = doc.getElementsByTagName("DataChamado");
						// Each element found is read, and an empty list means the reply carries a
						// status instead of data.
						if (nodeStatusChamadoNovo != null) {
							// tratar status de erro
							if (nodeStatusChamadoNovo.getLength() >=1){
								for (int i = 0; i < nodeStatusChamadoNovo.getLength(); i++) {
									Element StatusChamadoNovo = (Element) nodeStatusChamadoNovo.item(i);
									
									FrotaChamado itemRespostaFrotaChamado = new FrotaChamado();
									// Both ids are read as attribute strings and converted by
									// IntUtil.parse.
									itemRespostaFrotaChamado.idChamado = IntUtil.parse(StatusChamadoNovo.getAttribute("idChamado"));
									itemRespostaFrotaChamado.idStatusChamado = IntUtil.parse(StatusChamadoNovo.getAttribute("idStatusChamado"));
									// The remaining fields are copied as raw attribute strings, so
									// an attribute that is not present leaves the empty string
									// that getAttribute returns.
									itemRespostaFrotaChamado.agendamentoDesc = StatusChamadoNovo.getAttribute("agendamentoDesc");
									itemRespostaFrotaChamado.dataAbertura = StatusChamadoNovo.getAttribute("dataAbertura");
									itemRespostaFrotaChamado.obsAbertura = StatusChamadoNovo.getAttribute("obsAbertura");
									itemRespostaFrotaChamado.manutencaoDesc = StatusChamadoNovo.getAttribute("manutencaoDesc");
									itemRespostaFrotaChamado.obsEncerramento = StatusChamadoNovo.getAttribute("obsEncerramento");
									itemRespostaFrotaChamado.placaVeiculo = StatusChamadoNovo.getAttribute("placaVeiculo");
									itemRespostaFrotaChamado.prioridadeDesc = StatusChamadoNovo.getAttribute("prioridadeDesc");
									itemRespostaFrotaChamado.reFrotaAbertura = StatusChamadoNovo.getAttribute("reFrotaAbertura");
									itemRespostaFrotaChamado.statusChamado = StatusChamadoNovo.getAttribute("statusChamado");
									
									listRespostaFrotaChamado.add(itemRespostaFrotaChamado);
									// Progress is reported after each item is added, with the
									// total and a zero-based index; two elements give (2,0) then
									// (2,1).
									RequestFrotaChamadosProgress(nodeStatusChamadoNovo.getLength(), i);
								}
							} else {
								// This branch runs only when no DataChamado element exists, and it
								// reads the Status from the same document.
								Status status = RequestStatus.get(doc);
								RequestFrotaChamadosStatus(status);	
							}							
						}
						// Success always follows parsing of a successful reply, with an empty list
						// after a status reply.
						RequestFrotaChamadosSuccess(listRespostaFrotaChamado);
					    }						
						super.onHttpClientPostResult(hcPostResult);
					
					}
					
					@Override
					public void onHttpClientPostEnd() {
						super.onHttpClientPostEnd();
					}
					
					// The timeout hook runs first, then the superclass timeout handling.
					@Override
					public void onHttpClientPostTimeOut() {
			            //call onTimeOut
			            RequestFrotaChamadosTimeOut();
					super.onHttpClientPostTimeOut();
					}
				};			
				
				// This runs after the post object is stored, so a cancelTask call from this point
				// can reach it.
				super.onCheckInternetSuccess();
			}
			
		    @Override
		    public void onCheckInternetFailure(){	            
		        // The SweetAlertDialog is used only when this SDK check passes; the else branch
		        // uses the older AlertDialog builder.
		        if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)){
		        	SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
		        	mSweetAlertDialog.setTitleText("Aviso")
		        	.setContentText(context.getResources().getString(R.string.txt_msg_rede_dados))
		        	.setCancelText("Sim")
		        	.setConfirmText("N\u00e3o")
		        	.showCancelButton(true)
		        	.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						// Pressing the "Sim" button closes the alert and calls isOnline again,
						// which can lead to one of the InternetUtil callbacks running once more.
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							 sweetAlertDialog.cancel();
				            	//recheck internet
				            	iUtils.isOnline();
						}
		        		
					})
		        	.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {						
						// The "Não" button finishes the context cast to Activity, so passing a
						// non-Activity context fails here.
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							//exit app
				   				((Activity) context).finish();
						}
					})
		        	.show();
		    	} else {
		    		// The fallback builder is made non-cancelable, so back cannot close it without
		    		// a choice.
		    		dialog.setCancelable(false);
		            dialog.setTitle("Aviso");
		            dialog.setMessage(R.string.txt_msg_rede_dados);
		            dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface arg0, int arg1) {
		                	//recheck internet
		                	iUtils.isOnline();
		                }
		            });
		            dialog.setNegativeButton("N\u00e3o",new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface arg0, int arg1) {
		                	//exit app
		                			((Activity) context).finish();
		                }
		            });
		            // The created dialog is kept in alerta, and each network failure creates and
		            // shows a new one.
		            alerta = dialog.create();
		            alerta.show();
				}					
		        super.onCheckInternetFailure();
		    }						
		};					
    }

    /**
     * onProgress
     * @param max
     * @param value
     */
    public void 
    RequestFrotaChamadosProgress(int max, int value){};	

    /**
     * onStatusChamadoNovo
     * @param status
     */
    public void 
    RequestFrotaChamadosStatus(Status status){};	
    
    /**
     * onSuccess
     * @param listDado
     */
    public void 
    RequestFrotaChamadosSuccess(ArrayList<FrotaChamado> listDado){};	
    
    /**
     * onTimeOut
     */
    public void 
    RequestFrotaChamadosTimeOut(){}

}
