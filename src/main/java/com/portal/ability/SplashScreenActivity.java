/*
 * Gates entry into the app behind a version check run at launch. onCreate asks for runtime
 * permissions, styles the screen, stores the installed versionCode in a static field and builds a
 * RequestUpdateCheck whose callbacks choose the next step: a server entry with a higher
 * versionCode forces an update dialog, otherwise LoginActivity starts. Accepting the update chains
 * an InternetUtil connectivity callback into a DownloadTask, and its completion hands the saved
 * path to instalar, which launches the system installer. All dialogs share the one
 * AlertDialog.Builder in the dialog field, so create() always yields whatever title, message and
 * buttons were set last.
 */
package com.portal.ability;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.InternetUtil;
import com.rendanix.util.ToastUtil;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.portal.ability.dto.Status;
import com.portal.ability.dto.Update;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.internet.DownloadTask;
import com.portal.ability.permissions.Acquire;
import com.portal.ability.requests.RequestUpdateCheck;
import com.portal.ability.utils.GlobalVariables;

import java.io.File;
import java.util.ArrayList;

public class SplashScreenActivity extends Activity {
	
	private Intent i;
	/**
	 * Shared builder: the launcher icon and setCancelable(false) are set once and stay on it, so
	 * every later dialog built from it is non-cancelable and shows that icon, while each reuse
	 * must overwrite the title, the message and both buttons.
	 */
	public AlertDialog.Builder dialog;
	static Typeface font;
	private AlertDialog alerta;
	/**
	 * Static, filled in onCreate from the installed package and read later inside the update-check
	 * callback; it stays 0 if the package lookup throws, and then any server entry with a positive
	 * versionCode counts as newer.
	 */
	static int versionCode;
	static SharedPreferences.Editor editor;
	private InternetUtil iUtils;
	private InternetUtil doInternetUtils;
	/**
	 * One request code is shared by every permission request in this activity, so the results
	 * cannot be told apart by code.
	 */
	private static final int REQUEST_CODE = 1;
	private RequestUpdateCheck mRequestUpdateCheck;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		setContentView(R.layout.splash_sceen);
		final Acquire acquire = new Acquire();
		
		//Lock safe
		if( getResources().getBoolean(R.bool.lock_print_screen) ){
			getWindow().setFlags(
					LayoutParams.FLAG_SECURE,
					LayoutParams.FLAG_SECURE
			);
		}

