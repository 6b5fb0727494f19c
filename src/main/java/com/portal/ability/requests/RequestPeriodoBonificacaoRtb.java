/*
 * Fetches the RTB bonus periods for a token and passes them to overridable callbacks. The
 * constructor and the retry method both run the setup method, which saves the context and token
 * and creates a connectivity checker. If connectivity is confirmed, a post with the token is
 * built, and its result callback reads each PeriodoBonificacao element into a
 * PeriodoBonificacaoRtb. If not, the user is asked to try the check again or leave the activity.
 */
package com.portal.ability.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

import com.rendanix.util.InternetUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.R;
import com.portal.ability.dto.PeriodoBonificacaoRtb;
import com.portal.ability.dto.Status;
import com.portal.ability.internet.DataPost;
import com.portal.ability.internet.DataPostResult;
import com.portal.ability.internet.HttpClientPost;
import com.portal.ability.internet.WebServices;
import com.portal.ability.internet.XMLfunctions;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class RequestPeriodoBonificacaoRtb {
	public Builder dialog;
	private AlertDialog alerta;
	private Context mContext;
	private HttpClientPost instanceHttpClientPost;
	private InternetUtil iUtils;
	private String mToken;
	/**
	 * Number of retries requested; it is raised before the toast, so the first retry message ends
	 * in #1.
	 */
	private int doCount = 0;
	
	public int getDoCount() {
		return doCount;
	}
	
	public RequestPeriodoBonificacaoRtb(Context ctx, String token) {
		mRequestPeriodoBonificacaoRtb(ctx, token);
	}
	
	public void doPeriodoBonificacaoRtb(Boolean showMessage) {
		// Runs only after setup has set the context and token. The running post is cancelled
		// before setup replaces the reference to it.
		if (mContext != null & mToken != null) {
			doCount++;
			if (showMessage) {
				ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #"+doCount);
			}
			cancelTask();
			mRequestPeriodoBonificacaoRtb(mContext, mToken);
		}
	}
	
	public void cancelTask() {
		if (instanceHttpClientPost != null) {
			instanceHttpClientPost.cancelTask();
		}
	}
	
	public void mRequestPeriodoBonificacaoRtb(final Context context, final String token) {
		this.mContext = context;
		this.mToken = token;

		dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.mipmap.ic_launcher);

		iUtils = new InternetUtil(context) {
			
			@Override
			public void onCheckInternetSuccess() {
				ArrayList<DataPost> d = new ArrayList<DataPost>();
                d.add(new DataPost("token", token));
                
                // A fresh list on each connectivity success keeps retries from adding to an
                // earlier result.
                final ArrayList<PeriodoBonificacaoRtb> listRespostaAutenticacaortb = new ArrayList<PeriodoBonificacaoRtb>();
                
                instanceHttpClientPost = new HttpClientPost(d, WebServices.WS_URL_BONUS_RTB_PERIODO) {
					
					@Override
					public void onHttpClientPostInializedResult() {
						super.onHttpClientPostInializedResult();
					}
					
					@Override
					public void onHttpClientPostResult(DataPostResult o) {
						// An unsuccessful post skips every hook; only a timeout is reported to the
						// caller.
						if (o.isSuccess) {
							Document doc = XMLfunctions.XMLfromString(o.serverXml);
							if (context.getResources().getBoolean(R.bool.debug)) {
								Log.e(getClass().getName().toString(), o.serverXml);
							}
							
							NodeList nl = doc.getElementsByTagName("PeriodoBonificacao");
							if (nl != null) {
								// No matching elements means the reply carries a status, which
								// RequestStatus extracts.
								if (nl.getLength() >=1) {
									for(int i = 0; i<nl.getLength(); i++){
										Element e = (Element)nl.item(i);
										PeriodoBonificacaoRtb temp = new PeriodoBonificacaoRtb();
										// periodoId stays a string, so no number conversion
										// happens here; a missing attribute gives an empty string.
										temp.periodoId = e.getAttribute("periodoId");
										temp.nmPeriodo = e.getAttribute("nmPeriodo");
										
										listRespostaAutenticacaortb.add(temp);
										// Progress uses a zero-based position: four elements
										// produce (4,0) through (4,3).
										RequestPeriodoBonificacaoRtbProgress(nl.getLength(), i);
									}									
								} else {
									Status s = RequestStatus.get(doc);
									RequestPeriodoBonificacaoRtbStatus(s);
								}								
							}
							
							// Invoked for every successful reply, so after the status branch it
							// receives an empty list.
							RequestPeriodoBonificacaoRtbSuccess(listRespostaAutenticacaortb);
						}
						super.onHttpClientPostResult(o);
					}
					
					@Override
					public void onHttpClientPostEnd() {						
						super.onHttpClientPostEnd();
					}
					
					@Override
					public void onHttpClientPostTimeOut() {
						RequestPeriodoBonificacaoRtbTimeOut();
						super.onHttpClientPostTimeOut();
					}
				};
				
				super.onCheckInternetSuccess();
			}
			
			@Override
			public void onCheckInternetFailure() {
				// On the SweetAlert the cancel button "Sim" rechecks connectivity and the confirm
				// button "Não" finishes the activity, mirroring the plain dialog below.
				if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
					new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
							.setTitleText("Aviso")
							.setContentText(context.getResources().getString(R.string.txt_msg_rede_dados))
							.setCancelText("Sim")
							.setConfirmText("Não")
							.showCancelButton(true)
							.setCancelClickListener(new OnSweetClickListener() {
								
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.cancel();
									iUtils.isOnline();
									
								}
							})
							.setConfirmClickListener(new OnSweetClickListener() {
								
								// Assumes the context is an Activity; otherwise the cast throws.
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									((Activity)context).finish();
								}
							}).show();
				} else {
					// Not cancelable, so only the two buttons can dismiss it.
					dialog.setCancelable(false);
					dialog.setTitle("Aviso");
					dialog.setMessage(R.string.txt_msg_rede_dados);
					dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							iUtils.isOnline();
						}
					});
					dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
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
	
	/**
	 * These defaults do nothing; the class has no abstract methods, so subclasses override only
	 * the callbacks they use.
	 */
	public void RequestPeriodoBonificacaoRtbProgress(int total, int posicao) {};
	public void RequestPeriodoBonificacaoRtbSuccess(ArrayList<PeriodoBonificacaoRtb> datas) {};
	public void RequestPeriodoBonificacaoRtbStatus(Status status) {};
	public void RequestPeriodoBonificacaoRtbTimeOut() {};
}
