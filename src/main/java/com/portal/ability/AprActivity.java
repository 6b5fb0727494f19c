/*
 * Shows a screen that lists records grouped by date for a selected period, and downloads and opens
 * a PDF for the record that is tapped. onCreate builds a scrolling card with a spinner and, when a
 * login session exists, builds a period request whose success handler fills a navigation card and
 * loads records for one period. The grid spinner field doubles as a busy flag: it is non-null
 * while records load, and it blocks new period selections until a handler clears it. A tapped
 * record goes through an internet check, then a DownloadTask whose completion opens a PDF viewer
 * activity. Status code 3 shows a notice, code 2 sends the user back to login, and timeouts retry
 * until getDoCount() reaches 3.
 */
package com.portal.ability;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.InternetUtil;
import com.rendanix.util.ToastUtil;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.portal.ability.dto.Apr;
import com.portal.ability.dto.PeriodoApr;
import com.portal.ability.dto.Status;
import com.portal.ability.icards.Icard;
import com.portal.ability.icards.ItemNavigation;
import com.portal.ability.icards.ItemSmallCard;
import com.portal.ability.icards.ListCard;
import com.portal.ability.icards.NavigationCard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.internet.DownloadTask;
import com.portal.ability.internet.WebServices;
import com.portal.ability.requests.RequestAprAprs;
import com.portal.ability.requests.RequestLoginLogAtividade;
import com.portal.ability.requests.RequestPeriodoApr;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

public class AprActivity extends Activity {
	
	/**
	 * Screen density in dpi, read in onCreate and used to scale padding and list sizes.
	 */
	private static int DENSITY_DPI;
	private static int DENSITY_FTX;
	/**
	 * Subtracted from the base font size 12 for list titles, so text is 9 when this is 3 and 12
	 * when it stays 0; it also chooses the layout params of the records scroll view.
	 */
	private static int DENSITY_FTF = 0;
	
	private Context context;
	
	/**
	 * Non-null only while a records request is running; loadAprs and the navigation handler check
	 * it before starting another load.
	 */
	ProgressBar pbarCarregarGrid;
	
	static Typeface font;
	private AlertDialog alerta;
	private LinearLayout llMaster;
	/**
	 * Row container returned by the ListCard for the current records response, rebuilt on each
	 * success.
	 */
	LinearLayout llListGrid;
	
	/**
	 * Profile id sent with the access-log request in onCreate.
	 */
	static int perfilId = 12;
	
	private RequestPeriodoApr mRequestPeriodoApr;
	private RequestAprAprs mRequestAprAprs;
	private RequestLoginLogAtividade mRequestLoginLogAtividade;
	
	private Anim anim;
	
	private InternetUtil iUtils;
	/**
	 * Checker created by the connection-retry dialog; its own failure dialog calls isOnline() on
	 * this same instance to loop.
	 */
	private InternetUtil doInternetUtils;
	
