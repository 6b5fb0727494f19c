/*
 * Fetches the R.P.D.A periods by posting the session token to a web service and turning each
 * Periodo element of the plain XML reply into a PeriodoRpda with year, month, start and end dates
 * and name. The constructor runs the private init, which stores the context and token and builds a
 * dialog builder and an InternetUtil. That InternetUtil's success callback creates and keeps the
 * HttpClientPost; its failure callback offers to retry or to close the screen. doPeriodoRpda
 * counts an attempt, cancels the stored post and runs the init again. Results reach callers only
 * through the overridable hooks.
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
import com.portal.ability.dto.PeriodoRpda;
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
 * Requisita lista de Período R.P.D.A
 */
public abstract class RequestPeriodoRpda {

    /**
     * Public builder for the fallback warning dialog; each run of the init replaces it.
     */
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;
    /**
     * Kept so doPeriodoRpda can run the init again with the same values.
     */
    private Context mContext;
    private String mToken;
    /**
     * Post created by the latest successful connectivity check; it is null before the first one.
     */
    private HttpClientPost instanceHttpClientPost;
    private InternetUtil iUtils;

    /**
     * Counts calls to doPeriodoRpda that passed the null guard. The init does not reset it, so it
     * keeps rising across retries.
     */
    private int doCount=0;

    public int getDoCount() {
        return doCount;
    }

    /**
     * cancela requisição assincrona
     */
    public void cancelTask(){
        // Nothing to cancel until a connectivity check has created a post.
        if(instanceHttpClientPost!=null){
            instanceHttpClientPost.cancelTask();
        }
    }

    /**
     * Dispara nova requisição e cancela a anterior
     * @param showMsgCount exibe mensagem de contagem de requisição tratada por timeout
     */
    public void doPeriodoRpda(Boolean showMsgCount){
        boolean hasContextAndToken;
        // Retries only when both values stored at construction are non-null; otherwise the call is
        // a no-op.
        hasContextAndToken = mContext!=null & mToken!=null;
        if (hasContextAndToken) {
            // Incremented first, so the toast after the first retry ends in #1.
            doCount++;
            if(showMsgCount){
                ToastUtil.showMsg(mContext, "Nâo foi possível conectar com servidor. tentando novamente #" + doCount);
            }
            cancelTask();
            // Rebuilds the dialog builder and the InternetUtil from the stored context and token,
            // replacing those created earlier. The previous post has already been cancelled.
            mRequestPeriodoRpda(mContext, mToken);
        }
    }

