/*
 * Shows a PDF either from a file path given as the intent's data Uri or from bytes in the "binPdf"
 * extra, asking for a password when needed. onCreate first tries the file with no password. If the
 * viewer reports an error whose message contains "Password", showPdf opens a dialog and reloads
 * the same file with the typed text. With no Uri path, or a path that does not exist,
 * showGetServico asks for a password at once and loads the byte array with it. The static font is
 * set in onCreate before either dialog is built.
 */
package com.portal.ability;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.rendanix.util.ToastUtil;
import com.portal.ability.utils.Anim;

import java.io.File;

public class PDFVisualizarActivity extends Activity {

	ProgressBar pbarCarregarGrid;
	LinearLayout llListGrid;

	final Activity MeActivity = this;

	/**
	 * Static, so it is shared by all instances and reassigned on every onCreate.
	 */
	static Typeface font;
	private Anim anim;

	/**
	 * Builds a new dialog on each call; on OK the file at path is loaded into pdfView with the
	 * lowercased entry as password.
	 */
	void showPdf(final String path) {
		final EditText editTextNumServ = new EditText(this);
		editTextNumServ.setTypeface(font);
		// Password variation masks the typed characters.
		editTextNumServ.setInputType(android.text.InputType.TYPE_CLASS_TEXT
				| android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editTextNumServ.setTextColor(Color.BLACK);
		editTextNumServ.setGravity(Gravity.CENTER);
		editTextNumServ.setHint("Ex: 000aaa00a");
		final AlertDialog alertaErro = new AlertDialog.Builder(this).create();
		alertaErro.onWindowFocusChanged(false);
		// Not cancelable, so the back key cannot close it; only OK or Cancelar leave the dialog.
		alertaErro.setCancelable(false);
		alertaErro.getWindow().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.sweetalert_dialog_background));
		alertaErro.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Length is checked after trim, but the password is only lowercased: " Abc "
				// passes (trimmed length 3) and is sent as " abc ", while " ab " is rejected.
				if (editTextNumServ.getText().toString().trim().length() >= 3) {
					((PDFView) findViewById(R.id.pdfView))
							.fromFile(new File(path)).enableSwipe(true)
							.swipeHorizontal(false).enableDoubletap(true)
							.enableAnnotationRendering(true).defaultPage(0)
							.onError(new OnErrorListener() {

								@Override
								public void onError(Throwable t) {
										// Only errors mentioning "Password" reopen the prompt; any
										// other load error is left without a message.
										if(t.getMessage().toString().contains("Password")){
											ToastUtil.showMsg(
													getApplicationContext(),
													"Senha incorreta. Informe a senha.");
											// The button click has already dismissed this dialog,
											// so a new one is built to ask again.
											showPdf(path);
											editTextNumServ.requestFocus();
											((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
													.toggleSoftInput(
															InputMethodManager.SHOW_FORCED,
															0);
										}
										
								}
							}).password(editTextNumServ.getText().toString()
									.toLowerCase().toString()).scrollHandle(null)
							.load();

					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(
									InputMethodManager.SHOW_IMPLICIT, 0);
				} else {
					// Entries shorter than three characters show a toast and a fresh prompt, since
					// this dialog closes on click.
					ToastUtil.showMsg(getApplicationContext(),
							"Informe a senha");
					showPdf(path);
					editTextNumServ.requestFocus();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(
									InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});
		// Cancelar toggles the keyboard, then closes both the dialog and the activity, so no PDF
		// is shown without a password.
		alertaErro.setButton2("Cancelar",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.toggleSoftInput(
										InputMethodManager.SHOW_IMPLICIT, 0);
						alertaErro.dismiss();
						finish();
					}
				});
		// Message text sits above the password field in a vertical layout used as the dialog's
		// view.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final TextView textMessage = new TextView(this);
		textMessage.setPadding(30, 30, 30, 30);
		textMessage.setGravity(Gravity.CENTER);
		textMessage.setText("Este PDF é protegido, informe a senha");
		textMessage.setTypeface(font);
		textMessage.setTextColor(Color.BLACK);
		layout.addView(textMessage);
		layout.addView(editTextNumServ);
		alertaErro.setView(layout);
		alertaErro.show();
		// The window is set to keep the keyboard hidden, so it is forced open here for the
		// password field.
		editTextNumServ.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

	}

	/**
	 * Same prompt as showPdf, but loads the bytes from the "binPdf" extra and calls itself to ask
	 * again after a short or wrong entry.
	 */
	void showGetServico() {
		final EditText editTextNumServ = new EditText(this);
		editTextNumServ.setTypeface(font);
		editTextNumServ.setInputType(android.text.InputType.TYPE_CLASS_TEXT
				| android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editTextNumServ.setTextColor(Color.BLACK);
		editTextNumServ.setGravity(Gravity.CENTER);
		editTextNumServ.setHint("Ex: 000aaa00a");
		final AlertDialog alertaErro = new AlertDialog.Builder(this).create();
		alertaErro.onWindowFocusChanged(false);
		alertaErro.setCancelable(false);
		alertaErro.getWindow().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.sweetalert_dialog_background));
		alertaErro.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (editTextNumServ.getText().toString().trim().length() >= 3) {
					((PDFView) findViewById(R.id.pdfView))
							.fromBytes(getIntent().getByteArrayExtra("binPdf"))
							.enableSwipe(true).swipeHorizontal(false)
							.enableDoubletap(true).enableAnnotationRendering(true).defaultPage(0)
							.onError(new OnErrorListener() {

								@Override
								public void onError(Throwable t) {
										// A rejected password brings up a toast naming the system
										// password, then a new prompt.
										if(t.getMessage().toString().contains("Password")){
											ToastUtil.showMsg(
													getApplicationContext(),
													"Senha incorreta. Informe a senha do sistema RH Online.");
											showGetServico();
											editTextNumServ.requestFocus();
											((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
													.toggleSoftInput(
															InputMethodManager.SHOW_FORCED,
															0);
										}
								}
							}).password(editTextNumServ.getText().toString()
									.toLowerCase().toString()).scrollHandle(null)
							.load();

					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(
									InputMethodManager.SHOW_IMPLICIT, 0);
				} else {
					ToastUtil.showMsg(getApplicationContext(),
							"Informe a senha");
					showGetServico();
					editTextNumServ.requestFocus();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(
									InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});
		alertaErro.setButton2("Cancelar",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.toggleSoftInput(
										InputMethodManager.SHOW_IMPLICIT, 0);
						alertaErro.dismiss();
						finish();
					}
				});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final TextView textMessage = new TextView(this);
		textMessage.setPadding(30, 30, 30, 30);
		textMessage.setGravity(Gravity.CENTER);
		textMessage.setText("Senha do RH Online");
		textMessage.setTypeface(font);
		textMessage.setTextColor(Color.BLACK);
		layout.addView(textMessage);
		layout.addView(editTextNumServ);
		alertaErro.setView(layout);
		alertaErro.show();
		editTextNumServ.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the resource flag is true, FLAG_SECURE blocks screenshots and showing the window on
		// non-secure displays.
		if(getResources().getBoolean(R.bool.lock_print_screen)){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
		}
		font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
		// Window features must be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		try {
			setContentView(R.layout.pdf_visualizar_activity);
		} catch (Exception e) {
			finish();
		}
		setTitle("holerite");
		String filePath = null;
		// With no data Uri, filePath stays null and the byte source is used. getPath decodes
		// percent escapes, so a path sent as "/a%20b.pdf" matches "/a b.pdf" on disk.
		try {
			// A missing data Uri makes getData() return null; the call then throws, and the catch
			// leaves filePath null.
			filePath = getIntent().getData().getPath();
		} catch (Exception e) {
		}
		if (filePath != null) {
			// An existing file is first tried with no password; the prompt appears only if loading
			// fails with a password error.
			if ((new File(filePath)).exists()) {
				// The anonymous listener can only capture an effectively final copy of the path.
				final String finalFilePath = filePath;
				((PDFView) findViewById(R.id.pdfView)).fromFile(
						new File(filePath)).enableSwipe(true)
						.swipeHorizontal(false).enableDoubletap(true)
						.defaultPage(0).enableAnnotationRendering(true)
						.onError(new OnErrorListener() {

							@Override
							public void onError(Throwable t) {
								if (t.getMessage().toString()
										.contains("Password")) {
									Log.e("Erro", t.getMessage().toString());
									showPdf(finalFilePath);
								}
							}
						}).scrollHandle(null).load();
			} else {
				// A path that does not exist on disk falls back to the byte-array source behind a
				// password prompt.
				showGetServico();
			}
		} else {
			showGetServico();
		}
	}
}
