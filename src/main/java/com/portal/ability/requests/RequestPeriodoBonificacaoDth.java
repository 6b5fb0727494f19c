/*
 * Fetches the DTH bonus periods for a token and reports them through overridable hooks. The
 * constructor and the retry method both run the setup method, which stores the context and token
 * and installs a connectivity checker. When that check succeeds, a post carrying the token is
 * built, and its result callback parses the XML reply into PeriodoBonificacaoDth objects. When the
 * check fails, the user chooses between checking again and closing the activity.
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
import com.portal.ability.dto.PeriodoBonificacaoDth;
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

public abstract class RequestPeriodoBonificacaoDth {
	public Builder dialog;
	private AlertDialog alerta;
	private Context mContext;
	private HttpClientPost instanceHttpClientPost;
	private InternetUtil iUtils;
	private String mToken;
	/**
	 * Counts retries made through doPeriodoBonificacaoDth; the first retry raises it to 1, so the
	 * toast reads #1.
	 */
	private int doCount = 0;
	
	public int getDoCount() {
		return doCount;
	}
	
	public RequestPeriodoBonificacaoDth(Context ctx, String token) {
		mRequestPeriodoBonificacaoDth(ctx, token);
	}
	
	/**
	 * Does nothing until setup has stored a context and token. The old post is cancelled first
	 * because setup replaces instanceHttpClientPost, after which the earlier task could no longer
	 * be reached.
	 */
	public void doPeriodoBonificacaoDth(Boolean showMessage) {
		if (mContext != null & mToken != null) {
			doCount++;
			if (showMessage) {
				ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #"+doCount);
			}
			cancelTask();
			mRequestPeriodoBonificacaoDth(mContext, mToken);
		}
	}
	
	public void cancelTask() {
		if (instanceHttpClientPost != null) {
			instanceHttpClientPost.cancelTask();
		}
	}
	
	private void mRequestPeriodoBonificacaoDth(final Context context, final String token) {
		this.mContext = context;
		this.mToken = token;

		dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.mipmap.ic_launcher);

		iUtils = new InternetUtil(context) {
			
			@Override
			public void onCheckInternetSuccess() {
				ArrayList<DataPost> d = new ArrayList<DataPost>();
                d.add(new DataPost("token", token));
                
                // A new list is made on each connectivity success, so results never pile up across
                // retries; it is final so the anonymous post callback can fill it.
                final ArrayList<PeriodoBonificacaoDth> listRespostaAutenticacao = new ArrayList<PeriodoBonificacaoDth>();
                
                instanceHttpClientPost = new HttpClientPost(d, WebServices.WS_URL_BONUS_DTH_PERIODO) {
					
					@Override
					public void onHttpClientPostInializedResult() {
						super.onHttpClientPostInializedResult();
					}
					
					@Override
					public void onHttpClientPostResult(DataPostResult o) {
						// A failed post calls none of the hooks here; the caller only hears of a
						// timeout, through the timeout hook.
						if (o.isSuccess) {
							Document doc = XMLfunctions.XMLfromString(o.serverXml);
							if (context.getResources().getBoolean(R.bool.debug)) {
								Log.e(getClass().getName().toString(), o.serverXml);
							}
							NodeList nl = doc.getElementsByTagName("PeriodoBonificacao");
							if (nl != null) {
								// One or more PeriodoBonificacao elements mean a data reply; none
								// means the server sent a status instead, which RequestStatus
								// reads from the same document.
								if (nl.getLength() >=1) {
									for(int i = 0; i<nl.getLength(); i++){
										Element e = (Element)nl.item(i);
										PeriodoBonificacaoDth temp = new PeriodoBonificacaoDth();
										// getAttribute yields an empty string for a missing
										// attribute, so the name and both dates stay empty rather
										// than null; only the id goes through IntUtil.
										temp.idPeriodo = IntUtil.parse(e.getAttribute("idPeriodo"));
										temp.nmPeriodo = e.getAttribute("nmPeriodo");
										temp.dataPeriodoFinal = e.getAttribute("dataPeriodoFinal");
										temp.dataPeriodoInicial = e.getAttribute("dataPeriodoInicial");
										
										listRespostaAutenticacao.add(temp);
										// The index is zero-based: with 3 elements the hook gets
										// (3,0), (3,1), (3,2), so the last call has posicao equal
										// to total minus one.
										RequestPeriodoBonificacaoDthProgress(nl.getLength(), i);
									}									
								} else {
									Status s = RequestStatus.get(doc);
									RequestPeriodoBonificacaoDthStatus(s);
								}
							}
							
							// Runs on every successful reply, including the status branch, where
							// it receives an empty list after the status hook.
							RequestPeriodoBonificacaoDthSuccess(listRespostaAutenticacao);
						}
						super.onHttpClientPostResult(o);
					}
					
					@Override
					public void onHttpClientPostEnd() {						
						super.onHttpClientPostEnd();
					}
					
					@Override
					public void onHttpClientPostTimeOut() {
						RequestPeriodoBonificacaoDthTimeOut();
						super.onHttpClientPostTimeOut();
					}
				};
				
				super.onCheckInternetSuccess();
			}
			
			@Override
			public void onCheckInternetFailure() {

				// The SweetAlert cancel button is labelled "Sim" and runs the connectivity check
				// again, while its confirm button "Não" closes the screen, matching the plain
				// dialog's positive and negative buttons below.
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
								
								// The context must be an Activity; any other Context makes the
								// cast here throw.
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									((Activity)context).finish();
								}
							}).show();

				} else {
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
	
	public void RequestPeriodoBonificacaoDthProgress(int total, int posicao) {};
	public void RequestPeriodoBonificacaoDthSuccess(ArrayList<PeriodoBonificacaoDth> datas) {};
	public void RequestPeriodoBonificacaoDthStatus(Status status) {};
	public void RequestPeriodoBonificacaoDthTimeOut() {};
}