    /**
     * inicializa a requisição, chamado pelo construtor
     * @param context
     * @param token
     */
    private void mRequestPeriodoRpda(final Context context, String token) {
        // Stored so that doPeriodoRpda can pass them back in when it runs the init again.
        mContext = context;
        mToken = token;
        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);
        iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {
                // Each check builds its own token payload and empty result list, so separate
                // attempts never share results.
                ArrayList<DataPost> list = new ArrayList<>();
                list.add(new DataPost("token", token));
                final ArrayList<PeriodoRpda> listRespostaPeriodoRpda = new ArrayList<>();
                // Saved in the field so cancelTask reaches this newest post.
                instanceHttpClientPost = new HttpClientPost(list, WebServices.WS_URL_RPDA_EXCECAO_PERIODO) {
                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult result) {
                        com.portal.ability.dto.Status status;
                        if(result.isSuccess) {
                            // This reply is parsed as it arrives, without decryption. The debug
                            // resource flag logs the raw XML at error level.
                            Document doc = XMLfunctions.XMLfromString(result.serverXml);
                            if (context.getResources().getBoolean(R.bool.debug)) {
                                Log.e(getClass().getName().toString(), result.serverXml);
                            }
                            // One PeriodoRpda per Periodo element. With none, the else branch
                            // reports the server status.
                            NodeList nodes = doc.getElementsByTagName("Periodo");
                            if (nodes != null) {
                                if (nodes.getLength() >= 1) {
                                    for (int i = 0; i < nodes.getLength(); i++) {
                                        Element e = (Element) nodes.item(i);
                                        PeriodoRpda r = new PeriodoRpda();
                                        // ano and mes are converted to numbers through
                                        // IntUtil.parse. The remaining fields are copied as text,
                                        // and a missing attribute gives an empty string.
                                        r.ano = IntUtil.parse(e.getAttribute("ano"));
                                        r.mes = IntUtil.parse(e.getAttribute("mes"));
                                        r.dataInicial = e.getAttribute("dataInicial");
                                        r.dataFinal = e.getAttribute("dataFinal");
                                        r.nmPeriodo = e.getAttribute("nmPeriodo");
                                        listRespostaPeriodoRpda.add(r);
                                        // Reported after each item with a zero-based index, so two
                                        // elements give (2,0) then (2,1).
                                        RequestPeriodoRpdaProgress(nodes.getLength(), i);
                                    }
                                } else {

                                    // The status hook runs only when the reply has no Periodo
                                    // elements, and the success hook is still called afterwards
                                    // with an empty list.
                                    status = RequestStatus.get(doc); //get status from XML
                                    RequestPeriodoRpdaStatus(status);
                                }

                            }
                            // Called for every reply flagged as success, whether or not it held
                            // items. Other replies skip all hooks except the base handling.
                            RequestPeriodoRpdaSuccess(listRespostaPeriodoRpda);
                        }
                        super.onHttpClientPostResult(result);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        // The subclass is told of the timeout before the base class reacts to it.
                        RequestPeriodoRpdaTimeOut();
                        super.onHttpClientPostTimeOut();
                    }

                };
                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {
                // When isSdkSuperior is true for GINGERBREAD, SweetAlert is used. Sim sits on the
                // cancel button and retries; Não sits on the confirm button and closes the screen.
                if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)){ //Gingerbread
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
                                    // Checks connectivity again through the InternetUtil current
                                    // at the time of the click.
                                    iUtils.isOnline();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                // The context is cast to Activity, so this requires that the
                                // request was built with an Activity.
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    ((Activity) context).finish();
                                }
                            })
                            .show();
                }else{
                    // Not cancelable, so one of the two buttons must be chosen. The builder is
                    // reconfigured on every failure.
                    dialog.setCancelable(false);
                    dialog.setTitle("Aviso");
                    dialog.setMessage(R.string.txt_msg_rede_dados);
                    dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            iUtils.isOnline();
                        }
                    });
                    dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((Activity) context).finish();
                        }
                    });
                    // A new dialog is built and shown for each failure; alerta keeps the most
                    // recent one.
                    alerta = dialog.create();
                    alerta.show();
                }
                super.onCheckInternetFailure();
            }
        };
    }

    /**
     * Método que retorna o progresso do processamento da resposta.
     * @param total quantidade de itens recebidos
     * @param position índice do item processado
     */
    public void RequestPeriodoRpdaProgress(int total, int position) {

    }

    /**
     * Método que retorna o status informado pelo servidor quando não há itens.
     * @param status
     */
    public void RequestPeriodoRpdaStatus(com.portal.ability.dto.Status status) {

    }

    /**
     * Método que é chamado quando requisição for bem sucedida
     * @param listRequestPeriodoRpda a lista de periodo
     */
    public void RequestPeriodoRpdaSuccess(ArrayList<PeriodoRpda> listRequestPeriodoRpda) {

    }

    /**
     * Método que é chamado quando a requisição web exceder o tempo limite
     */
    public void RequestPeriodoRpdaTimeOut() {

    }

    /**
     * Construtor da classe
     * @param context
     * @param token
     */
    public RequestPeriodoRpda(final Context context, String token) {
        // Runs the same init that doPeriodoRpda calls again on retry.
        mRequestPeriodoRpda(context, token);
    }

}
