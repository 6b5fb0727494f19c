/*
 * Posts a token and a placa to a web service and turns the XML reply into VeiculoPoolStatus
 * objects, which it hands to hooks a subclass can override. The constructor and each retry run
 * mRequestWfmOperacionalVeiculoStatusPool. That method stores the arguments for later retries and
 * builds an InternetUtil. When the InternetUtil reports connectivity, an HttpClientPost is made
 * whose callbacks parse the reply and call the Progress, Status, Success or TimeOut hook. When it
 * reports no connectivity, a dialog lets the user check again or close the Activity. cancelTask
 * and the retry method share instanceHttpClientPost, so a retry drops the running post before a
 * new one is set up.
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
import com.portal.ability.dto.Status;
import com.portal.ability.dto.VeiculoPoolStatus;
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
 * The class is abstract but has no abstract members, so callers subclass it, usually anonymously,
 * and override only the hooks they need; the rest stay empty.
 */
public abstract class RequestWfmOperacionalVeiculoStatusPool {
	private Context mContext;
	private String mToken;
	private String mPlaca;
	public AlertDialog.Builder dialog;
	private InternetUtil iUtils;
	private HttpClientPost instanceHttpClientPost;
	private AlertDialog alerta;
	/**
	 * Counts retries made through doRequestWfmOperacionalVeiculoStatusPool and is raised only
	 * there, so the first post runs with a count of 0.
	 */
	private int doCount = 0;
	
	public int getDoCount(){
		return this.doCount;
	}
	
	/**
	 * Efetua um novo disparo para o mesmo request.
	 */
	public void doRequestWfmOperacionalVeiculoStatusPool(Boolean showMessage){
		// Both checks always run because this is the non-short-circuit &. A retry happens only
		// once a context and a token have been stored; mPlaca is resent even when it is null.
		if( (mContext !=null) & (mToken !=null)){
			this.doCount++;
			if(showMessage){
				// The toast shows the new count, so the second retry reads "#2".
				ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #" + this.doCount);	
			}
			// Drops the current post before the setup below puts a new HttpClientPost in
			// instanceHttpClientPost.
			this.cancelTask();
			this.mRequestWfmOperacionalVeiculoStatusPool(mContext, mToken, mPlaca);
		}
	}
	
	public void cancelTask(){
		if(instanceHttpClientPost!=null){			
			// Any exception from cancelling is swallowed. A successful cancel clears the field, so
			// a second call does nothing.
			try{
				this.instanceHttpClientPost.cancelTask();
				this.instanceHttpClientPost = null;
			}catch(Exception e){
				
			}
			
		}
	}
	
	public RequestWfmOperacionalVeiculoStatusPool(Context pContext, String pToken, String pPlaca) {
		this.doCount = 0;
		this.mRequestWfmOperacionalVeiculoStatusPool(pContext, pToken, pPlaca);		
	}

	/**
	 * Rebuilds the whole request each time it runs: a new dialog builder and a new InternetUtil
	 * replace the previous ones, and on a retry the stored fields are overwritten with the same
	 * values.
	 */
	private void mRequestWfmOperacionalVeiculoStatusPool(final Context context, final String token, final String placa){
		this.mContext = context;
		this.mToken = token;
		this.mPlaca = placa;
		
		dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.mipmap.ic_launcher);
		
