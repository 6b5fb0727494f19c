/*
 * Sends one check-in to the operational check-in web service and reports the outcome through
 * overridable hooks. The check-in is made of the token plus the Checkin's speed, provider,
 * direction, accuracy, status id and coordinates. The constructor stores the token and Checkin and
 * builds an InternetUtil whose success callback posts them unencrypted through HttpClientPost, and
 * whose failure callback offers a re-check or closing the Activity. The XML reply is always parsed
 * into a Status first. That Status goes to the success hook when the post succeeded, or to the
 * status hook after an error toast when it failed. doRequestWfmOperacionalCheckin cancels the
 * running post and repeats the setup from the stored fields.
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
import com.portal.ability.dto.Checkin;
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

public abstract class RequestWfmOperacionalCheckin {
    /**
     * The token and the Checkin are kept so doRequestWfmOperacionalCheckin can resend the same
     * check-in.
     */
    private String mToken;
    /**
     * Package-private, unlike the other fields, so classes in this package can read or replace the
     * Checkin before a retry.
     */
    Checkin mData;

    private Context mContext;

    /**
     * Set inside the success callback and cleared by cancelTask.
     */
    private HttpClientPost instanceHttpClientPost;
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;
    private InternetUtil iUtils;
    /**
     * Counts retries only; the constructor's first attempt is not included.
     */
    private int doCount = 0;

    public void RequestWfmOperacionalCheckinProgress(int TotalResult, int Actual) {}

    /**
     * Receives the Status parsed from the reply of a successful post; it is null when that reply
     * has no Status element.
     */
    public void RequestWfmOperacionalCheckinSuccess(Status status) {}

    /**
     * Receives the same parsed Status when the post failed, after the error toast has been shown.
     */
    public void RequestWfmOperacionalCheckinStatus(Status dto) {}

    /**
     * Called before the base timeout handling runs.
     */
    public void RequestWfmOperacionalCheckinTimeOut() {}

    public int getDoCount() {
        return doCount;
    }

    /**
     * Does nothing until both context and token are set; the counter rises before the toast, so
     * the first retry shows #1, and the toast appears only when forceReqest is true.
     */
    public void doRequestWfmOperacionalCheckin(Boolean forceReqest) {
        if ((mContext != null) & (mToken != null)) {
            doCount++;
            if (forceReqest) {
                ToastUtil.showMsg(mContext,
                        "Não foi possível conectar com servidor. tentando novamente #" + doCount);
            }
            // The old post is cancelled before the setup below replaces its reference.
            cancelTask();
            mRequestWfmOperacionalCheckin(mContext, mToken, mData);
        }
    }

    /**
     * Exceptions from cancelling are ignored; the field is cleared only when cancelTask returns
     * normally.
     */
    public void cancelTask() {
        if (instanceHttpClientPost != null) {
            try {
                instanceHttpClientPost.cancelTask();
                instanceHttpClientPost = null;
            } catch (Exception ex) {
            }
        }
    }

    public RequestWfmOperacionalCheckin(Context context, String token, Checkin data) {
        mRequestWfmOperacionalCheckin(context, token, data);
    }

    /**
     * Every input is stored before the InternetUtil is built, so a retry replays exactly these
     * values.
     */
    private void mRequestWfmOperacionalCheckin(final Context context, final String token, final Checkin data) {
        this.mContext = context;
        this.mToken = token;
        this.mData = data;

        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);

        // cria uma instancia para checar se existe conexao de internet
        iUtils = new InternetUtil(context) {

            @Override
            public void onCheckInternetSuccess() {
                // Unlike the signing request, nothing here is encrypted; each Checkin field is
                // sent as it is.
                ArrayList<DataPost> obj = new ArrayList<DataPost>();

                obj.add(new DataPost("token", token));
                obj.add(new DataPost("velocidade", data.velocidade));
                obj.add(new DataPost("provider", data.provider));
                obj.add(new DataPost("direcao", data.direcao));
                obj.add(new DataPost("precisao", data.precisao));
                obj.add(new DataPost("statusCheckinId", data.statusCheckinId));
                obj.add(new DataPost("lat", data.lat));
                obj.add(new DataPost("lng", data.lng));

                instanceHttpClientPost = new HttpClientPost(obj, WebServices.WS_URL_WFM_OPERACIONAL_CHECKIN) {

                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult dpr) {
                        // Parsed before isSuccess is checked, so the body of a failed post is
                        // still read for a Status.
                        Document doc = XMLfunctions.XMLfromString(dpr.serverXml);

                        // extrai o status da requisicao do XML
                        Status status = RequestStatus.get(doc);

                        // Both branches pass the same Status; only the hook differs, and the
                        // failure branch also shows a toast.
                        if (dpr.isSuccess) {
                            // DEBUG- MOSTRA TODO O CONTEUDO RETORNADO
                            if (context.getResources().getBoolean(R.bool.debug)) {
                                // Logs the raw reply only when the debug boolean resource is true.
                                Log.e(getClass().getName(), dpr.serverXml);
                            }

                            RequestWfmOperacionalCheckinSuccess(status);

                        } else {

                            // The toast text is built from dpr.ex and the raw reply body of the
                            // failed result.
                            ToastUtil.showMsg(mContext, " Erro: " + dpr.ex.toString() + " Msg: " + dpr.serverXml);

                            RequestWfmOperacionalCheckinStatus(status);
                        }

                        // fim isSucess - realiza a leitura do XML
                        super.onHttpClientPostResult(dpr);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        RequestWfmOperacionalCheckinTimeOut();
                        super.onHttpClientPostTimeOut();
                    }
                };

                super.onCheckInternetSuccess();
            }

            // Yes checks the connection again through isOnline and No finishes the context, which
            // therefore must be an Activity.
            @Override
            public void onCheckInternetFailure() {
                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
                    // The cancel button is labelled Sim and the confirm button Não, so the cancel
                    // listener re-checks and the confirm listener closes the Activity.
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Aviso")
                            .setContentText(
                                    context.getResources().getString(R.string.txt_msg_rede_dados))
                            .setCancelText("Sim")
                            .setConfirmText("Não")
                            .showCancelButton(true)
                            .setCancelClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(
                                                SweetAlertDialog sDialog) {
                                            sDialog.cancel();
                                            iUtils.isOnline();
                                        }
                                    })
                            .setConfirmClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            ((Activity) context).finish();
                                        }
                                    }).show();

                } else {
                    // Not cancelable, so the user must choose between re-checking and closing the
                    // Activity.
                    dialog.setCancelable(false);
                    dialog.setTitle("Aviso");
                    dialog.setMessage(R.string.txt_msg_rede_dados);

                    // sim
                    dialog.setPositiveButton("Sim",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    iUtils.isOnline();
                                }
                            }
                    );
                    // não
                    dialog.setNegativeButton("Não",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((Activity) context).finish();
                                }
                            }
                    );
                    // exibe dialogo de alerta
                    alerta = dialog.create();
                    alerta.show();
                }

                super.onCheckInternetFailure();
            }
        };
    }

}
