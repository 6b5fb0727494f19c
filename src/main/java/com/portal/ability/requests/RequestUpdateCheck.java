/*
 * Asks the update-check web service for the newest app version and passes the versionCode and
 * urlApk of each UpdateCheck element in the reply to overridable hooks. The constructor builds an
 * InternetUtil whose success callback sends an empty post through HttpClientPost and whose failure
 * callback offers a re-check or closing the Activity. The plain XML reply is parsed into a list of
 * Update objects, or into a Status when there is none. An exception while reading elements, or a
 * failed post, is reported instead as a locally built Status with code 7. doRequestUpdateCheck
 * cancels the running post and repeats the setup with the stored context.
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
import com.portal.ability.dto.Update;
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

/**
 * The only stored input is the context; the request sends no parameters, so a retry just reuses
 * it.
 */
public abstract class RequestUpdateCheck {
    private Context mContext;

    /**
     * Set inside the success callback and cleared by cancelTask.
     */
    private HttpClientPost instanceHttpClientPost;
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;
    private InternetUtil iUtils;
    /**
     * Counts retries through doRequestUpdateCheck only; the constructor's first attempt is not
     * included.
     */
    private int doCount = 0;

    /**
     * Receives the total and the zero-based index for each UpdateCheck element, e.g. (2,0) and
     * then (2,1) for two entries.
     */
    public void RequestUpdateCheckProgress(int TotalResult, int Actual) {}

    /**
     * Called for every successful post, even after the catch below, with whatever entries were
     * collected before it.
     */
    public void RequestUpdateCheckSuccess(ArrayList<Update> ListRespostaWS) {}

    /**
     * Gets either the server's Status when the reply has no UpdateCheck element, which is null if
     * it has no Status element either, or a local Status with code 7.
     */
    public void RequestUpdateCheckStatus(Status dto) {}

    /**
     * Called after the base timeout handling, the reverse of the order used by the signing and
     * check-in requests.
     */
    public void RequestUpdateCheckTimeOut() {}

    public int getDoCount() {
        return doCount;
    }

    /**
     * Needs only a context; the counter rises before the toast, so the first retry shows #1, and
     * the toast appears only when forceReqest is true.
     */
    public void doRequestUpdateCheck(Boolean forceReqest) {
        if (mContext != null) {
            // Cancelled here and again below; once this first call clears the field, the second
            // finds it null and does nothing.
            cancelTask();
            doCount++;
            if (forceReqest) {
                ToastUtil.showMsg(mContext,
                        "Não foi possível conectar com servidor. tentando novamente #" + doCount);
            }

            cancelTask();
            mRequestUpdateCheck(mContext);
        }
    }

    public void cancelTask() {
        if (instanceHttpClientPost != null) {
            try {
                instanceHttpClientPost.cancelTask();
                instanceHttpClientPost = null;
            } catch (Exception ex) {
            }
        }
    }

    public RequestUpdateCheck(Context context) {
        mRequestUpdateCheck(context);
    }

    private void mRequestUpdateCheck(final Context context) {
        this.mContext = context;
        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);

        // cria uma instancia para checar se existe conexao de internet
        iUtils = new InternetUtil(context) {

            @Override
            public void onCheckInternetSuccess() {
                // The service is queried with an empty parameter list.
                final ArrayList<DataPost> data = new ArrayList<DataPost>();

                final ArrayList<Update> listRespostaCheck = new ArrayList<Update>();

                instanceHttpClientPost = new HttpClientPost(data, WebServices.WS_URL_UPDATE_CHECK) {

                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult dpr) {
                        // Never reassigned, so every locally built Status is marked as an error.
                        boolean statusErro = true;
                        if (dpr.isSuccess) {
                            // Unlike the signing request, this reply is parsed as plain XML
                            // without decryption.
                            Document doc = XMLfunctions.XMLfromString(dpr.serverXml);
                            // DEBUG- MOSTRA TODO O CONTEUDO RETORNADO
                            if (context.getResources().getBoolean(R.bool.debug)) {
                                Log.e(getClass().getName().toString(), dpr.serverXml);
                            }
                            // Any exception while reading elements is turned into a code 7 Status
                            // rather than leaving the callback.
                            try {
                                NodeList excecoes = doc
                                        .getElementsByTagName("UpdateCheck");
                                // check for null
                                if (excecoes != null) {
                                    if (excecoes.getLength() >= 1) {
                                        for (int i = 0; i < excecoes.getLength(); i++) {
                                            Element e = (Element) excecoes.item(i);
                                            Update dto = new Update();
                                            // versionCode is converted with IntUtil.parse, while
                                            // urlApk is kept as the raw attribute text.
                                            dto.versionCode = IntUtil.parse(e.getAttribute("versionCode"));
                                            dto.urlApk = e.getAttribute("urlApk");
                                            listRespostaCheck.add(dto);
                                            // listener de progresso
                                            RequestUpdateCheckProgress(excecoes.getLength(), i);
                                        }

                                    } else {
                                        // extrai o status da requisicao do XML
                                        Status status = RequestStatus.get(doc);

                                        RequestUpdateCheckStatus(status);
                                    }
                                }
                            } catch (Exception ex) {
                                // Uses the same message and code 7 as the failed-post branch, so
                                // the Status alone does not separate a read error from a network
                                // failure.
                                Status status = new Status();
                                status.isErro = statusErro;
                                status.msgErro = "Não foi possível conectar com servidor. Sua conexão não tem acesso a internet.";
                                status.statusCode = 7;
                                RequestUpdateCheckStatus(status);
                            }
                            // Still called after the catch above, so a subclass may receive both a
                            // code 7 Status and a list that may be empty.
                            RequestUpdateCheckSuccess(listRespostaCheck);
                        } else {
                            // A failed post produces only the code 7 Status; the success hook is
                            // not called.
                            Status status = new Status();
                            status.isErro = statusErro;
                            status.msgErro = "Não foi possível conectar com servidor. Sua conexão não tem acesso a internet.";
                            status.statusCode = 7;

                            RequestUpdateCheckStatus(status);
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
                        super.onHttpClientPostTimeOut();
                        RequestUpdateCheckTimeOut();
                    }
                };
                super.onCheckInternetSuccess();
            }

            // Yes checks the connection again through isOnline and No finishes the context, which
            // therefore must be an Activity.
            @Override
            public void onCheckInternetFailure() {
                // Newer SDKs get a SweetAlertDialog; older ones get the plain AlertDialog from the
                // dialog field.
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
                                            // Closes the prompt before checking the connection
                                            // again.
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
                    // Not cancelable, so one of the two buttons must be chosen.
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
