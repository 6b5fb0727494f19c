/*
 * Posts token, idChamado and idMotivo to WebServices.WS_URL_FROTA_CHAMADOS_CANCELAR and reports
 * the parsed XML reply through overridable hook methods. The constructor runs
 * mRequestFrotaCancelarChamado, which stores the arguments, builds a dialog builder and creates an
 * InternetUtil. That InternetUtil's success callback builds the HttpClientPost, and its failure
 * callback asks the user to recheck or leave. Each StatusChamadoNovo element of a successful reply
 * becomes a FrotaNovoChamado reported through the Progress hook, and the list then goes to the
 * Success hook. doFrotaCancelarChamado reruns the whole setup with the stored values and counts
 * each rerun in doCount.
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
import com.portal.ability.dto.FrotaNovoChamado;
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
 * Every hook method has an empty body, so a subclass reacts to results only by overriding the
 * hooks it needs.
 */
public abstract class RequestFrotaCancelarChamado {
		
	//Dialog
    private AlertDialog alerta;
    /**
     * A new builder is made on every setup run, and only the fallback network-failure dialog below
     * configures it.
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
     * These four fields hold the last setup arguments so that doFrotaCancelarChamado can resend
     * exactly the same request.
     */
    private Context mContext;
    private String mToken;
    private int midChamado;
    private int mIdMotivo;    
    
    /*
     * 	doCount
     */
    private int doCount = 0;	 
   	
	/**
	 * Setup starts inside the constructor, so the InternetUtil is created before any subclass code
	 * runs.
	 */
	public RequestFrotaCancelarChamado(Context context, String token, int idChamado,
			int idMotivo){		    	        		
		mRequestFrotaCancelarChamado(context, token, idChamado, idMotivo);
    }
	
  public int getDoCount() {
      return doCount;
  }

  /**
   * The null check covers calls made before a network check has succeeded, when no post has been
   * built yet.
   */
  public void cancelTask(){
      if(instanceHttpClientPost!=null)
          instanceHttpClientPost.cancelTask();
  }

  /**
	 * restart the request method in a new task
	 * @param showToast(Boolean) - set true to show a toast with number of calls <doCount>
	 */
	public void doFrotaCancelarChamado(Boolean showToast){
		
		// A retry needs a stored context and token; with either one null the call does nothing and
		// doCount stays unchanged.
		if (mContext!=null & mToken!=null) {
			doCount ++;
			if (showToast){
				ToastUtil.showMsg(mContext,"N\u00e2o foi poss\u00edvel conectar com servidor. tentando novamente #"+doCount);
			}
			// The previous post is told to cancel before the setup replaces
			// instanceHttpClientPost, so the old one is not left running unreferenced.
			cancelTask();
			mRequestFrotaCancelarChamado(mContext,mToken,midChamado,mIdMotivo);
		}
	}
    