	/**
	 * Shared builder reused by every retry dialog, so each setTitle, setMessage or setButton call
	 * replaces what an earlier dialog set on it.
	 */
	public AlertDialog.Builder dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.apr_activity);
		
		dialog = new AlertDialog.Builder(this);

        // FLAG_SECURE stops screenshots of this window; it is applied only when the boolean
        // resource is true.
        if (getResources().getBoolean(R.bool.lock_print_screen)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
		
		setTitle(R.string.title_rpda);
		
		DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;
		// Since any density at or below DENSITY_MEDIUM is also at or below DENSITY_HIGH, smaller
		// fonts are chosen exactly when densityDpi is at most DENSITY_HIGH.
		if(DENSITY_DPI <= DisplayMetrics.DENSITY_MEDIUM || DENSITY_DPI <= DisplayMetrics.DENSITY_HIGH) {
			DENSITY_FTX = 60;
			DENSITY_FTF = 3;
		}
		
		font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
		
		// Stored in a field; the request callbacks and dialogs below use it as their context.
		context = this;
		
		anim = new Anim(context);
		
		llMaster = new LinearLayout(context);
		llMaster.setOrientation(LinearLayout.VERTICAL);
		llMaster.setBackgroundColor(Color.TRANSPARENT);
		// Padding is one sixteenth of the density on each side, e.g. 480 dpi gives 30 px.
		llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
		
		ScrollView sw = new ScrollView(context);
		sw.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		sw.addView(llMaster);
		
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.mLayuot);
		relativeLayout.addView(sw);
		
		// Spinner shown in the card until the period list arrives, then faded out and removed.
		final ProgressBar pbarNavegation = new ProgressBar(getApplicationContext());
		if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
			// The previous drawable's bounds are copied onto the new rotating drawable; this is
			// done only when isSdkSuperior(Build.VERSION_CODES.HONEYCOMB) holds.
			Rect bounds = pbarNavegation.getIndeterminateDrawable().getBounds();
			pbarNavegation.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
			pbarNavegation.getIndeterminateDrawable().setBounds(bounds);
		}
		pbarNavegation.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		llMaster.setGravity(Gravity.CENTER_HORIZONTAL);
		final Icard iCard = new Icard(this, llMaster);
		iCard.addView(pbarNavegation);
    	
    	// Choosing a period clears the card and loads that period's records, but only when no
    	// records load is running, so taps during a load are ignored.
    	final NavigationCard iNav = new NavigationCard(this) {
            @Override
    		public void OnChangeItemNavigation(ItemNavigation in) {
    			super.OnChangeItemNavigation(in);
    			
    			if (pbarCarregarGrid == null) {
				    iCard.removeAllCards();
    				loadAprs(iCard, (PeriodoApr) in.tag);
    			}
    		}
    	};
    	
    	// Without a session no request is built and the login screen is started instead.
    	if (LoginActivity.SessionLoginAutenticar != null) {
    		
    		mRequestPeriodoApr = new RequestPeriodoApr(context, LoginActivity.SessionLoginAutenticar.token) {
    			@Override
    			public void RequestPeriodoAprSuccess(ArrayList<PeriodoApr> list) {
    				super.RequestPeriodoAprSuccess(list);
    				
    				// Each period becomes one navigation item; the PeriodoApr is kept in tag so
    				// the selection handler can cast it back.
    				for (PeriodoApr p : list) {
    					ItemNavigation n = new ItemNavigation();
    					n.id = String.valueOf(p.id);
                        n.name = p.nmPeriodo;
                        n.tag = p;
                        
                        iNav.addItem(n);
    				}
                    
                    pbarNavegation.startAnimation(anim.getFadeOut());
    				iCard.removeView(pbarNavegation);
    				
    				LinearLayout nav = iNav.get(15);
    				nav.startAnimation(anim.getFadeIn());
    				// With an empty list the navigation card is never attached and no records are
    				// loaded; otherwise records load for the item at index 1.
    				if (list.size() > 0) {
    					iCard.addNaigation(nav);
    					loadAprs(iCard, (PeriodoApr) iNav.getItemNavigationByIndex(1).tag);
    				}
    			}

                @Override
                public void RequestPeriodoAprTimeOut() {
                    super.RequestPeriodoAprTimeOut();

                    // Retries the period request while getDoCount() is below 3; after that the
                    // screen closes with a try-later message.
                    if (getDoCount() < 3) {
                        doPeriodoRpda(false);
                    } else {
                        finish();
                        ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                    }
                }

                @Override
                public void RequestPeriodoAprStatus(Status status) {
                    // Code 3 shows a notice and removes the grid spinner, resetting the busy flag;
                    // code 2 shows the session-expired dialog. The base handler runs after this
                    // branch.
                    if (status.isErro && status.statusCode == 3) {
                        periodoVazio(status.msgErro);

                        if (pbarCarregarGrid != null) {
                            pbarCarregarGrid.startAnimation((anim.getFadeOut()));
                        }
                        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        pbarCarregarGrid = null;

                    } else if (status.isErro && status.statusCode == 2) {
                        sessaoExpirada(status.msgErro);
                    }

                    super.RequestPeriodoAprStatus(status);
                }
            };
    		
    		// Atualiza historico do acesso
    		setLoginLogAtividade(perfilId);
    		
    	} else ActivityUtil.start(this, LoginActivity.class);
	}
    
    /**
     * Download happens only after an internet check. The URL gets query parameters token,
     * numeroServico, data, idQuestionario, chave and idApr, e.g. base U gives
     * U?token=T&numeroServico=N&data=D&idQuestionario=Q&chave=K&idApr=P, with values appended as
     * they are. The file name passed is apr.pdf.
     */
    void baixarPdf(final String url, final Apr apr, final PeriodoApr p) {
        iUtils = new InternetUtil(getApplicationContext()) {
            @Override
            public void onCheckInternetSuccess() {
                super.onCheckInternetSuccess();

                new DownloadTask(AprActivity.this
                        ,url + "?token=" + LoginActivity.SessionLoginAutenticar.token
                        + "&numeroServico=" + apr.numeroServico
                        + "&data=" + apr.dataResposta
                        + "&idQuestionario=" + apr.idQuestionario
                        + "&chave=" +apr.chave
                        + "&idApr=" + p.id
                        ,"Baixando APR..."
                        , "apr.pdf") {
                    @Override
                    public void DownloadTaskComplete(String file_path) {
                        super.DownloadTaskComplete(file_path);
                        // The reported file path goes to the PDF viewer, then a toast shows where
                        // the file was saved.
                        loadPDF(file_path);
                        Toast.makeText(AprActivity.this, "salvo em:" + file_path, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void DownloadTaskErro(String message) {
                        Log.e("Donwload-Erro", message);

                        // The error is chosen by substring of the message: FileNotFoundException
                        // asks for a memory card and closes on OK; SocketException offers a retry;
                        // any other text shows a toast and closes the screen. The base handler is
                        // called last in every case.
                        if (message.contains("FileNotFoundException")) {
                            AlertDialog alerta = new AlertDialog.Builder(AprActivity.this).create();

                            alerta.setTitle("Erro");
                            alerta.setIcon(R.mipmap.ic_launcher);
                            alerta.setCancelable(false);
                            alerta.onWindowFocusChanged(false);
                            alerta.setMessage("Por favor, insira um cartão de memória.");
                            alerta.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });

                            alerta.show();

                        } else if (message.contains("SocketException")) {
                            ((TextView) findViewById(R.id.textViewUpdate)).setVisibility(View.INVISIBLE);
                            ((ProgressBar) findViewById(R.id.progressBarU)).setVisibility(View.INVISIBLE);

                            dialog.setTitle("Erro de conexão");
                            dialog.setMessage("Ops!, sua conexão foi interrompida. deseja tentar atualizar novamente?");
                            dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int whichButton) {
                                    // On "Sim" a fresh connection check starts; success retries
                                    // the download through doDownloadTask, failure shows the
                                    // offline dialog.
                                    doInternetUtils = new InternetUtil(AprActivity.this) {
                                        @Override
                                        public void onCheckInternetSuccess() {
                                            super.onCheckInternetSuccess();

                                            doDownloadTask();
                                        }

                                        @Override
                                        public void onCheckInternetFailure() {
                                            super.onCheckInternetFailure();

                                            ((TextView) findViewById(R.id.textViewUpdate)).setVisibility(View.INVISIBLE);
                                            ((ProgressBar) findViewById(R.id.progressBarU)).setVisibility(View.INVISIBLE);

                                            dialog.setTitle("Aviso");
                                            dialog.setMessage("Você não está conectado a internet. deseja tentar conectar novamente?");
                                            dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Runs the same checker again, so its success or
                                                    // failure callback fires anew and can repeat this
                                                    // dialog.
                                                    doInternetUtils.isOnline();
                                                }
                                            });

                                            dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    finish();
                                                }
                                            });

                                            alerta = dialog.create();
                                            // Exceptions from show() are caught and dropped, so
                                            // the callback does not propagate them.
                                            try {
                                                alerta.show();
                                            } catch (Exception e) {
                                            }
                                        }
                                    };
                                }
                            });

                            dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            });

                            alerta = dialog.create();
                            try {
                                alerta.show();
                            } catch (Exception e) {
                            }

                        } else {
                            Toast.makeText(AprActivity.this, "Download error: " + message, Toast.LENGTH_LONG).show();
                            finish();
                        }

                        super.DownloadTaskErro(message);
                    }


                };
            }

            // No connection: hides the update text and progress views, then asks whether to retry;
            // "Sim" reruns iUtils.isOnline(), "Não" closes the screen.
            @Override
            public void onCheckInternetFailure() {
                super.onCheckInternetFailure();

                ((TextView) findViewById(R.id.textViewUpdate)).setVisibility(View.INVISIBLE);
                ((ProgressBar) findViewById(R.id.progressBarU)).setVisibility(View.INVISIBLE);

                dialog.setTitle("Aviso");
                dialog.setMessage("Você não está conectado a internet. deseja tentar conectar novamente?");
                dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        iUtils.isOnline();
                    }
                });

                dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                });

                alerta = dialog.create();
                alerta.show();
            }
        };
    }
	
	/**
	 * Does nothing while a load is running. Otherwise it adds the grid spinner, which also sets
	 * the busy flag, and builds the records request for the given period's id.
	 */
	private void loadAprs(final Icard iCard, final PeriodoApr p) {
		if (pbarCarregarGrid == null) {
			pbarCarregarGrid = new ProgressBar(getApplicationContext());
			if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
				Rect bounds = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
				pbarCarregarGrid.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
				pbarCarregarGrid.getIndeterminateDrawable().setBounds(bounds);
			}
			pbarCarregarGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			iCard.getBaseLinearLayout().addView(pbarCarregarGrid);
			iCard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);
	    	
			final ListCard listCard = new ListCard(this) {};
			mRequestAprAprs = new RequestAprAprs(context, LoginActivity.SessionLoginAutenticar.token, String.valueOf(p.id)) {
				
				@Override
				public void RequestAprAprsSuccess(ArrayList<Apr> list) {
					super.RequestAprAprsSuccess(list);
					
					// The list container size is half the density, e.g. 320 dpi gives 160.
					llListGrid = listCard.get(DENSITY_DPI / 2);
					
					// Datas distintas, na ordem em que aparecem
					ArrayList<String> groupItem = new ArrayList<String>();

					// Collects distinct dates in first-seen order with a linear scan, e.g. dates
					// A, B, A give [A, B].
					for (Apr apr : list) {
						Boolean isNew = true;
						
						for (String couponName : groupItem) {
							if (couponName.equals(apr.data)) {
								isNew = false; break;
							}
						}
						if (isNew) groupItem.add(apr.data);
					}
					
					
					
					// For each date: a separator, then a header with the date as title and
					// subtitle, then every record with that date as a checked row followed by a
					// separator. Records are rescanned once per date.
					for (String section : groupItem) {
						
						llListGrid.addView(iCard.addSeparateSmallCard());
						ItemSmallCard independentItensHeaderBig = new ItemSmallCard();
						independentItensHeaderBig.sizeTitles = 12 - DENSITY_FTF;
						independentItensHeaderBig.sizeSubTitles = 12 - DENSITY_FTF;
						independentItensHeaderBig.title = section;
						independentItensHeaderBig.subTitle = section;
						llListGrid.addView(iCard.addListSmallHeaderH(independentItensHeaderBig));
					
						for (final Apr apr : list) {
							if (section.equals(apr.data)) {
								ItemSmallCard independentItensBig = new ItemSmallCard();
								independentItensBig.isChecked = true;
								independentItensBig.title = apr.numeroServico;
								independentItensBig.sizeTitles = 12 - DENSITY_FTF;
								independentItensBig.sizeSubTitles = 12 - DENSITY_FTF;
								independentItensBig.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Each row captures its own record and the period, so a
										// tap downloads the PDF for exactly that record.
										baixarPdf(WebServices.WS_URL_APR_BAIXAR, apr, p);
									}
								});
								llListGrid.addView(iCard.addListSmallH(independentItensBig));
								llListGrid.addView(iCard.addSeparateSmallCard());
							}
						}
					}

					ScrollView sw = new ScrollView(context);
					// At the default density the scroll view copies the list's layout params; on
					// smaller screens it fills its parent.
					if (DENSITY_FTF==0)sw.setLayoutParams(llListGrid.getLayoutParams());
					else sw.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					sw.addView(llListGrid);
					iCard.getBaseLinearLayout().addView(sw);
					
					// Removing the spinner and nulling the field clears the busy flag, so the next
					// period selection can load again.
					if (pbarCarregarGrid != null) {
						iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
						llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
					}
					
					pbarCarregarGrid = null;
					
					llListGrid.startAnimation(anim.getSlidUpL());
				}
				
				@Override
				public void RequestAprAprsTimeOut() {
					super.RequestAprAprsTimeOut();

					// While getDoCount() is below 3, a 2500 ms crouton warns of a slow connection
					// and the request is reissued; after that the screen closes with a try-later
					// message.
					if (getDoCount() < 3) {
						Configuration configuration = new Configuration.Builder()
								.setDuration(2500)
								.build();
						
						Style style = new Style.Builder()
								.setBackgroundColorValue(Color.parseColor("#ffebee"))
								.setGravity(Gravity.CENTER_HORIZONTAL)
								.setConfiguration(configuration)
								.setHeight(100)
								.setTextColorValue(Color.parseColor("#f44336")).build();
						
						Crouton.showText(AprActivity.this, R.string.crouton_conexao_lenta, style);
						doAprAprs(false);
					} else {
						finish();
						ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
					}
				}
				
				@Override
				public void RequestAprAprsStatus(Status status) {
					// The base handler runs first. Code 3 shows a notice, restores padding and
					// removes the spinner so another period can be chosen; code 2 shows the
					// session-expired dialog.
					super.RequestAprAprsStatus(status);
					
					if (status.isErro && status.statusCode == 3) {
						
						periodoVazio(status.msgErro);
						llMaster.setPadding(DENSITY_DPI/16, DENSITY_DPI/16, DENSITY_DPI/16, DENSITY_DPI/16);

						iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
						pbarCarregarGrid = null;
					} 
					
					else if (status.isErro && status.statusCode == 2) {
						sessaoExpirada(status.msgErro);
					}
				}
				
			};
		}
	}
	
	/**
	 * Opens the PDF viewer activity, passing the file path under the extra key pathFile.
	 */
	public void loadPDF(String pathPdf) {
        Intent intent = new Intent(AprActivity.this, PDFVisualizarNoPwdActivity.class);
        intent.putExtra("pathFile", pathPdf);
        startActivity(intent);
	}
	
	/**
	 * Used by both status handlers for code 2.
	 */
	private void sessaoExpirada(String msgErro) {
		// When isSdkSuperior(Build.VERSION_CODES.GINGERBREAD) holds, a SweetAlertDialog is shown, otherwise a plain AlertDialog.
		// Both close this screen and open login on confirm.
		if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
			new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.title_seg_logica)).setContentText(msgErro).setConfirmText(getResources().getString(R.string.txt_ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog dw) {
					finish();
					ActivityUtil.start(context, LoginActivity.class);
				}
			}).show();
			
		} else {
			AlertDialog alertaErro = new AlertDialog.Builder(context).create();
			alertaErro.setTitle(getResources().getString(R.string.title_seg_logica));
			alertaErro.setIcon(R.mipmap.ic_launcher);
			alertaErro.setCancelable(false);
			alertaErro.onWindowFocusChanged(false);
			alertaErro.setMessage(msgErro);
			alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					ActivityUtil.start(context, LoginActivity.class);
				}
			});
			try {
				alertaErro.show();
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Same branching as the session dialog, but confirming only dismisses it and the screen stays
	 * open.
	 */
	private void periodoVazio(String msgErro) {
		if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
			new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getString(R.string.title_aviso)).setContentText(msgErro).setConfirmText(getResources().getString(R.string.txt_ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog dw) {
					dw.dismiss();
				}
			}).show();
		} else {
			final AlertDialog alertaErro = new AlertDialog.Builder(context).create();
			alertaErro.setTitle(getResources().getString(R.string.title_aviso));
			alertaErro.setIcon(R.mipmap.ic_launcher);
			alertaErro.setCancelable(false);
			alertaErro.onWindowFocusChanged(false);
			alertaErro.setMessage(msgErro);
			alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertaErro.dismiss();
				}
			});
			try {
				alertaErro.show();
			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * Sends the access-log request with the session token and profile id. On timeout it retries
	 * while getDoCount() is below 3 and then stops with no message. Exceptions while building the
	 * request are swallowed.
	 */
	private void setLoginLogAtividade(int idPefil) {

		try {
			mRequestLoginLogAtividade = new RequestLoginLogAtividade(context, LoginActivity.SessionLoginAutenticar.token, idPefil) {
	            @Override
	            public void RequestLoginLogAtividadeTimeOut() {
	                super.RequestLoginLogAtividadeTimeOut();

	                if (getDoCount() < 3) {
	                    doRequestLoginLogAtividadeStatus(false);
	                }
	            }
			};
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// The period, records and access-log requests each get cancelTask() if they were created.
		if (mRequestAprAprs != null) mRequestAprAprs.cancelTask();
		if (mRequestPeriodoApr != null) mRequestPeriodoApr.cancelTask();
		if (mRequestLoginLogAtividade != null) mRequestLoginLogAtividade.cancelTask();
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		

		// Sends the user to login when either the session or the profile is null when the screen
		// stops.
		if (LoginActivity.SessionLoginAutenticar == null || LoginActivity.SessionPerfil == null) {
			ActivityUtil.start(this, LoginActivity.class);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
