/*
 * Asks the server to recover a password for the account given by the email and cpfcnpj arguments,
 * sending both encrypted along with the app version code and a device descriptor. The constructor
 * reads the package version code, encrypts the two identifiers and passes them to
 * mRequestLoginRecuperarSenha. That method stores them for retries and creates an InternetUtil
 * whose success callback builds the HttpClientPost. A successful reply is decrypted, parsed as XML
 * and turned into LoginRecuperarSenha entries for the success hook, while a reply without such
 * entries becomes a Status. A failed connectivity check prompts the user to check again or to
 * close the activity.
 */
package com.portal.ability.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.rendanix.util.IntUtil;
import com.rendanix.util.InternetUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.R;
import com.portal.ability.dto.LoginRecuperarSenha;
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

public abstract class RequestLoginRecuperarSenha {
	private InternetUtil iUtils;
	private Context mContext;
	
	public  AlertDialog.Builder dialog;
	/**
	 * Holds the encrypted email argument, which is sent in the "username" form field.
	 */
	private String mUsername;
	/**
	 * Holds the encrypted cpfcnpj argument, which is sent in the "email" form field.
	 */
	private String mEmail;
	private String mImei;
	/**
	 * Stays 0 when reading the package info fails, and 0 is then sent as "0".
	 */
	private int versionCode = 0;
	private HttpClientPost instanceHttpClientPost;
	private AlertDialog alerta;
	private int doCount = 0;

	public int getDoCount() {
		return doCount;
	}

	// Retries the request with the last used parameters, optionally telling the user.
	public void doRequestLoginRecuperarSenha(Boolean closeIfDone) {
		// The retry calls the private method directly rather than the constructor, so the stored
		// values, already encrypted, are not encrypted a second time.
		if ((mContext != null) & (mUsername != null) & (mEmail != null)) {
			doCount++;
			cancelTask();
			if (closeIfDone)
				ToastUtil.showMsg(mContext,
						"Não foi possível conectar com servidor. tentando novamente #"
								+ doCount);
			cancelTask();
			mRequestLoginRecuperarSenha(mContext, mUsername, mEmail, mImei);
		}
	}

	public RequestLoginRecuperarSenha(Context context, String email, String cpfcnpj, String imei) {
		doCount = 0;

		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager
					.getPackageInfo(context.getPackageName(), 0);

			this.versionCode = info.versionCode;
			// The version code is logged only when the debug resource reads as true. Any exception
			// in this block is printed and versionCode keeps its current value.
			if (Boolean.parseBoolean(context.getResources().getString(
					R.bool.debug)))
				Log.e("VersionCode", String.valueOf(versionCode));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both identifiers are sent encrypted; the stored values are reused on retry.
		mRequestLoginRecuperarSenha(context, Crypto.encrypt(email),
				Crypto.encrypt(cpfcnpj), imei);
	}

	public void cancelTask() {
		if (this.instanceHttpClientPost != null) {
			try {
				this.instanceHttpClientPost.cancelTask();
				this.instanceHttpClientPost = null;
			} catch (Exception e) {
			}
		}
	}

    /**
     * Parameter names follow the form fields rather than the constructor arguments: username
     * carries the encrypted email and email carries the encrypted cpfcnpj.
     */
    private void mRequestLoginRecuperarSenha(final Context context, final String username, final String email, final String imei) {
        this.mContext = context;
        this.mUsername = username;
        this.mEmail = email;
        this.mImei = imei;
        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);

