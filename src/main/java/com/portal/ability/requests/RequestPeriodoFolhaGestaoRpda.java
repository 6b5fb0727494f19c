/*
 * Fetches the payroll periods for the management R.P.D.A view by posting the session token to a
 * web service and turning the encrypted XML reply into PeriodoFolhaGestaoRpda objects. The
 * constructor only stores the context and token and builds an InternetUtil. Its success callback
 * creates the HttpClientPost and parses the reply. Its failure callback shows a dialog that offers
 * to retry or to close the screen. doPeriodoFolhaGestaoRpda drives each attempt: it counts it,
 * cancels and shuts the current post, and asks the same InternetUtil for a new check. Callers
 * subclass and override the Progress, Status, Success and TimeOut hooks, which do nothing by
 * default.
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
import com.portal.ability.dto.PeriodoFolhaGestaoRpda;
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
 * Requisita lista de Período de folha para gestão R.P.D.A
 */
public abstract class RequestPeriodoFolhaGestaoRpda {

    /**
     * Public builder for the plain warning dialog. It is recreated by each init and reused on
     * every connectivity failure that does not take the SweetAlert branch.
     */
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;
    private Context mContext;
    /**
     * Context and token are kept only so doPeriodoFolhaGestaoRpda can tell whether setup received
     * usable values; they are set solely in mRequestPeriodoFolhaGestaoRpda.
     */
    private String mToken;
    /**
     * Newest post, replaced on each successful connectivity check; it stays null until the first
     * one, so every use is null-checked.
     */
    private HttpClientPost instanceHttpClientPost;
    private InternetUtil iUtils;

    /**
     * Attempts started by doPeriodoFolhaGestaoRpda. It is only incremented and never reset, so it
     * keeps counting across all retries of this instance.
     */
    private int doCount=0;

    public int getDoCount() {
        return doCount;
    }

    /**
     * cancela requisição assincrona
     */
    public void cancelTask(){
        // Before the first successful connectivity check no post exists, and the call then does
        // nothing.
        if(instanceHttpClientPost!=null){
            instanceHttpClientPost.cancelTask();
        }
    }

    /**
     * Cancela a requisição em andamento e encerra a conexão
     * @param showMsgCount exibe mensagem de contagem de requisição tratada por timeout
     */
    public void doPeriodoFolhaGestaoRpda(Boolean showMsgCount){
        boolean hasContextAndToken;
        // If the constructor got a null context or token, the whole retry is skipped and is not
        // even counted.
        hasContextAndToken = mContext!=null & mToken!=null;
        if (hasContextAndToken) {
            // Incremented before the toast, so the first retry shows #1 and the third shows #3.
            doCount++;
            if(showMsgCount){
                ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #" + doCount);
            }
            // Cancels the task, closes the connection and checks the internet again, which
            // sends the request anew.
            cancelTask();
            if(instanceHttpClientPost!=null){
                instanceHttpClientPost.shutdownConnection();
            }
            // Reuses the InternetUtil built at setup, so the same token and the same web service
            // URL are used again.
            iUtils.isOnline();
        }
    }

