/*
 * Requests the Apr records for a token and a ref from the APR web service and delivers them as Apr
 * objects through overridable hooks. Construction stores the inputs and builds an InternetUtil. On
 * success that InternetUtil creates an HttpClientPost with both parameters; on failure it shows a
 * dialog to retry the check or finish the Activity. The parsed reply calls Progress once per Apr
 * node, or Status when there is none, then Success with the collected list, and a timeout calls
 * TimeOut. doAprAprs retries by cancelling the post and re-running the same InternetUtil rather
 * than rebuilding it.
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
import com.portal.ability.dto.Apr;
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

public abstract class RequestAprAprs {
    private String mToken;
    private String mRef;
    private Context mContext;
    private HttpClientPost instanceHttpClientPost;
    private InternetUtil iUtils;
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;
    /**
     * Number of accepted doAprAprs calls. It starts at 0 and is never reset, so the toast text
     * counts from #1.
     */
    private int doCount = 0;

    public int getDoCount() {
        return doCount;
    }

    /**
     * Null until a successful internet check has created the post.
     */
    public void cancelTask() {
        if (instanceHttpClientPost != null)
            instanceHttpClientPost.cancelTask();
    }

    /**
     * isOnline must not be null, because unboxing a null Boolean throws NullPointerException. This
     * method cancels the current post, shuts down its connection and checks the internet again,
     * which issues a new request.
     */
    public void doAprAprs(Boolean isOnline) {
        if ((mContext != null) & (mToken != null)) {
            // The counter grows only when both context and token are set, and the toast naming it
            // appears only when isOnline is true.
            doCount = doCount + 1;
            if (isOnline) ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #" + doCount);
            cancelTask();
            if (instanceHttpClientPost != null)
                instanceHttpClientPost.shutdownConnection();
            // Reuses the InternetUtil built at construction, so the token and ref captured then
            // are the ones posted again.
            iUtils.isOnline();
        }
    }

    public RequestAprAprs(Context context, String token, String ref) {
        mRequestAprAprs(context, token, ref);
    }


    /**
     * Stores the inputs for retries and builds the dialog builder and InternetUtil once. The
     * anonymous callbacks capture the final parameters, not the fields.
     */
    private void mRequestAprAprs(final Context context, final String token, final String ref) {
        this.mContext = context;
        this.mToken = token;
        this.mRef = ref;
        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);
        iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {
                ArrayList<DataPost> dps = new ArrayList<>();
                dps.add(new DataPost("token", token));
                // The post carries two parameters, token first and then ref.
                dps.add(new DataPost("ref", ref));
                // A new list for each successful check, so a retry never appends to an earlier
                // attempt's records.
                final ArrayList<Apr> listRespostaAprAprs = new ArrayList<Apr>();
                instanceHttpClientPost = new HttpClientPost(dps, WebServices.WS_URL_APR_VISUALIZAR) {
                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult result) {
                        // When isSuccess is false, only the superclass handler runs, and no hook
                        // here is called.
                        if (result.isSuccess) {
                            Document doc = XMLfunctions.XMLfromString(result.serverXml);
                            // Raw XML goes to the error log only when the debug boolean resource
                            // is true.
                            if (context.getResources().getBoolean(R.bool.debug)) Log.e(this.getClass().getName().toString(), result.serverXml);
                            NodeList nodes = doc.getElementsByTagName("Apr");
                            if (nodes != null) {
                                // Two Apr nodes produce Progress(2,0) and Progress(2,1), each
                                // after its record is added, then Success with two items.
                                if (nodes.getLength() >= 1) {
                                    for (int j = 0; j < nodes.getLength(); j++) {
                                        Element e = (Element) nodes.item(j);
                                        Apr respostaAprAprs = new Apr();

                                        // idApr and idQuestionario go through IntUtil.parse, while
                                        // the text fields keep getAttribute's empty string when an
                                        // attribute is absent.
                                        respostaAprAprs.idApr = IntUtil.parse(e.getAttribute("idApr"));
                                        respostaAprAprs.idQuestionario = IntUtil.parse(e.getAttribute("idQuestionario"));
                                        respostaAprAprs.data = e.getAttribute("data");
                                        respostaAprAprs.chave = e.getAttribute("chave");
                                        respostaAprAprs.dataResposta = e.getAttribute("dataResposta");
                                        respostaAprAprs.numeroServico = e.getAttribute("numeroServico");


                                        listRespostaAprAprs.add(respostaAprAprs);
                                        RequestAprAprsProgress(nodes.getLength(), j);
                                    }
                                } else {
                                    //Trata caso XML venha sem dados
                                    Status status = RequestStatus.get(doc);
                                    // Only reached with zero Apr nodes. The status comes from the
                                    // same document, and Success still follows with an empty list.
                                    RequestAprAprsStatus(status);
                                }
                            }
                            RequestAprAprsSuccess(listRespostaAprAprs);
                        }
                        super.onHttpClientPostResult(result);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        // The hook runs before the superclass handler, and a subclass can retry
                        // from here with doAprAprs.
                        RequestAprAprsTimeOut();
                        super.onHttpClientPostTimeOut();
                    }
                };
                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {
                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
                    // Cancel is labelled Sim and retries the check, while confirm is labelled Não
                    // and finishes the Activity, matching the fallback dialog's positive and
                    // negative buttons.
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
                                // Requires the context to be an Activity; any other Context makes
                                // this cast throw ClassCastException.
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    ((Activity) context).finish();
                                }
                            })
                            .show();
                } else {
                    // A non-cancelable dialog forces an explicit choice between retrying and
                    // leaving.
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
                    // alerta keeps the last dialog created from the shared builder.
                    alerta = dialog.create();
                    alerta.show();
                }
                super.onCheckInternetFailure();
            }
        };
    }

    /**
     * Empty hooks called from the post callbacks above; a subclass overrides them to receive
     * progress, status, results and timeouts.
     */
    public void RequestAprAprsProgress(int numTotal, int numIncremento) {
    }

    public void RequestAprAprsStatus(Status status) {
    }

    public void RequestAprAprsSuccess(ArrayList<Apr> list) {
    }

    public void RequestAprAprsTimeOut() {
    }
}
