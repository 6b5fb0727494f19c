/*
 * Sends a digital signature to the RPDA signing web service and reports the server's
 * AssinaturaStatus answers through overridable hook methods. The constructor stores the token, id,
 * signature, plin flag and collaborator code in fields. It then builds an InternetUtil. Its
 * success callback posts those values through an HttpClientPost, with id, signature and
 * collaborator encrypted by Crypto. Its failure callback shows a Yes/No prompt that either checks
 * the connection again or finishes the hosting Activity. The encrypted XML reply is decrypted,
 * parsed into a list of AssinaturaStatus (or into a Status when there is none) and handed to the
 * hooks; doRequestWfmPlinAtividadeEncerrar cancels the running post and repeats the whole setup
 * from the stored fields.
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
import com.portal.ability.dto.AssinaturaStatus;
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

/**
 * Declared abstract although it has no abstract methods, so it can only be used through a
 * subclass; every hook below has an empty default body.
 */
public abstract class RequestRpdaAssinarCartao {
    /**
     * Request inputs are kept from the last setup call so the retry method can replay exactly the
     * same post.
     */
    private String mToken;
    private String mId;
    private String mAssinaturaDigital;
    private boolean mIsplin;
    private String mReColaborador;
    private Context mContext;

    /**
     * The post currently in flight; it is replaced inside each successful internet check and
     * cleared by cancelTask.
     */
    private HttpClientPost instanceHttpClientPost;
    /**
     * Public builder for the fallback alert on older SDKs; a new one is created on every setup
     * call.
     */
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;
    /**
     * Kept as a field so the dialog buttons can call isOnline on the same instance again.
     */
    private InternetUtil iUtils;
    /**
     * Counts retries made through the retry method only; the constructor's first attempt is not
     * counted, so after two retries getDoCount returns 2.
     */
    private int doCount = 0;

    /**
     * Called once per parsed AssinaturaStatus element with the total and the zero-based index,
     * e.g. (3,0), (3,1), (3,2) for three elements.
     */
    public void RequestRpdaAssinarCartaoProgress(int TotalResult, int Actual) {}
    /**
     * Called after every successful post, even with an empty list when the reply carried only a
     * Status.
     */
    public void RequestRpdaAssinarCartaoSuccess(ArrayList<AssinaturaStatus> ListRespostaWS) {}
    /**
     * Receives the Status read from a reply that has no AssinaturaStatus element; it is null when
     * the reply has no Status element either.
     */
    public void RequestRpdaAssinarCartaoStatus(Status dto) {}
    /**
     * Called before the base timeout handling runs.
     */
    public void RequestRpdaAssinarCartaoTimeOut() {}
    public int getDoCount() {
        return doCount;
    }

