/*
 * Fetches the pending activity list from the WFM web service with only the session token and hands
 * the parsed records to overridable hooks. A build step saves the context and token, then creates
 * an InternetUtil subclass. When the connectivity check succeeds, it posts the token. When the
 * check fails, it asks the user whether to retry or to close the activity. On a successful reply,
 * each AtividadesPendentes XML element becomes a populated DTO in a list. Progress is reported per
 * element, a status object is reported when no element came back, and the full list goes to the
 * success hook.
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
import com.portal.ability.dto.AtividadesPendentes;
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
 * Declares no abstract methods, so being abstract only forces callers to subclass, usually
 * anonymously overriding the hooks at the bottom.
 */
public abstract class RequestWfmPlinAtividadesPendentes {
	private Context mContext;
	/**
	 * Saved so doRequestWfmPlinAtividadesPendentes can rebuild the same request without new
	 * arguments.
	 */
	private String mToken;
	public AlertDialog.Builder dialog;
	private AlertDialog alerta;
	private InternetUtil iUtils;
	private HttpClientPost instanceHttpClientPost;
	@SuppressWarnings("unused")
	private int doCount = 0;

	/**
	 * Zero after construction and raised by one per retry; the toast shows the new value.
	 */
	public int getDoCount(){
		return doCount;
	}

	public RequestWfmPlinAtividadesPendentes(Context context, String token){
        doCount = 0;
        mRequestWfmPlinAtividadesPendentes(context, token);
    }

	public void doRequestWfmPlinAtividadesPendentes(Boolean showMessage){
		// Both operands of the single & are evaluated, and nothing happens until the constructor
		// has stored a non-null context and token.
		if( mContext != null & mToken != null ){
			doCount++;
			
			if( showMessage ) 
				ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #"+ doCount);
				// The if above has no braces, so only the toast depends on showMessage, while the
				// cancel and rebuild run on every retry.
				cancelTask();
				mRequestWfmPlinAtividadesPendentes(mContext, mToken);
		}
	}

