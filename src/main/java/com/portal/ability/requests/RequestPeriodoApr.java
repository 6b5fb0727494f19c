/*
 * Fetches PeriodoApr records from WebServices.WS_URL_APR_PERIODO for a token and delivers them
 * through overridable hooks. Construction stores the context and token and creates an
 * InternetUtil. Its success callback builds an HttpClientPost whose result callback parses the XML
 * response into PeriodoApr objects. That callback calls Progress per element, Status when no
 * Periodo element exists, and Success afterwards. InternetUtil failure shows a dialog that calls
 * isOnline again or finishes the Activity. doPeriodoRpda re-runs setup with the saved values and
 * counts attempts.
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
import com.portal.ability.dto.PeriodoApr;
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

public abstract class RequestPeriodoApr {

	private Context mContext;
	private String mToken;
	/**
	 * Counts retries made through doPeriodoRpda; nothing else changes it.
	 */
	private int doCount = 0;

	public AlertDialog.Builder dialog;
	private AlertDialog alerta;
	private InternetUtil iUtils;

	private HttpClientPost instanceHttpClientPost;

	public int getDoCount() {
		return doCount;
	}

	public RequestPeriodoApr(Context context, String token) {
		mRequestPeriodoApr(context, token);
	}

	/**
	 * Empty hooks for subclasses to override; none is abstract, so a subclass that overrides
	 * nothing just ignores the results.
	 */
	public void RequestPeriodoAprStatus(Status status) {

	}

	public void RequestPeriodoAprSuccess(ArrayList<PeriodoApr> arrayList) {

	}

	/**
	 * Receives the total element count and the zero-based position, e.g. (2,0) then (2,1) for two
	 * periods.
	 */
	public void RequestPeriodoAprProgress(int max, int pos) {

	}

	public void RequestPeriodoAprTimeOut() {

	}

	/**
	 * Cancels the last created post if there is one; the reference is kept, so later calls cancel
	 * the same object again until a new post replaces it.
	 */
	public void cancelTask() {
		if (instanceHttpClientPost != null) {
			instanceHttpClientPost.cancelTask();
		}
	}

	/**
	 * Acts only when a context and token were stored. doCount increases before the toast text is
	 * built, so the second retry shows #2. The old post is cancelled before setup creates a new
	 * one.
	 */
	public void doPeriodoRpda(Boolean ShowToast) {
		if (mContext != null & mToken != null) {
			doCount++;
			if (ShowToast) {
				ToastUtil.showMsg(mContext, "Nâo foi possível conectar com servidor. tentando novamente #" + doCount);
			}

			cancelTask();

			mRequestPeriodoApr(mContext, mToken);
		}

	}

	/**
	 * Overwrites the stored context and token, recreates the dialog builder and replaces iUtils;
	 * the post object is created only inside InternetUtil's success callback.
	 */
	private void mRequestPeriodoApr(@SuppressWarnings("hiding") final Context context, final String token) {
		this.mContext = context;
		this.mToken   = token;
		dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.mipmap.ic_launcher);

		iUtils = new InternetUtil(context) {

			public void onCheckInternetSuccess() {

				ArrayList<DataPost> dataPosts = new ArrayList<DataPost>();
				dataPosts.add(new DataPost("token", token));

				// Filled by the anonymous post below; each post gets a fresh list.
				final ArrayList<PeriodoApr> listRespostaPeriodoApr = new ArrayList<PeriodoApr>();

				instanceHttpClientPost = new HttpClientPost(dataPosts, WebServices.WS_URL_APR_PERIODO) {

					@Override
					public void onHttpClientPostInializedResult() {
						super.onHttpClientPostInializedResult();
					}

					@Override
					public void onHttpClientPostResult(DataPostResult result) {
						if (result.isSuccess) {
							// Unlike the Perfil request, the response is parsed directly, with no
							// Crypto.decrypt step.
							Document xmlResult = XMLfunctions.XMLfromString(result.serverXml);
							if (context.getResources().getBoolean(R.bool.debug)) {
								Log.e(getClass().getName().toString(), result.serverXml);
							}

							NodeList nodeList = xmlResult.getElementsByTagName("Periodo");
							if (nodeList != null) {
								if (nodeList.getLength() >= 1) {

									for (int i = 0; i < nodeList.getLength(); i++) {
										Element e = (Element) nodeList.item(i);

										PeriodoApr periodoApr = new PeriodoApr();

										// id, ano and mes go through IntUtil.parse; the two dates
										// and nmPeriodo are kept as the raw attribute strings.
										periodoApr.id        = IntUtil.parse(e.getAttribute("id"));
										periodoApr.ano       = IntUtil.parse(e.getAttribute("ano"));
										periodoApr.mes       = IntUtil.parse(e.getAttribute("mes"));
										periodoApr.dataInicial  = e.getAttribute("dataInicial");
										periodoApr.dataFinal    = e.getAttribute("dataFinal");
										periodoApr.nmPeriodo    = e.getAttribute("nmPeriodo");

										listRespostaPeriodoApr.add(periodoApr);

										RequestPeriodoAprProgress(nodeList.getLength(), i);
									}

								} else {

									// When there is no Periodo element, the response is read as a
									// status and handed to the Status hook.
									Status status = RequestStatus.get(xmlResult);
									RequestPeriodoAprStatus(status);

								}
							}

							// Called after both branches, so a status response is followed by
							// Success with an empty list.
							RequestPeriodoAprSuccess(listRespostaPeriodoApr);
						}
						super.onHttpClientPostResult(result);
					}

					@Override
					public void onHttpClientPostEnd() {
						super.onHttpClientPostEnd();
					}

					@Override
					public void onHttpClientPostTimeOut() {
						// The subclass timeout hook runs before HttpClientPost's own timeout
						// handling.
						RequestPeriodoAprTimeOut();
						super.onHttpClientPostTimeOut();
					}

				};

				super.onCheckInternetSuccess();
			}

			@SuppressWarnings("deprecation")
			public void onCheckInternetFailure() {
				// A SweetAlertDialog is used when isSdkSuperior(GINGERBREAD) holds, otherwise the
				// AlertDialog from the builder. Both let the user call isOnline again or finish
				// the context, which must be an Activity.
				if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
					
					SweetAlertDialog sAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
					sAlertDialog.setTitleText("Aviso").setContentText(context.getResources().getString(R.string.txt_msg_rede_dados)).setCancelText("Sim")
					.setConfirmText("Não").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()  {
						public void onClick(SweetAlertDialog sDialog) {
							
							// The alert is dismissed first, so it is not left on screen while
							// iUtils checks again.
							sDialog.cancel();
							iUtils.isOnline();
							
						}
					}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()  {
						
						public void onClick(SweetAlertDialog sDialog) {
							 
							((Activity) context).finish();
							
						}
					}).show();

				} else {

					// Non-cancelable, so the back key cannot close the alert without a choice.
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
