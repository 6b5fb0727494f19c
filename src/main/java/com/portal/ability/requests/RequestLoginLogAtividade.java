/*
 * Reports a login activity to the login-log web service by POSTing a token and a profile id. The
 * constructor hands its arguments to mRequestLoginLogAtividadeStatus, which stores them for
 * retries and creates an InternetUtil. On a successful check the InternetUtil builds the
 * HttpClientPost; on a failed check it asks the user whether to check again or close the screen. A
 * timeout of the post is forwarded to the overridable timeout hook, and
 * doRequestLoginLogAtividadeStatus replays the stored token and profile id.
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
import com.portal.ability.dto.Status;
import com.portal.ability.internet.DataPost;
import com.portal.ability.internet.DataPostResult;
import com.portal.ability.internet.HttpClientPost;
import com.portal.ability.internet.WebServices;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

public abstract class RequestLoginLogAtividade {
	/**
	 * Connectivity checker for the current attempt; the dialog buttons call back into it.
	 */
	private InternetUtil iUtils;
	private Context mContext;
	
	public  AlertDialog.Builder dialog;
	private String mToken;
	/**
	 * Because this is a primitive int, the retry guard cannot check it, and it is replayed as
	 * stored.
	 */
	private int mIdPerfil;
	private HttpClientPost instanceHttpClientPost;
	private AlertDialog alerta;
	/**
	 * The constructor resets this to 0 and each retry adds one.
	 */
	private int doCount = 0;

	public int getDoCount() {
		return doCount;
	}

	/**
	 * Clears the reference only after a normal cancel. An exception is swallowed and the reference
	 * is kept.
	 */
	public void cancelTask() {
		if (this.instanceHttpClientPost != null) {
			try {
				this.instanceHttpClientPost.cancelTask();
				this.instanceHttpClientPost = null;
			} catch (Exception e) {
			}
		}
	}

	// Retries the request with the last used parameters, optionally telling the user.
	public void doRequestLoginLogAtividadeStatus(Boolean closeIfDone) {
		// Retries only once a context and token have been stored. Otherwise the call does nothing.
		if ((mContext != null) & (mToken != null)) {
			doCount++;
			cancelTask();
			if (closeIfDone)
				ToastUtil.showMsg(mContext,
						"Não foi possível conectar com servidor. tentando novamente #"
								+ doCount);
			cancelTask();
			mRequestLoginLogAtividadeStatus(mContext, mToken,mIdPerfil);
		}
	}

    public RequestLoginLogAtividade(Context context, String token, int idPerfil) {
        doCount = 0;
        mRequestLoginLogAtividadeStatus(context, token,idPerfil);
    }

    /**
     * Stores the arguments first so that retries can reuse them. The AlertDialog builder is also
     * created here because the older-platform prompt in the failure callback needs it.
     */
    private void mRequestLoginLogAtividadeStatus(final Context context, final String token, final int idPerfil) {
        this.mContext = context;
        this.mToken = token;
        this.mIdPerfil = idPerfil;
        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);
        this.iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {
                ArrayList<DataPost> dataPost = new ArrayList<DataPost>();
                dataPost.add(new DataPost("token", token));
                // The profile id is sent as its decimal string, so 12 becomes "12".
                dataPost.add(new DataPost("idPerfil", String.valueOf(idPerfil)));
                instanceHttpClientPost = new HttpClientPost(dataPost,
                        WebServices.WS_URL_LOGIN_LOG) {
                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();

                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult result) {
                        if (result.isSuccess) {
                            // The log line names the profile id, so id 12 logs "12 ok".
                            Log.v("portal - log atividade", idPerfil + " ok");
                        }
                        super.onHttpClientPostResult(result);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        // The subclass timeout hook runs before the base timeout handling.
                        RequestLoginLogAtividadeTimeOut();
                        super.onHttpClientPostTimeOut();
                    }
                };

                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {
                // The prompt style depends on GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD). In the
                // SweetAlertDialog the cancel button is labelled "Sim" and calls
                // iUtils.isOnline(). The confirm button is labelled "Não" and finishes the
                // activity.
                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {

                    // The cast in the "Não" handler requires context to be an Activity; any other
                    // Context throws ClassCastException when that button is pressed.
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Aviso")
                            .setContentText(context.getResources().getString(R.string.txt_msg_rede_dados))
                            .setCancelText("Sim")
                            .setConfirmText("Não")
                            .showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // The dialog is cancelled before isOnline is called on the same
                            // checker whose callbacks are defined here.
                            sDialog.cancel();
                            iUtils.isOnline();
                        }
                    })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    ((Activity) context).finish();
                                }
                            }).show();
                } else {
                    // The dialog is non-cancelable, so the user must pick one of the two buttons.
                    dialog.setCancelable(false);
                    dialog.setTitle("Aviso");
                    dialog.setMessage(R.string.txt_msg_rede_dados);
                    dialog.setPositiveButton("Sim",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Calls isOnline on the same checker, as the SweetAlertDialog
                                    // branch does.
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
                    alerta = dialog.create();
                    alerta.show();
                }

                // The base failure handling runs right after the dialog is shown. show() returns
                // without waiting for a button press.
                super.onCheckInternetFailure();
            }


        };

    }

    public void RequestLoginLogAtividadeStatus(Status status) {
    }

    public void RequestLoginLogAtividadeProgress(int resultSize, int count) {
    }

    public void RequestLoginLogAtividadeTimeOut() {
    }
}
