/*
 * Requests RTB bonus data for a given period from a web service and reports the parsed records
 * through hook methods that subclasses override. The constructor and doRequestBonificacaoRtb both
 * call mRequestBonificacaoRtb, which saves context, token and period id and builds an
 * InternetUtil. Its success callback creates the HttpClientPost for WS_URL_BONUS_RTB_BONIFICACAO
 * with token and periodoId as post fields. In a successful XML response, each Bonificacao element
 * becomes a BonificacaoRtb reported to the progress hook, and the full list then goes to the
 * success hook, with the status hook called first when no elements exist. A failed connectivity
 * check shows a dialog that either checks again or closes the Activity.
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
import com.portal.ability.dto.BonificacaoRtb;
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

public abstract class RequestBonificacaoRtb {
	public AlertDialog.Builder dialog;
	private AlertDialog alerta;
	private InternetUtil iUtils;
	private String mToken = null;
	/**
	 * Starts null and is filled by the first setup; a retry only proceeds once it is non-null.
	 */
	private String mPeriodoId = null;
	private Context mContext;
	/**
	 * Most recent request, reachable by cancelTask; it stays null until a connectivity check
	 * succeeds.
	 */
	private HttpClientPost instanceHttpClientPost;
	
	/**
	 * Number of accepted retries; it is never reset and is shown in the retry toast.
	 */
	private int doCount = 0;

	public RequestBonificacaoRtb(Context context,String token,String periodoId) {
		mRequestBonificacaoRtb(context, token, periodoId);
	}
	
	public int getDoCount(){
		return doCount;
	}
	
	/**
	 * Safe to call before any request exists, and any exception from the cancellation is
	 * swallowed.
	 */
	public void cancelTask(){
		if(instanceHttpClientPost != null){
			try {
				instanceHttpClientPost.cancelTask();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Retries only when context, token and period id are all non-null; otherwise it returns
	 * without counting. The counter rises before the toast, so the first accepted retry shows
	 * "#1".
	 */
	public void doRequestBonificacaoRtb(Boolean iToast){
		boolean okParamns = true;		 
		okParamns &= mContext != null;
		okParamns &= mToken != null;
		okParamns &= mPeriodoId != null;
		if(okParamns){
			doCount ++;
			cancelTask();
			if(iToast) ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #"+doCount);
			cancelTask();
			mRequestBonificacaoRtb(mContext, mToken, mPeriodoId);
		}
	}
	
	/**
	 * Saving the arguments into fields is what lets doRequestBonificacaoRtb replay them. The
	 * dialog builder and InternetUtil are rebuilt on every call, replacing the previous ones.
	 */
	@SuppressWarnings("deprecation")
	private void mRequestBonificacaoRtb(final Context context,final String token,final String periodoId){
		mContext = context;
		mToken = token;
		mPeriodoId = periodoId;
		dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.mipmap.ic_launcher);
		iUtils = new InternetUtil(context) {			
			@Override
			public void onCheckInternetSuccess() {
				ArrayList<DataPost> dataPost = new ArrayList<DataPost>();                                
			    dataPost.add(new DataPost("token", token));
			    dataPost.add(new DataPost("periodoId", periodoId));
			    // Final so the anonymous HTTP callback can fill it. It is recreated on each
			    // connectivity success, so attempts never share records.
			    final ArrayList<BonificacaoRtb> listRespostaBonificacaoRtb = new ArrayList<BonificacaoRtb>();
				instanceHttpClientPost = new HttpClientPost(dataPost, WebServices.WS_URL_BONUS_RTB_BONIFICACAO) {						
						@Override
						public void onHttpClientPostInializedResult() {
							super.onHttpClientPostInializedResult();
						}					
						@Override
						public void onHttpClientPostResult(DataPostResult dataPostResult) {
							BonificacaoRtb item = null;
							Status status = null;
							int totalBonificacao;
							int currentBonificacao;	
							// An unsuccessful result calls no hook; only the superclass handler
							// runs.
							if(dataPostResult.isSuccess == true){								
								Document doc = XMLfunctions.XMLfromString(dataPostResult.serverXml);
								// The XML is logged only when the debug boolean resource is true.
								if(context.getResources().getBoolean(R.bool.debug) == true){
									Log.e(getClass().getName().toString(),dataPostResult.serverXml);
								}
								NodeList nodes = doc.getElementsByTagName("Bonificacao");
								if(nodes != null){
									// With zero Bonificacao elements, the status parsed from the
									// document goes to the status hook, and success still follows
									// with an empty list.
									if(nodes.getLength() >=1 ){
										for (int i = 0; i < nodes.getLength(); i++) {
											Element bonificacao = (Element) nodes.item(i);
											item = new BonificacaoRtb();
											// Every attribute, including the numeric-looking ones,
											// is kept as the raw string the server sent.
											item.metaIrt = bonificacao.getAttribute("metaIrt");
											item.irt = bonificacao.getAttribute("irt");
											item.ptsIrt = bonificacao.getAttribute("ptsIrt");
											item.metaIrr = bonificacao.getAttribute("metaIrr");
											item.irr = bonificacao.getAttribute("irr");
											item.ptsIrr = bonificacao.getAttribute("ptsIrr");
											item.metaIfi = bonificacao.getAttribute("metaIfi");
											item.ifi = bonificacao.getAttribute("ifi");
											item.ptsIfi = bonificacao.getAttribute("ptsIfi");
											item.metaPrazo = bonificacao.getAttribute("metaPrazo");
											item.indiceBdPzo = bonificacao.getAttribute("indiceBdPzo");
											item.ptsBdPzoNovo = bonificacao.getAttribute("ptsBdPzoNovo");
											item.presenca = bonificacao.getAttribute("presenca");
											item.metaCanc = bonificacao.getAttribute("metaCanc");
											item.indiceCanc = bonificacao.getAttribute("indiceCanc");
											item.ptsCancNovo = bonificacao.getAttribute("ptsCancNovo");
											item.metaProd = bonificacao.getAttribute("metaProd");
											item.indiceProd = bonificacao.getAttribute("indiceProd");
											item.metaEfetividade = bonificacao.getAttribute("metaEfetividade");
											item.realEfetividade = bonificacao.getAttribute("realEfetividade");
											item.vlReceber = bonificacao.getAttribute("vlReceber");
											item.prod = bonificacao.getAttribute("prod");
											item.ganho = bonificacao.getAttribute("ganho");
											item.receberTabela1Novo = bonificacao.getAttribute("receberTabela1Novo");										
											listRespostaBonificacaoRtb.add(item);
											// The index is zero-based: with two elements progress
											// receives (2,0) then (2,1).
											totalBonificacao = nodes.getLength();
											currentBonificacao = i;
											RequestBonificacaoRtbProgress(totalBonificacao, currentBonificacao);
										}
									}else{
										status = RequestStatus.get(doc);
										RequestBonificacaoRtbStatus(status);
									}									
								}										
								// Called once per successful response, after the progress or
								// status hook.
								RequestBonificacaoRtbSuccess(listRespostaBonificacaoRtb);					
							}
							super.onHttpClientPostResult(dataPostResult);
						}					
						@Override
						public void onHttpClientPostEnd() {
							super.onHttpClientPostEnd();
						}					
						@Override
						public void onHttpClientPostTimeOut() {
							// The timeout hook runs before the superclass handler.
							RequestBonificacaoRtbTimeOut();
							super.onHttpClientPostTimeOut();
						}
					};
				super.onCheckInternetSuccess();
			}	
			
			@Override
			public void onCheckInternetFailure() {
				// Newer SDKs get a SweetAlertDialog whose "Sim" button checks connectivity again
				// and whose "Não" button finishes the Activity. Finishing casts the context, so it
				// must be an Activity.
				if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)){
					SweetAlertDialog alerta;
					alerta = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
					.setTitleText("Aviso")
					.setContentText(context.getResources().getString(R.string.txt_msg_rede_dados))
					.setCancelText("Sim")
					.setConfirmText("Não")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {						
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.cancel();
							iUtils.isOnline();
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {						
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							((Activity)context).finish();
						}
					});
					alerta.show();
				}else{
					// Older SDKs get a non-cancelable AlertDialog with the same two outcomes on
					// its positive and negative buttons.
					dialog.setCancelable(false);
					dialog.setTitle("Aviso");
					dialog.setMessage(R.string.txt_msg_rede_dados);
					dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							iUtils.isOnline();
						}
					});
					dialog.setNegativeButton("Não", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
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
	 * These hooks are empty by default and are overridden by subclasses as needed.
	 */
	public void RequestBonificacaoRtbStatus(Status status){}
	public void RequestBonificacaoRtbSuccess(ArrayList<BonificacaoRtb> listRespostaBonificacaoRtb){}
	public void RequestBonificacaoRtbProgress(int total,int current){}
	public void RequestBonificacaoRtbTimeOut(){}
}
