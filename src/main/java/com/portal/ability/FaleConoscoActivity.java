/*
 * Shows a contact form that sends a message to a chosen sector. onCreate checks for a login
 * session, then loadCombustivelSaldo fetches the sector list and builds a card with a spinner and
 * a text box. The spinner sets ID_SETOR_FALE_CONOSCO, the text watcher shows the floating button,
 * and the button sends txtEdit's text with that id through RequestFaleConoscoEnviar after a
 * confirm dialog. Error codes 3 and 2 from either request go to periodoVazio and sessaoExpirada,
 * which finish the activity. Timeouts retry while getDoCount() is below 3, then finish with a
 * toast.
 */
package com.portal.ability;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.dto.DataFaleConoscoContatos;
import com.portal.ability.dto.Status;
import com.portal.ability.icards.GridCard;
import com.portal.ability.icards.Icard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestFaleConoscoContatos;
import com.portal.ability.requests.RequestFaleConoscoEnviar;
import com.portal.ability.requests.RequestLoginLogAtividade;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-screen state lives in instance fields set by the request callbacks. The static fields (font,
 * perfilId and the density values) are shared by every instance of the activity.
 */
public class FaleConoscoActivity extends AppCompatActivity {
	
	/**
	 * Set in onCreate and shared by the dialogs and requests below. It holds this
	 * instance.
	 */
	private Context context;
	/**
	 * Also acts as the loading guard: non-null while the sector list is loading. Every path that
	 * removes the bar from the card sets it back to null.
	 */
	ProgressBar pbarCarregarGrid;	
	
	/**
	 * Id of the chosen sector. It is 0 until a spinner pick matches a contact, and the send button
	 * only appears while it is above 0.
	 */
	int ID_SETOR_FALE_CONOSCO = 0;
	
	/**
	 * Created anew on each successful contact load. Both send paths read its text when the user
	 * confirms.
	 */
	EditText txtEdit;
	
	/**
	 * Holds the contact list from the latest successful load.
	 */
	ArrayList<DataFaleConoscoContatos> mListContatos = null;
	private RequestFaleConoscoContatos mRequestFaleConoscoContatos;
	private RequestFaleConoscoEnviar mRequestFaleConoscoEnviar;
	
	private Anim anim;
	/**
	 * Profile value passed to the activity log request in onCreate.
	 */
	static int perfilId = 9;
	/**
	 * Null until the first successful load. After that it holds the card built by grid.get, and
	 * its null check keeps icard.addSeparateCard to the first load only.
	 */
	LinearLayout llGrid;

	/**
	 * Loaded in every onCreate. Both spinner views and txtEdit apply it.
	 */
	static Typeface font;
	
	private static int DENSITY_DPI;
	/**
	 * Subtracted from the grid text sizes. DENSITY_FTF and DENSITY_FTX start at 0 and are only set
	 * by the density branch in onCreate. Because they are static, once set they keep that value
	 * for any later instance.
	 */
	private static int DENSITY_FTF;
	private static int DENSITY_FTX;

