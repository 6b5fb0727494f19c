/*
 * Fetches the PPR bonus periods for a token and hands them to subclass hooks. Construction and
 * each retry go through the public setup method, which keeps the context and token and installs a
 * connectivity checker. On a successful check it builds a post with the token, and the post's
 * result callback turns each PeriodoBonificacao element of the XML reply into a
 * PeriodoBonificacaoPpr. On a failed check a dialog offers to check again or to finish the
 * activity.
 */
package com.portal.ability.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

import com.rendanix.util.IntUtil;
import com.rendanix.util.InternetUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.R;
import com.portal.ability.dto.PeriodoBonificacaoPpr;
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

public abstract class RequestPeriodoBonificacaoPpr {
	public Builder dialog;
	private AlertDialog alerta;
	private Context mContext;
	private HttpClientPost instanceHttpClientPost;
	private InternetUtil iUtils;
	private String mToken;
	private int doCount = 0;
	
	public int getDoCount() {
		return doCount;
	}
	
	public RequestPeriodoBonificacaoPpr(Context ctx, String token) {
		mRequestPeriodoBonificacaoPpr(ctx, token);
	}
	
	public void doPeriodoBonificacaoPpr(Boolean showMessage) {
		// Guards against running before setup has stored both fields; doCount rises before the
		// toast, so the first retry shows #1.
		if (mContext != null & mToken != null) {
			doCount++;
			if (showMessage) {
				ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #"+doCount);
			}
			// Cancels the current post before setup overwrites instanceHttpClientPost, since the
			// old task is unreachable afterwards.
			cancelTask();
			mRequestPeriodoBonificacaoPpr(mContext, mToken);
		}
	}
	
	public void cancelTask() {
		if (instanceHttpClientPost != null) {
			instanceHttpClientPost.cancelTask();
		}
	}
	
	/**
	 * Public, so a caller may run it directly, but that skips the cancel that
	 * doPeriodoBonificacaoPpr performs. Each run replaces dialog and iUtils.
	 */
	public void mRequestPeriodoBonificacaoPpr(final Context context, final String token) {
		this.mContext = context;
		this.mToken = token;

		dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.mipmap.ic_launcher);

		iUtils = new InternetUtil(context) {
			
			@Override
			public void onCheckInternetSuccess() {
				ArrayList<DataPost> d = new ArrayList<DataPost>();
                d.add(new DataPost("token", token));
                
                // Built once per successful connectivity check, so a retry starts from an empty
                // list.
                final ArrayList<PeriodoBonificacaoPpr> listRespostaAutenticacaoPpr = new ArrayList<PeriodoBonificacaoPpr>();
                
                instanceHttpClientPost = new HttpClientPost(d, WebServices.WS_URL_BONUS_PPR_PERIODO) {
					
					@Override
					public void onHttpClientPostInializedResult() {
						super.onHttpClientPostInializedResult();
					}
					
					@Override
					public void onHttpClientPostResult(DataPostResult o) {
						// When the post fails, no hook is called here; a timeout reaches the
						// caller only through the timeout hook.
						if (o.isSuccess) {
							Document doc = XMLfunctions.XMLfromString(o.serverXml);
							// The raw XML is logged only when the debug boolean resource is true.
							if (context.getResources().getBoolean(R.bool.debug)) {
								Log.e(getClass().getName().toString(), o.serverXml);
							}
							NodeList nl = doc.getElementsByTagName("PeriodoBonificacao");
							if (nl != null) {
								// Zero matching elements is treated as a status reply and parsed
								// by RequestStatus instead.
								if (nl.getLength() >=1) {
									for(int i = 0; i<nl.getLength(); i++){
										Element e = (Element)nl.item(i);
										PeriodoBonificacaoPpr temp = new PeriodoBonificacaoPpr();
										// Year and month are converted to int by IntUtil; a
										// missing attribute reaches it as an empty string.
										temp.ano = IntUtil.parse(e.getAttribute("ano"));
										temp.mes = IntUtil.parse(e.getAttribute("mes"));
										temp.nmPeriodo = e.getAttribute("nmPeriodo");											
										
										listRespostaAutenticacaoPpr.add(temp);
										// Called after each add with a zero-based index: two
										// elements give (2,0) then (2,1).
										RequestPeriodoBonificacaoPprProgress(nl.getLength(), i);
									}									
								} else {
									Status s = RequestStatus.get(doc);
									RequestPeriodoBonificacaoPprStatus(s);
								}
							}
							
							// Fires for every successful reply; after a status reply the list
							// passed is empty.
							RequestPeriodoBonificacaoPprSuccess(listRespostaAutenticacaoPpr);
						}
						super.onHttpClientPostResult(o);
					}
					
					@Override
					public void onHttpClientPostEnd() {						
						super.onHttpClientPostEnd();
					}
					
					@Override
					public void onHttpClientPostTimeOut() {
						RequestPeriodoBonificacaoPprTimeOut();
						super.onHttpClientPostTimeOut();
					}
				};
				
				super.onCheckInternetSuccess();
			}
			
			@Override
			public void onCheckInternetFailure() {
				if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
					new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
							.setTitleText("Aviso")
							.setContentText(context.getResources().getString(R.string.txt_msg_rede_dados))
							.setCancelText("Sim")
							.setConfirmText("Não")
							.showCancelButton(true)
							.setCancelClickListener(new OnSweetClickListener() {
								
								// The button labelled "Sim" is the cancel button: it closes the
								// alert and runs the connectivity check again.
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.cancel();
									iUtils.isOnline();
									
								}
							})
							.setConfirmClickListener(new OnSweetClickListener() {
								
								// Finishing requires the context to be an Activity; another
								// Context type makes the cast throw.
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									((Activity)context).finish();
								}
							}).show();
				} else {
					// Made non-cancelable so the user has to pick retry or close.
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
	
	public void RequestPeriodoBonificacaoPprProgress(int total, int posicao) {};
	public void RequestPeriodoBonificacaoPprSuccess(ArrayList<PeriodoBonificacaoPpr> datas) {};
	public void RequestPeriodoBonificacaoPprStatus(Status status) {};
	public void RequestPeriodoBonificacaoPprTimeOut() {};
}