    /**
     * inicializa a requisição, chamado pelo construtor
     * @param context
     * @param token
     */
    private void mRequestPeriodoFolhaGestaoRpda(final Context context, String token) {
        // Stored first so that a later retry passes the null guard in doPeriodoFolhaGestaoRpda.
        mContext = context;
        mToken = token;
        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);
        // Within this class, isOnline is called only from doPeriodoFolhaGestaoRpda and from the
        // retry buttons of the failure dialogs.
        iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {
                // The payload and the result list are created fresh for each check, so results
                // from two attempts never share one list.
                ArrayList<DataPost> list = new ArrayList<>();
                list.add(new DataPost("token", token));
                final ArrayList<PeriodoFolhaGestaoRpda> listRespostaPeriodoFolhaGestaoRpda = new ArrayList<>();
                // Overwrites the stored post, so cancelTask and the retry path always act on this
                // latest request.
                instanceHttpClientPost = new HttpClientPost(list, WebServices.WS_URL_RPDA_EXCECAO_GESTAO) {
                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult result) {
                        com.portal.ability.dto.Status status;
                        if(result.isSuccess) {
                            // The reply body is decrypted before parsing. With the debug resource
                            // flag on, the decrypted XML is also logged at error level.
                            Document doc = XMLfunctions.XMLfromString(Crypto.decrypt(result.serverXml));
                            if (context.getResources().getBoolean(R.bool.debug)) {
                                Log.e(getClass().getName().toString(), Crypto.decrypt(result.serverXml));
                            }
                            // Each PeriodoGestao element becomes one item. A reply with none of
                            // them goes to the else branch, where the server's status is read
                            // instead.
                            NodeList nodes = doc.getElementsByTagName("PeriodoGestao");
                            if (nodes != null) {
                                if (nodes.getLength() >= 1) {
                                    for (int i = 0; i < nodes.getLength(); i++) {
                                        Element e = (Element) nodes.item(i);
                                        PeriodoFolhaGestaoRpda r = new PeriodoFolhaGestaoRpda();
                                        // getAttribute returns an empty string for a missing
                                        // attribute, so absent fields end up empty rather than
                                        // null.
                                        r.data = e.getAttribute("Ano");
                                        r.descExcecao = e.getAttribute("NomePeriodo");
                                        // hora joins month and year; for example, Mes "5" and Ano
                                        // "10" give "5/10". data holds only the year.
                                        r.hora = e.getAttribute("Mes") + "/" + e.getAttribute("Ano");
                                        r.periodo = e.getAttribute("PeriodoId");

                                        r.statusAssinatura = IntUtil.parse(e.getAttribute("statusAssinatura"));
                                        // parseBoolean yields true only for "true" in any letter
                                        // case, so an empty or missing isPlin becomes false.
                                        r.isPlin = Boolean.parseBoolean(e.getAttribute("isPlin"));
                                        r.ReColaborador = e.getAttribute("ReColaborador");
                                        r.NomeColaborador = e.getAttribute("NomeColaborador");

                                        listRespostaPeriodoFolhaGestaoRpda.add(r);
                                        // Called after each add with a zero-based index, so three
                                        // elements report (3,0), (3,1) and (3,2).
                                        RequestPeriodoFolhaGestaoRpdaProgress(nodes.getLength(), i);
                                    }
                                } else {
                                    // With no PeriodoGestao elements, this status hook runs first
                                    // and the success hook still follows with an empty list.
                                    status = RequestStatus.get(doc); //get status from XML
                                    RequestPeriodoFolhaGestaoRpdaStatus(status);
                                }

                            }
                            // Runs for every reply flagged as success, even with an empty list. A
                            // reply not flagged as success reaches neither this hook nor the
                            // status hook.
                            RequestPeriodoFolhaGestaoRpdaSuccess(listRespostaPeriodoFolhaGestaoRpda);
                        }
                        super.onHttpClientPostResult(result);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        // The subclass hook runs before the base class's own timeout handling.
                        RequestPeriodoFolhaGestaoRpdaTimeOut();
                        super.onHttpClientPostTimeOut();
                    }

                };
                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {
                // When isSdkSuperior is true for GINGERBREAD, the SweetAlert dialog is used. Its
                // cancel button is labelled Sim and retries; its confirm button is labelled Não
                // and closes the screen.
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
                                    // Starts a new connectivity check through the same
                                    // InternetUtil once the dialog is dismissed.
                                    iUtils.isOnline();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                // The context is cast to Activity here, so it must be one; closing
                                // the screen sends no request.
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    ((Activity) context).finish();
                                }
                            })
                            .show();
                }else{
                    // Not cancelable, so the user has to choose between retrying and leaving. The
                    // shared builder gets its title, message and buttons set again on each
                    // failure.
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
                    // A new AlertDialog is created from the builder for each failure and kept in
                    // alerta.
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
    public void RequestPeriodoFolhaGestaoRpdaProgress(int total, int position) {

    }

    /**
     * Método que retorna o status informado pelo servidor quando não há itens.
     * @param status
     */
    public void RequestPeriodoFolhaGestaoRpdaStatus(com.portal.ability.dto.Status status) {

    }

    /**
     * Método que é chamado quando requisição for bem sucedida
     * @param listRequestPeriodoFolhaGestaoRpda a lista de períodos de folha para gestão
     */
    public void RequestPeriodoFolhaGestaoRpdaSuccess(ArrayList<PeriodoFolhaGestaoRpda> listRequestPeriodoFolhaGestaoRpda) {

    }

    /**
     * Método que é chamado quando a requisição web exceder o tempo limite
     */
    public void RequestPeriodoFolhaGestaoRpdaTimeOut() {

    }

    /**
     * Construtor da classe
     * @param context
     * @param token
     */
    public RequestPeriodoFolhaGestaoRpda(final Context context, String token) {
        mRequestPeriodoFolhaGestaoRpda(context, token);
    }

}
