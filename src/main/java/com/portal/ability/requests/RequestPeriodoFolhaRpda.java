/*
 * Fetches the payroll periods for the R.P.D.A view by posting the session token to a web service
 * and mapping each Periodo element of the decrypted XML reply to a PeriodoFolhaRpda. Construction
 * stores the context and token and prepares an InternetUtil. On success, that InternetUtil builds
 * and keeps the HttpClientPost; on failure, it shows a retry-or-leave dialog. doPeriodoFolhaRpda
 * is the entry point for each attempt: it counts the attempt, cancels and shuts the stored post,
 * and asks the same InternetUtil to check again. Results reach the caller only through the
 * overridable Progress, Status, Success and TimeOut hooks.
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
import com.portal.ability.dto.PeriodoFolhaRpda;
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
 * Requisita lista de Período de folha R.P.D.A
 */
public abstract class RequestPeriodoFolhaRpda {

    /**
     * Builder for the fallback dialog, public and recreated at setup. Each failure that skips the
     * SweetAlert branch sets its contents again.
     */
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;
    /**
     * Remembered so doPeriodoFolhaRpda can refuse to retry when setup received a null context or
     * token.
     */
    private Context mContext;
    private String mToken;
    /**
     * Latest post. It is null until a connectivity check succeeds and is replaced by each later
     * success.
     */
    private HttpClientPost instanceHttpClientPost;
    private InternetUtil iUtils;

    /**
     * Retry counter shown in the toast. Nothing in this class resets it.
     */
    private int doCount=0;

    public int getDoCount() {
        return doCount;
    }

    /**
     * cancela requisição assincrona
     */
    public void cancelTask(){
        // Guards the period before any post has been created, when there is nothing to cancel.
        if(instanceHttpClientPost!=null){
            instanceHttpClientPost.cancelTask();
        }
    }

    /**
     * Cancela a requisição em andamento e encerra a conexão
     * @param showMsgCount exibe mensagem de contagem de requisição tratada por timeout
     */
    public void doPeriodoFolhaRpda(Boolean showMsgCount){
        boolean hasContextAndToken;
        // Both sides are evaluated. If either value was null at construction, nothing happens at
        // all, including the count.
        hasContextAndToken = mContext!=null & mToken!=null;
        if (hasContextAndToken) {
            // Counted before the message, so the second retry reads #2.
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
            // Uses the InternetUtil created at construction, so the retry posts the same token to
            // the same URL.
            iUtils.isOnline();
        }
    }

