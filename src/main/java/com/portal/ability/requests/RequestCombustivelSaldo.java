/*
 * Fetches the fuel balance list for a token: a connectivity check comes first, then an HTTP post
 * goes to the balance web service, and the encrypted reply is decrypted and parsed as XML. Each
 * Saldo element becomes a CombustivelSaldo that is passed on through hook methods a subclass can
 * override. The constructor and doRequestCombustivelSaldo both go through
 * mRequestCombustivelSaldo, which stores the context and token in fields so a retry can rebuild
 * the same request. The InternetUtil callbacks create the HttpClientPost. When there is no
 * connection, a dialog offers to run the check again or to finish the calling Activity, so the
 * context must be an Activity.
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
import com.portal.ability.dto.CombustivelSaldo;
import com.portal.ability.dto.Status;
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
 * The class is abstract but has only empty hooks, so callers create a subclass (often anonymous)
 * and override just the callbacks they need.
 */
public abstract class RequestCombustivelSaldo {

    /**
     * Counts retries made through doRequestCombustivelSaldo. It is zero after construction and
     * goes up before the retry toast is shown, so the first retry reads #1.
     */
    private int doCount = 0;

    /**
     * The post currently in flight, replaced each time the internet check succeeds. cancelTask
     * reaches only the latest one and leaves the reference set afterwards.
     */
    private HttpClientPost instanceHttpClientPost;

    /**
     * Rebuilt on every mRequestCombustivelSaldo call. The retry buttons of the failure dialogs
     * call isOnline on it to run the connectivity check again.
     */
    private InternetUtil iUtils;

    /**
     * Public builder, recreated for each request. Within one request, each connectivity failure
     * configures it again before a new fallback dialog is created from it.
     */
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;

    // parameters
    private Context mContext;
    /**
     * Saved by mRequestCombustivelSaldo. doRequestCombustivelSaldo does nothing until both this
     * and mContext are set.
     */
    private String mToken;

    // Methods
    public RequestCombustivelSaldo(Context context, String token) {
        doCount = 0;
        mRequestCombustivelSaldo(context, token);
    }

    public int getDoCount() {
        return this.doCount;
    }

    /**
     * Any exception from the underlying cancel is caught, so it never reaches the caller; with no
     * post created yet, nothing happens.
     */
    public void cancelTask() {
        if (instanceHttpClientPost != null) {
            try {
                instanceHttpClientPost.cancelTask();
            } catch (Exception e) { /* não avalidado */}
        }
    }

    // custom methods
    public void RequestCombustivelSaldoProgress(int itens, int position) {
    }

    /**
     * Called only when the reply parses but has no Saldo elements, with the status read from the
     * same document. The success hook is still called afterwards, with an empty list.
     */
    public void RequestCombustivelSaldoStatus(Status status) {
    }

    public void RequestCombustivelSaldoSuccess(ArrayList<CombustivelSaldo> listCombustivelSaldo) {
    }

    /**
     * Called after the base class's own timeout handling has run, not in place of it.
     */
    public void RequestMensagensTimeOut() {
    }

    /******** INIT PROCESS ************/


    public void doRequestCombustivelSaldo(Boolean doNewRequest) {

        // Nothing can be retried until the constructor has stored a context and token. The
        // non-short-circuit | evaluates both checks but gives the same result as ||.
        if (mContext == null | mToken == null) {
            return;
        }

        doCount += 1;

        cancelTask();

        // doNewRequest is unboxed here, so passing null throws. When it is true, the toast shows
        // the attempt number taken from doCount.
        if (doNewRequest) {
            ToastUtil.showMsg(mContext, "N\u00e3o foi poss\u00edvel conectar com servidor. tentando novamente #" + doCount);
        }

        // Asks the previous post to stop right before a new InternetUtil and post replace the
        // fields that reference it.
        cancelTask();
        mRequestCombustivelSaldo(mContext, mToken);
    }

    private void mRequestCombustivelSaldo(final Context context,
                                          final String token) {

        // save values
        mContext = context;
        mToken = token;

        // Each call gets a fresh builder and InternetUtil. The anonymous callbacks capture context
        // and token as finals, so a retry uses the values just stored.
        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);

        iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {

                ArrayList<DataPost> listDataPostComb = new ArrayList<DataPost>();
                // The token is the only field posted to the balance service.
                listDataPostComb.add(new DataPost("token", token));

                final ArrayList<CombustivelSaldo> listCombustivelSaldo = new ArrayList<CombustivelSaldo>();

                // request data
                instanceHttpClientPost = new HttpClientPost(listDataPostComb, WebServices.WS_URL_COMBUSTIVEL_SALDO) {

                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult dataPostResult) {
                        if (dataPostResult.isSuccess == true) {

                            // the server answer comes encrypted
                            String xmlDespesas = Crypto.decrypt(dataPostResult.serverXml);

                            // Parses the decrypted text, not serverXml; the debug log below prints
                            // the raw, still-encrypted reply.
                            Document doc = XMLfunctions.XMLfromString(xmlDespesas);

                            // debug
                            boolean debug = context.getResources().getBoolean(R.bool.debug);

                            if (debug) {
                                Log.e(getClass().getName().toString(), dataPostResult.serverXml);
                            }

                            // If doc is null, the catch leaves the node list null. Then neither
                            // the progress hook nor the status hook fires, and the success hook
                            // receives an empty list.
                            NodeList nodeListStatus = null;
                            try {
                                nodeListStatus = doc.getElementsByTagName("Saldo");
                            } catch (Exception e) {
                                nodeListStatus = null;
                            }

                            if (nodeListStatus != null) {
                                if (nodeListStatus.getLength() >= 1) {
                                    // Example: three Saldo elements give progress calls (3,0),
                                    // (3,1) and (3,2) and a list of three items. A missing
                                    // attribute comes back from getAttribute as an empty string,
                                    // not null.
                                    for (int index = 0; index < nodeListStatus.getLength(); index++) {
                                        Element elementListResult = (Element) nodeListStatus.item(index);

                                        CombustivelSaldo itemCombustivelSaldo = new CombustivelSaldo();

                                        itemCombustivelSaldo.nome = elementListResult.getAttribute("nome");
                                        itemCombustivelSaldo.saldo = elementListResult.getAttribute("saldo");
                                        itemCombustivelSaldo.dataAbastecimento = elementListResult.getAttribute("dataAbastecimento");
                                        itemCombustivelSaldo.placa = elementListResult.getAttribute("placa");

                                        listCombustivelSaldo.add(itemCombustivelSaldo);

                                        // report progress
                                        RequestCombustivelSaldoProgress(nodeListStatus.getLength(), index);
                                    }
                                } else {
                                    Status resultResponse_01 = RequestStatus.get(doc);
                                    RequestCombustivelSaldoStatus(resultResponse_01);
                                }
                            }

                            // Reached on every successful post: when the list was filled, when it
                            // stayed empty after the status hook, and when parsing produced no
                            // node list.
                            RequestCombustivelSaldoSuccess(listCombustivelSaldo);
                        }
                        // The base result handling runs for failed posts as well; on a failed post
                        // none of the hooks in this class are called.
                        super.onHttpClientPostResult(dataPostResult);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        super.onHttpClientPostTimeOut();
                        RequestMensagensTimeOut();
                    }
                };

                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {

                /* Internet check failure */
                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {

                    SweetAlertDialog yesNoAlertCodeCancel = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                    yesNoAlertCodeCancel.setTitleText("Aviso");
                    yesNoAlertCodeCancel.setContentText(context.getResources().getString(R.string.txt_msg_rede_dados));
                    // The cancel button is labelled Sim and runs the connectivity check again. The
                    // confirm button, labelled Não, finishes the Activity.
                    yesNoAlertCodeCancel.setCancelText("Sim");
                    yesNoAlertCodeCancel.setConfirmText("N\u00e3o");
                    yesNoAlertCodeCancel.showCancelButton(true);
                    yesNoAlertCodeCancel.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                            // connect again
                            iUtils.isOnline();
                        }
                    });
                    yesNoAlertCodeCancel.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog1) {
                            Activity activity = (Activity) context;
                            activity.finish();
                        }
                    });
                    yesNoAlertCodeCancel.show();

                } else {

                    // Not cancelable, so back presses and outside taps cannot dismiss it; the user
                    // must choose to retry (Sim) or to close the Activity (Não).
                    dialog.setCancelable(false);
                    dialog.setTitle("Aviso");
                    dialog.setMessage(R.string.txt_msg_rede_dados);
                    dialog.setPositiveButton("Sim",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // connect again
                                    iUtils.isOnline();
                                }
                            });
                    dialog.setNegativeButton("N\u00e3o",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Activity activity = (Activity) context;
                                    activity.finish();
                                }
                            }
                    );

                    // Each failure creates and shows a new dialog; alerta keeps only the latest
                    // one.
                    alerta = dialog.create();
                    alerta.show();
                }

                super.onCheckInternetFailure();
            }
        };
    }
}
