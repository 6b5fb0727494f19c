/*
 * Sends one activity-closing request to the WFM web service and hands the parsed XML reply to
 * overridable hooks. Each build step stores the request arguments and creates a new InternetUtil
 * subclass. When its connectivity check succeeds, that subclass builds an HttpClientPost with the
 * four form fields. When the check fails, it shows a dialog that either retries the check or
 * closes the hosting activity. The retry method reuses the stored arguments, and the hook methods
 * do nothing unless a subclass overrides them.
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
 * Abstract only so callers must subclass and override the hooks they need, since it declares no
 * abstract methods.
 */
public abstract class RequestWfmPlinAtividadeEncerrar {
	private Context mContext;
	/**
	 * Kept from the last build so a retry can resend the same request.
	 */
	private String mToken, mId, mCadastroId, mIdmotivo;
	public AlertDialog.Builder dialog;
	private AlertDialog alerta;
	private InternetUtil iUtils;
	private HttpClientPost instanceHttpClientPost;
	@SuppressWarnings("unused")
	private int doCount = 0;

	/**
	 * Counts retries since construction, and the retry toast shows it, so the first retry shows
	 * "#1".
	 */
	public int getDoCount() {
		return doCount;
	}

	public RequestWfmPlinAtividadeEncerrar(Context context, String token, String id, String cadastroId, String idmotivo){
        doCount = 0;
		mRequestWfmPlinAtividadeEncerrar(context, token, id, cadastroId, idmotivo);
    }

	public void doRequestWfmPlinAtividadeEncerrar(Boolean showMessage) {
		// The single & evaluates both checks, and a retry proceeds only once a context and token
		// have been stored.
		if (mContext != null & mToken != null) {
			doCount++;
			
			if( showMessage )
				ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #"+ doCount);
			// The pending post is cancelled and dropped first, so the rebuild below does not leave
			// two live clients behind.
			cancelTask();
			mRequestWfmPlinAtividadeEncerrar(mContext, mToken, mId, mCadastroId, mIdmotivo);
		}
	}

	public void cancelTask() {
		if (instanceHttpClientPost != null) {
			try {
				instanceHttpClientPost.cancelTask();
				// Cleared only when cancelTask returns normally; if it throws, the reference stays
				// and the exception is swallowed.
				instanceHttpClientPost = null;
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Rebuilds the dialog builder and the InternetUtil instance on every call, which replaces any
	 * previous ones.
	 */
	private void mRequestWfmPlinAtividadeEncerrar( final Context context, final String token, final String id,final String cadastroId,final String idmotivo ) {
	
		
		mContext = context;
		mToken  = token;
		mId     = id;
		mCadastroId = cadastroId;
		mIdmotivo    = idmotivo;
		
		dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.mipmap.ic_launcher);

		iUtils = new InternetUtil(context) {
			public void onCheckInternetSuccess() {
				ArrayList<DataPost> params = new ArrayList<DataPost>();
				params.add(new DataPost("token", token));
				params.add(new DataPost("id", id));			
				params.add(new DataPost("cadastroId", cadastroId));
				params.add(new DataPost("idmotivo", idmotivo));		
				
				// A new list on each successful check, so results never carry over between
				// attempts.
				final ArrayList<AtividadeEncerrar> listRespostaAtividadeEncerrar = new ArrayList<AtividadeEncerrar>();
				
				instanceHttpClientPost = new HttpClientPost(params, WebServices.WS_URL_WFM_PLIN_ENCERRAR_ATIVIDADE) {
					@Override
					public void onHttpClientPostInializedResult() {
						super.onHttpClientPostInializedResult();
					}

					@Override
					public void onHttpClientPostResult(DataPostResult result) {						
						// A failed result skips every hook here and goes only to the superclass
						// handler.
						if (result.isSuccess) {
							Document doc = XMLfunctions.XMLfromString(result.serverXml);
							if (context.getResources().getBoolean(R.bool.debug))
								Log.e(getClass().getName().toString(), result.serverXml);

							NodeList nlxml = doc.getElementsByTagName("AtividadeEncerrar");
							
				  		    if ( nlxml != null ){
				  		   
					  			// An empty node list means the server sent no records, so its
					  			// status block is read instead.
					  			if(nlxml.getLength() >= 1){
									for (int i = 0; i < nlxml.getLength(); i++) {
								 		
								 		Element e = (Element) nlxml.item(i);;
										AtividadeEncerrar atividadeEncerrar = new AtividadeEncerrar();		
										atividadeEncerrar.idAtividade  = IntUtil.parse(e.getAttribute("cadastroId"));
										atividadeEncerrar.retorno      = IntUtil.parse(e.getAttribute("motivoDescricao"));
					
										listRespostaAtividadeEncerrar.add(atividadeEncerrar);
													
										// The progress index is zero-based, so for three elements
										// the hook gets (3,0), (3,1), (3,2), each after its record
										// was added.
										RequestWfmPlinAtividadeEncerrarProgress(nlxml.getLength(), i);
										}// fim for
								}else{
									com.portal.ability.dto.Status status = RequestStatus.get(doc);
									RequestWfmPlinAtividadeEncerrarStatus(status);
								}// fim else
				  		    }//fim nlxml != null
							// Reached on every successful result, even when the list is empty
							// after a status reply or a null node list.
							RequestWfmPlinAtividadeEncerrarSuccess(listRespostaAtividadeEncerrar);
						}// fim isSuccess
						super.onHttpClientPostResult(result);
					}// onHttpClientPostResult

					@Override
					public void onHttpClientPostEnd() {
						super.onHttpClientPostEnd();
					}

					@Override
					public void onHttpClientPostTimeOut() {
						// The subclass hook runs before the superclass timeout handling.
						RequestWfmPlinAtividadeEncerrarTimeOut();
						super.onHttpClientPostTimeOut();
					}

				};
				super.onCheckInternetSuccess();
			}// onCheckInternetSuccess

			@Override
			public void onCheckInternetFailure() {

				// The API level decides whether the SweetAlert dialog or the plain AlertDialog
				// builder is used.
				if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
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
									// "Sim" re-runs the connectivity check, which can lead back to
									// either callback above.
									iUtils.isOnline();
								}
							})
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								// "Não" casts the context to Activity and finishes it, so the
								// context passed in must be an Activity.
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									((Activity) context).finish();
								}
							})
							.show();
				} else {
					// Not cancelable, so the user must pick one of the two buttons.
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
	 * Empty default hooks that a subclass overrides to receive status, progress, results or
	 * timeouts.
	 */
	public void RequestWfmPlinAtividadeEncerrarStatus(com.portal.ability.dto.Status status){}
	
	public void RequestWfmPlinAtividadeEncerrarProgress(int max, int progress){}
	
	public void RequestWfmPlinAtividadeEncerrarSuccess(ArrayList<AtividadeEncerrar> atividadeEncerrar) {
	}

	public void RequestWfmPlinAtividadeEncerrarTimeOut() {
	}
	
}
