/*
 * Posts a token, an id and a lat/lng pair to the activity-acceptance web service and hands the
 * parsed AtividadeAceite elements, as AtividadeEncerrar objects, to hooks a subclass can override.
 * The constructor and doRequestWfmPlinAtividadeEncerrar both go through
 * mRequestWfmPlinAtividadeAceite. That method stores the five arguments and builds an InternetUtil
 * whose success callback creates the HttpClientPost. The post's result callback fills a list,
 * reporting progress per element or a Status when nothing matched, and then calls Success. A
 * failed connectivity check shows a dialog that either checks again or finishes the Activity.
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
import com.portal.ability.dto.AtividadeEncerrar;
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
 * Abstract without abstract members: a subclass overrides only the hooks it cares about.
 */
public abstract class RequestWfmPlinAtividadeAceite {
	private Context mContext;
	private String mToken;
	private String mId;
	private String mLat;
	private String mLng;
	public AlertDialog.Builder dialog;
	private InternetUtil iUtils;
	private HttpClientPost instanceHttpClientPost;
	private AlertDialog alerta;
	/**
	 * Raised once per retry and shown in the retry toast; the constructor starts it at 0.
	 */
	private int doCount = 0;
	
	public int getDoCount(){
		return this.doCount;
	}
	
	/**
	 * Efetua um novo disparo para o mesmo request.
	 */

	public void doRequestWfmPlinAtividadeEncerrar(Boolean showMessage){
		// Needs a stored context and token. The non-short-circuit & evaluates both sides, and id,
		// lat and lng are not checked.
		if( (mContext !=null) & (mToken !=null)){
			this.doCount++;
			if(showMessage){
				ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #" + this.doCount);	
			}
			// Drops the current HttpClientPost before the setup below creates a new one.
			this.cancelTask();
			this.mRequestWfmPlinAtividadeAceite(mContext, mToken, mId, mLat, mLng);
		}
	}
	
	public void cancelTask(){
		if(instanceHttpClientPost!=null){			
			// Exceptions from cancelling are ignored. The field is nulled only when the cancel
			// returns normally, so repeated calls are harmless.
			try{
				this.instanceHttpClientPost.cancelTask();
				this.instanceHttpClientPost = null;
			}catch(Exception e){
				
			}
			
		}
	}
	
	public RequestWfmPlinAtividadeAceite(Context pContext, String pToken, String pId, String pLat, String pLng) {
		this.doCount = 0;
		this.mRequestWfmPlinAtividadeAceite(pContext, pToken, pId, pLat, pLng);		
	}

	/**
	 * Each call replaces the dialog builder and the InternetUtil and overwrites the stored
	 * arguments. That is why a retry can call it again with the saved fields.
	 */
	private void mRequestWfmPlinAtividadeAceite(final Context context, final String token, final String id, final String lat, final String lng){
		this.mContext = context;
		this.mToken = token;
		this.mId = id;
		this.mLat = lat;
		this.mLng = lng;
		
		dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.mipmap.ic_launcher);
		
		iUtils = new InternetUtil(context) {
			@Override
			public void onCheckInternetSuccess() {
				
				// All four values are sent as posted fields under the names token, id, lat and
				// lng.
				ArrayList<DataPost> dataPost = new ArrayList<DataPost>();
				dataPost.add(new DataPost("token", token));
				dataPost.add(new DataPost("id", id));
				dataPost.add(new DataPost("lat", lat));
				dataPost.add(new DataPost("lng", lng));
				
				// The list is fresh for every connectivity success, so results from earlier
				// attempts never mix in.
				final ArrayList<AtividadeEncerrar> listRespostaAtividadeAceite = new ArrayList<>();
				instanceHttpClientPost = new HttpClientPost(dataPost, WebServices.WS_URL_WFM_PLIN_ACEITE_ATIVIDADE) {
					@Override
					public void onHttpClientPostInializedResult() {						
						super.onHttpClientPostInializedResult();
					}
					
					@Override
					public void onHttpClientPostResult(DataPostResult result) {
						if(result.isSuccess){
							Document doc = XMLfunctions.XMLfromString(result.serverXml);
							// The raw XML goes to the error log only when the debug boolean
							// resource is set.
							if(context.getResources().getBoolean(R.bool.debug)) Log.e(getClass().getName().toString(), result.serverXml);
							
							NodeList nodeList = doc.getElementsByTagName("AtividadeAceite");
							if(nodeList!=null){
								if (nodeList.getLength()>=1) {
									// Each matching element yields one AtividadeEncerrar. Progress
									// receives the total and the zero-based index, so two elements
									// give (2,0) then (2,1).
									for (int cont = 0; cont < nodeList.getLength(); cont++){
										Element e = (Element) nodeList.item(cont);
										AtividadeEncerrar result_ = null;
										
										result_ = new AtividadeEncerrar();
						                
										// idAtividade comes from the cadastroId attribute and
										// retorno from the motivoDescricao attribute, both through
										// IntUtil.parse.
										result_.idAtividade = IntUtil.parse(e.getAttribute("cadastroId"));
										result_.retorno = IntUtil.parse(e.getAttribute("motivoDescricao"));
										
										listRespostaAtividadeAceite.add(result_);
										
										RequestWfmPlinAtividadeAceiteProgress(nodeList.getLength(), cont);
									}
									
								}else{
									// When no AtividadeAceite element is present,
									// RequestStatus.get extracts a status from the same document
									// for the Status hook.
									Status status = RequestStatus.get(doc);
									RequestWfmPlinAtividadeAceiteStatus(status);
								}	
							}
							// Reached on every successful reply, so Success still fires, with an
							// empty list, after the status branch.
							RequestWfmPlinAtividadeAceiteSuccess(listRespostaAtividadeAceite);
						}
						super.onHttpClientPostResult(result);
					}
					
					@Override
					public void onHttpClientPostEnd() {
						super.onHttpClientPostEnd();
					}
					
					@Override
					public void onHttpClientPostTimeOut() {	
						// The subclass hook runs before the base timeout handling.
						RequestWfmPlinAtividadeAceiteTimeOut();
						super.onHttpClientPostTimeOut();
					}					
				};
				
				super.onCheckInternetSuccess();
			}
			
			@Override
			public void onCheckInternetFailure() {
				// Picks a SweetAlert dialog when GlobalVariables.isSdkSuperior(GINGERBREAD) holds,
				// and otherwise the platform AlertDialog.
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
							// The "Sim" label sits on the cancel button: it closes the dialog and
							// triggers a new connectivity check on iUtils.
							sDialog.cancel();
							iUtils.isOnline();
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						// The "Não" label sits on the confirm button and finishes the screen;
						// context must be an Activity for this cast.
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							((Activity) context).finish();
						}
					})
					.show();
				}
				else{
					// Can't be dismissed, so one of the two buttons must be chosen.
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
					// The last shown dialog is kept in alerta.
					alerta = dialog.create();
					alerta.show();	
				}
				super.onCheckInternetFailure();
			}
		};
	}
	/**
	 * Empty by default. Status is called when no element matched, Progress once per element,
	 * TimeOut when the post times out, and Success after each successful reply.
	 */
	public void RequestWfmPlinAtividadeAceiteStatus(Status status) {}
	public void RequestWfmPlinAtividadeAceiteProgress(int max, int progress) {}
	public void RequestWfmPlinAtividadeAceiteTimeOut() {}
	public void RequestWfmPlinAtividadeAceiteSuccess(ArrayList<AtividadeEncerrar> lista) {}
	
}
