/*
 * Fetches the fleet vehicle list for a session token and passes the parsed result to overridable
 * hooks. The constructor calls mRequestFrotaVeiculo, which stores the context and token and builds
 * an InternetUtil subclass. On a successful connectivity callback, that subclass posts the token
 * through an HttpClientPost subclass whose result override turns DataVeiculo elements into
 * FrotaVeiculo objects. On a failed check it shows a retry-or-quit dialog instead. doFrotaVeiculo
 * reissues the same request from the stored fields after cancelling the pending post, and doCount
 * records how many retries were made.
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
import com.portal.ability.dto.FrotaVeiculo;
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
 * Declared abstract with no abstract members, so it is only used through a subclass, usually an
 * anonymous one overriding the Request* hooks at the bottom.
 */
public abstract class RequestFrotaVeiculo {

    private AlertDialog alerta;
    /**
     * Public builder, recreated on every attempt, so options set during one attempt's failure
     * dialog do not carry into the next attempt.
     */
    public AlertDialog.Builder dialog;
    private InternetUtil iUtils;
    /**
     * Current post, replaced each time the connectivity check succeeds; cancelTask and
     * doFrotaVeiculo use it to stop the previous attempt.
     */
    private HttpClientPost instanceHttpClientPost;

    public int getDoCount() {
        return doCount;
    }

    /**
     * Counts calls to doFrotaVeiculo that passed its null checks; it starts at 0 and is never
     * reset, so the first retry reports #1.
     */
    private int doCount = 0;


    /**
     * Context and token are saved here so doFrotaVeiculo can repeat the request without arguments.
     */
    private Context mContext;

    private String mToken;

    public RequestFrotaVeiculo(Context context, String token) {

        mRequestFrotaVeiculo(context, token);
    }

    /**
     * Stops the in-flight post if one was ever created; the reference is kept afterwards, so a
     * later call targets the same object again.
     */
    public void cancelTask() {
        if (instanceHttpClientPost != null) {
            instanceHttpClientPost.cancelTask();
        }
    }

    /**
     * Does nothing until a request has stored a context and token. Calling it twice with true
     * shows the toast with #1, then #2.
     */
    public void doFrotaVeiculo(Boolean showMesage) {
        if (mContext != null & mToken != null) {
            doCount++;
            if (showMesage) {
                ToastUtil.showMsg(mContext, "Nâo foi possível conectar com servidor. tentando novamente #" + doCount);
            }

            // The old post is cancelled before mRequestFrotaVeiculo creates its replacement, so
            // two attempts are not left running.
            cancelTask();

            mRequestFrotaVeiculo(mContext, mToken);
        }
    }

    /**
     * Stores the arguments, prepares the dialog builder and creates the InternetUtil subclass; the
     * HTTP post itself is only built inside onCheckInternetSuccess.
     */
    private void mRequestFrotaVeiculo(final Context context, final String token) {

        mContext = context;
        mToken = token;

        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);

        iUtils = new InternetUtil(context) {

            @Override
            public void onCheckInternetSuccess() {

                ArrayList<DataPost> httpPostData = new ArrayList<>();
                // The token is the only value posted to this service.
                httpPostData.add(new DataPost("token", token));

                // A fresh list is made for each attempt, so vehicles from an earlier attempt never
                // appear in a retry's result.
                final ArrayList<FrotaVeiculo> listRespostaFrotaVeiculo = new ArrayList<>();

                instanceHttpClientPost = new HttpClientPost(httpPostData, WebServices.WS_URL_FROTA_CHAMADOS_VEICULO) {

                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    ;

                    @Override
                    public void onHttpClientPostResult(DataPostResult dataPostResult) {

                        // When the post did not succeed, no parsing runs and none of the hooks
                        // fire here; only the superclass handling runs.
                        if (dataPostResult.isSuccess) {
                            Document doc = XMLfunctions.XMLfromString(dataPostResult.serverXml);

                            // When the debug resource flag is set, the raw XML reply is logged at
                            // error level.
                            if (context.getResources().getBoolean(R.bool.debug))
                                Log.e(getClass().getName().toString(), dataPostResult.serverXml);

                            NodeList nodeList = doc.getElementsByTagName("DataVeiculo");
                            if (nodeList != null) {

                                // Each DataVeiculo element is copied attribute by attribute into
                                // one FrotaVeiculo; an absent attribute yields an empty string
                                // from getAttribute.
                                if (nodeList.getLength() >= 1) {
                                    for (int i = 0; i < nodeList.getLength(); i++) {

                                        Element e = (Element) nodeList.item(i);
                                        FrotaVeiculo frotaVeiculo = new FrotaVeiculo();

                                        frotaVeiculo.anoCarro = e.getAttribute("anoCarro");
                                        frotaVeiculo.condutor = e.getAttribute("condutor");
                                        frotaVeiculo.corVeiculo = e.getAttribute("corVeiculo");
                                        frotaVeiculo.marcaVeiculo = e.getAttribute("marcaVeiculo");
                                        frotaVeiculo.modeloVeiculo = e.getAttribute("modeloVeiculo");
                                        frotaVeiculo.situacao = e.getAttribute("situacao");
                                        frotaVeiculo.placaVeiculo = e.getAttribute("placaVeiculo");
                                        frotaVeiculo.locadora = e.getAttribute("locadora");

                                        listRespostaFrotaVeiculo.add(frotaVeiculo);

                                        // Progress gets the total and the zero-based index just
                                        // added. Three elements give (3,0), then (3,1), then
                                        // (3,2).
                                        RequestFrotaVeiculoProgress(nodeList.getLength(), i);
                                    }
                                } else {
                                    // With no DataVeiculo elements, the reply is read as a status
                                    // message and passed to the status hook.
                                    Status status = RequestStatus.get(doc);
                                    RequestFrotaVeiculoStatus(status);
                                }

                            }

                            // This runs for every successful post, including after the status
                            // hook, so an override can receive an empty list.
                            RequestFrotaVeiculoSuccess(listRespostaFrotaVeiculo);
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
                        // The timeout hook runs before the superclass timeout handling.
                        RequestFrotaVeiculoTimeOut();
                        super.onHttpClientPostTimeOut();
                    }


                };


                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {

                // The user is asked whether to try again: a SweetAlertDialog when
                // GlobalVariables.isSdkSuperior accepts Gingerbread, a plain AlertDialog
                // otherwise.
                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
                    // Labels are swapped relative to the buttons: cancel reads "Sim" and retries,
                    // confirm reads "Não" and closes the screen.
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
                                    // Re-runs the connectivity check on the same InternetUtil
                                    // instance rather than building a new one.
                                    iUtils.isOnline();
                                }
                            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                // The cast requires the context to be an Activity; any other
                                // Context throws ClassCastException when this button is pressed.
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    ((Activity) context).finish();
                                }
                            });
                    pDialog.show();
                } else {
                    // Not cancelable, so the user has to choose either retry or quit.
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

    ;


    /**
     * The default hooks do nothing; subclasses override only the ones they need.
     */
    public void RequestFrotaVeiculoSuccess(ArrayList<FrotaVeiculo> listFrotaVeiculo) {
    }

    ;

    public void RequestFrotaVeiculoProgress(int total, int current) {
    }

    ;

    public void RequestFrotaVeiculoStatus(Status status) {
    }

    ;

    public void RequestFrotaVeiculoTimeOut() {
    }

    ;

}
