/*
 * Fetches the pool vehicles for a plate by posting a token and the plate to the
 * WS_URL_WFM_PLIN_LISTA_VEICULOS_POOL endpoint, and turns each VeiculoPool element of the XML
 * reply into a VeiculoPool object. The constructor stores the arguments and builds an
 * InternetUtil; its success callback creates the HttpClientPost, and its failure callback asks the
 * user whether to retry. On a successful reply, the progress hook fires once per parsed element
 * and the success hook then receives the whole list; a reply without elements is read as a Status
 * and sent to the status hook. doRequestWfmOperacionalVeiculoPool cancels the running post and
 * repeats the setup with the saved plate.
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
import com.portal.ability.dto.VeiculoPool;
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

public  abstract class RequestWfmOperacionalVeiculoPool {
	private HttpClientPost instanceHttpClientPost;
	private String mToken;
	private Context mContext;
	/**
	 * The plate is saved so that retries send the same value.
	 */
	private String mPlaca;
	private int doCount = 0;
	
	public int getDoCount() {
		return doCount;
	}	
	
	/**
	 * doCount is incremented before the toast, so the third retry shows "#3"; the retry is skipped
	 * unless both a context and a token are stored.
	 */
	public void doRequestWfmOperacionalVeiculoPool(Boolean showMessageNotification){
		if (mContext != null & mToken != null){
			doCount++;
			if  (showMessageNotification)ToastUtil.showMsg(mContext,"" +"Não foi possível conectar com servidor. tentando novamente #"+ doCount );
			cancelTask();
			mRequestWfmOperacionalVeiculoPool(mContext, mToken, mPlaca);
		}
	}
	
	/**
	 * Exceptions are swallowed; the field is cleared only when the cancel call returns normally.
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
	public RequestWfmOperacionalVeiculoPool(final Context context, final String token, final String placa) {
		mRequestWfmOperacionalVeiculoPool(context, token, placa);
	}

	/**
	 * The parameter shadows the field, hence this.mPlaca on the assignment; the request body below
	 * uses the parameter.
	 */
	private void mRequestWfmOperacionalVeiculoPool(final Context context, final String token, final String mPlaca){
		mContext = context;
		mToken = token;
		this.mPlaca = mPlaca;
		dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.mipmap.ic_launcher);	
		iUtils = new InternetUtil(context) {
			@Override
			public void onCheckInternetSuccess() {	
				
				ArrayList<DataPost> dataPost = new ArrayList<DataPost>();
				dataPost.add(new DataPost("token", token));
				dataPost.add(new DataPost("placa", mPlaca));
				
				// A new list is created on each successful internet check, so every attempt starts
				// with an empty result.
				ArrayList<VeiculoPool> listRespostaWfmOperacionalVeiculoPool = new ArrayList<VeiculoPool>();
		
				instanceHttpClientPost = new HttpClientPost(dataPost, WebServices.WS_URL_WFM_PLIN_LISTA_VEICULOS_POOL) {

					@Override
					public void onHttpClientPostInializedResult() {
						super.onHttpClientPostInializedResult();
					}

					@Override
					public void onHttpClientPostResult(DataPostResult result) {
						// A reply that is not successful calls no hook here; only the base class
						// sees it.
						if (result.isSuccess) {			
							Document doc = XMLfunctions.XMLfromString(result.serverXml);
							
							if(context.getResources().getBoolean(R.bool.debug)){
								Log.e(this.getClass().getName().toString(), result.serverXml);	
							}
							
							// Only elements named VeiculoPool are read; any other elements in the
							// reply are ignored.
							NodeList nodes = doc.getElementsByTagName("VeiculoPool");
							if (nodes != null){
								if (nodes.getLength() >= 1){
									for(int i = 0; i < nodes.getLength(); i++){									
										Element e1 = (Element) nodes.item(i);
										VeiculoPool itens = new VeiculoPool();
										// Every other field is copied as a raw attribute string;
										// DOM returns "" for a missing attribute.
										itens.veiculoUtilizadoId = IntUtil.parse(e1.getAttribute("veiculoUtilizadoId"));
										itens.fmtDataFinal = e1.getAttribute("fmtDataFinal");
										itens.fmtHoraFinal = e1.getAttribute("fmtHoraFinal");
										itens.fmtHoraInicial = e1.getAttribute("fmtHoraInicial");
										itens.fmtDataInicial = e1.getAttribute("fmtDataInicial");
										itens.placa = e1.getAttribute("placa");
										itens.msgTempDescricao = e1.getAttribute("msgTempDescricao");
										itens.colaboradorNm = e1.getAttribute("colaboradorNm");
										itens.colaboradorCelular = e1.getAttribute("colaboradorCelular");
										itens.re = e1.getAttribute("re");									
										// Boolean.parseBoolean is true only for "true" in any
										// letter case, so a missing or empty attribute yields
										// false.
										itens.veiculoEntregue = Boolean.parseBoolean(e1.getAttribute("veiculoEntregue"));
										
										listRespostaWfmOperacionalVeiculoPool.add(itens);
																		
										// The index is zero-based, so three elements produce calls
										// (3,0), (3,1) and (3,2), and the last call never equals
										// the total.
										RequestWfmOperacionalVeiculoPoolProgress(nodes.getLength(), i);									
										
									}
								} else{
									// With no VeiculoPool elements, the reply is treated as a
									// status message instead of a list.
									Status status = RequestStatus.get(doc);
									RequestWfmOperacionalVeiculoPoolStatus(status);
								}				
							}						
							// Runs on both paths, so an empty reply calls the status hook first
							// and then this one with an empty list.
							RequestWfmOperacionalVeiculoPoolSuccess(listRespostaWfmOperacionalVeiculoPool);
						}
						super.onHttpClientPostResult(result);
					}

					@Override
					public void onHttpClientPostEnd() {
						super.onHttpClientPostEnd();
					}
					
					@Override
					public void onHttpClientPostTimeOut() {
						// The timeout hook runs before the base class's own timeout handling.
						RequestWfmOperacionalVeiculoPoolTimeOut();
						super.onHttpClientPostTimeOut();
					}
				};
				super.onCheckInternetSuccess();
			};

			@Override
			public void onCheckInternetFailure() {
				// On newer SDKs, "Sim" checks connectivity again through iUtils.isOnline() and
				// "Não" finishes the context, which must be an Activity for the cast to succeed.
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
					// The fallback dialog cannot be cancelled with back, so the user must choose
					// to retry or to leave.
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
	 * total is the element count and progress is the zero-based index of the element just added.
	 */
	public void RequestWfmOperacionalVeiculoPoolProgress(int total, int progress){
		
	}
	
	public void RequestWfmOperacionalVeiculoPoolStatus(Status status){
		
	}
	
	/**
	 * Receives the list built for this attempt, which may be empty.
	 */
	public void RequestWfmOperacionalVeiculoPoolSuccess( ArrayList<VeiculoPool> listAprovacao){
		
	}
	
	public void RequestWfmOperacionalVeiculoPoolTimeOut(){
		
	}
	
	
	
}
