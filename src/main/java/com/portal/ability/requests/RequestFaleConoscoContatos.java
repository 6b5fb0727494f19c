/*
 * Fetches the list of contact topics for a token and turns each DataFaleConoscoContatos element of
 * the XML reply into an item with an id and a description. The constructor and
 * doRequestFaleConoscoContatos both go through mRequestFaleConoscoContatos, which saves the
 * context and token in fields so a retry can rebuild the request. The InternetUtil success
 * callback creates the HttpClientPost, and that post's result callback parses the reply. When
 * connectivity fails, a dialog lets the user run the check again or finish the Activity, which the
 * context must be. Results reach subclasses only through the empty hook methods they override.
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
import com.portal.ability.dto.DataFaleConoscoContatos;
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
 * The class is abstract but has only empty hooks, so it is used through a subclass, often
 * anonymous, that overrides the callbacks it needs.
 */
public abstract class RequestFaleConoscoContatos {

    // Variables
    private HttpClientPost instanceHttpClientPost;
    /**
     * Recreated on every mRequestFaleConoscoContatos call. The retry buttons of the failure
     * dialogs call isOnline on it to repeat the connectivity check.
     */
    private InternetUtil iUtils;

    /**
     * Public builder, rebuilt for each request. Each connectivity failure configures it again
     * before a new fallback dialog is created from it.
     */
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;

    /**
     * Retry counter, reset by the constructor and increased before the retry toast, so the first
     * retry shows #1.
     */
    private int doCount = 0;

    // parameters
    private Context mContext;
    /**
     * Stored together with mContext. Both must be set before doRequestFaleConoscoContatos will
     * run.
     */
    private String mToken;

    public RequestFaleConoscoContatos(Context context, String token) {
        doCount = 0;
        mRequestFaleConoscoContatos(context, token);
    }

    public int getDoCount() {
        return this.doCount;
    }

    /**
     * The reference is cleared only after a cancel that did not throw, so a second call then does
     * nothing. If cancel throws, the exception is dropped and the reference stays.
     */
    public void cancelTask() {
        if (instanceHttpClientPost != null) {
            try {
                instanceHttpClientPost.cancelTask();
                instanceHttpClientPost = null;
            } catch (Exception e) { /* não avalidado */}
        }
    }

    // custom methods
    public void RequestFaleConoscoContatosProgress(int itens, int position) {
    }

    /**
     * Called only when the reply parses but contains no contact elements, with the status read
     * from that same document.
     */
    public void RequestFaleConoscoContatosStatus(Status status) {
    }

    /**
     * Receives the list built during parsing. The list is empty when the reply had no contact
     * elements.
     */
    public void RequestFaleConoscoContatosSuccess(ArrayList<DataFaleConoscoContatos> listDataFaleConoscoContatos) {
    }

    /**
     * Called before the base class's own timeout handling runs.
     */
    public void RequestFaleConoscoContatosTimeOut() {
    }

    /******** INIT PROCESS ************/
    public void doRequestFaleConoscoContatos(Boolean doNewRequest) {

        // A retry is impossible until a context and a token have been stored. Both operands of the
        // non-short-circuit | are field reads, so the result is the same as with ||.
        if (mContext == null | mToken == null) {
            return;
        }

        doCount += 1;

        // doNewRequest is unboxed, so passing null throws. When it is true, the toast shows the
        // attempt number.
        if (doNewRequest) {
            ToastUtil.showMsg(mContext, "N\u00e3o foi poss\u00edvel conectar com servidor. tentando novamente #" + doCount);
        }

        // Stops the current post and drops its reference before mRequestFaleConoscoContatos
        // replaces it.
        cancelTask();
        mRequestFaleConoscoContatos(mContext, mToken);
    }

    private void mRequestFaleConoscoContatos(final Context context,
                                             final String token) {

        // save values
        mContext = context;
        mToken = token;

        // A fresh builder and InternetUtil for each call. The callbacks capture context and token
        // as finals, so a retry uses exactly the values saved here.
        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);

        iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {

                ArrayList<DataPost> listDataPostFaleConoscoContatos = new ArrayList<DataPost>();
                listDataPostFaleConoscoContatos.add(new DataPost("token", token));

                final ArrayList<DataFaleConoscoContatos> listDataFaleConoscoContatos = new ArrayList<DataFaleConoscoContatos>();

                // request data
                instanceHttpClientPost = new HttpClientPost(listDataPostFaleConoscoContatos, WebServices.WS_URL_FALE_CONOSCO_CONTATOS) {

                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult dataPostResult) {
                        // The reply is parsed as plain XML. On a failed post nothing is parsed and
                        // no hook in this class fires.
                        if (dataPostResult.isSuccess) {
                            // string xml list Contatos
                            String xmlListContatos = dataPostResult.serverXml;
                            // convert xmlListContatos to doc
                            Document doc = XMLfunctions.XMLfromString(xmlListContatos);

                            // debug
                            boolean debug = context.getResources().getBoolean(R.bool.debug);

                            if (debug) {
                                Log.e(getClass().getName().toString(), dataPostResult.serverXml);
                            }

                            // There is no guard on doc here: if parsing returns null, this line
                            // throws inside the callback before any hook runs.
                            NodeList nodeListContatos = doc.getElementsByTagName("DataFaleConoscoContatos");
                            if (nodeListContatos != null) {
                                if (nodeListContatos.getLength() >= 1) {
                                    // Example: two contact elements give progress calls (2,0) and
                                    // (2,1), and the success hook then receives a list of two
                                    // items.
                                    for (int index = 0; index < nodeListContatos.getLength(); index++) {
                                        // get item
                                        Element element = (Element) nodeListContatos.item(index);
                                        // instance item object
                                        DataFaleConoscoContatos itemDataFaleConoscoContatos = new DataFaleConoscoContatos();
                                        // idContato goes through IntUtil.parse. descFaleConosco
                                        // keeps the raw attribute, which is an empty string when
                                        // the attribute is absent.
                                        itemDataFaleConoscoContatos.idContato = IntUtil.parse(element.getAttribute("idContato"));
                                        itemDataFaleConoscoContatos.descFaleConosco = element.getAttribute("descFaleConosco");

                                        listDataFaleConoscoContatos.add(itemDataFaleConoscoContatos);

                                        // report progress
                                        RequestFaleConoscoContatosProgress(nodeListContatos.getLength(), index);

                                    }
                                } else {
                                    // With no contact elements, the reply is read as a status
                                    // document and passed to the status hook before the empty list
                                    // reaches the success hook.
                                    android.util.Log.e("Test-04", "02-erro");
                                    Status resultResponse_01 = RequestStatus.get(doc);
                                    RequestFaleConoscoContatosStatus(resultResponse_01);
                                }
                            }

                            // Runs on every successful post that parsed, so callers always get a
                            // list, possibly an empty one.
                            RequestFaleConoscoContatosSuccess(listDataFaleConoscoContatos);
                        }
                        super.onHttpClientPostResult(dataPostResult);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        RequestFaleConoscoContatosTimeOut();
                        super.onHttpClientPostTimeOut();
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

                    // Not cancelable, so the user must choose between retrying (Sim) and closing
                    // the Activity (Não).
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

                    // Each connectivity failure creates and shows another dialog; alerta keeps
                    // only the most recent one.
                    alerta = dialog.create();
                    alerta.show();

                }

                super.onCheckInternetFailure();

            }
        };
    }

}