		iUtils = new InternetUtil(context) {
			@Override
			public void onCheckInternetSuccess() {
				
				ArrayList<DataPost> dataPost = new ArrayList<DataPost>();
				dataPost.add(new DataPost("token", token));
				dataPost.add(new DataPost("placa", placa));
				
				// A new list is made on each connectivity success, so every attempt fills its own
				// list.
				final ArrayList<VeiculoPoolStatus> listRespostaWfmOperacionalVeiculoStatusPool = new ArrayList<>();
				instanceHttpClientPost = new HttpClientPost(dataPost, WebServices.WS_URL_WFM_PLIN_INCLUIR_VEICULO_POOL) {
					@Override
					public void onHttpClientPostInializedResult() {						
						super.onHttpClientPostInializedResult();
					}
					
					@Override
					public void onHttpClientPostResult(DataPostResult result) {
						if(result.isSuccess){
							Document doc = XMLfunctions.XMLfromString(result.serverXml);
							// The raw reply is logged, at error level, only when the debug boolean
							// resource is true.
							if(context.getResources().getBoolean(R.bool.debug)) Log.e(getClass().getName().toString(), result.serverXml);
							
							NodeList nodeList = doc.getElementsByTagName("VeiculoPoolStatus");
							if(nodeList!=null){
								if (nodeList.getLength()>=1) {
									// Each matching element becomes one list entry. The Progress
									// hook gets the total and the zero-based index, so three
									// elements give (3,0), (3,1) and (3,2).
									for (int cont = 0; cont < nodeList.getLength(); cont++){
										Element e = (Element) nodeList.item(cont);
										VeiculoPoolStatus result_ = null;
										
										result_ = new VeiculoPoolStatus();
						                
						                result_.nmSupervisor = e.getAttribute("nmSupervisor");
						                result_.msg = e.getAttribute("msg");
						                result_.colaboradorCelular = e.getAttribute("colaboradorCelular");
						                result_.nmColaborador = e.getAttribute("nmColaborador");
						                result_.re = e.getAttribute("re");
						                result_.DataInicial = e.getAttribute("DataInicial");
										result_.sucesso = IntUtil.parse(e.getAttribute("sucesso"));
										
										listRespostaWfmOperacionalVeiculoStatusPool.add(result_);
										
										RequestWfmOperacionalVeiculoStatusPoolProgress(nodeList.getLength(), cont);
									}
									
								}else{
									// When the reply has no VeiculoPoolStatus element,
									// RequestStatus.get reads a status from the document and
									// passes it to the Status hook.
									Status status = RequestStatus.get(doc);
									RequestWfmOperacionalVeiculoStatusPoolStatus(status);
								}	
							}
							// Runs after either branch, so a status-only reply still reaches
							// Success with an empty list. It is skipped when result.isSuccess is
							// false.
							RequestWfmOperacionalVeiculoStatusPoolSuccess(listRespostaWfmOperacionalVeiculoStatusPool);
						}
						super.onHttpClientPostResult(result);
					}
					
					@Override
					public void onHttpClientPostEnd() {
						super.onHttpClientPostEnd();
					}
					
					@Override
					public void onHttpClientPostTimeOut() {	
						// The subclass hook runs before the base class's own timeout handling.
						RequestWfmOperacionalVeiculoStatusPoolTimeOut();
						super.onHttpClientPostTimeOut();
					}					
				};
				
				super.onCheckInternetSuccess();
			}
			
			@Override
			public void onCheckInternetFailure() {
				// When GlobalVariables.isSdkSuperior(GINGERBREAD) holds, a SweetAlert dialog is
				// shown; otherwise the platform AlertDialog is built from the stored builder.
				if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)){
					new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
					.setTitleText("Aviso")
					.setContentText(context.getResources().getString(R.string.txt_msg_rede_dados))
					.setCancelText("Sim")
					.setConfirmText("Não")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							// "Sim" is wired as the SweetAlert cancel button: it closes the dialog
							// and asks the same iUtils to check connectivity again.
							sDialog.cancel();
							iUtils.isOnline();
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						// "Não" is the confirm button and finishes the Activity; the cast needs
						// context to be an Activity.
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							((Activity) context).finish();
						}
					})
					.show();
				}
				else{
					// The dialog can't be dismissed, so the user must pick "Sim" to check again or
					// "Não" to finish the Activity.
					dialog.setCancelable(false);
					dialog.setTitle("Aviso");
					dialog.setMessage(R.string.txt_msg_rede_dados);
					dialog.setPositiveButton("Sim",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {								
									iUtils.isOnline();
								}
							});
					dialog.setNegativeButton("Não",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									((Activity) context).finish();
								}
							});
					// Keeps the last dialog this instance showed.
					alerta = dialog.create();
					alerta.show();	
				}
				super.onCheckInternetFailure();
			}
		};
	}
	/**
	 * Status gets the parsed status when no element matched, Progress is called once per parsed
	 * element, TimeOut is called on a post timeout, and Success gets the list after every
	 * successful reply.
	 */
	public void RequestWfmOperacionalVeiculoStatusPoolStatus(Status status) {}
	public void RequestWfmOperacionalVeiculoStatusPoolProgress(int max, int progress) {}
	public void RequestWfmOperacionalVeiculoStatusPoolTimeOut() {}
	public void RequestWfmOperacionalVeiculoStatusPoolSuccess(ArrayList<VeiculoPoolStatus> lista) {}
	
}
