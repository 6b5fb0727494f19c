/*
 * Posts token, obs, km and tipo to WebServices.WS_URL_FROTA_CHAMADOS_NOVO and reports the
 * idChamado values from the StatusChamadoNovo elements of the XML reply. Construction runs
 * mRequestFrotaNovoChamado, which stores all inputs, prepares a dialog builder and creates an
 * InternetUtil. When the network check succeeds, that InternetUtil builds the HttpClientPost; when
 * it fails, it shows a dialog offering a recheck or finishing the Activity. Items go through the
 * Progress hook one at a time and then to the Success hook as a list, and a reply without
 * StatusChamadoNovo elements reaches the Status hook before Success. doFrotaNovoChamado reruns the
 * setup with the stored inputs and increments doCount on each rerun.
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
import com.portal.ability.dto.FrotaNovoChamado;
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

public abstract class RequestFrotaNovoChamado {

    /**
     * These store the inputs of the last setup, because the retry method takes no request
     * arguments of its own.
     */
    private String mToken, mObs, mKm, mTipo;
    private Context mContext;

    /*
    * 	InternetUtil
    */
    private InternetUtil iUtils;
    /*
     *  Dialog
     */
    private AlertDialog alerta;
    public AlertDialog.Builder dialog;
    /*
     * 	HttpClientPost
     */
    private HttpClientPost instanceHttpClientPost;
    /*
	 * 	doCount
	 */
    private int doCount = 0;

    /**
     * Setup starts from the constructor; the anonymous InternetUtil captures the final parameters,
     * not the fields.
     */
    public RequestFrotaNovoChamado(final Context context, final String token, final String obs,
                                   final String km, final String tipo){
        mRequestFrotaNovoChamado(context, token, obs, km, tipo);
    }

    public int getDoCount() {
        return doCount;
    }

    public void cancelTask(){
        if(instanceHttpClientPost !=null)
            instanceHttpClientPost.cancelTask();
    }

    /**
     * restart the request method in a new task
     * @param showToast(Boolean) - set true to show a toast with number of calls <doCount>
     */
    public void doFrotaNovoChamado(Boolean showToast){

        // Only the context and token are checked, so a retry goes ahead even when obs, km or tipo
        // are null.
        if (mContext!=null & mToken!=null) {
            doCount ++;
            if (showToast){
                ToastUtil.showMsg(mContext,"N\u00e2o foi poss\u00edvel conectar com servidor. tentando novamente #"+doCount);
            }
            // The old post is asked to cancel before the setup assigns a new
            // instanceHttpClientPost, which would otherwise lose the reference to the old one.
            cancelTask();

            // The stored values are passed back in, so a retry sends exactly the same form fields
            // as the first attempt.
            mRequestFrotaNovoChamado(mContext,mToken,mObs,mKm,mTipo);
        }
    }

    /**
     * RequestFrotaNovoChamado
     * @param context
     * @param token
     * @param obs
     * @param km
     * @param tipo
     */
    private void mRequestFrotaNovoChamado(final Context context, final String token, final String obs,
                                            final String km, final String tipo){

        //set globalContext
        mContext = context;
        mToken = token;

        // obs, km and tipo are saved here only so that the retry can reuse them.
        mObs = obs;
        mKm = km;
        mTipo = tipo;

        //cria o objeto para montar a caixa de dialogo
        dialog = new android.app.AlertDialog.Builder(context);

        //seta o icone
        dialog.setIcon(R.mipmap.ic_launcher);

        /*
		 * 	InternetUtil
		 */
        iUtils = new InternetUtil(context){
            @Override
            public void onCheckInternetSuccess() {

                // Four form fields are sent as given; km and tipo are already strings, so no
                // conversion happens here.
                ArrayList<DataPost> listDataPost = new ArrayList<DataPost>();
                listDataPost.add(new DataPost("token", token));
                listDataPost.add(new DataPost("obs", obs));
                listDataPost.add(new DataPost("km", km));
                listDataPost.add(new DataPost("tipo", tipo));
                // This list is declared final so the HttpClientPost subclass can fill it; it is
                // new on each network success.
                final ArrayList<FrotaNovoChamado> listRespostaFrotaNovoChamado = new ArrayList<FrotaNovoChamado>();

                instanceHttpClientPost = new HttpClientPost(listDataPost, WebServices.WS_URL_FROTA_CHAMADOS_NOVO){
                    @Override
                    public void onHttpClientPostInializedResult() {
                        super.onHttpClientPostInializedResult();
                    }

                    @Override
                    public void onHttpClientPostResult(DataPostResult hcPostResult) {
                        // Parsing and every hook run only for results with isSuccess true; other
                        // results go straight to the superclass.
                        if(hcPostResult.isSuccess){
                        Document doc = XMLfunctions.XMLfromString(hcPostResult.serverXml);
                        if (context.getResources().getBoolean(R.bool.debug))
                            Log.e(this.getClass().getName().toString(), hcPostResult.serverXml);
                        //---get to <StatusChamadoNovo>---
                        NodeList nodeStatusChamadoNovo = doc.getElementsByTagName("StatusChamadoNovo");
                        // A non-empty node list leads to item parsing, and an empty one means the
                        // reply holds only a status.
                        if (nodeStatusChamadoNovo != null) {
                            // tratar status de erro
                            if (nodeStatusChamadoNovo.getLength() >=1){
                                for (int i = 0; i < nodeStatusChamadoNovo.getLength(); i++) {

                                    // Only the idChamado attribute is read from each element, and
                                    // it is converted with IntUtil.parse.
                                    Element StatusChamadoNovo = (Element) nodeStatusChamadoNovo.item(i);
                                    FrotaNovoChamado itemRespostaFrotaNovoChamado = new FrotaNovoChamado();
                                    itemRespostaFrotaNovoChamado.idChamado =
                                            IntUtil.parse(StatusChamadoNovo.getAttribute("idChamado"));

                                    listRespostaFrotaNovoChamado.add(itemRespostaFrotaNovoChamado);
                                    // Progress receives the element count and the zero-based
                                    // index, so one element gives a single (1,0) call.
                                    RequestFrotaNovoChamadoProgress(nodeStatusChamadoNovo.getLength(), i);
                                }
                            } else {
                                // When no StatusChamadoNovo element exists, RequestStatus.get
                                // reads the status from the whole document.
                                Status status = RequestStatus.get(doc);
                                RequestFrotaNovoChamadoStatus(status);
                            }
                        }
                        // Success is called after either branch, so a status-only reply is
                        // followed by a Success call with an empty list.
                        RequestFrotaNovoChamadoSuccess(listRespostaFrotaNovoChamado);
                        }
                        super.onHttpClientPostResult(hcPostResult);
                    }

                    @Override
                    public void onHttpClientPostEnd() {
                        super.onHttpClientPostEnd();
                    }

                    // A timeout calls the subclass hook before the superclass handling; no Success
                    // or Status hook runs for it.
                    @Override
                    public void onHttpClientPostTimeOut() {
                        //call onTimeOut
                        RequestFrotaNovoChamadoTimeOut();
                        super.onHttpClientPostTimeOut();
                    }
                };

                // The superclass is called only after the post object exists, so cancelTask from
                // then on reaches this request.
                super.onCheckInternetSuccess();
            }

            @Override
            public void onCheckInternetFailure(){
                // This SDK check selects the SweetAlertDialog path; otherwise the fallback uses
                // the AlertDialog builder made during setup.
                if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)){
                    SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                    // The cancel button, labelled "Sim", rechecks the network, and the confirm
                    // button, labelled "Não", finishes the Activity.
                    mSweetAlertDialog.setTitleText("Aviso")
                            .setContentText(context.getResources().getString(R.string.txt_msg_rede_dados))
                            .setCancelText("Sim")
                            .setConfirmText("N\u00e3o")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                    //recheck internet
                                    iUtils.isOnline();
                                }

                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                // This cast requires the constructor's context to be an Activity,
                                // or pressing the button throws.
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    //exit app
                                    ((Activity) context).finish();
                                }
                            })
                            .show();
                } else {
                    // Without setCancelable(false) the dialog could be dismissed with neither a
                    // recheck nor an exit.
                    dialog.setCancelable(false);
                    dialog.setTitle("Aviso");
                    dialog.setMessage(R.string.txt_msg_rede_dados);
                    dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            //recheck internet
                            iUtils.isOnline();
                        }
                    });
                    dialog.setNegativeButton("N\u00e3o",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            //exit app
                            ((Activity) context).finish();
                        }
                    });
                    // Each fallback failure creates a new dialog from the shared builder and keeps
                    // the last one in alerta.
                    alerta = dialog.create();
                    alerta.show();
                }
                // The superclass failure handling runs after the dialog is shown, whichever SDK
                // branch was taken.
                super.onCheckInternetFailure();
            }
        };
    }

    /**
     * onProgress
     * @param max
     * @param value
     */
    public void
    RequestFrotaNovoChamadoProgress(int max, int value){};

    /**
     * onStatusChamadoNovo
     * @param status
     */
    public void
    RequestFrotaNovoChamadoStatus(Status status){};

    /**
     * onSuccess
     * @param listDado
     */
    public void
    RequestFrotaNovoChamadoSuccess(ArrayList<FrotaNovoChamado> listDado){};

    /**
     * onTimeOut
     */
    public void
    RequestFrotaNovoChamadoTimeOut(){}

}