    /**
     * inicializa a requisição, chamado pelo construtor
     * @param context
     * @param token
     */
    private void mRequestPeriodoFolhaRpda(final Context context, String token) {
        // Set before anything else so that retries can later check them.
        mContext = context;
        mToken = token;
        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);
        // In this class, checks are started only by doPeriodoFolhaRpda and by the retry buttons of
        // the failure dialogs.
        iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {
                // A new token payload and an empty result list are built for every check, so lists
                // from earlier attempts are never appended to.
                ArrayList<DataPost> list = new ArrayList<>();
                list.add(new DataPost("token", token));
                final ArrayList<PeriodoFolhaRpda> listRespostaPeriodoFolhaRpda = new ArrayList<>();
                // Stored in the field so that a later cancelTask or retry reaches this request
                // rather than an older one.
                instanceHttpClientPost = new HttpClientPost(list, WebServices.WS_URL_RPDA_EXCECAO_VISUALIZAR) {
                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult result) {
                        com.portal.ability.dto.Status status;
                        if(result.isSuccess) {
                            // Decrypted before XML parsing. The debug resource flag additionally
                            // logs the plain XML at error level.
                            Document doc = XMLfunctions.XMLfromString(Crypto.decrypt(result.serverXml));
                            if (context.getResources().getBoolean(R.bool.debug)) {
                                Log.e(getClass().getName().toString(), Crypto.decrypt(result.serverXml));
                            }
                            // Only elements named Periodo are read. When there are none, the
                            // branch below asks RequestStatus for the server's status instead.
                            NodeList nodes = doc.getElementsByTagName("Periodo");
                            if (nodes != null) {
                                if (nodes.getLength() >= 1) {
                                    for (int i = 0; i < nodes.getLength(); i++) {
                                        Element e = (Element) nodes.item(i);
                                        PeriodoFolhaRpda r = new PeriodoFolhaRpda();
                                        // getAttribute gives an empty string for attributes that
                                        // are absent, never null.
                                        r.data = e.getAttribute("Ano");
                                        r.descExcecao = e.getAttribute("NomePeriodo");
                                        // Month and year joined with a slash; Mes "12" and Ano "7"
                                        // give "12/7". data keeps the year alone.
                                        r.hora = e.getAttribute("Mes") + "/" + e.getAttribute("Ano");
                                        r.periodo = e.getAttribute("PeriodoId");

                                        r.statusAssinatura = IntUtil.parse(e.getAttribute("statusAssinatura"));
                                        // true only for the text "true", ignoring case; anything
                                        // else, including an empty attribute, gives false.
                                        r.isPlin = Boolean.parseBoolean(e.getAttribute("isPlin"));

                                        listRespostaPeriodoFolhaRpda.add(r);
                                        // Reports after each item with a zero-based position, so
                                        // the last call for four elements is (4,3).
                                        RequestPeriodoFolhaRpdaProgress(nodes.getLength(), i);
                                    }
                                } else {
                                    status = RequestStatus.get(doc); //get status from XML
                                    // An empty period list still continues to the success hook
                                    // after this status call.
                                    RequestPeriodoFolhaRpdaStatus(status);
                                }

                            }
                            // Called for every reply flagged as success, with or without items.
                            // Failed replies go straight to super without touching any hook.
                            RequestPeriodoFolhaRpdaSuccess(listRespostaPeriodoFolhaRpda);
                        }
                        super.onHttpClientPostResult(result);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        // The subclass hears about the timeout before the base class handles it.
                        RequestPeriodoFolhaRpdaTimeOut();
                        super.onHttpClientPostTimeOut();
                    }

                };
                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {
                // When isSdkSuperior is true for GINGERBREAD, SweetAlert is used, with Sim on the
                // cancel button (retry) and Não on the confirm button (close the screen).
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
                                    // Dismisses the dialog first, then checks connectivity again
                                    // through the same InternetUtil.
                                    iUtils.isOnline();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                // Casts the context to Activity, so a context that is not an
                                // Activity cannot be used here.
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    ((Activity) context).finish();
                                }
                            })
                            .show();
                }else{
                    // The dialog must be answered, either by retrying or by leaving. The one
                    // builder is reconfigured on every failure.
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
                    // Each failure creates and shows a new dialog; alerta holds only the latest
                    // one.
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
    public void RequestPeriodoFolhaRpdaProgress(int total, int position) {

    }

    /**
     * Método que retorna o status informado pelo servidor quando não há itens.
     * @param status
     */
    public void RequestPeriodoFolhaRpdaStatus(com.portal.ability.dto.Status status) {

    }

    /**
     * Método que é chamado quando requisição for bem sucedida
     * @param listRequestPeriodoFolhaRpda a lista de períodos de folha
     */
    public void RequestPeriodoFolhaRpdaSuccess(ArrayList<PeriodoFolhaRpda> listRequestPeriodoFolhaRpda) {

    }

    /**
     * Método que é chamado quando a requisição web exceder o tempo limite
     */
    public void RequestPeriodoFolhaRpdaTimeOut() {

    }

    /**
     * Construtor da classe
     * @param context
     * @param token
     */
    public RequestPeriodoFolhaRpda(final Context context, String token) {
        mRequestPeriodoFolhaRpda(context, token);
    }

}
