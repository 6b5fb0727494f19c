/*
 * Fetches Site records for a token from a web service and hands them to overridable hooks, working
 * like the motivo request but with another URL and element. Setup stores the context and token and
 * builds an InternetUtil. Its success callback creates an HttpClientPost with the token, and its
 * failure callback asks the user whether to check again or close the activity. Each Site element
 * becomes an AtividadeSites with two string attributes. The list reaches the success hook after
 * per-item progress calls, or after a status call when no Site element exists.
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
import com.portal.ability.dto.AtividadeSites;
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
 * Every hook has an empty default, so a subclass overrides only those it uses.
 */
public abstract class RequestWfmPlinSites {

    private HttpClientPost instanceHttpClientPost;
    private Context mContext;
    private InternetUtil iUtils;
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;
    /**
     * Incremented only by doRequestWfmPlinSites; the constructor's setup leaves it at zero.
     */
    private int doCount = 0;
    private String mToken;

    public RequestWfmPlinSites(Context context, String token) {
        doCount = 0;
        mRequestWfmPlinSites(context, token);
    }

    public int getDoCount() {
        return doCount;
    }

    /**
     * Needs both stored values to be non-null. A true flag shows a toast with the new count, such
     * as "#2" on the second rerun. The existing post is cancelled before the setup rebuilds
     * everything from the saved context and token.
     */
    public void doRequestWfmPlinSites(Boolean flag) {
        if (mContext != null & mToken != null) {
            doCount++;
            if (flag) ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #" + doCount);
            cancelTask();
            mRequestWfmPlinSites(mContext, mToken);
        }
    }

    /**
     * Any exception from cancelling is ignored, and in that case the field keeps its old
     * reference.
     */
    public void cancelTask() {
        if (instanceHttpClientPost!=null) {
            try { instanceHttpClientPost.cancelTask(); instanceHttpClientPost=null; } catch (Exception ex) {}
        }
    }

    /**
     * Records the context and token so later reruns can reuse them, then replaces the builder and
     * iUtils; the post itself is only created inside the connectivity success callback.
     */
    private void mRequestWfmPlinSites(final Context context, final String token) {

        mContext = context;
        mToken = token;
        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);

        iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {

                ArrayList<DataPost> dataPost = new ArrayList<>();
                dataPost.add(new DataPost("token", token));

                // A new list for each connectivity success, so items from an earlier run are never
                // mixed in.
                final ArrayList<AtividadeSites> listRespostaAtividadeSites = new ArrayList<>();

                instanceHttpClientPost = new HttpClientPost(dataPost, WebServices.WS_URL_WFM_PLIN_LISTA_SITES) {
                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult dpr) {
                        // Parsing and all hooks run only when the result reports success.
                        if (dpr.isSuccess) {
                            AtividadeSites atividadeSite;

                            Document doc = XMLfunctions.XMLfromString(dpr.serverXml);

                            if (context.getResources().getBoolean(R.bool.debug))
                                Log.e(this.getClass().getName().toString(), dpr.serverXml);

                            // Sites are matched by the element name "Site" anywhere in the
                            // document.
                            NodeList nl = doc.getElementsByTagName("Site");
                            if (nl != null) {
                                if (nl.getLength() >= 1) {
                                    // For two Site elements, the progress hook is called as (2, 0)
                                    // and then (2, 1).
                                    for (int i = 0; i < nl.getLength(); i++) {
                                        Element e = (Element) nl.item(i);

                                        atividadeSite = new AtividadeSites();
                                        // Both attributes are kept as strings, with no conversion.
                                        atividadeSite.siteCm = e.getAttribute("siteCm");
                                        atividadeSite.siteSigla = e.getAttribute("siteSigla");

                                        listRespostaAtividadeSites.add(atividadeSite);

                                        RequestWfmPlinSitesProgress(nl.getLength(), i);
                                    }
                                } else {
                                    // With no Site element, the response is interpreted as a
                                    // status and reported before the success hook.
                                    Status status = RequestStatus.get(doc);
                                    RequestWfmPlinSitesStatus(status);
                                }
                            }
                            // Reached for every successful result, so an empty list arrives when
                            // no site was parsed.
                            RequestWfmPlinSitesSuccess(listRespostaAtividadeSites);
                        }
                        super.onHttpClientPostResult(dpr);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        // The timeout hook runs before the superclass handler.
                        RequestWfmPlinSitesTimeOut();
                        super.onHttpClientPostTimeOut();
                    }
                };
                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {

                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
                    // On this branch "Sim" (cancel button) dismisses the dialog and calls isOnline
                    // again, and "Não" (confirm button) casts the context to Activity and finishes
                    // it.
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
                    // A non-cancelable fallback dialog with the same Sim/Não behaviour, kept in
                    // alerta after it is created.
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
     * Default hooks that do nothing; the status hook fires only when a successful response has no
     * Site element.
     */
    public void RequestWfmPlinSitesStatus(Status status){}
    public void RequestWfmPlinSitesTimeOut(){}
    public void RequestWfmPlinSitesSuccess(ArrayList<AtividadeSites> listRespostaAtividadeSites){}
    public void RequestWfmPlinSitesProgress(int Total, int Position){}
}