    /**
     * Retries with the inputs stored by the last setup and does nothing until both context and
     * token are set; the counter rises before the toast, so the first retry shows #1, and
     * forceReqest only decides whether that toast appears.
     */
    public void doRequestWfmPlinAtividadeEncerrar(Boolean forceReqest) {
        if ((mContext != null) & (mToken != null)) {
            doCount++;
            if (forceReqest) {
                ToastUtil.showMsg(mContext,
                        "Não foi possível conectar com servidor. tentando novamente #" + doCount);
            }
            // The earlier post is cancelled before the setup below overwrites its reference with a
            // new one.
            cancelTask();
            mRequestRpdaAssinarCartao(mContext, mToken, mId, mAssinaturaDigital, mIsplin, mReColaborador);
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

    /**
     * The constructor and the retry path run the same setup method, so both follow identical
     * steps.
     */
    public RequestRpdaAssinarCartao(Context context, String token, String id,String assinaturaDigital, boolean isplin, String reColaborador) {
        mRequestRpdaAssinarCartao(context, token, id, assinaturaDigital, isplin, reColaborador);
    }

    /**
     * Every stored input is overwritten first, so a later retry replays exactly what is passed
     * here.
     */
    private void mRequestRpdaAssinarCartao(final Context context, final String token, final String id, final String assinaturaDigital, final boolean isPlin, final String reColaborador) {
        this.mContext = context;
        this.mToken = token;
        this.mId = id;
        this.mAssinaturaDigital = assinaturaDigital;
        this.mIsplin = isPlin;
        this.mReColaborador = reColaborador;

        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);

        // cria uma instancia para checar se existe conexao de internet
        iUtils = new InternetUtil(context) {

            // The HttpClientPost is built and stored only after the internet check succeeds, and
            // before the base callback runs.
            @Override
            public void onCheckInternetSuccess() {
                ArrayList<DataPost> data = new ArrayList<DataPost>();

                data.add(new DataPost("token", token));
                // id, signature and collaborator are encrypted with Crypto; the token is sent
                // unencrypted and isPlin as the text true or false.
                data.add(new DataPost("id", Crypto.encrypt(id)));
                // Reads the field, which holds the same assinaturaDigital value assigned just
                // above.
                data.add(new DataPost("assinatura_digital", Crypto.encrypt(mAssinaturaDigital)));
                data.add(new DataPost("isPlin", String.valueOf(isPlin)));
                data.add(new DataPost("reColaborador", Crypto.encrypt(reColaborador)));

                final ArrayList<AssinaturaStatus> listRespostaAssinaturaStatus = new ArrayList<AssinaturaStatus>();

                instanceHttpClientPost = new HttpClientPost(data, WebServices.WS_URL_RPDA_EXCECAO_ASSINAR) {

                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult dpr) {
                        if (dpr.isSuccess) {
                            // The reply body is encrypted, so it is decrypted before XML parsing;
                            // the debug log below decrypts it again.
                            Document doc = XMLfunctions.XMLfromString(Crypto.decrypt(dpr.serverXml));
                            // DEBUG- MOSTRA TODO O CONTEUDO RETORNADO
                            if (context.getResources().getBoolean(R.bool.debug)) {
                                Log.e(getClass().getName().toString(), Crypto.decrypt(dpr.serverXml));
                            }
                            // Each AssinaturaStatus element becomes one DTO; when none exist the
                            // reply is read as a plain Status instead.
                            NodeList excecoes = doc.getElementsByTagName("AssinaturaStatus");
                            // check for null
                            if (excecoes != null) {
                                if (excecoes.getLength() >= 1) {
                                    for (int i = 0; i < excecoes.getLength(); i++) {
                                        Element e = (Element) excecoes.item(i);
                                        AssinaturaStatus dto = new AssinaturaStatus();
                                        // Boolean.parseBoolean yields true only for the text true
                                        // in any case; a missing attribute reads as empty text and
                                        // yields false.
                                        dto.assinado = Boolean.parseBoolean(e.getAttribute("assinado"));
                                        listRespostaAssinaturaStatus.add(dto);
                                        // listener de progresso
                                        RequestRpdaAssinarCartaoProgress(excecoes.getLength(), i);
                                    }
                                } else {
                                    // extrai o status da requisicao do XML
                                    Status status = RequestStatus.get(doc);
                                    RequestRpdaAssinarCartaoStatus(status);

                                }
                            }
                            // Reached on every successful post after the progress or status hook,
                            // so a subclass first sees the status and then a list that may be
                            // empty.
                            RequestRpdaAssinarCartaoSuccess(listRespostaAssinaturaStatus);

                        } // fim isSucess - realiza a leitura do XML
                        // A failed post skips parsing and every hook here and goes straight to the
                        // base handler.
                        super.onHttpClientPostResult(dpr);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        RequestRpdaAssinarCartaoTimeOut();
                        super.onHttpClientPostTimeOut();
                    }
                };
                super.onCheckInternetSuccess();
            }

            // Yes checks the connection again through isOnline and No finishes the context, which
            // therefore must be an Activity for the cast to work.
            @Override
            public void onCheckInternetFailure() {
                // Newer SDKs get a SweetAlertDialog; older ones get the plain AlertDialog from the
                // dialog field.
                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
                    // The cancel button is labelled Sim and the confirm button Não, so the cancel
                    // listener is the one that re-checks and the confirm listener closes the
                    // Activity.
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
