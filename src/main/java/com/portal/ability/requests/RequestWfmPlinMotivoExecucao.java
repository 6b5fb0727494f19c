/*
 * Fetches MotivoExecucao records for a token from a web service and passes them to overridable
 * hooks. Construction stores the context and token and builds an InternetUtil. Its success
 * callback creates an HttpClientPost that posts the token, and its failure callback shows a
 * warning dialog. The post's result callback parses each MotivoExecucao element into an
 * AtividadeMotivoExecucao, reports progress per element, reports a status when none are found, and
 * then hands over the list. doRequestWfmPlinMotivoExecucao cancels the current post and repeats
 * the whole setup with the stored context and token, counting each repeat.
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
import com.portal.ability.dto.AtividadeMotivoExecucao;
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

/**
 * Abstract without abstract methods: a subclass overrides only the hooks at the bottom that it
 * needs, and the others do nothing.
 */
public abstract class RequestWfmPlinMotivoExecucao {

    /**
     * Each setup replaces this post, and cancelTask clears it.
     */
    private HttpClientPost instanceHttpClientPost;
    private Context mContext;
    private InternetUtil iUtils;
    /**
     * Public builder used by the fallback dialog on connectivity failure; each setup replaces it
     * with a new one.
     */
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;
    /**
     * Counts reruns only; the constructor's first setup leaves it at 0, so after two reruns
     * getDoCount returns 2.
     */
    private int doCount = 0;
    private String mToken;

    /**
     * All callbacks are built here through the private setup, using the given context and token.
     */
    public RequestWfmPlinMotivoExecucao(Context context, String token) {
        doCount = 0;
        mRequestWfmPlinMotivoExecucao(context, token);
    }

    public int getDoCount() {
        return doCount;
    }

    /**
     * Does nothing unless the setup stored a non-null context and token. With flag true, the toast
     * shows the incremented count, for example "#1" on the first rerun. The old post is cancelled
     * before the setup replaces it.
     */
    public void doRequestWfmPlinMotivoExecucao(Boolean flag) {
        if (mContext != null & mToken != null) {
            doCount++;
            if (flag) ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #" + doCount);
            cancelTask();
            mRequestWfmPlinMotivoExecucao(mContext, mToken);
        }
    }

    /**
     * Exceptions from cancelling are swallowed. Because the assignment follows the call inside the
     * try, a throwing cancel leaves the reference set.
     */
    public void cancelTask() {
        if (instanceHttpClientPost!=null) {
            try { instanceHttpClientPost.cancelTask(); instanceHttpClientPost=null; } catch (Exception ex) {}
        }
    }

    /**
     * Saves the context and token for reruns, rebuilds the dialog builder and replaces iUtils with
     * a new instance that carries both connectivity callbacks; no post is created until the
     * success callback runs.
     */
    private void mRequestWfmPlinMotivoExecucao(final Context context, final String token) {

        mContext = context;
        mToken = token;
        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);

        iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {

                // The request body carries a single field, "token".
                ArrayList<DataPost> dataPost = new ArrayList<>();
                dataPost.add(new DataPost("token", token));

                // A fresh list for each connectivity success, declared final so the anonymous post
                // callback can fill it; each success hook gets only that run's items.
                final ArrayList<AtividadeMotivoExecucao> listRespostaAtividadeMotivoExecucao = new ArrayList<>();

                instanceHttpClientPost = new HttpClientPost(dataPost, WebServices.WS_URL_WFM_PLIN_MOTIVO_EXECUCAO) {
                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult dpr) {
                        // A failed result skips parsing and every hook; only the superclass
                        // handler runs.
                        if (dpr.isSuccess) {
                            AtividadeMotivoExecucao atividadeMotivoExecucao;

                            Document doc = XMLfunctions.XMLfromString(dpr.serverXml);

                            // The raw XML is written to the error log only when the debug boolean
                            // resource is true.
                            if (context.getResources().getBoolean(R.bool.debug))
                                Log.e(this.getClass().getName().toString(), dpr.serverXml);

                            NodeList nl = doc.getElementsByTagName("MotivoExecucao");
                            if (nl != null) {
                                // With three MotivoExecucao elements, the progress hook receives
                                // (3, 0), (3, 1) and (3, 2): the total, then the zero-based index
                                // of the item just added.
                                if (nl.getLength() >= 1) {
                                    for (int i = 0; i < nl.getLength(); i++) {
                                        Element e = (Element) nl.item(i);

                                        atividadeMotivoExecucao = new AtividadeMotivoExecucao();
                                        // The id attribute is converted with IntUtil.parse; the
                                        // description attribute is copied unchanged.
                                        atividadeMotivoExecucao.motivoExecId = IntUtil.parse(e.getAttribute("motivoExecId"));
                                        atividadeMotivoExecucao.motivoExecDescricao = e.getAttribute("motivoExecDescricao");

                                        listRespostaAtividadeMotivoExecucao.add(atividadeMotivoExecucao);

                                        RequestWfmPlinMotivoExecucaoProgress(nl.getLength(), i);
                                    }
                                } else {
                                    // When no MotivoExecucao element is present, the document is
                                    // read as a status through RequestStatus and passed to the
                                    // status hook.
                                    Status status = RequestStatus.get(doc);
                                    RequestWfmPlinMotivoExecucaoStatus(status);
                                }
                            }
                            // Runs even when nothing matched, so after the status hook the success
                            // hook receives an empty list.
                            RequestWfmPlinMotivoExecucaoSuccess(listRespostaAtividadeMotivoExecucao);
                        }
                        super.onHttpClientPostResult(dpr);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        // The subclass hook runs before the superclass timeout handling.
                        RequestWfmPlinMotivoExecucaoTimeOut();
                        super.onHttpClientPostTimeOut();
                    }
                };
                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {

                // When isSdkSuperior(GINGERBREAD) returns true, a SweetAlertDialog is shown;
                // otherwise a plain AlertDialog offers the same two choices.
                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
                    // "Sim" is wired as the cancel button and "Não" as the confirm button. "Sim"
                    // checks connectivity again and "Não" finishes the activity, so the context
                    // must be an Activity or the cast throws ClassCastException.
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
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
                            });
                    sweetAlertDialog.show();
                } else {
                    // Not cancelable, so the user has to pick one of the two buttons.
                    dialog.setCancelable(false);
                    dialog.setTitle("Aviso");
                    dialog.setMessage(R.string.txt_msg_rede_dados);
                    dialog.setPositiveButton("Sim",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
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
                super.onCheckInternetFailure();
            }
        };
    }

    /**
     * Status hook: called only for a successful response with no MotivoExecucao elements, just
     * before the success hook.
     */
    public void RequestWfmPlinMotivoExecucaoStatus(Status status){}
    public void RequestWfmPlinMotivoExecucaoTimeOut(){}
    public void RequestWfmPlinMotivoExecucaoSuccess(ArrayList<AtividadeMotivoExecucao> listRespostaAtividadeMotivoExecucao){}
    public void RequestWfmPlinMotivoExecucaoProgress(int Total, int Position){}
}
