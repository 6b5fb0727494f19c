/*
 * Shows a PDF from the file path in the "pathFile" string extra without ever asking for a
 * password. onCreate logs that path and loads it straight into pdfView. Load errors are only
 * logged with their message. showPdf and showGetServico repeat the same load settings, for a given
 * path or for the extra.
 */
package com.portal.ability;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.portal.ability.utils.Anim;

import java.io.File;

public class PDFVisualizarNoPwdActivity extends Activity {

	ProgressBar pbarCarregarGrid;
	LinearLayout llListGrid;

	final Activity MeActivity = this;

	static Typeface font;
	private Anim anim;

	/**
	 * Loads the file at path without a password. On an error mentioning "Password" it logs that
	 * a password is needed and does not load the file again.
	 */
	void showPdf(final String path) {
		((PDFView) findViewById(R.id.pdfView))
				.fromFile(new File(path)).enableSwipe(true)
				.swipeHorizontal(false).enableDoubletap(true)
				.enableAnnotationRendering(true).defaultPage(0)
				.onError(new OnErrorListener() {
					@Override
					public void onError(Throwable t) {
						if (t.getMessage().toString().contains("Password")) {
							Log.e("Erro PDF 1", "PDF requires a password");
						}
						Log.e("Erro PDF 1", t.getMessage().toString());
					}
				}).scrollHandle(null).load();
	}

	/**
	 * Reads "pathFile" again on each call and loads it with the same settings as onCreate.
	 */
	void showGetServico() {
		((PDFView) findViewById(R.id.pdfView))
				.fromFile(new File(getIntent().getExtras().getString("pathFile")))
				.enableSwipe(true).swipeHorizontal(false).enableDoubletap(true)
				.enableAnnotationRendering(true).defaultPage(0)
				.onError(new OnErrorListener() {
					@Override
					public void onError(Throwable t) {
						Log.e("Erro PDF 2", t.getMessage().toString());
					}
				}).scrollHandle(null).load();

	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same screenshot lock as the password viewer, driven by the same boolean resource.
		if(getResources().getBoolean(R.bool.lock_print_screen)){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
		}
		font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		try {
			setContentView(R.layout.pdf_visualizar_activity);
		} catch (Exception e) {
			finish();
		}
		setTitle("holerite");

		// The path is logged at error level before loading, so it shows up in the log even on
		// success.
		Log.e("Arquivo PDF ", getIntent().getExtras().getString("pathFile"));
		((PDFView) findViewById(R.id.pdfView))
		.fromFile(new File(getIntent().getExtras().getString("pathFile")))
				.enableSwipe(true).swipeHorizontal(false).enableDoubletap(true)
				.enableAnnotationRendering(true).defaultPage(0)
				.onError(new OnErrorListener() {
					@Override
					public void onError(Throwable t) {
						// Any failure, a password error included, is only logged here, with no
						// prompt or message shown to the user.
						Log.e("Erro PDF 2", t.getMessage().toString());
					}
				}).scrollHandle(null).load();
	}
}