        this.iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {
                ArrayList<DataPost> dataPost = new ArrayList<DataPost>();
                dataPost.add(new DataPost("username", username));
                dataPost.add(new DataPost("email", email));
                dataPost.add(new DataPost("versionCode", String.valueOf(versionCode)));
                // Example: manufacturer "maker", model "m1" and imei "123" give
                // "android-maker-m1-123".
                dataPost.add(new DataPost("androidModel", "android-" + Build.MANUFACTURER + "-" + Build.MODEL + "-" + imei));

                // A fresh list is built on each connectivity success, so a retry does not add to
                // the entries of an earlier attempt.
                final ArrayList<LoginRecuperarSenha> listRespostaRecuperarSenha = new ArrayList<LoginRecuperarSenha>();

                instanceHttpClientPost = new HttpClientPost(dataPost, WebServices.WS_URL_LOGIN_RECUPERAR) {

                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult result) {
                        if (result.isSuccess) {
                            // The reply is decrypted before it is parsed. The debug log below
                            // prints the raw serverXml as received, not the decrypted text.
                            Document document = XMLfunctions.XMLfromString(Crypto
                                    .decrypt(result.serverXml));
                            if (context.getResources().getBoolean(R.bool.debug))
                                Log.e(this.getClass().getName().toString(),
                                        result.serverXml);
                            try {
                                NodeList nodes = document
                                        .getElementsByTagName("LoginRecuperarSenha");
                                if (nodes != null) {
                                    // Each LoginRecuperarSenha element becomes one entry. Progress
                                    // is reported as (total, zero-based index), so three elements
                                    // give (3,0), (3,1), (3,2).
                                    if (nodes.getLength() >= 1) {
                                        for (int i = 0; i < nodes.getLength(); i++) {
                                            Element e = (Element) nodes.item(i);
                                            LoginRecuperarSenha resposta = new LoginRecuperarSenha();

                                            resposta.result = IntUtil.parse(e
                                                    .getAttribute("result"));
                                            resposta.msg = e.getAttribute("msg");

                                            listRespostaRecuperarSenha.add(resposta);
                                            RequestLoginRecuperarSenhaProgress(nodes.getLength(), i);

                                        }
                                    } else {
                                        // When no such element exists, the document is read as a
                                        // status reply instead.
                                        Status status = RequestStatus.get(document);
                                        RequestLoginRecuperarSenhaStatus(status);
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception during the walk stops parsing and is reported as
                                // status code 7 with isErro set. Entries parsed before it stay in
                                // the list.
                                Status status = new Status();
                                status.isErro = true;
                                status.msgErro = "Não possível conectar com servidor. Sua conexão não tem acesso a internet.";
                                status.statusCode = 7;
                                RequestLoginRecuperarSenhaStatus(status);

                            }

                            // Runs for every successful post, even after a status or error report.
                            // The list may then be empty or only partly filled.
                            RequestLoginRecuperarSenhaSuccess(listRespostaRecuperarSenha);
                        }
                        // When isSuccess is false, neither hook runs; only the superclass handling
                        // does.
                        super.onHttpClientPostResult(result);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        RequestLoginRecuperarSenhaTimeOut();
                        super.onHttpClientPostTimeOut();
                    }
                };

                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {
                // The choice between the two dialog styles depends on
                // GlobalVariables.isSdkSuperior with GINGERBREAD as the argument.
                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {

                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Aviso")
                            .setContentText(context.getResources().getString(R.string.txt_msg_rede_dados))
                            .setCancelText("Sim")
                            .setConfirmText("Não")
                            .showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // The dialog is cancelled first, then isOnline is called on the same
                            // checker that owns these callbacks.
                            sDialog.cancel();
                            iUtils.isOnline();
                        }
                    })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    ((Activity) context).finish();
                                }
                            })
                            .show();
                } else {
                    // Non-cancelable, so the user must answer with one of the two buttons.
                    dialog.setCancelable(false);
                    dialog.setTitle("Aviso");
                    dialog.setMessage(R.string.txt_msg_rede_dados);
                    dialog.setPositiveButton("Sim",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    iUtils.isOnline();

                                }
                            });
                    dialog.setNegativeButton("Não",

                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((Activity) context).finish();

                                }
                            });
                    // Kept in a field; dialog.create() builds a new AlertDialog on each failure.
                    alerta = dialog.create();
                    alerta.show();
                }

                // The base failure handling runs immediately, because show() does not wait for the
                // user's choice.
                super.onCheckInternetFailure();
            }


        };

    }

    /**
     * Receives entries in document order. The list is empty when the reply had no entries or
     * parsing failed on the first element.
     */
    public void RequestLoginRecuperarSenhaSuccess(ArrayList<LoginRecuperarSenha> listRespostaRecuperarSenha) {
    }

    public void RequestLoginRecuperarSenhaStatus(Status status) {
    }

    /**
     * resultSize is the element count and count is the zero-based index of the entry just added.
     */
    public void RequestLoginRecuperarSenhaProgress(int resultSize, int count) {
    }

    /**
     * Called from the post's timeout callback before the base timeout handling runs.
     */
    public void RequestLoginRecuperarSenhaTimeOut() {
    }
}