	/**
	 * Root column inside the ScrollView. Its padding switches between a large top offset that
	 * centres the loader and an even DENSITY_DPI / 16 on all sides.
	 */
	private LinearLayout llMaster;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.faleconosco_activity);
		
		// When the resource flag is true, FLAG_SECURE blocks screenshots and display on non-secure
		// screens for this window.
		if(getResources().getBoolean(R.bool.lock_print_screen)){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		
		setTitle(R.string.title_faleconosco);
		font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
		
		context = this;
		this.anim = new Anim(context);
		
		// All the sizes below scale from this value. For example, at 320 dpi the padding is 320 /
		// 16 = 20 px.
		DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;
		
		// Smaller text on screens up to high density
		if (DENSITY_DPI <= DisplayMetrics.DENSITY_MEDIUM || DENSITY_DPI <= DisplayMetrics.DENSITY_HIGH) {
	    	DENSITY_FTX = 60;
	    	DENSITY_FTF = 3;
		}

		llMaster = new LinearLayout(context);
		llMaster.setOrientation(LinearLayout.VERTICAL);
		llMaster.setBackgroundColor(0);
		llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
		
		
		// The ScrollView wraps llMaster so that a long message scrolls instead of being cut off.
		ScrollView sv = new ScrollView(context);
		sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		sv.addView(llMaster);

		
		// The coordinator layout comes from faleconosco_activity, which also holds the fab and
		// fabFrm used later.
		CoordinatorLayout mLayuot = (CoordinatorLayout) findViewById(R.id.mLayuot);		
		mLayuot.addView(sv);
		
		// Icard wraps llMaster. Its base layout receives first the progress bar and then the
		// finished form.
		final Icard iCard = new Icard(FaleConoscoActivity.this, llMaster);
		
		// loadCombustivelSaldo reads the session token, so it only runs when both session fields
		// are set. Otherwise the user is sent to LoginActivity and this screen closes.
		if(LoginActivity.SessionLoginAutenticar != null && LoginActivity.SessionPerfil != null){
			loadCombustivelSaldo(iCard);
		}else {
			ActivityUtil.start(FaleConoscoActivity.this, LoginActivity.class);
			finish();
		}
		
		// Runs even after the redirect. setLoginLogAtividade wraps the request in a try, so a null
		// session there ends in a caught exception.
		setLoginLogAtividade(perfilId);
	}
	
	/**
	 * Builds the contacts form in place of a progress bar. Everything runs only while
	 * pbarCarregarGrid is null, and the success and error paths null it again.
	 */
	private void loadCombustivelSaldo(final Icard icard){
	    // One GridCard per call, shared by the success callback for building columns, rows and the
	    // card.
	    final GridCard grid = new GridCard(FaleConoscoActivity.this){};
	    
		if(pbarCarregarGrid == null){
			pbarCarregarGrid = new ProgressBar(getApplicationContext());
			
			// When isSdkSuperior passes for HONEYCOMB, the default spinner drawable is swapped for
			// the rotating cross. The old bounds are copied across so the bar keeps its size.
			if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)){
				Rect bound = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
				pbarCarregarGrid.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
				pbarCarregarGrid.getIndeterminateDrawable().setBounds(bound);
			}
			
			pbarCarregarGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The top padding is half the screen height minus 100 px, so the loader sits near the
			// middle. For example, with a height of 1920 px the padding is 860 px.
			llMaster.setPadding(0,  (getResources().getDisplayMetrics().heightPixels / 2) - 100, 0, 0);
			
			icard.getBaseLinearLayout().addView(pbarCarregarGrid);
			icard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);
			
			// The callbacks below override the request's hooks. Each one calls super first and
			// then updates this screen.
			mRequestFaleConoscoContatos = new RequestFaleConoscoContatos(context, LoginActivity.SessionLoginAutenticar.token) {
				
				@Override
				public void RequestFaleConoscoContatosSuccess(final ArrayList<DataFaleConoscoContatos> listContatos) {
					super.RequestFaleConoscoContatosSuccess(listContatos);
					
					if(llGrid == null){
					    icard.addSeparateCard();
					}
					
					llGrid = grid.get(130);
					llGrid.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_card));

					final Spinner spinner = new Spinner(FaleConoscoActivity.this);					
					
					mListContatos = listContatos;
					
					List<String> spinnerArray =  new ArrayList<String>();
					// The prompt sits at position 0. It matches no contact description, so picking
					// it leaves ID_SETOR_FALE_CONOSCO unchanged (0 on first display).
					spinnerArray.add("Selecione o setor");
					// An empty list skips the form and goes to the last branch, which only removes
					// the loader.
					if(listContatos.size() > 0){
						for (DataFaleConoscoContatos con : listContatos) {
							spinnerArray.add(con.descFaleConosco);
						}
						
						LinearLayout llPlaca = grid.getColumn(DENSITY_DPI / 5, Gravity.LEFT);
						// The first size argument is DENSITY_DPI / 2 + DENSITY_DPI. At 320 dpi
						// that is 160 + 320 = 480.
						llPlaca.addView(grid.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 1, DENSITY_DPI / 8, "Fale Conosco ", 17 - DENSITY_FTF, Color.BLACK, Gravity.LEFT, Typeface.BOLD));
						
						TableLayout.LayoutParams tableLayoutParamsSpinner = new TableLayout.LayoutParams();
						tableLayoutParamsSpinner.setMargins(0, 5, 0, 5);
						
						// Both overrides cast the row view to TextView so they can apply the
						// custom font. ArrayAdapter needs its layouts to be TextViews when no text
						// view id is given.
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(FaleConoscoActivity.this, R.layout.spinner_layout_txt, spinnerArray) {
							  @NonNull
							  @Override
							  public View getView(int position, View convertView, @NonNull ViewGroup parent) {
							    View v = super.getView(position, convertView, parent);
							    ((TextView) v).setTypeface(font);
							    return v;
							  }

							  @Override
							  public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
							    View v = super.getDropDownView(position, convertView, parent);
							    ((TextView) v).setTypeface(font);
							    return v;
							  }
					  };
					  
					  	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					  	spinner.setAdapter(adapter);	
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								// The id is found by comparing description text. If two contacts
								// share a description, the later one in the list wins.
								final String selectedItem = parent.getItemAtPosition(position).toString();

								for (DataFaleConoscoContatos con : listContatos) {
									if(con.descFaleConosco.equals(selectedItem)){
										ID_SETOR_FALE_CONOSCO = con.idContato;
									}
								}
							}
			
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
			
							}
						});
						
						LinearLayout llPlacaSelect = grid.getColumn(DENSITY_DPI/8, Gravity.LEFT);
						llPlacaSelect.addView(grid.getRow(DENSITY_DPI / 2 + DENSITY_DPI / 1, DENSITY_DPI / 8, "Comentário:", (14 - DENSITY_FTF), Color.RED, Gravity.LEFT, Typeface.NORMAL));

						// Both views come from the activity layout. This callback only sets their
						// tint and click listener. Their visibility is driven by the text watcher.
						final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
						final FrameLayout fabFrm = (FrameLayout) findViewById(R.id.fabFrm);
						
						fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.faleconosco_color)));
				        fab.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View view) {
				            	// On versions that pass the GINGERBREAD check, the confirm,
				            	// progress and result dialogs use SweetAlertDialog. Below that,
				            	// plain AlertDialog and ProgressDialog are used.
				            	if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)){
							    	new SweetAlertDialog(FaleConoscoActivity.this, SweetAlertDialog.WARNING_TYPE)
									.setTitleText("Fale Conosco")
									.setContentText("Você tem certeza que deseja enviar esta mensagem?")
									.setConfirmText("Sim")
									.setCancelText("Não")
									.setConfirmClickListener(new OnSweetClickListener() {
										
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											sDialog.dismissWithAnimation();
										
											// The progress dialog cannot be cancelled, so it stays
											// up until a success callback or the final timeout
											// dismisses it.
											final SweetAlertDialog pDialog = new SweetAlertDialog(FaleConoscoActivity.this, SweetAlertDialog.PROGRESS_TYPE);
											
											pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
											pDialog.setTitleText("Enviando...");
											pDialog.setCancelable(false);
											pDialog.show();
											
											// The message text and the sector id are read when the
											// user confirms, not when the button was shown.
											mRequestFaleConoscoEnviar = new RequestFaleConoscoEnviar(FaleConoscoActivity.this, LoginActivity.SessionLoginAutenticar.token, txtEdit.getText().toString(), String.valueOf(ID_SETOR_FALE_CONOSCO)) {
												
												@Override
												public void RequestFaleConoscoEnviarSuccess(Status status) {
													super.RequestFaleConoscoEnviarSuccess(status);
													pDialog.dismiss();

													// Status code 6 takes the success dialog; any other
													// code takes the error dialog. In both, confirming
													// finishes the activity and shows status.msgErro as
													// the text.
													if (status.statusCode == 6) {
														new SweetAlertDialog(FaleConoscoActivity.this, SweetAlertDialog.SUCCESS_TYPE)
														.setTitleText("Enviada!")
														.setContentText(status.msgErro)
														.setConfirmClickListener(new OnSweetClickListener() {
															
															@Override
															public void onClick(SweetAlertDialog sDialog) {
																finish();
															}
														})
														.show();
													}else {
														
														new SweetAlertDialog(FaleConoscoActivity.this, SweetAlertDialog.ERROR_TYPE)
														.setTitleText("Ops!")
														.setContentText(status.msgErro)
														.setConfirmClickListener(new OnSweetClickListener() {
															
															@Override
															public void onClick(SweetAlertDialog sDialog) {
																finish();
															}
														})
														.show();
													}
												}
												
												@Override
												public void RequestFaleConoscoEnviarStatus(final Status status) {
													super.RequestFaleConoscoEnviarStatus(status);
													// Only error statuses with code 3 or 2 are handled
													// here. Other codes are left to the success
													// callback.
													if(status.isErro && status.statusCode == 3){
														periodoVazio(status.msgErro);
													}else if(status.isErro && status.statusCode == 2){
														sessaoExpirada(status.msgErro);
													}
												}

												@Override
												public void RequestFaleConoscoEnviarTimeOut() {
													super.RequestFaleConoscoEnviarTimeOut();

													// Below three attempts the same request is re-sent,
													// and the progress dialog stays open. On the third
													// timeout the dialog closes, the screen finishes and
													// a toast asks the user to retry later.
													if (getDoCount() < 3) {
														doFaleConoscoEnviar(false);
													} else {
														pDialog.dismiss();
														finish();
														
														ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
													}
												}

												@Override
												public void RequestFaleConoscoEnviarProgress(int index, int total) {
													super.RequestFaleConoscoEnviarProgress(index, total);
													
												}
											};
										}
									})
									.show();
							    }else {
							    // The fallback confirm dialog has "Não" as its negative button,
							    // which only dismisses, and "Sim" as its positive button, which
							    // sends.
							    final AlertDialog alertaEnviar = new AlertDialog.Builder(FaleConoscoActivity.this).create();
							    
							    alertaEnviar.onWindowFocusChanged(false);
								alertaEnviar.setTitle("Fale Conosco");
								alertaEnviar.setMessage("Você tem certeza que deseja enviar esta mensagem?");
								alertaEnviar.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.sweetalert_dialog_background));
								
								alertaEnviar.setButton2("Não", new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int which) {
							            	dialog.dismiss();
							            }
							        });
							    
								alertaEnviar.setButton("Sim", new DialogInterface.OnClickListener() {
								            public void onClick(DialogInterface dialog, int which) {
								            	dialog.dismiss();
								            	
							                    // A ProgressDialog that cannot be cancelled stands
							                    // in for the SweetAlert progress dialog.
							                    final ProgressDialog progressDialog = new ProgressDialog(FaleConoscoActivity.this);
							                    progressDialog.setMessage("Enviando...");
							                    progressDialog.setCancelable(false);
							                    progressDialog.show();
							                    
							                    mRequestFaleConoscoEnviar = new RequestFaleConoscoEnviar(FaleConoscoActivity.this, LoginActivity.SessionLoginAutenticar.token, txtEdit.getText().toString(), String.valueOf(ID_SETOR_FALE_CONOSCO)) {
													
													@Override
													public void RequestFaleConoscoEnviarSuccess(Status status) {
														super.RequestFaleConoscoEnviarSuccess(status);
														progressDialog.dismiss();
														
														// Code 6 shows the SweetAlert success dialog, whose
														// confirm finishes the activity. Any other code
														// shows an AlertDialog that only dismisses, so the
														// form stays open.
														if (status.statusCode == 6) {
															
															new SweetAlertDialog(FaleConoscoActivity.this, SweetAlertDialog.SUCCESS_TYPE)
															.setTitleText("Enviada!")
															.setContentText(status.msgErro)
															.setConfirmClickListener(new OnSweetClickListener() {
																
																@Override
																public void onClick(SweetAlertDialog sDialog) {
																	finish();
																}
															})
															.show();
															
															final AlertDialog alertaEnviaSucesso = new AlertDialog.Builder(FaleConoscoActivity.this).create();
															 
															alertaEnviaSucesso.onWindowFocusChanged(false);
															alertaEnviaSucesso.setTitle("Fale Conosco");
															alertaEnviaSucesso.setMessage(status.msgErro);
															alertaEnviaSucesso.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.sweetalert_dialog_background));
															
															alertaEnviaSucesso.setButton("Ok", new DialogInterface.OnClickListener() {
															            public void onClick(DialogInterface dialog, int which) {
																	            alertaEnviaSucesso.dismiss();
																	        }
															        });
														}else {
															final AlertDialog alertaEnviaSucesso = new AlertDialog.Builder(FaleConoscoActivity.this).create();
															alertaEnviaSucesso.onWindowFocusChanged(false);
															alertaEnviaSucesso.setTitle("Ops");
															alertaEnviaSucesso.setMessage(status.msgErro);
															alertaEnviaSucesso.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.sweetalert_dialog_background));
															
															alertaEnviaSucesso.setButton("Ok", new DialogInterface.OnClickListener() {
															            public void onClick(DialogInterface dialog, int which) {
															            	alertaEnviaSucesso.dismiss();
															            }
															        });
															alertaEnviaSucesso.show();
														}
													}
													
													@Override
													public void RequestFaleConoscoEnviarStatus(final Status status) {
														super.RequestFaleConoscoEnviarStatus(status);
														// Uses the same code 3 and 2 routing as the
														// SweetAlert send path.
														if(status.isErro && status.statusCode == 3){
															periodoVazio(status.msgErro);
														}else if(status.isErro && status.statusCode == 2){
															sessaoExpirada(status.msgErro);
														}
													}

													@Override
													public void RequestFaleConoscoEnviarTimeOut() {
														super.RequestFaleConoscoEnviarTimeOut();

														// Retries below three attempts. On the last timeout
														// it finishes and shows a toast.
														if (getDoCount() < 3) {
															doFaleConoscoEnviar(false);
														} else {
															finish();
															
															ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
														}
													}

													@Override
													public void RequestFaleConoscoEnviarProgress(int index, int total) {
														super.RequestFaleConoscoEnviarProgress(index, total);
														
													}
												};
							    		}
							    	});
							    	alertaEnviar.show();
							    }
				            }
				        });
						
						txtEdit = new EditText(FaleConoscoActivity.this);
						txtEdit.setTextColor(ContextCompat.getColor(context, R.color.material_cardview_title));
						// Multi-line text input with capitalisation flags, so a new line does not
						// submit the form.
						txtEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						txtEdit.setMaxLines(800);
						// Input is capped at 8000 characters. Up to 800 lines can be shown before
						// the box stops growing.
						txtEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8000)});
						
			  			
						txtEdit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						txtEdit.setPadding(10, 10, 10, 10);
						txtEdit.setSingleLine(false);
						txtEdit.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.editext_frota_style));
						txtEdit.setGravity(Gravity.TOP | Gravity.LEFT);
						txtEdit.setTypeface(font, Typeface.NORMAL);

						txtEdit.addTextChangedListener(new TextWatcher() {
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								// Show the send button once there is text and a sector is chosen
								if(fabFrm.getVisibility() == View.GONE && s.length() >= 1 && ID_SETOR_FALE_CONOSCO > 0){
									fab.bringToFront();
									
									fab.setVisibility(View.VISIBLE);
									fabFrm.setVisibility(View.VISIBLE);
									fabFrm.bringToFront();
									fabFrm.startAnimation(anim.getFadeIn());
								}else if(fabFrm.getVisibility() == View.VISIBLE && s.length() < 1){
									fabFrm.startAnimation(anim.getFadeOut());
									fabFrm.setVisibility(View.GONE);
								}
							}

							@Override
							public void afterTextChanged(Editable s) {

							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}
						});

						// Rows are added top to bottom: title, spinner, label, text box.
						llGrid.addView(llPlaca);
						llGrid.addView(spinner);
						llGrid.addView(llPlacaSelect);
						llGrid.addView(txtEdit);
						
						// Removes the loader and restores the even padding. Nulling the guard lets
						// a later call to loadCombustivelSaldo build the form again.
						if(pbarCarregarGrid != null){
							icard.getBaseLinearLayout().removeView(pbarCarregarGrid);
							
							llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
						}
						
						pbarCarregarGrid = null;
						
						icard.getBaseLinearLayout().addView(llGrid);	
					}else if(pbarCarregarGrid != null){
						icard.getBaseLinearLayout().removeView(pbarCarregarGrid);
						llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
						pbarCarregarGrid = null;
					}
				}
				
				@Override
				public void RequestFaleConoscoContatosStatus(final Status status) {
					super.RequestFaleConoscoContatosStatus(status);
					// Code 3 clears the loader as well as showing the dialog. Code 2 does not,
					// because sessaoExpirada empties llMaster itself.
					if(status.isErro && status.statusCode == 3){
						periodoVazio(status.msgErro);
						
						pbarCarregarGrid.startAnimation(anim.getFadeOut());
						icard.getBaseLinearLayout().removeView(pbarCarregarGrid);
						llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
						pbarCarregarGrid = null;
					}else if(status.isErro && status.statusCode == 2){
						sessaoExpirada(status.msgErro);
					}
				}

				@Override
				public void RequestFaleConoscoContatosTimeOut() {
					super.RequestFaleConoscoContatosTimeOut();

					// The contact request is re-sent while fewer than three attempts have been
					// made. After that the screen closes with a toast.
					if (getDoCount() < 3) {
						doRequestFaleConoscoContatos(false);
					} else {
						finish();
						
						ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
					}
				}

				@Override
				public void RequestFaleConoscoContatosProgress(int index, int total) {
					super.RequestFaleConoscoContatosProgress(index, total);
				}
			};
		}
	}
	
	/**
	 * Shows msgErro in a warning dialog. Confirming finishes this activity and opens HomeActivity.
	 * The fallback dialog cannot be cancelled, so the user has to press OK; any exception from
	 * show is swallowed.
	 */
	private void periodoVazio(String msgErro){
		if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)){
	    	new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
			.setTitleText(getResources().getString(R.string.title_aviso))
			.setContentText(msgErro)
			.setConfirmText(getResources().getString(R.string.txt_ok))
			.setConfirmClickListener(new OnSweetClickListener() {
				
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					finish();
					ActivityUtil.start(context, HomeActivity.class);
				}
			})
			.show();
	    }else {
			final AlertDialog alertaErro = new AlertDialog.Builder(context).create();
	        alertaErro.setTitle(getResources().getString(R.string.title_aviso));
	        alertaErro.setIcon(R.mipmap.ic_launcher);
	        alertaErro.setCancelable(false);
	        alertaErro.onWindowFocusChanged( false );
	        alertaErro.setMessage(msgErro);
	        alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                alertaErro.dismiss();
	        		finish();
	        		ActivityUtil.start(context, HomeActivity.class);
	            }
	        });
	
	        try{
	            alertaErro.show();
	        }catch(Exception e){
	        }
	    }
	}
	
	/**
	 * Empties the form before the warning, so nothing can be sent while the dialog is up.
	 * Confirming finishes this activity and opens LoginActivity.
	 */
	private void sessaoExpirada(String msgErro){
		llMaster.removeAllViews();
	    if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)){	    	
	    	new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
			.setTitleText(getResources().getString(R.string.title_seg_logica))
			.setContentText(msgErro)
			.setConfirmText(getResources().getString(R.string.txt_ok))
			.setConfirmClickListener(new OnSweetClickListener() {
				
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					finish();
					ActivityUtil.start(context, LoginActivity.class);
				}
			})
			.show();
	    }else {
			final AlertDialog alertaErro = new AlertDialog.Builder(context).create();
	        alertaErro.setTitle(getResources().getString(R.string.title_seg_logica));
	        alertaErro.setIcon(R.mipmap.ic_launcher);
	        alertaErro.setCancelable(false);
	        alertaErro.onWindowFocusChanged( false );
	        alertaErro.setMessage(msgErro);
	        alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                finish();
	                ActivityUtil.start(context, LoginActivity.class);
	            }
	        });
	        try{
	            alertaErro.show();
	        }catch(Exception e){
	        }
	    }
	}
	
	/**
	 * Sends the activity log without waiting on a result. A timeout is retried while getDoCount()
	 * is below 3 and then dropped silently. Exceptions thrown while building the request,
	 * including a null session, are caught and ignored.
	 */
	private void setLoginLogAtividade(int perfil){
		try {
			new RequestLoginLogAtividade(context, LoginActivity.SessionLoginAutenticar.token, perfil) {
				
				@Override
				public void RequestLoginLogAtividadeTimeOut() {
					super.RequestLoginLogAtividadeTimeOut();
					if (getDoCount() < 3){
						doRequestLoginLogAtividadeStatus(false);
					}
				}
			};
		} catch (Exception e) {
		}
	}
}
