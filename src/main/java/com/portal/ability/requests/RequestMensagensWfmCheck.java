/*
 * Fetches notification checks for a token from a web service and hands them to overridable hooks.
 * Construction stores the context and token, prepares a fallback dialog, and creates an
 * InternetUtil. Its success callback builds an HttpClientPost that posts the token, and its
 * failure callback asks the user whether to try again or close the screen. Each "Check" element in
 * the XML reply becomes a MensagensWfmCheck, delivered through empty progress, status, success and
 * timeout methods that a subclass overrides. doRequestRequestMensagensWfmCheck repeats the whole
 * setup with the stored context and token, counting attempts in doCount.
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
import com.portal.ability.dto.MensagensWfmCheck;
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

public abstract class RequestMensagensWfmCheck {

    /**
     * Post created by the latest successful connectivity check; cancelTask acts on it, and each
     * new check replaces it.
     */
    private HttpClientPost instanceHttpClientPost;
    private InternetUtil iUtils;
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;
    /**
     * Retries made through doRequestRequestMensagensWfmCheck; the constructor sets it to zero, so
     * the first retry shows "#1".
     */
    private int doCount = 0;
    /**
     * Context and token from the last setup, kept so a retry can rebuild the request without
     * arguments.
     */
    public Context mContext;
    private String mToken;

    public int getDoCount() {
        return doCount;
    }

    /**
     * Cancels the current post if there is one and swallows any exception, so a retry continues;
     * the reference is not cleared.
     */
    public void cancelTask() {
        if (instanceHttpClientPost != null) {
            try {
                instanceHttpClientPost.cancelTask();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Acts only after a setup has stored both context and token. Example: on the third call with
     * showTouch true, doCount becomes 3 and the toast ends with "#3". The running post is
     * cancelled before the setup replaces the dialog and InternetUtil.
     */
    public void doRequestRequestMensagensWfmCheck(Boolean showTouch) {

        if ((mContext != null & mToken != null)) {
            doCount++;
            cancelTask();
            if (showTouch)
                ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #" + doCount);
            cancelTask();
            mRequestRequestMensagensWfmCheck(mContext, mToken);
        }
    }


    /**
     * Resets the retry counter and then runs the same setup that a retry uses.
     */
    public RequestMensagensWfmCheck(Context context, String token) {
        doCount = 0;
        mRequestRequestMensagensWfmCheck(context, token);
    }


    /**
     * Stores context and token first so that later retries can reuse them. The anonymous callbacks
     * below read the final parameters, not these fields.
     */
    private void mRequestRequestMensagensWfmCheck(final Context context, final String token) {
        this.mContext = context;
        this.mToken = token;

        //caixa de diálogo nativa, usada quando o SDK não é superior a 9
        this.dialog = new AlertDialog.Builder(context);
        this.dialog.setIcon(R.mipmap.ic_launcher);

        this.iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {

                // The token is the only value posted to the notification service.
                ArrayList<DataPost> mDataPost = new ArrayList<DataPost>();
                mDataPost.add(new DataPost("token", token));

                // A new list on each successful check keeps results from earlier attempts out; it
                // is final so the post callback can fill it.
                final ArrayList<MensagensWfmCheck> listRespostaRequestMensagensWfmCheck = new ArrayList<MensagensWfmCheck>();

                instanceHttpClientPost = new HttpClientPost(mDataPost, WebServices.WS_URL_WFM_OPERACIONAL_CHECK_NOTIFICACAO) {

                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult dataPostResult) {
                        // The parent handler runs before parsing here, whereas on timeout the
                        // subclass hook runs first.
                        super.onHttpClientPostResult(dataPostResult);
                        if (dataPostResult.isSuccess) {
                            Document doc = XMLfunctions.XMLfromString(dataPostResult.serverXml);

                            // The raw XML is logged at error level only when the debug boolean
                            // resource is true.
                            if (context.getResources().getBoolean(R.bool.debug))
                                Log.e(this.getClass().getName().toString(), dataPostResult.serverXml);

                            NodeList nodes = null;
                            // If the lookup throws, for example on a null document, nodes stays
                            // null: no progress or status hook fires, but success still fires with
                            // an empty list.
                            try {
                                nodes = doc.getElementsByTagName("Check");
                            } catch (Exception e) {
                            }

                            if (nodes != null) {
                                if (nodes.getLength() >= 1) {
                                    // Progress receives the total and a zero-based index after
                                    // each item is added; with three elements it gets (3,0),
                                    // (3,1), (3,2).
                                    for (int i = 0; i < nodes.getLength(); i++) {
                                        Element r = (Element) nodes.item(i);

                                        MensagensWfmCheck item = new MensagensWfmCheck();

                                        // Numeric attributes go through IntUtil.parse. Text
                                        // attributes are kept as returned, and getAttribute gives
                                        // an empty string when an attribute is absent.
                                        item.idNotificacao = IntUtil.parse(r.getAttribute("idNotificacao"));
                                        item.qtdMsgNaoLidas = IntUtil.parse(r.getAttribute("qtdMsgNaoLidas"));
                                        item.notificacaoFalar = r.getAttribute("notificacaoFalar");
                                        item.notificacaoTitulo = r.getAttribute("notificacaoTitulo");
                                        item.notificacaoRepetirFala = IntUtil.parse(r.getAttribute("notificacaoRepetirFala"));
                                        item.notificacaoRepetirFalaDelay = IntUtil.parse(r.getAttribute("notificacaoRepetirFalaDelay"));
                                        item.notificacaoTexto = r.getAttribute("notificacaoTexto");

                                        listRespostaRequestMensagensWfmCheck.add(item);
                                        RequestRequestMensagensWfmCheckProgress(nodes.getLength(), i);
                                    }
                                } else {
                                    //pega status request RequestMensagensWfmCheck
                                    com.portal.ability.dto.Status mStatus = RequestStatus.get(doc);
                                    // With no Check elements, the same document is read as a
                                    // status reply for the status hook; the success hook still
                                    // follows with an empty list.
                                    RequestRequestMensagensWfmCheckStatus(mStatus);
                                }
                            }

                            // Fires whenever the post reports success, even with zero items; when
                            // isSuccess is false, none of the hooks here runs.
                            RequestRequestMensagensWfmCheckSuccess(listRespostaRequestMensagensWfmCheck);
                        }
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        // The subclass timeout hook runs before the parent's timeout handling.
                        RequestRequestMensagensWfmCheckTimeOut();
                        super.onHttpClientPostTimeOut();
                    }
                };
                // Parent success handling runs only after the post has been assigned, so
                // cancelTask can already reach it.
                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {

                //se o SDK for superior a 9
                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {

                    //cria um alert da biblioteca sweet alert
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Aviso")
                            .setContentText(context.getResources().getString(R.string.txt_msg_rede_dados))
                            .setCancelText("Sim")
                            .setConfirmText("Não")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // "Sim" is the cancel button of this dialog, so pressing it
                                    // closes the dialog and calls isOnline again. "Não" casts the
                                    // context to Activity and finishes it, so the context must be
                                    // an Activity.
                                    sDialog.cancel();
                                    iUtils.isOnline();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    ((Activity) context).finish();
                                }
                            })
                            .show();
                } else {
                    // Fallback dialog that the user cannot dismiss, so a choice is forced. It uses
                    // the same mapping: positive "Sim" calls isOnline again, negative "Não"
                    // finishes the Activity.
                    dialog.setCancelable(false);
                    dialog.setTitle("Aviso");
                    dialog.setMessage(R.string.txt_msg_rede_dados);

                    dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            iUtils.isOnline();
                        }
                    });

                    dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((Activity) context).finish();
                        }
                    });
                    // Each failure builds a new dialog from the shared builder, whose title,
                    // message and buttons are overwritten every time; alerta keeps the newest one.
                    alerta = dialog.create();
                    alerta.show();
                }
                super.onCheckInternetFailure();
            }
        };
    }

    /**
     * Empty by default; a subclass overrides only the notifications it needs.
     */
    public void RequestRequestMensagensWfmCheckStatus(com.portal.ability.dto.Status mStatus) {
    }

    public void RequestRequestMensagensWfmCheckProgress(int totalNodes, int iProgress) {
    }

    public void RequestRequestMensagensWfmCheckSuccess(ArrayList<MensagensWfmCheck> listMensagensWfmCheck) {
    }

    public void RequestRequestMensagensWfmCheckTimeOut() {
    }

}
