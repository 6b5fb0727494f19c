/*
 * Shows one notification message in a WebView, built from the date, title and HTML text passed as
 * extras. The date and title are escaped and the body is inserted as HTML. Link clicks open
 * outside the app, and page progress drives the window progress bar. When the wfm_alertas extra is
 * true, it also sends a notification status request with the passed token and idNotificacao.
 */
package com.portal.ability;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.portal.ability.requests.RequestWfmOperacionalStatusNotificacao;

public class InformativoVisualizarActivity extends Activity {
	
	final Activity MeActivity = this;
	
	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getResources().getBoolean(R.bool.lock_print_screen)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}		
		
		// Window features must be requested before setContentView, which is why this comes first.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.informativo_visualizar_activity);
		
		// The intent must carry extras; if getExtras returns null, this line throws.
		setTitle("Informativo - "+getIntent().getExtras().getString("data"));
		
		
		// String.valueOf turns a missing date or title into the text null before escaping.
		// TextoHtml is not escaped, so its markup renders.
		String texto = "<small>"+TextUtils.htmlEncode(String.valueOf(getIntent().getExtras().getString("data")))+"</small></br>"+
						"<h3>"+TextUtils.htmlEncode(String.valueOf(getIntent().getExtras().getString("titulo")))+"</h3></br>"+
						getIntent().getExtras().getString("TextoHtml");
		
	
		 ((WebView)findViewById(R.id.webViewInformativo)).setWebViewClient(new WebViewClient() {
		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every navigation goes to an ACTION_VIEW intent, and returning true stops the
					// WebView from loading the page itself.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
		            return true;
		        }
		    });
		 
		 ((WebView)findViewById(R.id.webViewInformativo)).setWebChromeClient(new WebChromeClient() {
		        public void onProgressChanged(WebView view, int progress)
		        {
		     
		        	// Progress arrives as 0 to 100 and the window bar uses 0 to 10000, so 50
		        	// becomes 5000.
		        	MeActivity.setProgress(progress * 100);
		        }
		    });
		 
		 ((WebView)findViewById(R.id.webViewInformativo)).getSettings().setJavaScriptEnabled(true);
		 ((WebView)findViewById(R.id.webViewInformativo)).getSettings().setSupportZoom(true);
		 ((WebView)findViewById(R.id.webViewInformativo)).getSettings().setBuiltInZoomControls(true);
		 ((WebView)findViewById(R.id.webViewInformativo)).loadDataWithBaseURL("", texto, "text/html", "UTF-8", ""); 

		 // Defaults to false, so only callers that set wfm_alertas trigger the status request.
		 if(getIntent().getExtras().getBoolean("wfm_alertas",false) == true) 
		{
			 new RequestWfmOperacionalStatusNotificacao(getApplicationContext(), getIntent().getExtras().getString("token"), getIntent().getExtras().getInt("idNotificacao"), false){
					@Override
					public void RequestWfmOperacionalStatusNotificacaoTimeOut() {
						super.RequestWfmOperacionalStatusNotificacaoTimeOut();						
					}
			};
		}
	}

}
