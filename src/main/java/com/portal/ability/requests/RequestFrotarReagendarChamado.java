/*
 * Sends a reschedule request for one fleet ticket, identified by token and ticket id, and reports
 * the reply through overridable hooks. The constructor calls mRequestFrotaReagendarChamado, which
 * stores the three arguments and builds an InternetUtil subclass. Its success override posts token
 * and idChamado through an HttpClientPost subclass, and its failure override asks the user whether
 * to retry. The post's result override reads StatusChamadoNovo elements into FrotaNovoChamado
 * objects and calls the progress, status and success hooks. doFrotaCancelarChamado repeats the
 * request from the stored fields.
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
import com.portal.ability.dto.FrotaNovoChamado;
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
 * Abstract although every hook has a default body, so instances come from subclasses that override
 * the hooks they care about.
 */
public abstract class RequestFrotarReagendarChamado {

    private AlertDialog alerta;
    /**
     * Builder shared with the fallback failure dialog; a new one is created on each attempt.
     */
    public AlertDialog.Builder dialog;
    private InternetUtil iUtils;
    /**
     * Post in progress, replaced by each new attempt; it is not cleared after cancelling.
     */
    private HttpClientPost instanceHttpClientPost;

    public int getDoCount() {
        return doCount;
    }

    /**
     * Retry counter, incremented only by doFrotaCancelarChamado and never reset.
     */
    private int doCount = 0;
    /**
     * Context, token and ticket id are kept so a retry can rebuild the same request.
     */
    private Context mContext;

    private String mToken;
    private int midChamado;

    public RequestFrotarReagendarChamado(Context context, String token, int idChamado) {

        mRequestFrotaReagendarChamado(context, token, idChamado);
    }

    /**
     * Cancels the last post created, if any; calling it again cancels the same object again.
     */
    public void cancelTask() {
        if (instanceHttpClientPost != null) {
            instanceHttpClientPost.cancelTask();
        }
    }

    /**
     * Retries the reschedule with the stored token and ticket id, but only once a request has
     * stored a context and token; passing true also toasts the attempt number.
     */
    public void doFrotaCancelarChamado(Boolean showMesage) {
        if (mContext != null & mToken != null) {
            doCount++;
            if (showMesage) {
                ToastUtil.showMsg(mContext, "Nâo foi possível conectar com servidor. tentando novamente #" + doCount);
            }

            // The previous post is stopped before a new one is created by
            // mRequestFrotaReagendarChamado.
            cancelTask();

            mRequestFrotaReagendarChamado(mContext, mToken, midChamado);

        }
    }

    /**
     * Saves the arguments before anything else, so a retry started from the failure dialog or
     * doFrotaCancelarChamado reuses them.
     */
    private void mRequestFrotaReagendarChamado(final Context context, final String token, final int idChamado) {

        mContext = context;
        mToken = token;
        midChamado = idChamado;


        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);

        iUtils = new InternetUtil(context) {

            @Override
            public void onCheckInternetSuccess() {

                ArrayList<DataPost> httpPostData = new ArrayList<>();
                httpPostData.add(new DataPost("token", token));
                // The id is sent as decimal text; an idChamado of 42 is posted as "42".
                httpPostData.add(new DataPost("idChamado", String.valueOf(idChamado)));

                // Holds this attempt's parsed replies; each attempt starts with an empty list.
                final ArrayList<FrotaNovoChamado> listRespostaCancelarChamado = new ArrayList<>();

                instanceHttpClientPost = new HttpClientPost(httpPostData, WebServices.WS_URL_FROTA_CHAMADOS_REAGENDAR) {

                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    ;

                    @Override
                    public void onHttpClientPostResult(DataPostResult dataPostResult) {

                        // An unsuccessful post bypasses parsing and all hooks, leaving only the
                        // superclass handling.
                        if (dataPostResult.isSuccess) {
                            Document doc = XMLfunctions.XMLfromString(dataPostResult.serverXml);

                            // The raw reply is logged only when the debug resource flag is true.
                            if (context.getResources().getBoolean(R.bool.debug))
                                Log.e(getClass().getName().toString(), dataPostResult.serverXml);

                            // The reply is expected to carry StatusChamadoNovo elements, each
                            // naming a ticket id.
                            NodeList nodeList = doc.getElementsByTagName("StatusChamadoNovo");
                            if (nodeList != null) {

                                if (nodeList.getLength() >= 1) {
                                    for (int i = 0; i < nodeList.getLength(); i++) {

                                        Element e = (Element) nodeList.item(i);
                                        FrotaNovoChamado newChamado = new FrotaNovoChamado();

                                        // Only idChamado is read, converted with IntUtil.parse; no
                                        // other attributes are copied.
                                        newChamado.idChamado = IntUtil.parse(e.getAttribute("idChamado"));

                                        listRespostaCancelarChamado.add(newChamado);

                                        // Reports (total, zero-based index); two elements give
                                        // (2,0) then (2,1).
                                        RequestFrotaReagendarChamadoProgress(nodeList.getLength(), i);
                                    }
                                } else {
                                    // Without StatusChamadoNovo elements, the document is handed
                                    // to RequestStatus.get and the resulting Status goes to the
                                    // status hook.
                                    Status status = RequestStatus.get(doc);
                                    RequestFrotaReagendarChamadoStatus(status);
                                }
                            }

                            // Fires for every successful post, after the status hook when there
                            // were no elements, so the list may be empty.
                            RequestFrotaReagendarChamadoSuccess(listRespostaCancelarChamado);
                        }

                        super.onHttpClientPostResult(dataPostResult);
                    }

                    ;

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        // Subclass timeout handling runs first, then the superclass's.
                        RequestFrotaReagendarChamadoTimeOut();
                        super.onHttpClientPostTimeOut();
                    }


                };

                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {

                // Offline branch: the newer-SDK path uses SweetAlertDialog, the other path a
                // non-cancelable AlertDialog with the same message.
                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
                    // The cancel button carries "Sim" and triggers a new connectivity check; the
                    // confirm button carries "Não" and finishes the Activity.
                    @android.support.annotation.NonNull
                    final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Aviso")
                            .setContentText(context.getResources().getString(R.string.txt_msg_rede_dados))
                            .setCancelText("Sim")
                            .setConfirmText("Não")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.cancel();
                                    // Checks connectivity again through the same InternetUtil
                                    // instance.
                                    iUtils.isOnline();
                                }
                            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                // Needs an Activity context; another Context type makes this cast
                                // throw.
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    ((Activity) context).finish();
                                }
                            });
                    pDialog.show();
                } else {
                    // The user cannot dismiss the dialog without choosing retry or quit.
                    dialog.setCancelable(false);
                    dialog.setTitle("Aviso");
                    dialog.setMessage(R.string.txt_msg_rede_dados);
                    dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            iUtils.isOnline();
                        }
                    });
                    dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((Activity) context).finish();

                        }
                    });

                    alerta = dialog.create();
                    alerta.show();
                }

                super.onCheckInternetFailure();
            }

            ;

        };
    }

    /**
     * No-op default hooks; override them to receive results, progress, status or timeouts.
     */
    public void RequestFrotaReagendarChamadoSuccess(ArrayList<FrotaNovoChamado> frotaNovoChamado) {
    }

    public void RequestFrotaReagendarChamadoProgress(int total, int current) {
    }

    public void RequestFrotaReagendarChamadoStatus(Status status) {
    }

    public void RequestFrotaReagendarChamadoTimeOut() {
    }

}
