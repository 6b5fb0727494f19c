/*
 * Registers an activity by posting a token, an origin number, a motivo code, a site and a product
 * id, then parses the AtividadeCadastro elements of the XML reply into objects passed to
 * overridable hooks. Setup lives in mRequestWfmPlinAtividadeCadastro, which the constructor calls
 * first and doRequestWfmPlinAtividadeCadastro calls on each retry using the stored fields. Its
 * InternetUtil creates the HttpClientPost once connectivity is confirmed. Otherwise it shows a
 * dialog to check again or finish the Activity. Results flow through Progress per element, Status
 * when nothing matched, and finally Success.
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
import com.portal.ability.dto.AtividadeCadastro;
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
 * Declared abstract only so it is used through a subclass; every hook has an empty default.
 */
public abstract class RequestWfmPlinAtividadeCadastro {
	private Context mContext;
	private String mToken;
	private String mpNumeroOrigem;
	/**
	 * Kept as an int and turned into text only when posted.
	 */
	private int mpMotivo;
	private String mpSite;
	private String mIdProduto;
	public AlertDialog.Builder dialog;
	private InternetUtil iUtils;
	private HttpClientPost instanceHttpClientPost;
	private AlertDialog alerta;
	/**
	 * Retry counter, incremented only by doRequestWfmPlinAtividadeCadastro and shown in its toast.
	 */
	private int doCount = 0;
	
	public int getDoCount(){
		return this.doCount;
	}
	
	/**
	 * Efetua um novo disparo para o mesmo request.
	 */
	public void doRequestWfmPlinAtividadeCadastro(Boolean showMessage){
		// Retries only after a context and a token were stored. Both operands of & are evaluated,
		// and the other stored fields are resent as they are, null included.
		if( (mContext !=null) & (mToken !=null)){
			this.doCount++;
			if(showMessage){
				ToastUtil.showMsg(mContext, "Não foi possível conectar com servidor. tentando novamente #" + this.doCount);	
			}
			// Cancels the running post so that instanceHttpClientPost is free for the one built
			// next.
			this.cancelTask();
			this.mRequestWfmPlinAtividadeCadastro(mContext, mToken, mpNumeroOrigem, mpMotivo, mpSite, mIdProduto);
		}
	}
	
	public void cancelTask(){
		if(instanceHttpClientPost!=null){			
			// Errors while cancelling are swallowed. Clearing the field afterwards makes a repeat
			// call a no-op.
			try{
				this.instanceHttpClientPost.cancelTask();
				this.instanceHttpClientPost = null;
			}catch(Exception e){
				
			}
			
		}
	}
	
	public RequestWfmPlinAtividadeCadastro(Context pContext, String pToken, String pNumeroOrigem, int pMotivo, String pSite, String IdProduto) {
		this.doCount = 0;
		this.mRequestWfmPlinAtividadeCadastro(pContext, pToken, pNumeroOrigem, pMotivo, pSite, IdProduto);		
	}

	/**
	 * Overwrites every stored field and replaces the dialog builder and the InternetUtil, so
	 * calling it again rebuilds the request from scratch.
	 */
	private void mRequestWfmPlinAtividadeCadastro(final Context context, final String token, final String pNumeroOrigem, final int pMotivo, final String pSite, final String IdProduto){
		this.mContext = context;
		this.mToken = token;
		this.mpNumeroOrigem = pNumeroOrigem;
		this.mpMotivo = pMotivo;
		this.mpSite = pSite;
		this.mIdProduto = IdProduto;
	
		dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.mipmap.ic_launcher);
		
