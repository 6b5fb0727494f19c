/*
 * Posts a notification's status change, sending a token, the notification id and a
 * received-or-viewed flag to the WS_URL_WFM_OPERACIONAL_STATUS_NOTIFICACAO endpoint. The
 * constructor stores the arguments and builds an InternetUtil whose success callback creates the
 * HttpClientPost, while its failure callback asks the user whether to check the connection again.
 * The server reply is not parsed or passed on, and the timeout hook is the only outcome subclasses
 * receive. doRequestWfmOperacionalStatusNotificacaoStatus cancels the current post and repeats the
 * setup with the saved values.
 */
package com.portal.ability.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.rendanix.util.InternetUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.R;
import com.portal.ability.internet.DataPost;
import com.portal.ability.internet.DataPostResult;
import com.portal.ability.internet.HttpClientPost;
import com.portal.ability.internet.WebServices;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

public  abstract class RequestWfmOperacionalStatusNotificacao {
	private HttpClientPost instanceHttpClientPost;
	private String mToken;
	/**
	 * Holds the value that is posted under the name idNotificacao.
	 */
	private int mIdSatcMsg;
	/**
	 * Boxed, so it can hold null, which String.valueOf would send as the text "null".
	 */
	private Boolean mRecebidaOuVisulizada;
	private Context mContext;
	private int doCount = 0;
	
	public int getDoCount() {
		return doCount;
	}
	
	public void cancelTask(){
		if (instanceHttpClientPost != null){
			try {
				instanceHttpClientPost.cancelTask();
				instanceHttpClientPost = null;
			} catch (Exception e) { }
		}
	}

	/**
	 * Retries with the saved id and flag; doCount is incremented before the toast, so the first
	 * retry shows "#1".
	 */
	public void doRequestWfmOperacionalStatusNotificacaoStatus(Boolean showMessage){
		if (mContext != null & mToken != null){
			doCount++;				
			// After this call clears the field, the second cancelTask below finds it null and does
			// nothing.
			try {
				cancelTask();
			} catch (Exception e) { }
			
			if  (showMessage)ToastUtil.showMsg(mContext,"" +"Não foi possível conectar com servidor. tentando novamente #"+ doCount );
			cancelTask();
			mRequestWfmOperacionalStatusNotificacaoStatus(mContext, mToken,mIdSatcMsg, mRecebidaOuVisulizada);
		}
	}
	
	public  AlertDialog.Builder dialog;
	private  AlertDialog alerta;
	private InternetUtil iUtils;
	public RequestWfmOperacionalStatusNotificacao(final Context context, final String token, final int idSatcMsg, final Boolean recebidaOuVisulizada) {
		mRequestWfmOperacionalStatusNotificacaoStatus(context, token, idSatcMsg, recebidaOuVisulizada);
	}

	/**
	 * The parameter is named idNotificacao but is stored in mIdSatcMsg; the retry method passes
	 * that field back in.
	 */
	private void mRequestWfmOperacionalStatusNotificacaoStatus(final Context context, final String token, final int idNotificacao, final Boolean recebidaOuVisulizada){
		mContext = context;
		mToken= token;
		mIdSatcMsg = idNotificacao;
		mRecebidaOuVisulizada = recebidaOuVisulizada;		
		dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.mipmap.ic_launcher);
		iUtils = new InternetUtil(context) {
			@Override
			public void onCheckInternetSuccess() {	
				
				ArrayList<DataPost> dataPost = new ArrayList<DataPost>();
				dataPost.add(new DataPost("token", token));
				// Both values are sent as text: for example id 42 becomes "42" and a true flag
				// becomes "true".
				dataPost.add(new DataPost("idNotificacao", String.valueOf(idNotificacao)));
				dataPost.add(new DataPost("recebidaOuVisulizada", String.valueOf(recebidaOuVisulizada)));
				
				instanceHttpClientPost = new HttpClientPost(dataPost, WebServices.WS_URL_WFM_OPERACIONAL_STATUS_NOTIFICACAO) {

					@Override
					public void onHttpClientPostInializedResult() {
						super.onHttpClientPostInializedResult();
					}

					@Override
					public void onHttpClientPostResult(DataPostResult result) {
						// The outcome is read but not reported to subclasses; only the base class
						// handles the result.
						result.isSuccess.booleanValue();
						super.onHttpClientPostResult(result);
					}

					@Override
					public void onHttpClientPostEnd() {
						super.onHttpClientPostEnd();
					}
					
					@Override
					public void onHttpClientPostTimeOut() {
						// The timeout hook runs before the base class's own timeout handling.
						RequestWfmOperacionalStatusNotificacaoTimeOut();
						super.onHttpClientPostTimeOut();
					}
				};
				super.onCheckInternetSuccess();
			};

			@Override
			public void onCheckInternetFailure() {
				// Same connectivity prompt as in the other requests: "Sim" checks again through
				// iUtils.isOnline(), and "Não" finishes the Activity the context is cast to.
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
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											((Activity)context).finish();											
										}
									}).show();
	            
				} else {
					// The fallback dialog cannot be dismissed with back, so one of the two buttons
					// must be chosen.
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
	 * Empty by default; overriding it is the only way for a subclass to learn that the post timed
	 * out.
	 */
	public void RequestWfmOperacionalStatusNotificacaoTimeOut(){
		
	}
}
