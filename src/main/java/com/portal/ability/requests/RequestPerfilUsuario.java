/*
 * Fetches a list of Perfil records from WebServices.WS_URL_PERFIL for a token and hands them to
 * overridable hooks. The constructor stores the context and token and builds an InternetUtil. Its
 * success callback posts the token through HttpClientPost. The post's result callback decrypts and
 * parses the XML into Perfil objects, reporting Progress per element, Status when none are
 * present, and then Success. On InternetUtil failure, a dialog either calls isOnline again or
 * finishes the hosting Activity. doRequestPerfilUsuario repeats the whole setup with the stored
 * values and counts attempts in doCount.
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
import com.portal.ability.dto.Perfil;
import com.portal.ability.dto.Status;
import com.portal.ability.internet.DataPost;
import com.portal.ability.internet.DataPostResult;
import com.portal.ability.internet.HttpClientPost;
import com.portal.ability.internet.WebServices;
import com.portal.ability.internet.XMLfunctions;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Crypto;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class RequestPerfilUsuario {

	private Context mContext;
	private String mToken;

	public AlertDialog.Builder dialog;
	private AlertDialog alerta;
	private InternetUtil iUtils;

	private HttpClientPost instanceHttpClientPost;
	/**
	 * Number of retries made through doRequestPerfilUsuario; the constructor sets it to zero and
	 * only the retry method increments it.
	 */
	private int doCount = 0;

	public int getDoCount() {
		return doCount;
	}

	/**
	 * Cancels the post if one exists and drops the reference, so a second call does nothing; any
	 * exception thrown while cancelling is swallowed.
	 */
	public void cancelTask() {
		if (instanceHttpClientPost != null) {
			try {
				instanceHttpClientPost.cancelTask();
				instanceHttpClientPost = null;
			} catch (Exception e) {

			}
		}
	}

	public RequestPerfilUsuario(Context context, String token) {
		doCount = 0;
		mRequestPerfilUsuario(context, token);
	}

	/**
	 * The hooks below have empty bodies, so subclasses override only the ones they need; the class
	 * declares no abstract method.
	 */
	public void RequestPerfilUsuarioStatus(Status status) {

	}

	public void RequestPerfilUsuarioSuccess(ArrayList<Perfil> arrayList) {

	}

	/**
	 * Called once per parsed element with the element count and the zero-based index, so three
	 * elements give (3,0), (3,1), (3,2).
	 */
	public void RequestPerfilUsuarioProgress(int max, int pos) {

	}

	/**
	 * Invoked from the post's timeout callback before HttpClientPost's own timeout handling runs.
	 */
	public void RequestPerfilUsuarioTimeOut() {

	}

	/**
	 * Retries with the context and token stored by the last setup and does nothing if either is
	 * null. Each call increments doCount before the optional toast, so the first retry shows #1.
	 */
	public void doRequestPerfilUsuario(Boolean ShowToast) {
		if (mContext != null & mToken != null) {

			cancelTask();

			doCount++;
			if (ShowToast) {
				ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #" + doCount);
			}

			cancelTask();

			// Rebuilds the dialog builder and InternetUtil from scratch; the previous post was
			// cancelled just above, before its replacement is created.
			mRequestPerfilUsuario(mContext, mToken);
		}

	}

	/**
	 * Stores the arguments for later retries, then wires InternetUtil's callbacks to create the
	 * post, and the post's callbacks to parse and report.
	 */
	private void mRequestPerfilUsuario(@SuppressWarnings("hiding") final Context context,
			final String token) {
		this.mContext = context;
		this.mToken   = token;
		dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.mipmap.ic_launcher);

		iUtils = new InternetUtil(context) {

			public void onCheckInternetSuccess() {

				ArrayList<DataPost> dataPosts = new ArrayList<DataPost>();
				dataPosts.add(new DataPost("token", token));

				// Final so the anonymous post callback can fill it; each post gets its own list,
				// and a retry starts a new one.
				final ArrayList<Perfil> listRespostaPerfils = new ArrayList<Perfil>();

				instanceHttpClientPost = new HttpClientPost(dataPosts, WebServices.WS_URL_PERFIL) {

					@Override
					public void onHttpClientPostInializedResult() {
						super.onHttpClientPostInializedResult();
					}

					@Override
					public void onHttpClientPostResult(DataPostResult result) {
						if (result.isSuccess) {
							// The payload is decrypted with Crypto before XML parsing; the debug
							// log below prints result.serverXml as received, not the decrypted
							// text.
							Document xmlResult = XMLfunctions.XMLfromString(Crypto.decrypt(result.serverXml));
							if (context.getResources().getBoolean(R.bool.debug)) {
								Log.e(getClass().getName().toString(), result.serverXml);
							}

							NodeList nodeList = xmlResult.getElementsByTagName("Perfil");
							if (nodeList != null) {
								if (nodeList.getLength() >= 1) {

									for (int i = 0; i < nodeList.getLength(); i++) {
										Element e = (Element) nodeList.item(i);

										Perfil perfil = new Perfil();
										perfil.idPerfil                = IntUtil.parse(e.getAttribute("idPerfil"));
										// parseBoolean is true only for "true" in any letter case,
										// so any other attribute value yields false.
										perfil.perfilGeralAtivado      = Boolean.parseBoolean(e.getAttribute("perfilGeralAtivado"));
										perfil.perfilIndAtivado        = Boolean.parseBoolean(e.getAttribute("perfilIndAtivado"));

										listRespostaPerfils.add(perfil);

										RequestPerfilUsuarioProgress(nodeList.getLength(), i);
									}

								} else {

									// With no Perfil element, the document is read as a status
									// response instead and passed to the Status hook.
									Status status = RequestStatus.get(xmlResult);
									RequestPerfilUsuarioStatus(status);

								}
							}

							// Runs whenever the post succeeded, including after the status branch,
							// in which case the list is empty.
							RequestPerfilUsuarioSuccess(listRespostaPerfils);
						}
						super.onHttpClientPostResult(result);
					}

					@Override
					public void onHttpClientPostEnd() {
						super.onHttpClientPostEnd();
					}

					@Override
					public void onHttpClientPostTimeOut() {
						RequestPerfilUsuarioTimeOut();
						super.onHttpClientPostTimeOut();
					}

				};

				super.onCheckInternetSuccess();
			}

			@SuppressWarnings("deprecation")
			public void onCheckInternetFailure() {
				// When isSdkSuperior(GINGERBREAD) holds, a SweetAlertDialog is shown; otherwise
				// the plain AlertDialog from the shared dialog builder is used.
				if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {

					SweetAlertDialog sAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
					sAlertDialog.setTitleText("Aviso").setContentText(context.getResources().getString(R.string.txt_msg_rede_dados)).setCancelText("Sim")
					.setConfirmText("Não").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()  {
						public void onClick(SweetAlertDialog sDialog) {
							
							// The cancel button dismisses the alert and calls iUtils.isOnline()
							// again. The confirm button finishes the context, which must therefore
							// be an Activity, or the cast fails.
							sDialog.cancel();
							iUtils.isOnline();
							
						}
					}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()  {
						public void onClick(SweetAlertDialog sDialog) {
							 
							((Activity) context).finish();
							
						}
					}).show();

				} else {

					// Not cancelable, so the alert only closes through a button: positive calls
					// isOnline again, and negative finishes the Activity.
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