    /**
     * RequestFrotaCancelarChamado
     * @param context
     * @param token
     * @param idChamado
     * @param idMotivo
     */
    private void mRequestFrotaCancelarChamado(final Context context, final String token,
            final int idChamado, final int idMotivo){
            	
    	//set globalContext
    	mContext = context;
    	mToken = token;
    	midChamado = idChamado;
    	mIdMotivo = idMotivo;
    	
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
								
				
				// All values are sent as strings, so an idChamado of 42 is posted as "42".
				ArrayList<DataPost> listDataPost = new ArrayList<DataPost>();
				listDataPost.add(new DataPost("token", token));
				listDataPost.add(new DataPost("idChamado", String.valueOf(idChamado)));
				listDataPost.add(new DataPost("idMotivo", String.valueOf(idMotivo)));
				
				// The list is created empty on each network success and is passed to the Success
				// hook even if no element filled it.
				final ArrayList<FrotaNovoChamado> listRespostaCancelarChamado = new ArrayList<FrotaNovoChamado>();
				
				instanceHttpClientPost = new HttpClientPost(listDataPost, WebServices.WS_URL_FROTA_CHAMADOS_CANCELAR){
					@Override
					public void onHttpClientPostInializedResult() {
						super.onHttpClientPostInializedResult();
					}
					
					@Override
					public void onHttpClientPostResult(DataPostResult hcPostResult) {
					    // A result with isSuccess false skips parsing and every hook, and it only
					    // reaches the superclass handler.
					    if(hcPostResult.isSuccess){
						Document doc = XMLfunctions.XMLfromString(hcPostResult.serverXml);
						// The raw reply XML is logged only when the debug boolean resource is
						// true.
						if (context.getResources().getBoolean(R.bool.debug)) 			
							Log.e(this.getClass().getName().toString(), hcPostResult.serverXml);
						//---get to <StatusChamadoNovo>---
						
						NodeList nodeStatusChamadoNovo = doc.getElementsByTagName("StatusChamadoNovo");
						if (nodeStatusChamadoNovo != null) {
							// tratar status de erro
							if (nodeStatusChamadoNovo.getLength() >= 1){
								for (int i = 0; i < nodeStatusChamadoNovo.getLength(); i++) {
									Element StatusChamadoNovo = (Element) nodeStatusChamadoNovo.item(i);
									
									FrotaNovoChamado itemRespostaCancelarChamado = new FrotaNovoChamado();
									itemRespostaCancelarChamado.idChamado = IntUtil.parse(StatusChamadoNovo.getAttribute("idChamado"));
									
									listRespostaCancelarChamado.add(itemRespostaCancelarChamado);
									// The index is zero-based, so a reply with three elements
									// reports (3,0), (3,1) and (3,2).
									RequestFrotaCancelarChamadoProgress(nodeStatusChamadoNovo.getLength(), i);
								}
							} else {
								// An empty element list is read as a status reply, and
								// RequestStatus.get builds the Status from the same document.
								Status status = RequestStatus.get(doc);
								RequestFrotaCancelarChamadoStatus(status);
							}
						}
						// This runs after both branches, so a status reply still ends with a
						// Success call that carries an empty list.
						RequestFrotaCancelarChamadoSuccess(listRespostaCancelarChamado);
					    }						
						super.onHttpClientPostResult(hcPostResult);
					}
					
					@Override
					public void onHttpClientPostEnd() {
						super.onHttpClientPostEnd();
					}
					
					@Override
					public void onHttpClientPostTimeOut() {
			            //call onTimeOut
			            RequestFrotaCancelarChamadoTimeOut();
					// The subclass timeout hook runs before the superclass handling.
					super.onHttpClientPostTimeOut();
					}
				};					
				
				// The superclass callback is called only after instanceHttpClientPost is assigned,
				// so cancelTask can reach the new post from here on.
				super.onCheckInternetSuccess();
			}
			
		    @Override
		    public void onCheckInternetFailure(){	            
		        // The SweetAlertDialog path is used when this SDK check passes; otherwise a plain
		        // AlertDialog is shown.
		        if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)){
		        	SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
		        	// Here the cancel button is labelled "Sim" and rechecks the connection, while
		        	// the confirm button is labelled "Não" and closes the screen.
		        	mSweetAlertDialog.setTitleText("Aviso")
		        	.setContentText(context.getResources().getString(R.string.txt_msg_rede_dados))
		        	.setCancelText("Sim")
		        	.setConfirmText("N\u00e3o")
		        	.showCancelButton(true)
		        	.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							 sweetAlertDialog.cancel();
				            	//recheck internet
				            	iUtils.isOnline();
						}
		        		
					})
		        	.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {						
						// The context must be an Activity, or this cast throws when the button is
						// pressed.
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							//exit app
				   				((Activity) context).finish();
						}
					})
		        	.show();
		    	} else {
		    		// The fallback dialog cannot be dismissed with back, so the user must choose
		    		// either to recheck or to finish the Activity.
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
		            alerta = dialog.create();
		            alerta.show();
				}					
		        // The superclass failure handler runs after the dialog is shown, on both SDK
		        // branches.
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
    RequestFrotaCancelarChamadoProgress(int max, int value){};	

    /**
     * onStatusChamadoNovo
     * @param status
     */
    public void 
    RequestFrotaCancelarChamadoStatus(Status status){};	
    
    /**
     * onSuccess
     * @param listDado
     */
    public void 
    RequestFrotaCancelarChamadoSuccess(ArrayList<FrotaNovoChamado> listDado){};	
    
    /**
     * onTimeOut
     */
    public void 
    RequestFrotaCancelarChamadoTimeOut(){}

}
