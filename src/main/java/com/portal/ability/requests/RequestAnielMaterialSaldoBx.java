/*
 * Fetches MaterialSaldoBx records from a web service for a token and hands them to subclass hooks
 * as AnielMaterialSaldoBx objects. Setup builds an InternetUtil whose success callback creates an
 * HttpClientPost carrying the token, and whose failure callback shows a dialog offering to retry
 * the check or to finish the Activity. The XML reply is parsed so that each record triggers the
 * Progress hook, and an empty reply triggers the Status hook. Every successful reply then triggers
 * the Success hook, and a timeout triggers the TimeOut hook. doAnielMaterialSaldoBx reruns the
 * whole setup with the stored context and token.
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
import com.portal.ability.dto.AnielMaterialSaldoBx;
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

public abstract class RequestAnielMaterialSaldoBx {
    private String mToken;
    private Context mContext;
    private HttpClientPost instanceHttpClientPost;
    private InternetUtil iUtils;
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;
    /**
     * Counts calls to doAnielMaterialSaldoBx that passed the null checks. It starts at 0 and is
     * never reset, so the first retry toast shows #1.
     */
    private int doCount = 0;

    public int getDoCount() {
        return doCount;
    }

    /**
     * instanceHttpClientPost stays null until the first successful internet check creates it,
     * hence the guard.
     */
    public void cancelTask() {
        if (instanceHttpClientPost != null)
            instanceHttpClientPost.cancelTask();
    }

    /**
     * isOnline is unboxed, so a null Boolean throws NullPointerException, and its value only
     * decides whether the retry toast appears. The current post is cancelled before setup runs
     * again, which builds a new InternetUtil and dialog builder from mContext and mToken. The old
     * post reference stays until a later successful check replaces it.
     */
    public void doAnielMaterialSaldoBx(Boolean isOnline) {
        if ((mContext != null) & (mToken != null)) {
            doCount = doCount + 1;
            if (isOnline) ToastUtil.showMsg(mContext, "Nâo foi possível conectar com servidor. tentando novamente #" + doCount);
            cancelTask();
            mRequestAnielMaterialSaldoBx(mContext, mToken);
        }
    }

    /**
     * Delegates to the same setup that retries use, so the first attempt and every retry are built
     * identically.
     */
    public RequestAnielMaterialSaldoBx(Context context, String token) {
        mRequestAnielMaterialSaldoBx(context, token);
    }


    /**
     * Keeps the context and token in fields for later retries; the final parameters are what the
     * anonymous callbacks below capture.
     */
    private void mRequestAnielMaterialSaldoBx(final Context context, final String token) {
        this.mContext = context;
        this.mToken = token;
        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);
        iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {
                ArrayList<DataPost> dps = new ArrayList<>();
                dps.add(new DataPost("token", token));
                // A fresh list for each successful check, so records from an earlier attempt never
                // mix with this one.
                final ArrayList<AnielMaterialSaldoBx> listRespostaAnielMaterialSaldoBx = new ArrayList<AnielMaterialSaldoBx>();
                instanceHttpClientPost = new HttpClientPost(dps, WebServices.WS_URL_ANIEL_MATERIAL_SALDOBX) {
                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult result) {
                        // A result whose isSuccess is false reaches only the superclass handler,
                        // and no hook is called here.
                        if (result.isSuccess) {
                            Document doc = XMLfunctions.XMLfromString(result.serverXml);
                            // When the debug boolean resource is true, the raw XML is written to
                            // the error log.
                            if (context.getResources().getBoolean(R.bool.debug)) Log.e(this.getClass().getName().toString(), result.serverXml);
                            NodeList nodes = doc.getElementsByTagName("MaterialSaldoBx");
                            if (nodes != null) {
                                // Progress receives the total and the zero-based index after each
                                // record is added. Three nodes give (3,0), (3,1), (3,2), then
                                // Success gets a list of three.
                                if (nodes.getLength() >= 1) {
                                    for (int j = 0; j < nodes.getLength(); j++) {
                                        Element e = (Element) nodes.item(j);
                                        AnielMaterialSaldoBx respostaAnielMaterialSaldoBx = new AnielMaterialSaldoBx();


                                        respostaAnielMaterialSaldoBx.id = IntUtil.parse(e.getAttribute("id"));
                                        // getAttribute returns an empty string for an absent
                                        // attribute, so missing text fields arrive as empty
                                        // strings rather than null.
                                        respostaAnielMaterialSaldoBx.codBarra = e.getAttribute("codBarra");
                                        respostaAnielMaterialSaldoBx.codMaterial = e.getAttribute("codMaterial");
                                        respostaAnielMaterialSaldoBx.dataRequisicao = e.getAttribute("dataRequisicao");
                                        respostaAnielMaterialSaldoBx.nmMaterial = e.getAttribute("nmMaterial");
                                        respostaAnielMaterialSaldoBx.re = e.getAttribute("re");


                                        listRespostaAnielMaterialSaldoBx.add(respostaAnielMaterialSaldoBx);
                                        RequestAnielMaterialSaldoBxProgress(nodes.getLength(), j);
                                    }
                                } else {
                                    //Trata caso XML venha sem dados
                                    Status status = RequestStatus.get(doc);
                                    // Status is read from the same document only when no record
                                    // node exists. The Success hook below still runs afterwards,
                                    // with the empty list.
                                    RequestAnielMaterialSaldoBxStatus(status);
                                }
                            }
                            RequestAnielMaterialSaldoBxSuccess(listRespostaAnielMaterialSaldoBx);
                        }
                        // Subclass hooks run before the superclass handler.
                        super.onHttpClientPostResult(result);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        // No retry happens automatically; a subclass can call
                        // doAnielMaterialSaldoBx from this hook.
                        RequestAnielMaterialSaldoBxTimeOut();
                        super.onHttpClientPostTimeOut();
                    }
                };
                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {
                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
                    // The SweetAlert variant labels its cancel button Sim and its confirm button
                    // Não. So cancel re-runs the check through iUtils and confirm finishes the
                    // Activity, mirroring the positive and negative buttons of the AlertDialog
                    // branch.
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
                                // The context must be an Activity here, otherwise the cast throws
                                // ClassCastException.
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    ((Activity) context).finish();
                                }
                            })
                            .show();
                } else {
                    // Not cancelable, so the user cannot dismiss it without choosing one of the
                    // two buttons.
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
                    // The builder is shared within one setup, so each later failure sets the same
                    // buttons again, and alerta holds the most recent dialog.
                    alerta = dialog.create();
                    alerta.show();
                }
                super.onCheckInternetFailure();
            }
        };
    }

    /**
     * Empty hooks; a subclass overrides the ones it needs, because this class does nothing else
     * with the parsed data.
     */
    public void RequestAnielMaterialSaldoBxProgress(int numTotal, int numIncremento) {
    }

    public void RequestAnielMaterialSaldoBxStatus(Status status) {
    }

    public void RequestAnielMaterialSaldoBxSuccess(ArrayList<AnielMaterialSaldoBx> list) {
    }

    public void RequestAnielMaterialSaldoBxTimeOut() {
    }
}
