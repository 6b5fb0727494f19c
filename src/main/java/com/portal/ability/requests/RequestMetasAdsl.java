/*
 * Requests ADSL goal records for a period and contract and passes them to overridable hooks. The
 * constructor prepares a fallback dialog and an InternetUtil. When connectivity succeeds, it posts
 * the token, period, contract and the two percentage strings. When connectivity fails, it offers
 * to retry the check or finish the screen. Each "Metas" element in the XML reply becomes a
 * MetasAdsl, delivered through empty progress, status, success and timeout methods that a subclass
 * overrides. Unlike the other request classes, there is no stored retry entry point; a new attempt
 * needs a new instance or the dialog's retry button.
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
import com.portal.ability.R;
import com.portal.ability.dto.MetasAdsl;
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

public abstract class RequestMetasAdsl {

    /**
     * Set only when the connectivity check succeeds, so cancelTask does nothing before that.
     */
    private HttpClientPost instanceHttpClientPost;
    private InternetUtil iUtils;

    /**
     * Builder for the fallback dialog; public, so callers can change it before a failure shows it.
     */
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;


    /**
     * Cancels the current post if one exists. Unlike the sibling classes, an exception from the
     * cancel is not caught here, and the reference is kept.
     */
    public void cancelTask(){
        if(instanceHttpClientPost!=null){
            instanceHttpClientPost.cancelTask();
        }
    }


    /**
     * All arguments are final because the anonymous callbacks capture them; they are posted as
     * given, with no conversion or null check here.
     */
    public RequestMetasAdsl(final Context context, final String token, final String periodoId,final String contratoId, final String porcentProd, final String porcentRep) {

        //caixa de diálogo nativa, usada quando o SDK não é superior a 9
        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);

        //instancia internet util para verificar se esta online.
        iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {
                ArrayList<DataPost> mDataPost = new ArrayList<DataPost>();

                // Five fields are posted in this order; the two percentage values go as strings,
                // exactly as the caller supplied them.
                mDataPost.add(new DataPost("token", token));
                mDataPost.add(new DataPost("periodoId", periodoId));
                mDataPost.add(new DataPost("contratoId", contratoId));
                mDataPost.add(new DataPost("porcentProd", porcentProd));
                mDataPost.add(new DataPost("porcentRep", porcentRep));

                // Results are collected per successful check, so a later check starts from an
                // empty list.
                final ArrayList<MetasAdsl> listRespostaMetasoAdsl = new ArrayList<MetasAdsl>();

                instanceHttpClientPost = new HttpClientPost(mDataPost,WebServices.WS_URL_BONUS_ADSL_METAS) {

                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult dataPostResult) {
                        // The hooks run here before the parent handler at the end, which is the
                        // reverse of the notification-check request.
                        if (dataPostResult.isSuccess) {
                            Document doc = XMLfunctions.XMLfromString(dataPostResult.serverXml);

                            // The raw XML is logged at error level only when the debug boolean
                            // resource is true.
                            if (context.getResources().getBoolean(R.bool.debug))
                                Log.e(this.getClass().getName().toString(), dataPostResult.serverXml);

                            // Not wrapped in a try block, so a failure to look up the elements
                            // propagates out of this callback.
                            NodeList nodes = doc.getElementsByTagName("Metas");

                            if (nodes != null) {
                                if (nodes.getLength() >= 1) {
                                    // Progress receives the total and a zero-based index after
                                    // each item; two elements give (2,0) then (2,1).
                                    for (int i = 0; i < nodes.getLength(); i++) {
                                        Element r = (Element) nodes.item(i);

                                        MetasAdsl item = new MetasAdsl();

                                        // Integer attributes go through IntUtil.parse.
                                        item.idParamFuncProdutivAdsl = IntUtil.parse(r.getAttribute("idParamFuncProdutivAdsl"));
                                        item.idParamFuncPagAdsl= IntUtil.parse(r.getAttribute("idParamFuncPagAdsl"));
                                        item.idPeriodo= IntUtil.parse(r.getAttribute("idPeriodo"));
                                        // The decimal fields use Double.parseDouble, so each of
                                        // these attributes must hold a numeric string, such as
                                        // "85.5", which yields 85.5.
                                        item.porcentMinProd= Double.parseDouble(r.getAttribute("porcentMinProd"));
                                        item.porcentMaxProd= Double.parseDouble(r.getAttribute("porcentMaxProd"));
                                        item.porcentMaxMediaRep= Double.parseDouble(r.getAttribute("porcentMaxMediaRep"));
                                        item.porcentMinMediaRep= Double.parseDouble(r.getAttribute("porcentMinMediaRep"));
                                        item.tpSemanaId= IntUtil.parse(r.getAttribute("tpSemanaId"));
                                        item.vlServico= Double.parseDouble(r.getAttribute("vlServico"));

                                        listRespostaMetasoAdsl.add(item);
                                        RequestMetasAdslProgress(nodes.getLength(), i);
                                    }
                                } else {
                                    //pega status request Metas adsl
                                    com.portal.ability.dto.Status mStatus = RequestStatus.get(doc);
                                    // With no Metas elements, the document is read as a status
                                    // reply for the status hook; the success hook still follows
                                    // with an empty list.
                                    RequestMetasAdslStatus(mStatus);
                                }
                            }

                            // Fires on every successful post, even with zero items; on a failed
                            // post only the parent handler below runs.
                            RequestMetasAdslSuccess(listRespostaMetasoAdsl);
                        }
                        super.onHttpClientPostResult(dataPostResult);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        // The subclass timeout hook runs before the parent's timeout handling.
                        RequestMetasAdslTimeOut();
                        super.onHttpClientPostTimeOut();
                    }
                };
                // Parent success handling runs after the post has been assigned to
                // instanceHttpClientPost.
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
                                    // "Sim" is the cancel button here, so pressing it closes the
                                    // dialog and calls isOnline again. "Não" finishes the screen
                                    // by casting the context to Activity, which requires an
                                    // Activity context.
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
                    // Fallback dialog that the user cannot dismiss, with positive "Sim" calling
                    // isOnline again and negative "Não" finishing the Activity.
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
                    // Each failure builds a new dialog from the shared builder, overwriting its
                    // settings; alerta keeps the newest one.
                    alerta = dialog.create();
                    alerta.show();
                }
                super.onCheckInternetFailure();
            }
        };
    }

    /**
     * Empty by default; a subclass overrides the notifications it needs.
     */
    public void RequestMetasAdslStatus(com.portal.ability.dto.Status mStatus) {
    }

    public void RequestMetasAdslProgress(int totalNodes, int iProgress) {
    }

    public void RequestMetasAdslSuccess(ArrayList<MetasAdsl> listMetasoAdsl) {
    }

    public void RequestMetasAdslTimeOut() {
    }

}
