/*
 * Fetches a user's notification messages from a web service and hands them to subclass hooks.
 * Construction stores the context and token and builds an InternetUtil. Its success callback
 * creates an HttpClientPost that posts the token, and its failure callback shows a retry-or-quit
 * dialog. A successful reply is parsed as XML: each "Mensagens" element becomes a Mensagens object
 * and fires a progress hook. An empty reply is read as a status instead, and the success hook then
 * receives the collected list. doRequestMensagens cancels the current post and rebuilds the whole
 * chain from the stored context and token, counting each retry.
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
import com.portal.ability.dto.Mensagens;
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

public abstract class RequestMensagensNotificacao {

    /**
     * The post currently in flight; it is replaced each time the internet check succeeds and set
     * to null by cancelTask.
     */
    private HttpClientPost instanceHttpClientPost;
    /**
     * Context and token are kept so doRequestMensagens can rebuild the request without arguments.
     */
    private Context mContext;
    private String mToken;
    private AlertDialog alerta;
    public AlertDialog.Builder dialog;
    /**
     * Rebuilt on every request; the dialog buttons call isOnline on whatever instance this field
     * holds at the moment they are clicked.
     */
    private InternetUtil iUtils;
    /**
     * Counts only retries started by doRequestMensagens; the constructor's first request leaves it
     * at 0.
     */
    private int doCount = 0;

    public RequestMensagensNotificacao(Context context, String token) {
        doCount = 0;
        mRequestMensagens(context, token);
    }

    public int getDoCount() {
        return doCount;
    }

    /**
     * Retries only when a context and token have been stored; with either null nothing happens and
     * doCount stays unchanged.
     */
    public void doRequestMensagens(Boolean mostrarMsg) {
        Boolean isOk = true;
        isOk &= mContext != null;
        isOk &= mToken != null;
        if (isOk) {
            // Incremented before the toast so attempts are numbered from 1, e.g. the third call
            // shows "#3".
            doCount++;
            if (mostrarMsg){
                ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #" + doCount);
            }
            // The old post is cancelled first because mRequestMensagens will overwrite the field,
            // after which it could no longer be reached.
            cancelTask();
            mRequestMensagens(mContext, mToken);
        }
    }

    /**
     * Any exception from cancelling is swallowed and leaves the field set, so a later call tries
     * again.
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
     * Sends nothing by itself: it stores the arguments, prepares the fallback dialog builder and
     * installs the InternetUtil callbacks that create the post.
     */
    private void mRequestMensagens(final Context context, String token) {
        this.mContext = context;
        this.mToken = token;
        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);
        iUtils = new InternetUtil(context) {

            // The parameter list and response list are built fresh inside this callback, so a
            // repeated check starts from an empty list.
            @Override
            public void onCheckInternetSuccess() {
                // gravando os parametros que serão postados
                final ArrayList<DataPost> dataList = new ArrayList<DataPost>();
                // adicionando o indentificador de login do usuário
                dataList.add(new DataPost("token", token));
                // ___________________________________________________
                final ArrayList<Mensagens> listRespostaMensagens = new ArrayList<Mensagens>();
                // ___________________________________________________
                instanceHttpClientPost = new HttpClientPost(dataList, WebServices.WS_URL_INFO_MENSAGENS_NOTIFICACAO) {

                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();

                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult result) {

                        // A failed result skips every hook of this class; only the superclass
                        // handling runs.
                        if (result.isSuccess) {
                            Document doc = XMLfunctions.XMLfromString(result.serverXml);
                            // The raw XML is logged at error level only when the debug boolean
                            // resource is true.
                            if (context.getResources().getBoolean(R.bool.debug)){
                                Log.e(getClass().getName().toString(),result.serverXml);
                            }
                            NodeList Mensagens = doc.getElementsByTagName("Mensagens");
                            if (Mensagens != null) {
                                if (Mensagens.getLength() >= 1) {
                                    for (int i = 0; i < Mensagens.getLength(); i++) {
                                        Element Mensagem = (Element) Mensagens.item(i);
                                        // _________________________________________________
                                        Mensagens mItemResposta = new Mensagens();
                                        // getAttribute yields an empty string for a missing
                                        // attribute, so these ids then depend on how IntUtil.parse
                                        // treats empty text.
                                        mItemResposta.idSatcInfoMsg = IntUtil.parse(Mensagem.getAttribute("idSatcInfoMsg"));
                                        mItemResposta.idTcLogin = IntUtil.parse(Mensagem.getAttribute("idTcLogin"));
                                        mItemResposta.idMsg = IntUtil.parse(Mensagem.getAttribute("idMsg"));
                                        mItemResposta.msgCabecalho = Mensagem.getAttribute("msgCabecalho");
                                        mItemResposta.msgTexto = Mensagem.getAttribute("msgTexto");
                                        // parseBoolean is true only for "true" in any letter case;
                                        // a missing attribute or "1" gives false.
                                        mItemResposta.msgLida = Boolean.parseBoolean(Mensagem.getAttribute("msgLida"));
                                        mItemResposta.dataMsg = Mensagem.getAttribute("dataMsg");

                                        // ________________________________________________
                                        listRespostaMensagens.add(mItemResposta);

                                        // Progress reports the zero-based index after the item is
                                        // added: three messages give (3, 0), (3, 1), (3, 2).
                                        RequestMensagensProgress(Mensagens.getLength(), i);
                                    }
                                } else {
                                    // With no message elements the same document is read as a
                                    // status reply and passed to the status hook.
                                    com.portal.ability.dto.Status RequestMensagensStatus = RequestStatus.get(doc);
                                    RequestMensagensStatus(RequestMensagensStatus);
                                }
                            }
                            // Runs on every successful result, so after a status-only reply the
                            // hook still receives an empty list.
                            RequestMensagensSuccess(listRespostaMensagens);
                        }
                        super.onHttpClientPostResult(result);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        // The subclass timeout hook runs before the superclass timeout handling.
                        RequestMensagensTimeOut();
                        super.onHttpClientPostTimeOut();
                    }
                };
                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {
                // Uses the SweetAlert dialog when isSdkSuperior(GINGERBREAD) holds, otherwise a
                // plain AlertDialog from the shared builder.
                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
                    // Here the cancel button is labelled "Sim" and re-checks the connection, while
                    // the confirm button is labelled "Não" and closes the activity.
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
                                // The context must be an Activity here, or the cast throws
                                // ClassCastException.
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
                    // The shown dialog is kept in alerta; a later failure replaces it.
                    alerta = dialog.create();
                    alerta.show();
                }

                super.onCheckInternetFailure();
            }
        };
    }

    // _______________ Abaixo zona de eventos_________________//

    public void RequestMensagensSuccess(ArrayList<Mensagens> listRespostaMensagens) {

    }

    /**
     * The hooks in this zone are empty defaults for subclasses to override;
     * RequestMensagensSuccess is called even with an empty list.
     */
    public void RequestMensagensStatus(com.portal.ability.dto.Status mItemStatus) {
        //This method can be override
    }

    public void RequestMensagensTimeOut() {
        //This method can be override
    }

    public void RequestMensagensProgress(int totalMensagens,
                                         int progressMensagens) {
        //This method can be override
    }
}
