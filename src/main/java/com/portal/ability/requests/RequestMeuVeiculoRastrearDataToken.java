/*
 * Sends a token and an RE value to a vehicle-tracking web service and reports the reply as
 * RastrearDataToken items. Each setup stores context, token and RE, prepares a fallback dialog,
 * and creates an InternetUtil. Its success callback posts both values, and its failure callback
 * offers to retry the check or finish the screen. Every "RastrearDataToken" element in the XML
 * reply becomes an item holding a flag and a message, passed through empty progress, status,
 * success and timeout methods. doRequestMeuVeiculoRastrearDataToken repeats the setup from the
 * stored values, counting retries in doCount.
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
import com.portal.ability.dto.RastrearDataToken;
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

public abstract class RequestMeuVeiculoRastrearDataToken {

    /**
     * Post of the latest attempt; cancelTask clears it after cancelling, so a second cancel does
     * nothing.
     */
    private HttpClientPost instanceHttpClientPost;
    private InternetUtil iUtils;
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;
    /**
     * Retries made through doRequestMeuVeiculoRastrearDataToken, starting from zero at
     * construction.
     */
    private int doCount = 0;
    /**
     * Values from the last setup, reused by a retry; mRe may be null, because only context and
     * token are checked before retrying.
     */
    private Context mContext;
    private String mToken;
    private String mRe;

    public int getDoCount() {
        return doCount;
    }

    /**
     * Runs only after a setup has stored both context and token. Example: a second call with
     * showTouch true sets doCount to 2 and shows "#2". The running post is cancelled before a new
     * setup replaces the dialog and InternetUtil.
     */
    public void doRequestMeuVeiculoRastrearDataToken(Boolean showTouch) {

        if ((mContext != null & mToken != null)) {
            doCount++;

            if (showTouch)
                ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #" + doCount);
            cancelTask();
            mRequestMeuVeiculoRastrearDataToken(mContext, mToken, mRe);
        }
    }

    /**
     * Resets the retry counter and runs the same setup a retry uses.
     */
    public RequestMeuVeiculoRastrearDataToken(Context context, String token, String re) {
        doCount = 0;
        mRequestMeuVeiculoRastrearDataToken(context, token, re);
    }

    /**
     * Any exception from the cancel is swallowed. If one occurs, the reference is not cleared,
     * because the assignment to null comes after the call that threw.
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
     * Stores all three values first so a retry can reuse them; the anonymous callbacks read the
     * final parameters, not the fields.
     */
    private void mRequestMeuVeiculoRastrearDataToken(final Context context, final String token, final String re) {

        this.mContext = context;
        this.mToken = token;
        this.mRe=re;

        //caixa de diálogo nativa, usada quando o SDK não é superior a 9
        this.dialog = new AlertDialog.Builder(context);
        this.dialog.setIcon(R.mipmap.ic_launcher);

        this.iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {

                ArrayList<DataPost> mDataPost = new ArrayList<DataPost>();
                // Token and RE are posted in this order, exactly as given.
                mDataPost.add(new DataPost("token", token));
                mDataPost.add(new DataPost("re", re));
                // A new list on each successful check keeps results from earlier attempts
                // separate.
                final ArrayList<RastrearDataToken> listRespostaRastrearDataToken = new ArrayList<RastrearDataToken>();

                instanceHttpClientPost = new HttpClientPost(mDataPost, WebServices.WS_URL_MEUVEICULO_RASTREAR_TOKEN) {

                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult dataPostResult) {
                        // Items are built and the hooks called before the parent handler at the
                        // end.
                        if (dataPostResult.isSuccess) {
                            Document doc = XMLfunctions.XMLfromString(dataPostResult.serverXml);

                            // The raw XML is logged at error level only when the debug boolean
                            // resource is true.
                            if (context.getResources().getBoolean(R.bool.debug))
                                Log.e(this.getClass().getName().toString(), dataPostResult.serverXml);

                            NodeList nodes = doc.getElementsByTagName("RastrearDataToken");


                            if (nodes != null) {
                                if (nodes.getLength() >= 1) {
                                    // Progress receives the total and a zero-based index after
                                    // each item; one element gives (1,0).
                                    for (int i = 0; i < nodes.getLength(); i++) {
                                        Element r = (Element) nodes.item(i);
                                        RastrearDataToken item = new RastrearDataToken();
                                        // Boolean.parseBoolean yields true only for "true" in any
                                        // letter case, so an absent attribute, returned as an
                                        // empty string, gives false; the message is kept as
                                        // returned.
                                        item.isOk=Boolean.parseBoolean(r.getAttribute("isOk"));
                                        item.Msg=r.getAttribute("Msg");



                                        listRespostaRastrearDataToken.add(item);
                                        RequestMeuVeiculoRastrearDataTokenProgress(nodes.getLength(), i);
                                    }
                                } else {
                                    //pega status request RastrearDataToken
                                    com.portal.ability.dto.Status mStatus = RequestStatus.get(doc);
                                    // With no matching elements, the document is read as a status
                                    // reply for the status hook; the success hook still fires with
                                    // an empty list.
                                    RequestMeuVeiculoRastrearDataTokenStatus(mStatus);
                                }
                            }

                            // Fires on every successful post, even when the list is empty.
                            RequestMeuVeiculoRastrearDataTokenSuccess(listRespostaRastrearDataToken);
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
                        RequestMeuVeiculoRastrearDataTokenTimeOut();
                        super.onHttpClientPostTimeOut();
                    }
                };
                // Parent success handling runs after the post has been assigned, so cancelTask can
                // reach it.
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
                                    // dialog and calls isOnline again. "Não" casts the context to
                                    // Activity and finishes it, so the context must be an
                                    // Activity.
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
                    // Each failure builds a new dialog from the current builder, overwriting its
                    // settings; alerta keeps the newest one.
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
    public void RequestMeuVeiculoRastrearDataTokenStatus(com.portal.ability.dto.Status mStatus) {
    }

    public void RequestMeuVeiculoRastrearDataTokenProgress(int totalNodes, int iProgress) {
    }

    public void RequestMeuVeiculoRastrearDataTokenSuccess(ArrayList<RastrearDataToken> listRastrearDataToken) {
    }

    public void RequestMeuVeiculoRastrearDataTokenTimeOut() {
    }

}