	public void cancelTask() {
		if (instanceHttpClientPost != null) {
			try {
				instanceHttpClientPost.cancelTask();
				instanceHttpClientPost = null;
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Replaces the dialog builder and the InternetUtil instance each time, and the anonymous
	 * callbacks capture this call's context and token.
	 */
	private void mRequestWfmPlinAtividadesPendentes( final Context context, final String token ) {
		
		mContext = context;
		mToken = token;
		dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.mipmap.ic_launcher);
			
		iUtils = new InternetUtil(context){
			public void onCheckInternetSuccess(){
				ArrayList<DataPost> params = new ArrayList<DataPost>();
				// The token is the only form field sent.
				params.add(new DataPost("token",token));
												
				// Filled inside the result callback and handed to the success hook, with a new one
				// made for each connectivity success.
				final ArrayList<AtividadesPendentes> listRespostaAtividadesPendentes  = new ArrayList<AtividadesPendentes>();  
				
				instanceHttpClientPost = new HttpClientPost(params,WebServices.WS_URL_WFM_PLIN_ATIVIDADES_PENDENTES){
					@Override
					public void onHttpClientPostInializedResult(){
                        
					super.onHttpClientPostInializedResult();						
				}
				
				@Override
				public void onHttpClientPostResult(DataPostResult result){
                   
                	// For an unsuccessful result no hook of this class fires, and only the
                	// superclass result handler runs.
                	if(result.isSuccess){                      
                		Document doc = XMLfunctions.XMLfromString(result.serverXml);
                		if(context.getResources().getBoolean(R.bool.debug)) Log.e(getClass().getName().toString(), result.serverXml);
               
					  // Every element with this tag anywhere in the document is one pending
					  // activity.
					  NodeList nlxml = doc.getElementsByTagName("AtividadesPendentes");

					if ( nlxml != null ){
						// No matching elements means the reply carries no records, so the status
						// branch below parses the document instead.
						if(nlxml.getLength() >= 1){
							
							for (int i = 0; i < nlxml.getLength(); i++) {
						 
						 		Element e = (Element) nlxml.item(i);;
								AtividadesPendentes atividadesPendentes = new AtividadesPendentes();		
								
								// Numeric attributes go through IntUtil.parse, while text
								// attributes are copied as is, and DOM getAttribute gives an empty
								// string for any missing attribute.
								atividadesPendentes.cadastroId           =  IntUtil.parse(e.getAttribute("cadastroId"));
								atividadesPendentes.motivoDescricao      = e.getAttribute("motivoDescricao"); 		
		   						atividadesPendentes.motivoexcDescricao   = e.getAttribute("motivoexcDescricao");
		   						atividadesPendentes.cadastroSite         = e.getAttribute("cadastroSite"); 
		   						atividadesPendentes.siteDescricao        = e.getAttribute("siteDescricao"); 
		   						atividadesPendentes.motivoexcId          =  IntUtil.parse(e.getAttribute("motivoexcId"));
		   						atividadesPendentes.motivoId             =  IntUtil.parse(e.getAttribute("motivoId"));
		                        atividadesPendentes.segmentoDescricao    = e.getAttribute("segmentoDescricao");
		                        atividadesPendentes.segmentoId           =  IntUtil.parse(e.getAttribute("segmentoId")); 
		                        atividadesPendentes.sequenciaId          =  IntUtil.parse(e.getAttribute("sequenciaId")); 
		                        atividadesPendentes.tipoExecDescricao    = e.getAttribute("tipoExecDescricao"); 
		                        atividadesPendentes.tipoExecId           =  IntUtil.parse(e.getAttribute("tipoExecId")); 
		                        atividadesPendentes.sequenciaMotivoId    =  IntUtil.parse(e.getAttribute("sequenciaMotivoId")); 
		                        atividadesPendentes.siteContrato         = e.getAttribute("siteContrato"); 
		                        atividadesPendentes.statusId             =  IntUtil.parse(e.getAttribute("statusId")); 
		                        atividadesPendentes.statusDescricao      = e.getAttribute("statusDescricao");
		                        atividadesPendentes.sequenciaDataRef     = e.getAttribute("sequenciaDataRef");
		                        atividadesPendentes.cadastroNumeroOrigem = e.getAttribute("cadastroNumeroOrigem");
		                        atividadesPendentes.cadastroDataOrigem   = e.getAttribute("cadastroDataOrigem");
		                        atividadesPendentes.siteSigla            = e.getAttribute("siteSigla");
		                        atividadesPendentes.siteEndereco         = e.getAttribute("siteEndereco");
		                        // Boolean.parseBoolean yields true only for "true" in any letter
		                        // case, so an empty or missing attribute becomes false.
		                        atividadesPendentes.sequenciaAceite      = Boolean.parseBoolean(e.getAttribute("sequenciaAceite"));
		                        atividadesPendentes.siteLatitude         = e.getAttribute("siteLatitude");
		                        atividadesPendentes.siteLongitude        = e.getAttribute("siteLongitude");
		                        
								listRespostaAtividadesPendentes.add(atividadesPendentes);
											
								// Called after the record is added, with a zero-based index, so
								// for five elements the last call is (5,4).
								RequestWfmPlinAtividadesPendentesProgress(nlxml.getLength(), i);
								
								}//fim for                 
						}else{
							// Lets the subclass see the server's status reply when no pending
							// activity came back.
							com.portal.ability.dto.Status status = RequestStatus.get(doc);
							RequestWfmPlinAtividadesPendentesStatus(status);
						}//fim else
					}//fim nlxml != null
							
					// Fires for every successful reply, with an empty list in the status or
					// null-node-list cases.
					RequestWfmPlinAtividadesPendentesSuccess(listRespostaAtividadesPendentes);
					}
					super.onHttpClientPostResult(result);
				}
				
				@Override
				public void onHttpClientPostEnd(){	
				super.onHttpClientPostEnd();
				}
				
				@Override
				public void onHttpClientPostTimeOut(){							
					// The subclass is told about the timeout before the superclass handles it, and
					// the success hook does not fire.
					RequestWfmPlinAtividadesPendentesTimeOut();
					super.onHttpClientPostTimeOut();
				}
				};
			super.onCheckInternetSuccess();
			}
		
			@Override
			public void onCheckInternetFailure(){	
				
				// The API level picks the SweetAlert dialog or the plain AlertDialog built from
				// the shared builder.
				if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
					new SweetAlertDialog(context,SweetAlertDialog.WARNING_TYPE)
					.setTitleText("Aviso")
					.setContentText(context.getResources().getString(R.string.txt_msg_rede_dados))
					.setCancelText("Sim")
					.setConfirmText("Não")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.cancel();
							// The dialog is cancelled, then the connectivity check runs again and
							// calls one of these two callbacks.
							iUtils.isOnline();
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						// Finishing needs the context to be an Activity, or the cast throws
						// ClassCastException.
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							((Activity)context).finish();
						}
					})
					.show();
				}else{
					// The builder is reused on each failure, so every setting is applied again
					// before create.
					dialog.setCancelable(false);
					dialog.setTitle("Aviso");
					dialog.setMessage(R.string.txt_msg_rede_dados);
					dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							iUtils.isOnline();
						}
					});

					dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((Activity) context).finish();
						}
					});
					alerta = dialog.create();
					alerta.show();
				}

				super.onCheckInternetFailure();
			}
			};
	}
		/**
		 * Empty by default, so a subclass overrides only the hooks it needs.
		 */
		public void RequestWfmPlinAtividadesPendentesStatus(com.portal.ability.dto.Status status){}
		
		public void RequestWfmPlinAtividadesPendentesProgress(int max, int progress){}
		
		public void RequestWfmPlinAtividadesPendentesSuccess(ArrayList<AtividadesPendentes> atividadesPendentes) {
		}

		public void RequestWfmPlinAtividadesPendentesTimeOut() {
		}
	
}