		// On API 23 and above the whole set is requested in a single call, and the per-permission
		// checks below then run on every API level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[]{
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.REQUEST_INSTALL_PACKAGES,
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.INTERNET,
							Manifest.permission.RECEIVE_BOOT_COMPLETED,
							Manifest.permission.ACCESS_NETWORK_STATE},
					REQUEST_CODE);
		}
		
		// Each block below checks one permission, through ActivityCompat or the Acquire helper,
		// and requests that permission alone when it is not granted.
		if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.REQUEST_INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                    REQUEST_CODE);
        }
        ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.REQUEST_INSTALL_PACKAGES);
        
        if (!acquire.requestReadPhoneState(getApplicationContext())) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_CODE);
        }
        ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_PHONE_STATE);
        
        if (!acquire.requestWriteDisk(getApplicationContext())) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE);
        }
        ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        
        if (!acquire.requestReadDisk(getApplicationContext())) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CODE);
        }
        ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        
        if (!acquire.requestInternet(getApplicationContext())) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.INTERNET},
                    REQUEST_CODE);
        }
        ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.INTERNET);
        
        if (!acquire.requestBoot(getApplicationContext())) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED},
                    REQUEST_CODE);
        }
        ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.RECEIVE_BOOT_COMPLETED);

        String versaoApp;
		try {
			versaoApp = context.getPackageManager().getPackageInfo("com.portal.ability", 0).versionName;;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// createFromAsset throws if the font file is missing from assets, which would stop
		// onCreate at this point.
		font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
		((TextView)findViewById(R.id.textViewUpdate)).setTypeface(font);
		
		dialog = new AlertDialog.Builder(SplashScreenActivity.this);
		dialog.setIcon(R.mipmap.ic_launcher);
		
		if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
			
			// The bounds of the current indeterminate drawable are saved and applied to the
			// NexusRotationCrossDrawable that replaces it, because a newly built drawable starts
			// with empty bounds and would not fit the bar.
			Rect bounds = ((ProgressBar)findViewById(R.id.progressBarU)).getIndeterminateDrawable().getBounds();
			((ProgressBar)findViewById(R.id.progressBarU)).setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
			((ProgressBar)findViewById(R.id.progressBarU)).getIndeterminateDrawable().setBounds(bounds);

		}
		
		try {
			
			// If this lookup fails, versionCode keeps its previous static value, which is 0 in a
			// new process.
			versionCode = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
			Log.e("VersionCode", String.valueOf(versionCode));
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Below API 16 the update text is forced to white.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			
			((TextView)findViewById(R.id.textViewUpdate)).setTextColor(Color.WHITE);
			
		}
		
		// The install and storage permissions are requested once more on API 23 and above, just
		// before the update flow is set up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[]{
							Manifest.permission.REQUEST_INSTALL_PACKAGES,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE},
					REQUEST_CODE);
		}
		
		// The callbacks on this object drive everything after the splash screen, and onBackPressed
		// reaches it through this field to cancel it.
		mRequestUpdateCheck = new RequestUpdateCheck(SplashScreenActivity.this) {
	    	
			@Override
			public void RequestUpdateCheckSuccess(final ArrayList<Update> dto) {
				super.RequestUpdateCheckSuccess(dto);
				
				// Each entry is compared with the installed versionCode. With 5 installed, an
				// entry of 6 opens the forced-update dialog, and an entry of 5 or 4 starts
				// LoginActivity and finishes this screen. Every entry in the list is handled in
				// turn, so a list holding 4 and 6 both starts login and shows the dialog.
				for (final Update update : dto) {
					
					if (update.versionCode > versionCode) {
						
						dialog.setTitle(R.string.txt_atualizacao_obg);
						dialog.setCancelable(false);
						dialog.setMessage("O aplicativo deve ser atualizado para continuar. " +
								"deseja atualizar agora?");
	
						dialog.setPositiveButton("Sim",
								new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface di, int which) {
	
										// iUtils is a field rather than a local because the retry
										// button inside its own failure callback calls
										// iUtils.isOnline(), and an anonymous class cannot refer
										// to a local variable that its own initialiser is still
										// assigning.
										iUtils = new InternetUtil(getApplicationContext()) {
											@Override
											public void onCheckInternetSuccess() {
												super.onCheckInternetSuccess();
												((TextView)findViewById(R.id.textViewUpdate)).setVisibility(View.INVISIBLE);
												((ProgressBar)findViewById(R.id.progressBarU)).setVisibility(View.INVISIBLE);
												// The status text and spinner are hidden first, then
												// update.urlApk is passed to the download together
												// with a text and the file name ability.apk.
												new DownloadTask(SplashScreenActivity.this, update.urlApk,
														"Baixando atualização", "ability.apk") {
													@Override
													public void DownloadTaskComplete(String result) {
														super.DownloadTaskComplete(result);
														// instalar treats result as the path of the saved
														// file. When that file exists it starts the
														// installer and finishes this activity, and the
														// toast is shown after that call either way.
														instalar(result);
														Toast.makeText(SplashScreenActivity.this, "clique em instalar", Toast.LENGTH_LONG).show();
													}
													
													@Override
													public void DownloadTaskErro(String result) {
														Log.e("Donwload-Erro", result);
														// The error kind is chosen by substring match on
														// result. FileNotFoundException shows a memory-card
														// prompt whose OK closes the screen, SocketException
														// offers a retry through the shared builder, and
														// anything else is toasted before finishing.
														// super.DownloadTaskErro runs after whichever branch
														// was taken.
														if (result.contains("FileNotFoundException")) {
															AlertDialog alerta = new AlertDialog.Builder(SplashScreenActivity.this).create();
															
															alerta.setTitle("Erro");
															alerta.setIcon(R.mipmap.ic_launcher);
															alerta.setCancelable(false);
															alerta.onWindowFocusChanged(false);
															alerta.setMessage("Por favor, insira um cartão de memória.");
															alerta.setButton("OK", new DialogInterface.OnClickListener() {
																
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	finish();
																}
															});
															alerta.show();
														} else if (result.contains("SocketException")) {
															((TextView)findViewById(R.id.textViewUpdate)).setVisibility(View.INVISIBLE);
															((ProgressBar)findViewById(R.id.progressBarU)).setVisibility(View.INVISIBLE);
															dialog.setTitle("Erro de conexão");
															dialog.setMessage("Ops!, sua conexão foi interrompida. "
																	+ "deseja tentar atualizar novamente?");
							
															dialog.setPositiveButton("Sim",
																	new DialogInterface.OnClickListener() {
							
																		@Override
																		public void onClick(
																				DialogInterface di,
																				int which) {
							
																			// doInternetUtils is kept in a field for the same
																			// reason as iUtils: the retry button in its own
																			// failure dialog calls doInternetUtils.isOnline().
																			doInternetUtils = new InternetUtil(SplashScreenActivity.this) {
																				@Override
																				public void onCheckInternetSuccess() {
																					super.onCheckInternetSuccess();
																					doDownloadTask();
																				}
							
																				@Override
																				public void onCheckInternetFailure() {
																					super.onCheckInternetFailure();
																					((TextView)findViewById(R.id.textViewUpdate)).setVisibility(View.INVISIBLE);
																					((ProgressBar)findViewById(R.id.progressBarU)).setVisibility(View.INVISIBLE);
																					dialog.setTitle("Aviso");
																					dialog.setMessage("Você não está conectado a internet."
																									+ " deseja tentar conectar novamente?");
							
																					dialog.setPositiveButton("Sim",
																							new DialogInterface.OnClickListener() {
							
																								@Override
																								public void onClick(
																										DialogInterface dialog,
																										int which) {
							
																									doInternetUtils.isOnline();
																								}
																							});
							
																					dialog.setNegativeButton("Não",
																							new DialogInterface.OnClickListener() {
							
																								@Override
																								public void onClick(
																										DialogInterface dialog,
																										int which) {
							
																									finish();
																								}
																							});
							
																					// create() picks up the title, message and buttons
																					// just set on the shared builder. Any exception from
																					// show(), for example when the activity window is no
																					// longer valid, is caught and ignored so the
																					// callback does not crash.
																					alerta = dialog.create();
																					
																					try {
																						 
																						alerta.show();
																					 
																					 } catch(Exception ex) {
																					    
																					 }					
																				}
																			};
							
																		}
																	});
							
															dialog.setNegativeButton("Não",
																	new DialogInterface.OnClickListener() {
							
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
							
																			finish();
																		}
																	});
							
															// The connection-lost retry dialog follows the same
															// create-then-guarded-show pattern.
															alerta = dialog.create();
															
															try {
																 
																 alerta.show();
															 
															 } catch(Exception ex) {
															    
															 }														
														} else {
															Toast.makeText(SplashScreenActivity.this, "Download error: "+result, Toast.LENGTH_LONG).show();
															finish();
														}
														
														super.DownloadTaskErro(result);
													}
												};	
											}
											
											@Override
											public void onCheckInternetFailure() {
												super.onCheckInternetFailure();
												((TextView)findViewById(R.id.textViewUpdate)).setVisibility(View.INVISIBLE);
												((ProgressBar)findViewById(R.id.progressBarU)).setVisibility(View.INVISIBLE);
												dialog.setTitle("Aviso");
												dialog.setMessage("Você não está conectado a internet. deseja tentar conectar novamente?");
		        								
		        								dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
		        									
		        									@Override
		        									public void onClick(DialogInterface dialog,
		        											int which) {
		        										
		        										iUtils.isOnline();
		        									}	
		        								});
		        								
		        								dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
		        									
		        									@Override
		        									public void onClick(DialogInterface dialog,
		        											int which) {
		        										
		        										finish();
		        									}
		        								});
		        								
		        								// Unlike the other dialogs, this show() is not
		        								// wrapped in a try block.
		        								alerta = dialog.create();
		        								alerta.show();
											}
										};
									}
								});
	
						// Refusing the forced update closes the splash screen without going on to
						// login.
						dialog.setNegativeButton("Não",
								new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
	
										finish();
									}
								});
	
						alerta = dialog.create();
						alerta.show();
						
					} else {
						ActivityUtil.start(SplashScreenActivity.this, LoginActivity.class);
						finish();
					}
				}
			}

			@Override
			public void RequestUpdateCheckTimeOut() {
				super.RequestUpdateCheckTimeOut();
				// The check is retried while getDoCount() is below 3, with a slow-connection
				// Crouton shown for 2500 ms each time. For example, counts 0, 1 and 2 retry, and
				// at 3 the screen finishes and a toast asks the user to try later.
				if (getDoCount() < 3) {
					Crouton.showText(SplashScreenActivity.this, R.string.crouton_conexao_lenta, new Style.Builder().setBackgroundColorValue(Color.parseColor("#ffebee")).
							setGravity(Gravity.CENTER_HORIZONTAL).setConfiguration(new Configuration.Builder().
							setDuration(2500).build()).setHeight(100).setTextColorValue(Color.parseColor("#f44336")).build());
					doRequestUpdateCheck(false);
				} else {
					finish();
					ToastUtil.showMsg(getApplicationContext(), "Não foi possível conectar com servidor." +
							" Por favor, tente novamente mais tarde.");
				}
			}
	    	
	    	@Override
	    	public void RequestUpdateCheckStatus(Status status) {
	    		super.RequestUpdateCheckStatus(status);
	    		
	    		// Only an error status whose statusCode is 7 opens the connection-failure alert;
	    		// every other status gets only the superclass handling.
	    		if ((status.isErro == true) && (status.statusCode == 7)) {
	    			
	    			falhaConexao(status.msgErro);
	    		}
	    	}
	    };
	}
	
	/**
	 * Returns true when the file at result exists and the installer intent was started, in which
	 * case this activity also finishes. Returns false when the file is missing, or when any step
	 * throws, after toasting the exception message.
	 */
	public boolean instalar(String result) {

		try {
			File file = new File(result);

			if (file.exists()) {
				Intent intent;
				if (Build.VERSION.SDK_INT >= 24) {
					Uri apkUri = FileProvider.getUriForFile(SplashScreenActivity.this, "com.portal.ability.provider", file);
					intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
					intent.setData(apkUri);
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);
				} else {
					Uri fileUri = Uri.fromFile(file);
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				finish();
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			ToastUtil.showMsg(getApplicationContext(), "erro " + ex.getMessage());
			return false;
		}

	}
	
	/**
	 * Shows a non-cancelable alert with msgErro whose only button closes this screen, and swallows
	 * any exception thrown by show().
	 */
	private void falhaConexao(String msgErro) {
		
		AlertDialog alerta = new AlertDialog.Builder(this).create();
		
		alerta.setTitle("Falha de conexão");
		alerta.setIcon(R.mipmap.ic_launcher);
		alerta.setCancelable(false);
		alerta.onWindowFocusChanged(false);
		alerta.setMessage(msgErro);
		alerta.setButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		
		try {
			 
			 alerta.show();
		 
		 } catch(Exception ex) {
		    
		 }	
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// The null check covers a back press that comes before onCreate has assigned the field;
		// otherwise the pending update check is cancelled when the user leaves with back.
		if (mRequestUpdateCheck != null) {
			mRequestUpdateCheck.cancelTask();
		}
	}

}