		iUtils = new InternetUtil(context) {
			@Override
			public void onCheckInternetSuccess() {
				
				ArrayList<DataPost> dataPost = new ArrayList<DataPost>();
				dataPost.add(new DataPost("token", token));
				dataPost.add(new DataPost("pNumeroOrigem", pNumeroOrigem));
				// The int is posted as its decimal text, so a motivo of 7 is sent as "7". The
				// product id goes out under the name pIdProduto.
				dataPost.add(new DataPost("pMotivo", String.valueOf(pMotivo)));
				dataPost.add(new DataPost("pSite", pSite));
				dataPost.add(new DataPost("pIdProduto", IdProduto));
				
				
				// A new list is made for each attempt that passes the connectivity check.
				final ArrayList<AtividadeCadastro> listRespostaAtividadeCadastro = new ArrayList<>();
				instanceHttpClientPost = new HttpClientPost(dataPost, WebServices.WS_URL_WFM_PLIN_INCLUIR_ATIVIDADE) {
					@Override
					public void onHttpClientPostInializedResult() {						
						super.onHttpClientPostInializedResult();
					}
					
					@Override
					public void onHttpClientPostResult(DataPostResult result) {
						if(result.isSuccess){
							Document doc = XMLfunctions.XMLfromString(result.serverXml);
							// The whole reply is written to the error log only in debug builds, as
							// set by the debug boolean resource.
							if(context.getResources().getBoolean(R.bool.debug)) Log.e(getClass().getName().toString(), result.serverXml);
							
							NodeList nodeList = doc.getElementsByTagName("AtividadeCadastro");
							if(nodeList!=null){
								if (nodeList.getLength()>=1) {
									// One AtividadeCadastro is built per matching element.
									// Progress gets the element count and the zero-based position,
									// so four elements give (4,0) through (4,3).
									for (int cont = 0; cont < nodeList.getLength(); cont++){
										Element e = (Element) nodeList.item(cont);
										AtividadeCadastro result_ = null;
										
										result_ = new AtividadeCadastro();
						                
						                result_.numeroTa = e.getAttribute("numeroTa");
										// Boolean.parseBoolean returns true only for "true",
										// ignoring case; any other value, or a missing attribute,
										// gives false.
										result_.retorno = Boolean.parseBoolean(e.getAttribute("retorno"));
										
										listRespostaAtividadeCadastro.add(result_);
										
										RequestWfmPlinAtividadeCadastroProgress(nodeList.getLength(), cont);
									}
									
								}else{
									// A reply with no AtividadeCadastro element is read as a
									// status through RequestStatus.get and reported to the Status
									// hook.
									Status status = RequestStatus.get(doc);
									RequestWfmPlinAtividadeCadastroStatus(status);
								}	
							}
							// Called whichever branch ran, so a status-only reply also ends in
							// Success with an empty list. Nothing here runs when result.isSuccess
							// is false.
							RequestWfmPlinAtividadeCadastroSuccess(listRespostaAtividadeCadastro);
						}
						super.onHttpClientPostResult(result);
					}
					
					@Override
					public void onHttpClientPostEnd() {
						super.onHttpClientPostEnd();
					}
					
					@Override
					public void onHttpClientPostTimeOut() {	
						// The subclass hook is notified first, then the base class handles the
						// timeout.
						RequestWfmPlinAtividadeCadastroTimeOut();
						super.onHttpClientPostTimeOut();
					}					
				};
				
				super.onCheckInternetSuccess();
			}
			
			@Override
			public void onCheckInternetFailure() {
				// Uses a SweetAlert warning when GlobalVariables.isSdkSuperior(GINGERBREAD) holds,
				// and otherwise the platform AlertDialog.
				if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)){
					new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
					.setTitleText("Aviso")
					.setContentText(context.getResources().getString(R.string.txt_msg_rede_dados))
					.setCancelText("Sim")
					.setConfirmText("Não")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							// The "Sim" text is on the cancel button, whose listener closes the
							// dialog and runs the connectivity check again.
							sDialog.cancel();
							iUtils.isOnline();
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						// The "Não" text is on the confirm button, which finishes the Activity; it
						// assumes context is an Activity.
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							((Activity) context).finish();
						}
					})
					.show();
				}
				else{
					// Not cancelable, so the user has to answer "Sim" or "Não".
					dialog.setCancelable(false);
					dialog.setTitle("Aviso");
					dialog.setMessage(R.string.txt_msg_rede_dados);
					dialog.setPositiveButton("Sim",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {								
									iUtils.isOnline();
								}
							});
					dialog.setNegativeButton("Não",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									((Activity) context).finish();
								}
							});
					// alerta holds the dialog most recently shown here.
					alerta = dialog.create();
					alerta.show();	
				}
				super.onCheckInternetFailure();
			}
		};
	}

	/**
	 * Status fires when no element matched, Progress once per element, TimeOut on a post timeout,
	 * and Success with the built list after each successful reply.
	 */
	public void RequestWfmPlinAtividadeCadastroStatus(Status status) {}
	public void RequestWfmPlinAtividadeCadastroProgress(int max, int progress) {}
	public void RequestWfmPlinAtividadeCadastroTimeOut() {}
	public void RequestWfmPlinAtividadeCadastroSuccess(ArrayList<AtividadeCadastro> lista) {}
	
}
