/*
 * Submits a contact message. After a connectivity check, it posts the token, the comment text and
 * the sector id to the send web service, then reads the Status element of the XML reply into a
 * single Status object. The constructor and doFaleConoscoEnviar both go through
 * mRequestFaleConoscoEnviar, which saves all four inputs in fields so a retry resends the same
 * message. A failed check shows a dialog that either repeats the check or finishes the Activity,
 * which the context must be. Outcomes reach subclasses through the empty hook methods they
 * override.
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
 * The class is abstract but has only empty hooks, so callers use a subclass, often anonymous, that
 * overrides the outcomes they care about.
 */
public abstract class RequestFaleConoscoEnviar {

    // Variables
    private HttpClientPost instanceHttpClientPost;
    /**
     * Replaced on each mRequestFaleConoscoEnviar call. The retry buttons of the failure dialogs
     * call isOnline on it.
     */
    private InternetUtil iUtils;

    public AlertDialog.Builder dialog;
    private AlertDialog alerta;

    /**
     * Starts at zero only through this initializer, since the constructor does not reset it. Each
     * retry adds one before the toast is shown.
     */
    private int doCount = 0;

    // parameters
    private Context mContext;
    /**
     * The token, comment and sector saved here are sent again unchanged on every retry.
     */
    private String mToken;
    private String mTxtComentario;
    private String mIdSetor;

    // Methods

    public RequestFaleConoscoEnviar(Context context, String token, String txtComentario, String idSetor) {

        mRequestFaleConoscoEnviar(context, token, txtComentario, idSetor);

    }

    public int getDoCount() {
        return this.doCount;
    }

    /**
     * An exception from the post's cancelTask is not caught and reaches the caller, including
     * doFaleConoscoEnviar. The reference is kept after cancelling.
     */
    public void cancelTask() {
        if (instanceHttpClientPost != null) {
            instanceHttpClientPost.cancelTask();
        }
    }

    // custom methods
    public void RequestFaleConoscoEnviarProgress(int itens, int position) {
    }

    /**
     * Called only when the reply has no Status element, with the status that RequestStatus
     * extracts from the same document.
     */
    public void RequestFaleConoscoEnviarStatus(Status status) {
    }

    /**
     * Always receives the itemStatus of the current request. Its fields stay unfilled when the
     * reply had no Status element.
     */
    public void RequestFaleConoscoEnviarSuccess(Status status) {
    }

    public void RequestFaleConoscoEnviarTimeOut() {
    }

    /******** INIT PROCESS ************/


    public void doFaleConoscoEnviar(Boolean doNewRequest) {

        // Only the context and token are checked, so a retry can resend a null comment or sector
        // id.
        if (mContext == null | mToken == null) {
            return;
        }

        doCount += 1;

        // doNewRequest is unboxed, so passing null throws. When it is true, the toast shows the
        // attempt number.
        if (doNewRequest) {
            ToastUtil.showMsg(mContext, "N\u00e2o foi poss\u00edvel conectar com servidor. tentando novamente #" + doCount);
        }

        // Asks the previous post to stop before a new InternetUtil and post are built.
        cancelTask();
        mRequestFaleConoscoEnviar(mContext, mToken, mTxtComentario, mIdSetor);
    }

    private void mRequestFaleConoscoEnviar(final Context context,
                                           final String token,
                                           final String txtComentario,
                                           final String idSetor) {

        // save values
        mContext = context;
        mToken = token;
        mTxtComentario = txtComentario;
        mIdSetor = idSetor;

        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);

        iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {

                ArrayList<DataPost> listDataPost = new ArrayList<>();
                listDataPost.add(new DataPost("token", token));
                listDataPost.add(new DataPost("txt_comentario", txtComentario));
                // Reads the field, which was set from idSetor at the start of this same call, so
                // it holds the same value as the parameter.
                listDataPost.add(new DataPost("idSetor", mIdSetor));

                // One Status object is filled by the loop below and then handed to the success
                // hook.
                final Status itemStatus = new Status();

                // request data
                instanceHttpClientPost = new HttpClientPost(listDataPost, WebServices.WS_URL_FALE_CONOSCO_ENVIAR) {

                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult dataPostResult) {
                        if (dataPostResult.isSuccess) {

                            String xmlStatusServer = dataPostResult.serverXml;
                            Document doc = XMLfunctions.XMLfromString(xmlStatusServer);

                            // debug
                            boolean debug = context.getResources().getBoolean(R.bool.debug);

                            if (debug) {
                                Log.e(getClass().getName().toString(), dataPostResult.serverXml);
                            }

                            NodeList nodeListStatus = doc.getElementsByTagName("Status");
                            if (nodeListStatus != null) {
                                if (nodeListStatus.getLength() >= 1) {
                                    // With several Status elements, each one overwrites the same
                                    // object, so the last one wins. For example, two elements give
                                    // progress calls (2,0) and (2,1) and leave the second
                                    // element's values.
                                    for (int index = 0; index < nodeListStatus.getLength(); index++) {
                                        Element elementListResult = (Element) nodeListStatus.item(index);

                                        // parseBoolean returns true only for "true" in any letter
                                        // case. An absent attribute comes back as an empty string
                                        // and so gives false.
                                        itemStatus.isErro = Boolean.parseBoolean(elementListResult.getAttribute("isErro"));
                                        itemStatus.msgErro = elementListResult.getAttribute("msgErro");
                                        itemStatus.statusCode = IntUtil.parse(elementListResult.getAttribute("statusCode"));

                                        // report progress
                                        RequestFaleConoscoEnviarProgress(nodeListStatus.getLength(), index);
                                    }
                                } else {

                                    // With no Status element, the status is extracted from the
                                    // whole document and passed to the status hook; the success
                                    // hook still follows.
                                    Status resultResponse_01 = RequestStatus.get(doc);
                                    RequestFaleConoscoEnviarStatus(resultResponse_01);
                                }
                            }

                            // Reached for every successful post whose reply parsed, so the caller
                            // always receives a Status object, filled or not.
                            RequestFaleConoscoEnviarSuccess(itemStatus);
                        }
                        super.onHttpClientPostResult(dataPostResult);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        // The subclass hook runs before the base class's timeout handling.
                        RequestFaleConoscoEnviarTimeOut();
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

                    // Not cancelable, so the user must choose between retrying and closing the
                    // Activity.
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

                    // Every failure shows another dialog built from the shared builder; alerta
                    // references only the latest one.
                    alerta = dialog.create();
                    alerta.show();
                }

                super.onCheckInternetFailure();
            }
        };
    }

}
