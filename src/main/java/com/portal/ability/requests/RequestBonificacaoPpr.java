/*
 * Fetches one month's PPR bonus breakdown from a web service and passes the parsed records to four
 * hook methods that subclasses override. The constructor and the retry method both go through
 * mRequestBonificacaoPpr, which saves context, token, month and year in fields and builds an
 * InternetUtil. On that utility's success callback, the code creates the HttpClientPost for
 * WS_URL_BONUS_PPR_BONIFICACAO with those values as post fields. A successful response is parsed
 * as XML: each Bonificacao element becomes a BonificacaoPpr and is reported to the progress hook,
 * then the whole list goes to the success hook. If there are no such elements, the status hook
 * runs first. When the connectivity check fails, a dialog offers to check again or to close the
 * Activity.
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
import com.portal.ability.dto.BonificacaoPpr;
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

public abstract class RequestBonificacaoPpr {
	public AlertDialog.Builder dialog;
	private AlertDialog alerta;
	private InternetUtil iUtils;
	private String mToken;	
	private Context mContext;
	private int mMes;
	private int mAno;
	/**
	 * Holds the most recently created request so cancelTask can reach it; it stays null until a
	 * connectivity check has succeeded at least once.
	 */
	private HttpClientPost instanceHttpClientPost;
	/**
	 * Counts calls to doBonificacaoPpr that passed the parameter check; it is never reset and is
	 * shown in the retry toast.
	 */
	private int doCount = 0;

	/**
	 * Setup goes through the same method that retries use, so the saved fields are filled before
	 * any retry can read them.
	 */
	public RequestBonificacaoPpr(Context context,String token,int mes,int ano) {
		mRequestBonificacaoPpr(context, token, mes, ano);
	}
	
	/**
	 * Does nothing before a request exists, and swallows any exception thrown by the cancellation,
	 * so callers can invoke it at any point.
	 */
	public void cancelTask(){
		if(instanceHttpClientPost != null){
			try {
				instanceHttpClientPost.cancelTask();
			} catch (Exception e) {}
		}
	}
	
	public int getDoCount(){
		return doCount;
	}
		
	/**
	 * Replays the request with the saved context, token, month and year, but only when context and
	 * token are non-null; otherwise nothing happens and doCount is unchanged. The count is
	 * incremented before the toast, so the third accepted call with iToast true shows "#3".
	 */
	public void doBonificacaoPpr(Boolean iToast){
		boolean okParamns = true;		 
		okParamns &= mContext != null;
		okParamns &= mToken != null;
		if(okParamns){
			cancelTask();
			doCount ++;
			if(iToast) ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #"+doCount);
			cancelTask();
			mRequestBonificacaoPpr(mContext, mToken,mMes,mAno);
		}
	}
	
	/**
	 * Saves the parameters first so doBonificacaoPpr can replay them later. Each call replaces the
	 * dialog builder and the InternetUtil, so dialogs and callbacks from earlier attempts use the
	 * objects of their own attempt.
	 */
	@SuppressWarnings("deprecation")
	private void mRequestBonificacaoPpr(final Context context,final String token,final int mes,final int ano){
		mContext = context;
		mToken = token;
		mMes = mes;
		mAno = ano;
		dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.mipmap.ic_launcher);
		iUtils = new InternetUtil(context) {			
			@Override
			public void onCheckInternetSuccess() {
				// Month and year are sent as decimal strings; for example, mes 3 becomes "3".
				ArrayList<DataPost> dataPost = new ArrayList<DataPost>();                                
			    dataPost.add(new DataPost("token", token));
			    dataPost.add(new DataPost("mes", String.valueOf(mes)));
			    dataPost.add(new DataPost("ano", String.valueOf(ano)));
			    // The list is final so the anonymous HTTP callback can add to it. A new list is
			    // made on every connectivity success, so each attempt starts empty.
			    final ArrayList<BonificacaoPpr> listRespostaBonificacaoPpr = new ArrayList<BonificacaoPpr>();
				instanceHttpClientPost = new HttpClientPost(dataPost, WebServices.WS_URL_BONUS_PPR_BONIFICACAO) {						
						@Override
						public void onHttpClientPostInializedResult() {
							super.onHttpClientPostInializedResult();
						}					
						@Override
						public void onHttpClientPostResult(DataPostResult dataPostResult) {
							BonificacaoPpr item = null;
							Status status = null;
							int totalBonificacao;
							int currentBonificacao;	
							// When isSuccess is false, no hook is called; only the superclass
							// handler runs.
							if(dataPostResult.isSuccess == true){								
								Document doc = XMLfunctions.XMLfromString(dataPostResult.serverXml);
								// The raw server XML is logged at error level only when the debug
								// boolean resource is true.
								if(context.getResources().getBoolean(R.bool.debug) == true){
									Log.e(getClass().getName().toString(),dataPostResult.serverXml);
								}
								NodeList nodes = doc.getElementsByTagName("Bonificacao");
								if(nodes != null){
									// A response with zero Bonificacao elements takes the status
									// path instead, and the success hook still runs afterwards
									// with an empty list.
									if(nodes.getLength() >=1 ){
										for (int i = 0; i < nodes.getLength(); i++) {
											Element ppr = (Element) nodes.item(i);
											item = new BonificacaoPpr();
											item.setor = ppr.getAttribute("setor");
											// Only idPonto, re, mes, ano and ptsAim go through
											// IntUtil.parse; every other attribute is kept as the
											// string the server sent.
											item.idPonto =  IntUtil.parse(ppr.getAttribute("idPonto"));
											item.re =  IntUtil.parse(ppr.getAttribute("re"));
											item.mes =  IntUtil.parse(ppr.getAttribute("mes"));
											item.ano =  IntUtil.parse(ppr.getAttribute("ano"));
											item.ptsIrt = ppr.getAttribute("ptsIrt"); 
											item.ptsIrr = ppr.getAttribute("ptsIrr");
											item.ptsIfi =  ppr.getAttribute("ptsIfi");
											item.ptsLibVeiculo = ppr.getAttribute("ptsLibVeiculo");
											item.ptsAgdManutencaoVeiculoLeve = ppr.getAttribute("ptsAgdManutencaoVeiculoLeve");
											item.ptsAgdManutencaoVeiculoUtilitario = ppr.getAttribute("ptsAgdManutencaoVeiculoUtilitario");
											item.ptsCumprimentoPrazo = ppr.getAttribute("ptsCumprimentoPrazo");
											item.ptsFechamentoContabeis = ppr.getAttribute("ptsFechamentoContabeis");
											item.ptsParecerAuditoria = ppr.getAttribute("ptsParecerAuditoria");
											item.ptsDescumprimentoPrazo = ppr.getAttribute("ptsDescumprimentoPrazo");
											item.ptsFaturamentoIndevivo = ppr.getAttribute("ptsFaturamentoIndevivo");
											item.ptsPrazoVivo = ppr.getAttribute("ptsPrazoVivo");
											item.ptsProjetoNoMes = ppr.getAttribute("ptsProjetoNoMes");
											item.ptsFluxoCaixa = ppr.getAttribute("ptsFluxoCaixa");
											item.ptsPgtosNoPrz = ppr.getAttribute("ptsPgtosNoPrz");
											item.ptsFechamentoOc = ppr.getAttribute("ptsFechamentoOc");
											item.ptsManutencaoArquivos = ppr.getAttribute("ptsManutencaoArquivos");
											item.ptsForcaTrabalho = ppr.getAttribute("ptsForcaTrabalho");
											item.ptsSobraCargaFu = ppr.getAttribute("ptsSobraCargaFu");
											item.ptsSla2H = ppr.getAttribute("ptsSla2H");
											item.ptsControlePzoProc = ppr.getAttribute("ptsControlePzoProc");
											item.ptsControleContratos = ppr.getAttribute("ptsControleContratos");
											item.ptsCumprimentoCronograma = ppr.getAttribute("ptsCumprimentoCronograma");
											item.ptsCumprimentoEntrega = ppr.getAttribute("ptsCumprimentoEntrega");
											item.ptsControleDocs = ppr.getAttribute("ptsControleDocs");
											item.ptsForcaTrabalhoFaltas = ppr.getAttribute("ptsForcaTrabalhoFaltas");
											item.ptsAim =  IntUtil.parse(ppr.getAttribute("ptsAim"));
											item.ptsEbtida = ppr.getAttribute("ptsEbtida");
											item.ptsAvalContratual = ppr.getAttribute("ptsAvalContratual");
											item.ptsProdutiv = ppr.getAttribute("ptsProdutiv");
											item.somaAno = ppr.getAttribute("somaAno");
											item.vlTotalReceberPpr = ppr.getAttribute("vlTotalReceberPpr");
											item.vlAdiatamentoPpr = ppr.getAttribute("vlAdiatamentoPpr");
											item.vlSaldoPpr = ppr.getAttribute("vlSaldoPpr");
											listRespostaBonificacaoPpr.add(item);
											// Progress receives the total count and a zero-based
											// index. With three elements the calls are (3,0),
											// (3,1) and (3,2), so the last call has current equal
											// to total minus one.
											totalBonificacao = nodes.getLength();
											currentBonificacao = i;
											RequestBonificacaoPprProgress(totalBonificacao, currentBonificacao);
										}
									}else{
										status = RequestStatus.get(doc);
										RequestBonificacaoPprStatus(status);
									}
								}
								// Runs after all progress calls, or after the status hook, for
								// every successful response.
								RequestBonificacaoPprSuccess(listRespostaBonificacaoPpr);					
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
							RequestBonificacaoPprTimeOut();
							super.onHttpClientPostTimeOut();
						}
					};
				super.onCheckInternetSuccess();
			}	
			
			@Override
			public void onCheckInternetFailure() {
				// On newer SDKs a SweetAlertDialog is used. Its cancel button, labelled "Sim",
				// dismisses the dialog and checks connectivity again through iUtils. Its confirm
				// button, labelled "Não", finishes the Activity, which requires the context to be
				// an Activity.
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
					// On older SDKs a non-cancelable AlertDialog gives the same two choices. Here
					// the positive button checks connectivity again and the negative button
					// finishes the Activity.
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
	 * These hooks are empty by default, so a subclass overrides only the ones it needs.
	 */
	public void RequestBonificacaoPprStatus(Status status){}
	public void RequestBonificacaoPprSuccess(ArrayList<BonificacaoPpr> listRespostaBonificacaoPpr){}
	public void RequestBonificacaoPprProgress(int total,int current){}
	public void RequestBonificacaoPprTimeOut(){}
}
