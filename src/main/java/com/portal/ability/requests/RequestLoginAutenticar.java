/*
 * Logs a user in by posting encrypted credentials, app version code and a device description to
 * the authentication service, then decrypting and parsing the reply. The constructor looks up the
 * installed version code first, then calls mRequestLoginAutenticar, which stores the arguments and
 * builds an InternetUtil subclass. When the connectivity check succeeds, that subclass creates an
 * HttpClientPost subclass; when it fails, it shows a retry-or-quit dialog. The post's result
 * override turns Login elements into LoginAutenticar objects, or reports a Status when there are
 * none or reading fails. doRequestLoginAutenticar repeats the login with the stored values, and
 * the Request* hooks, empty by default, deliver the outcome to the subclass.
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
import com.portal.ability.dto.LoginAutenticar;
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
 * Abstract so callers subclass it, typically anonymously, and override the Request* hooks.
 */
public abstract class RequestLoginAutenticar {

    private AlertDialog alerta;
    public AlertDialog.Builder dialog;
    private InternetUtil iUtils;
    /**
     * Stays 0 when the package lookup fails, and is then posted as an encrypted "0".
     */
    private int versionCode = 0;
    /**
     * Current post; cancelTask sets it back to null after cancelling.
     */
    private HttpClientPost instanceHttpClientPost;
    /**
     * Number of retries made through doRequestLoginAutenticar; the constructor sets it to 0.
     */
    private int doCount = 0;
    /**
     * Credentials, imei and context are stored so a retry can resend them without arguments.
     */
    private String mUsername;
    private String mPassword;
    private String mImei;
    private Context mContext;

    public int getDoCount() {
        return doCount;
    }

