/*
 * Sends a request to give back a pool vehicle, posting a token and an id to the
 * WS_URL_WFM_PLIN_DEVOLVER_VEICULOS_POOL endpoint, and reports the outcome through overridable
 * hooks. The constructor does all the setup: it stores the arguments and builds an InternetUtil
 * whose success callback creates the HttpClientPost and whose failure callback asks the user
 * whether to try again. The post's result callback parses a Status from the server XML and passes
 * it to the status hook. doRequestWfmOperacionalDevolverVeiculoPool cancels the current post and
 * repeats the setup with the stored arguments, counting each retry in doCount.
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
import com.portal.ability.dto.Status;
import com.portal.ability.internet.DataPost;
import com.portal.ability.internet.DataPostResult;
import com.portal.ability.internet.HttpClientPost;
import com.portal.ability.internet.WebServices;
import com.portal.ability.internet.XMLfunctions;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

/**
 * Abstract although it declares no abstract methods, so callers must subclass it, usually
 * anonymously, and override the empty hooks at the bottom to receive results.
 */
public  abstract class RequestWfmOperacionalDevolverVeiculoPool {
	private HttpClientPost instanceHttpClientPost;
	private String mToken;
	private Context mContext;
	private String mId;
	/**
	 * Counts retries started through doRequestWfmOperacionalDevolverVeiculoPool; the first request
	 * made by the constructor is not counted.
	 */
	private int doCount = 0;
	
	public int getDoCount() {
		return doCount;
	}	
	
	/**
	 * Retries with the arguments saved by the last setup, so the id cannot change between
	 * attempts.
	 */
	public void doRequestWfmOperacionalDevolverVeiculoPool(Boolean showMessageNotification){
		// Does nothing unless setup has stored both a context and a token, so a null token passed
		// to the constructor turns every retry into a no-op.
		if (mContext != null & mToken != null){
			doCount++;
			// doCount is incremented first, so the first retry's toast ends in "#1", the second in
			// "#2", and so on.
			if  (showMessageNotification)ToastUtil.showMsg(mContext,"" +"Não foi possível conectar com servidor. tentando novamente #"+ doCount );
			// The running post is cancelled and dropped before setup assigns a new one, so at most
			// one instance stays referenced.
			cancelTask();
			mRequestWfmOperacionalDevolverVeiculoPool(mContext, mToken, mId);
		}
	}
	
	/**
	 * Any exception thrown while cancelling is swallowed; in that case the field is not cleared,
	 * because the null assignment comes after the call.
	 */
	public void cancelTask(){
		if (instanceHttpClientPost != null){
			try {
				instanceHttpClientPost.cancelTask();
				instanceHttpClientPost = null;
			} catch (Exception e) { }
		}
	}

	public  AlertDialog.Builder dialog;
	private  AlertDialog alerta;
	private InternetUtil iUtils;
	/**
	 * There is no separate start call; constructing the object runs the whole setup.
	 */
	public RequestWfmOperacionalDevolverVeiculoPool(final Context context, final String token, final String id) {
		mRequestWfmOperacionalDevolverVeiculoPool(context, token, id);
	}

	/**
	 * Each call replaces the dialog builder and the InternetUtil, so a retry never reuses the
	 * listeners built for the previous attempt.
	 */
	private void mRequestWfmOperacionalDevolverVeiculoPool(final Context context, final String token, final String id){
		mContext = context;
		mToken = token;
		mId = id;
		dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.mipmap.ic_launcher);	
		iUtils = new InternetUtil(context) {
			@Override
			public void onCheckInternetSuccess() {	
				
				// The server receives exactly two fields, token and id, in that order.
				ArrayList<DataPost> dataPost = new ArrayList<DataPost>();
				dataPost.add(new DataPost("token", token));
				dataPost.add(new DataPost("id", id));
				
				ArrayList<String> listRespostaWfmOperacionalDevolverVeiculoPool = new ArrayList<String>();
		
				instanceHttpClientPost = new HttpClientPost(dataPost, WebServices.WS_URL_WFM_PLIN_DEVOLVER_VEICULOS_POOL) {

					@Override
					public void onHttpClientPostInializedResult() {
						super.onHttpClientPostInializedResult();
					}

					@Override
					public void onHttpClientPostResult(DataPostResult result) {
						// The Status is parsed before success is checked, so the status hook below
						// receives one on both success and failure.
						Status status = RequestStatus.get(XMLfunctions.XMLfromString(result.serverXml));
						
						if (result.isSuccess) {			
							
							if(context.getResources().getBoolean(R.bool.debug)){
								Log.e(this.getClass().getName().toString(), result.serverXml);	
							}							
							
						} else{
							// On failure the toast shows the exception text together with the raw
							// server reply.
							ToastUtil.showMsg(mContext," Erro: " + result.ex.toString() + " Msg: "+ result.serverXml);
						}
						// Called before super so the subclass sees the status before the base
						// class finishes its own result handling.
						RequestWfmOperacionalDevolverVeiculoPoolStatus(status);
						super.onHttpClientPostResult(result);
					}

					@Override
					public void onHttpClientPostEnd() {
						super.onHttpClientPostEnd();
					}
					
					@Override
					public void onHttpClientPostTimeOut() {
						// Only a timeout reaches this hook; calling the retry method above is the
						// shown way to try again.
						RequestWfmOperacionalDevolverVeiculoPoolTimeOut();
						super.onHttpClientPostTimeOut();
					}
				};
				super.onCheckInternetSuccess();
			};

			@Override
			public void onCheckInternetFailure() {
				// Uses the SweetAlert dialog when GlobalVariables.isSdkSuperior reports true for
				// GINGERBREAD, and the platform AlertDialog otherwise.
				if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
					new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
							.setTitleText("Aviso")
							.setContentText(context.getResources().getString(R.string.txt_msg_rede_dados))
							.setCancelText("Sim").setConfirmText("Não")
							.showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.cancel();
									iUtils.isOnline();
								}
							})
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										// Choosing "Não" finishes the screen, which requires the
										// context passed in to be an Activity; any other context
										// makes the cast throw.
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											((Activity)context).finish();											
										}
									}).show();
	            
				} else {
					// The fallback dialog cannot be dismissed with back, so the user must choose
					// either to retry or to close the screen.
					dialog.setCancelable(false);
					dialog.setTitle("Aviso");
					dialog.setMessage(R.string.txt_msg_rede_dados);
					dialog.setPositiveButton("Sim",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									iUtils.isOnline();
								}
							});
					dialog.setNegativeButton("Não",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									((Activity)context).finish();
								}
							});		
					alerta = dialog.create();
					alerta.show();
				}

				super.onCheckInternetFailure();
			};
		};
	}

	/**
	 * Empty defaults; subclasses override only the hooks they need.
	 */
	public void RequestWfmOperacionalDevolverVeiculoPoolProgress(int total, int progress){
		
	}
	
	public void RequestWfmOperacionalDevolverVeiculoPoolStatus(Status status){
		
	}
	
	public void RequestWfmOperacionalDevolverVeiculoPoolSuccess( ){
		
	}
	
	public void RequestWfmOperacionalDevolverVeiculoPoolTimeOut(){
		
	}
	
}
