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
import com.portal.ability.dto.MensagensCheck;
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
 * Base for the unread messages check. Posts the login token and turns each "Check" element of the
 * XML reply into a MensagensCheck item. Subclasses override the four empty hooks at the end.
 */
public abstract class RequestMensagensCheck {

    private HttpClientPost instanceHttpClientPost;
    private InternetUtil iUtils;
    public AlertDialog.Builder dialog;
    private AlertDialog alerta;

    public void cancelTask() {
        if (instanceHttpClientPost != null) {
            try {
                instanceHttpClientPost.cancelTask();
            } catch (Exception ex) {
            }
        }
    }

    public RequestMensagensCheck(Context context, String token) {
        mRequestMensagensCheck(context, token);
    }

    private void mRequestMensagensCheck(final Context context, final String token) {

        //caixa de diálogo nativa, usada quando o SDK não é superior a 9
        this.dialog = new AlertDialog.Builder(context);
        this.dialog.setIcon(R.mipmap.ic_launcher);

        this.iUtils = new InternetUtil(context) {
            @Override
            public void onCheckInternetSuccess() {

                ArrayList<DataPost> mDataPost = new ArrayList<DataPost>();
                mDataPost.add(new DataPost("token", token));

                final ArrayList<MensagensCheck> listRespostaMensagensCheck = new ArrayList<MensagensCheck>();

                instanceHttpClientPost = new HttpClientPost(mDataPost, WebServices.WS_URL_INFO_CHECK) {

                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult dataPostResult) {
                        if (dataPostResult.isSuccess) {
                            Document doc = XMLfunctions.XMLfromString(dataPostResult.serverXml);

                            if (context.getResources().getBoolean(R.bool.debug))
                                Log.e(this.getClass().getName().toString(), dataPostResult.serverXml);

                            NodeList nodes = doc.getElementsByTagName("Check");

                            if (nodes != null) {
                                if (nodes.getLength() >= 1) {
                                    for (int i = 0; i < nodes.getLength(); i++) {
                                        Element r = (Element) nodes.item(i);

                                        MensagensCheck item = new MensagensCheck();

                                        item.qtdMsgNaoLidas = IntUtil.parse(r.getAttribute("qtdMsgNaoLidas"));
                                        item.msgCabecalho = r.getAttribute("msgCabecalho");

                                        listRespostaMensagensCheck.add(item);
                                        RequestMensagensCheckProgress(nodes.getLength(), i);
                                    }
                                } else {
                                    //pega status request RequestMensagensCheck
                                    com.portal.ability.dto.Status mStatus = RequestStatus.get(doc);
                                    RequestMensagensCheckStatus(mStatus);
                                }
                            }

                            RequestMensagensCheckSuccess(listRespostaMensagensCheck);
                        }
                        super.onHttpClientPostResult(dataPostResult);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    @Override
                    public void onHttpClientPostTimeOut() {
                        RequestMensagensCheckTimeOut();
                        super.onHttpClientPostTimeOut();
                    }
                };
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
                    alerta = dialog.create();
                    alerta.show();
                }
                super.onCheckInternetFailure();
            }
        };
    }

    /**
     * Empty hooks. Override only the ones needed.
     */
    public void RequestMensagensCheckStatus(com.portal.ability.dto.Status mStatus) {
    }

    public void RequestMensagensCheckProgress(int totalNodes, int iProgress) {
    }

    public void RequestMensagensCheckSuccess(ArrayList<MensagensCheck> listMensagensCheck) {
    }

    public void RequestMensagensCheckTimeOut() {
    }

}