    /**
     * The version lookup happens before the first attempt so versionCode is set by the time a post
     * is built; any exception there is printed and the login still proceeds.
     */
    public RequestLoginAutenticar(Context context, String username, String password, String imei) {

        doCount = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (Boolean.parseBoolean(context.getResources().getString(R.bool.debug)))
                Log.e("VersionCode", String.valueOf(versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRequestLoginAutenticar(context, username, password, imei);

    }

    public void doRequestLoginAutenticar(Boolean showMesage) {

        // A retry needs a stored context, username and password; imei is not checked and may be
        // null.
        if (mContext != null & mUsername != null & mPassword != null) {

            doCount++;
            cancelTask();

            if (showMesage) {
                ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #" + doCount);
            }

            cancelTask();

            mRequestLoginAutenticar(mContext, mUsername, mPassword, mImei);

        }
    }

    /**
     * Cancels and forgets the current post and swallows any exception, so a second call finds null
     * and does nothing.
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
     * Records the arguments first, then builds the dialog builder and the InternetUtil subclass
     * that performs the actual post.
     */
    private void mRequestLoginAutenticar(final Context context, final String username, final String password, final String imei) {

        mContext = context;
        mUsername = username;
        mPassword = password;
        mImei = imei;

        dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.ic_launcher);

        iUtils = new InternetUtil(context) {

            @Override
            public void onCheckInternetSuccess() {

                ArrayList<DataPost> httpPostData = new ArrayList<>();
                // Every posted value, including the version code, is passed through Crypto.encrypt
                // before sending.
                httpPostData.add(new DataPost("username", Crypto.encrypt(username)));
                httpPostData.add(new DataPost("password", Crypto.encrypt(password)));
                httpPostData.add(new DataPost("versionCode", Crypto.encrypt(String.valueOf(versionCode))));
                // The device text is "android-" + manufacturer + "-" + model + "-" + imei; a null
                // imei becomes the word "null" through string concatenation.
                httpPostData.add(new DataPost("androidModel", Crypto.encrypt("android" + "-" + Build.MANUFACTURER + "-" + Build.MODEL + "-" + imei)));

                // New list per attempt, so a retry never returns logins parsed earlier.
                final ArrayList<LoginAutenticar> listRespostaAutenticacao = new ArrayList<>();

                instanceHttpClientPost = new HttpClientPost(httpPostData, WebServices.WS_URL_AUTENTICAR) {

                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    ;

                    @Override
                    public void onHttpClientPostResult(DataPostResult dataPostResult) {

                        // Nothing is parsed and no hook fires for an unsuccessful post; only the
                        // superclass result handling runs.
                        if (dataPostResult.isSuccess) {

                            if (context.getResources().getBoolean(R.bool.debug))
                                Log.e(getClass().getName().toString(), dataPostResult.serverXml + " - " + Crypto.decrypt(dataPostResult.serverXml));

                            // The reply is decrypted before parsing. This step is outside the try
                            // below, so a failure here does not produce the status-code-7 report.
                            Document doc = XMLfunctions.XMLfromString(Crypto.decrypt(dataPostResult.serverXml));

                            // Any exception while walking the document is caught below and
                            // reported as a status instead of escaping the callback.
                            try {

                                NodeList nodeList = doc.getElementsByTagName("Login");
                                if (nodeList != null) {

                                    if (nodeList.getLength() >= 1) {
                                        for (int i = 0; i < nodeList.getLength(); i++) {

                                            Element e = (Element) nodeList.item(i);
                                            LoginAutenticar loginAutenticar = new LoginAutenticar();

                                            // Numeric attributes go through IntUtil.parse; the
                                            // others, including the token, are copied as text.
                                            loginAutenticar.idTcLogin = IntUtil.parse(e.getAttribute("idTcLogin"));
                                            loginAutenticar.reAbility = e.getAttribute("reAbility");
                                            loginAutenticar.nmLogin = e.getAttribute("nmLogin");
                                            loginAutenticar.reTelefonica = e.getAttribute("reTelefonica");
                                            loginAutenticar.idContrato = IntUtil.parse(e.getAttribute("idContrato"));
                                            loginAutenticar.idPeriodo = IntUtil.parse(e.getAttribute("idPeriodo"));
                                            loginAutenticar.tipoTecnico = e.getAttribute("tipoTecnico");
                                            loginAutenticar.nivelAcesso = IntUtil.parse(e.getAttribute("nivelAcesso"));
                                            loginAutenticar.token = e.getAttribute("token");

                                            listRespostaAutenticacao.add(loginAutenticar);

                                            // Progress reports the total and the zero-based index,
                                            // e.g. (1,0) for a single Login element.
                                            RequestLoginAutenticarProgress(nodeList.getLength(), i);
                                        }
                                    } else {
                                        // A reply without Login elements is treated as a status
                                        // message from the server.
                                        Status status = RequestStatus.get(doc);
                                        RequestLoginAutenticarStatus(status);
                                    }
                                }
                            } catch (Exception ex) {

                                // A read failure is reported with isErro set, a fixed message and
                                // statusCode 7. Entries added before the exception stay in the
                                // list.
                                Status status = new Status();
                                status.isErro = true;
                                status.msgErro = "Não possível conectar com servidor. Sua conexão não tem acesso a internet.";
                                status.statusCode = 7;
                                RequestLoginAutenticarStatus(status);

                            }

                            // The success hook runs on every successful post, after any status
                            // report, so it can get an empty or partly filled list.
                            RequestLoginAutenticarSuccess(listRespostaAutenticacao);
                        }

                        super.onHttpClientPostResult(dataPostResult);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        // The subclass hears about the timeout before the superclass handles it.
                        RequestLoginAutenticarTimeOut();
                        super.onHttpClientPostTimeOut();
                    }


                };


                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure() {
                // With no connection, the user chooses between checking again and closing the
                // screen; the SDK test picks SweetAlertDialog or the plain builder.
                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
                    // The cancel button is labelled "Sim" and retries the check; the confirm
                    // button is labelled "Não" and finishes the Activity.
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
                                    // Runs the connectivity check again on this same InternetUtil
                                    // instance.
                                    iUtils.isOnline();
                                }
                            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                // Finishing requires the constructor's context to be an Activity;
                                // otherwise the cast throws ClassCastException.
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    ((Activity) context).finish();
                                }
                            });
                    pDialog.show();
                } else {
                    // Made non-cancelable so back or an outside tap cannot leave the user with
                    // neither option.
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

        };
    }

    /**
     * Hooks for the subclass: results, per-element progress, server or parse status, and timeout;
     * each does nothing unless overridden.
     */
    public void RequestLoginAutenticarSuccess(ArrayList<LoginAutenticar> loginAutenticar) {
    }

    public void RequestLoginAutenticarProgress(int total, int current) {
    }

    public void RequestLoginAutenticarStatus(Status status) {
    }

    public void RequestLoginAutenticarTimeOut() {
    }

}
