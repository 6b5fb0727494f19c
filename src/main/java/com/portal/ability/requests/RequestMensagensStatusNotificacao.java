/*
 * Posts a message identifier and user token to the notification-status web service and reports
 * timeouts through a subclass hook. Construction saves the arguments and builds an InternetUtil.
 * Its success callback creates an HttpClientPost with both parameters, and its failure callback
 * offers a dialog to retry or close the activity. The reply goes to the superclass unparsed.
 * doRequestMensagensNotificacaoStatus cancels the pending post and repeats the whole chain with
 * the saved values, counting each retry.
 */
package com.portal.ability.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.rendanix.util.InternetUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.R;
import com.portal.ability.internet.DataPost;
import com.portal.ability.internet.DataPostResult;
import com.portal.ability.internet.HttpClientPost;
import com.portal.ability.internet.WebServices;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

public abstract class RequestMensagensStatusNotificacao {

    /**
     * The pending post; it is replaced whenever the internet check succeeds and cleared by
     * cancelTask.
     */
    private HttpClientPost instanceHttpClientPost;
    private Context mContext;
    private String mToken;
    /**
     * Saved together with context and token so a retry repeats the same message id.
     */
    private int mIdSatcMsg;
    private AlertDialog alerta;
    public AlertDialog.Builder dialog;
    /**
     * Rebuilt per request; the dialog buttons reach isOnline through this field, so they act on
     * its value when clicked.
     */
    private InternetUtil iUtils;
    /**
     * Counts only retries from doRequestMensagensNotificacaoStatus; the constructor's request
     * leaves it at 0.
     */
    private int doCount = 0;

    public RequestMensagensStatusNotificacao(Context context, String token, int idSatcMsg) {
        doCount = 0;
        mRequestMensagensNotificacaoStatus(context, token, idSatcMsg);
    }

    public int getDoCount() {
        return doCount;
    }

    /**
     * A thrown exception is swallowed before the field is cleared, so the next call attempts the
     * cancel again.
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

    /**
     * Acts only when a context and token were saved; the int message id needs no null check.
     */
    public void doRequestMensagensNotificacaoStatus(Boolean mostrarMsg) {
        Boolean isOk = true;
        isOk &= mContext != null;
        isOk &= mToken != null;
        if (isOk) {
            // Incremented before the toast, so the first retry is shown as "#1".
            doCount++;
            try {
                cancelTask();
            } catch (Exception e) {
            }
            if (mostrarMsg) {
                ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #" + doCount);
            }
            // Does nothing if the first cancel already cleared the field; it only acts when that
            // cancel threw.
            cancelTask();
            mRequestMensagensNotificacaoStatus(mContext, mToken, mIdSatcMsg);
        }
    }

    /**
     * Starts no post directly; the post is created only when the InternetUtil success callback
     * runs.
     */
    private void mRequestMensagensNotificacaoStatus(final Context context, String token, int idSatcMsg) {
        this.mContext = context;
        this.mToken = token;
        this.mIdSatcMsg = idSatcMsg;
        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);
        iUtils = new InternetUtil(context) {

            // The message id is posted as decimal text with the token, e.g. 7 becomes "7".
            @Override
            public void onCheckInternetSuccess() {
                // gravando os parametros que serão postados
                final ArrayList<DataPost> dataList = new ArrayList<DataPost>();
                // adicionando o indentificador de login do usuário
                dataList.add(new DataPost("token", token));
                // adicionando o identificador da mensagem
                dataList.add(new DataPost("idSatcMsg", String
                        .valueOf(idSatcMsg)));
                // ___________________________________________________
                instanceHttpClientPost = new HttpClientPost(dataList, WebServices.WS_URL_INFO_STATUS_NOTIFICACAO) {

                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(
                            DataPostResult result) {
                        result.isSuccess.booleanValue();
                        super.onHttpClientPostResult(result);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        // The subclass timeout hook runs before the superclass timeout handling.
                        RequestMensagensStatusNotificacaoTimeOut();
                        super.onHttpClientPostTimeOut();
                    }
                };
                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {
                // Uses SweetAlert when isSdkSuperior(GINGERBREAD) holds, otherwise the plain
                // AlertDialog from the shared builder.
                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
                    // The cancel button reads "Sim" and re-checks the connection; the confirm
                    // button reads "Não" and finishes the activity, which requires the context to
                    // be an Activity.
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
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
                                    ((Activity) context).finish();
                                }
                            })
                            .show();
                } else {
                    // Not cancelable, so the user has to choose between retrying and quitting.
                    dialog.setCancelable(false);
                    dialog.setTitle("Aviso");
                    dialog.setMessage(R.string.txt_msg_rede_dados);
                    dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            iUtils.isOnline();
                        }
                    });
                    dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) context).finish();
                        }
                    });
                    // The shown dialog is kept in alerta; a later failure overwrites it.
                    alerta = dialog.create();
                    alerta.show();
                }
                super.onCheckInternetFailure();
            }
        };
    }

    // _______________ Abaixo zona de eventos_________________//

    public void RequestMensagensStatusNotificacaoTimeOut() {
        //This method can be override
    }

    /**
     * Empty default hooks in this zone are for subclasses to override.
     */
    public void RequestMensagensStatusNotificacaoProgress(int totalPaginas,
                                                          int progressPaginas) {
        //This method can be override
    }
}
