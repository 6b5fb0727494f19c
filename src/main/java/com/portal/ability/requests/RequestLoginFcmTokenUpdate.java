/*
 * Sends a token and a Google FCM token as a form POST to the FCM-token-update web service. The
 * constructor hands its arguments to mRequestLoginFcmTokenUpdateStatus, which stores them in
 * fields and sets up an InternetUtil whose success callback builds the HttpClientPost. A timeout
 * of that post is forwarded to the overridable timeout hook, and
 * doRequestLoginFcmTokenUpdateStatus replays the stored arguments through the same private method.
 */
package com.portal.ability.requests;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.rendanix.util.InternetUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.R;
import com.portal.ability.dto.Status;
import com.portal.ability.internet.DataPost;
import com.portal.ability.internet.DataPostResult;
import com.portal.ability.internet.HttpClientPost;
import com.portal.ability.internet.WebServices;

import java.util.ArrayList;

public abstract class RequestLoginFcmTokenUpdate {
	/**
	 * Connectivity checker for the current attempt; it is replaced on every send and retry.
	 */
	private InternetUtil iUtils;
	private Context mContext;
	
	public  AlertDialog.Builder dialog;
	private String mToken;
	private String mfcmTokenGoogle;
	private HttpClientPost instanceHttpClientPost;
	private AlertDialog alerta;
	/**
	 * The constructor resets this to 0 and each retry adds one, so after two retries it reads 2.
	 */
	private int doCount = 0;

	public int getDoCount() {
		return doCount;
	}

	/**
	 * Clears the reference only when the cancel returns normally, so a second call does nothing. A
	 * thrown exception is swallowed and leaves the reference set.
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
	public void doRequestLoginFcmTokenUpdateStatus(Boolean closeIfDone) {
		// A retry needs a context and token stored by an earlier send. Otherwise nothing happens
		// and doCount is unchanged.
		if ((mContext != null) & (mToken != null)) {
			doCount++;
			cancelTask();
			// The toast carries the already incremented count, so the first retry shows "#1".
			if (closeIfDone)
				ToastUtil.showMsg(mContext,
						"Não foi possível conectar com servidor. tentando novamente #"
								+ doCount);
			cancelTask();
			mRequestLoginFcmTokenUpdateStatus(mContext, mToken,mfcmTokenGoogle);
		}
	}

    public RequestLoginFcmTokenUpdate(Context context, String token, String fcmTokenGoogle) {
        doCount = 0;
        mRequestLoginFcmTokenUpdateStatus(context, token,fcmTokenGoogle);
    }

    /**
     * Fields are stored before anything else so that a later retry can replay them. The
     * HttpClientPost is only built once the checker reports success.
     */
    private void mRequestLoginFcmTokenUpdateStatus(final Context context, final String token, final String fcmTokenGoogle) {
        this.mContext = context;
        this.mToken = token;
        this.mfcmTokenGoogle = fcmTokenGoogle;
        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);
        this.iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {
                ArrayList<DataPost> dataPost = new ArrayList<DataPost>();
                // The form fields are "token" and then "google_fcm_token".
                dataPost.add(new DataPost("token", token));
                dataPost.add(new DataPost("google_fcm_token", fcmTokenGoogle));
                // Assigned to the shared field so that cancelTask can reach the post in flight.
                instanceHttpClientPost = new HttpClientPost(dataPost,
                        WebServices.WS_URL_LOGIN_FMC_TOKEN_UPDATE) {
                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();

                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult result) {
                        // Only success is logged here; every result then goes to the superclass
                        // handling.
                        if (result.isSuccess) {
                            Log.v("portal - log atividade", "google_fcm_token ok");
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
                        RequestLoginFcmTokenUpdateTimeOut();
                        super.onHttpClientPostTimeOut();
                    }
                };

                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {
                super.onCheckInternetFailure();
            }


        };

    }

    public void RequestLoginFcmTokenUpdateStatus(Status status) {
    }

    public void RequestLoginFcmTokenUpdateProgress(int resultSize, int count) {
    }

    public void RequestLoginFcmTokenUpdateTimeOut() {
    }
}
