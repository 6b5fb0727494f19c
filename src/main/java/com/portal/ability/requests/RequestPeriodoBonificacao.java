/*
 * Fetches PeriodoBonificacao records for one period id from WebServices.WS_URL_BONUS_ADSL_PERIODO
 * and reports them through overridable hooks. The constructor stores the context, token and period
 * id and builds an InternetUtil. In its success callback, an HttpClientPost sends the token and
 * the period id. Its result callback parses PeriodoBonificacao elements, firing Progress per
 * element, Status when none exist, and then Success. On InternetUtil failure, a dialog calls
 * isOnline again or finishes the Activity. doPeriodoBonificacaoPpr repeats setup with the stored
 * values.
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
import com.portal.ability.dto.PeriodoBonificacao;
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

public abstract class RequestPeriodoBonificacao {

	private Context mContext;
	private String mToken;
	/**
	 * Kept so that a retry resends the same period id; only the setup method sets it.
	 */
	private int mPeriodoId;
	/**
	 * Retry counter, incremented only by doPeriodoBonificacaoPpr and never reset.
	 */
	private int doCount = 0;

	public AlertDialog.Builder dialog;
	private AlertDialog alerta;
	private InternetUtil iUtils;

	private HttpClientPost instanceHttpClientPost;

	public int getDoCount() {
		return doCount;
	}

	public RequestPeriodoBonificacao(Context context, String token, int periodoId) {
		mRequestPeriodoBonificacao(context, token, periodoId);
	}

	public void RequestPeriodoBonificacaoStatus(Status status) {

	}

	/**
	 * Gets every parsed period in document order; the list is empty when the response held a
	 * status instead.
	 */
	public void RequestPeriodoBonificacaoSuccess(ArrayList<PeriodoBonificacao> arrayList) {

	}

	/**
	 * max is the element count and pos the zero-based index, so the last call for five elements is
	 * (5,4).
	 */
	public void RequestPeriodoBonificacaoProgress(int max, int pos) {

	}

	public void RequestPeriodoBonificacaoTimeOut() {

	}

	/**
	 * Needs a stored context and token, both set by the constructor. The count goes up first, so
	 * the toast for the first retry reads #1. Then the pending post is cancelled and setup runs
	 * again with mPeriodoId.
	 */
	public void doPeriodoBonificacaoPpr(Boolean ShowToast) {
		if (mContext != null & mToken != null) {
			doCount++;
			if (ShowToast) {
				ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #" + doCount);
			}

			cancelTask();
			mRequestPeriodoBonificacao(mContext, mToken, mPeriodoId);
		}

	}

	/**
	 * Cancels the last created post if there is one; the field is not cleared, so it still points
	 * at the cancelled post until a new one is created.
	 */
	public void cancelTask() {
		if (instanceHttpClientPost != null) {
			instanceHttpClientPost.cancelTask();
		}
	}

	/**
	 * All three arguments are final because the anonymous InternetUtil and post callbacks capture
	 * them.
	 */
	private void mRequestPeriodoBonificacao(@SuppressWarnings("hiding") final Context context, final String token, final int periodoId) {
		this.mContext = context;
		this.mToken   = token;
		this.mPeriodoId = periodoId;
		dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.mipmap.ic_launcher);

		iUtils = new InternetUtil(context) {

			public void onCheckInternetSuccess() {

				ArrayList<DataPost> dataPosts = new ArrayList<DataPost>();
				dataPosts.add(new DataPost("token", token));
				// The int is sent as its decimal text, so period 12 posts "12".
				dataPosts.add(new DataPost("periodoId", String.valueOf(periodoId)));

				// Filled by this post's result callback; a retry builds a fresh list.
				final ArrayList<PeriodoBonificacao> listRespostaAutenticacao = new ArrayList<PeriodoBonificacao>();

				instanceHttpClientPost = new HttpClientPost(dataPosts, WebServices.WS_URL_BONUS_ADSL_PERIODO) {

					@Override
					public void onHttpClientPostInializedResult() {
						super.onHttpClientPostInializedResult();
					}

					@Override
					public void onHttpClientPostResult(DataPostResult result) {
						if (result.isSuccess) {
							Document xmlResult = XMLfunctions.XMLfromString(result.serverXml);
							if (context.getResources().getBoolean(R.bool.debug)) {
								Log.e(getClass().getName().toString(), result.serverXml);
							}

							NodeList nodeList = xmlResult.getElementsByTagName("PeriodoBonificacao");
							if (nodeList != null) {
								if (nodeList.getLength() >= 1) {

									for (int i = 0; i < nodeList.getLength(); i++) {
										Element e = (Element) nodeList.item(i);

										PeriodoBonificacao periodoBonificacao = new PeriodoBonificacao();

										// Only idPeriodo is converted with IntUtil.parse; the name
										// and both dates stay as attribute text.
										periodoBonificacao.idPeriodo          = IntUtil.parse(e.getAttribute("idPeriodo"));
										periodoBonificacao.nmPeriodo          = e.getAttribute("nmPeriodo");
										periodoBonificacao.dataPeriodoFinal   = e.getAttribute("dataPeriodoFinal");
										periodoBonificacao.dataPeriodoInicial = e.getAttribute("dataPeriodoInicial");

										listRespostaAutenticacao.add(periodoBonificacao);

										RequestPeriodoBonificacaoProgress(nodeList.getLength(), i);
									}

								} else {

									// With no PeriodoBonificacao element, the status is read from
									// the same document and passed to the Status hook.
									Status status = RequestStatus.get(xmlResult);
									RequestPeriodoBonificacaoStatus(status);

								}
							}

							// Reached on every successful post, so after a status response Success
							// receives an empty list.
							RequestPeriodoBonificacaoSuccess(listRespostaAutenticacao);
						}
						super.onHttpClientPostResult(result);
					}

					@Override
					public void onHttpClientPostEnd() {
						super.onHttpClientPostEnd();
					}

					@Override
					public void onHttpClientPostTimeOut() {
						// The subclass hook runs first, then HttpClientPost's own timeout
						// handling.
						RequestPeriodoBonificacaoTimeOut();
						super.onHttpClientPostTimeOut();
					}

				};

				super.onCheckInternetSuccess();
			}

			@SuppressWarnings("deprecation")
			public void onCheckInternetFailure() {
				// When isSdkSuperior(GINGERBREAD) holds, a SweetAlertDialog is shown; otherwise
				// the dialog builder made in setup is reused.
				if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {

					SweetAlertDialog sAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
					sAlertDialog.setTitleText("Aviso").setContentText(context.getResources().getString(R.string.txt_msg_rede_dados)).setCancelText("Sim")
					.setConfirmText("Não").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()  {
						// The cancel button closes the alert and asks iUtils.isOnline() again. The
						// confirm button finishes the context, which must be an Activity, or the
						// cast fails.
						public void onClick(SweetAlertDialog sDialog) {
							
							sDialog.cancel();
							iUtils.isOnline();
							
						}
					}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()  {
						public void onClick(SweetAlertDialog sDialog) {
							 
							((Activity) context).finish();
							
						}
					}).show();

				} else {

					// Not cancelable, so the alert can only close through one of its two buttons.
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

}
