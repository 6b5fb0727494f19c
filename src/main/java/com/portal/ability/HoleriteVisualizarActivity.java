/*
 * Loads the URL passed in the "urlHolerite" extra into a WebView and lets scripts on that page
 * hand back Base64 data through the "Android" bridge. onCreate records the starting host, and the
 * WebViewClient stores each started page URL in paginaAtual. The bridge's showToast accepts data
 * only while paginaDoHolerite finds the two hosts equal. Accepted bytes are written to
 * holerite.pdf on external storage and passed in memory to PDFVisualizarActivity, after which this
 * screen finishes. SessaoExpirada lets the page send the user back to LoginActivity, and one
 * shared progress dialog spans each page load.
 */
package com.portal.ability;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.requests.RequestLoginLogAtividade;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.GlobalVariables;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class HoleriteVisualizarActivity extends Activity {
    private Context context;
    /**
     * Shared loading dialog, created once in onCreate and reused for every page: onPageStarted
     * shows it and onPageFinished dismisses it.
     */
    ProgressDialog dialog;
    final Activity MeActivity = this;
    /**
     * Profile id sent with the activity log request at the end of onCreate; it is static, so every
     * instance of this screen shares it.
     */
    static int perfilId = 10;
    /**
     * Host of the starting URL, or null when the extra held no URL; paginaDoHolerite compares the
     * current page against it.
     */
    private String hostHolerite;
    /**
     * URL of the most recently started page. It is volatile because the WebView client writes it
     * on the UI thread while the bridge methods read it on the WebView's JavaScript thread.
     */
    private volatile String paginaAtual;

    @SuppressWarnings("deprecation")
    @SuppressLint({"addJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the lock_print_screen resource is true, FLAG_SECURE keeps this window out of
        // screenshots and screen recordings.
        if (getResources().getBoolean(R.bool.lock_print_screen))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        context = this;

        dialog = new ProgressDialog(context);
        // Window features must be requested before setContentView; requesting one after content is
        // set throws.
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.holerites_visualizar_activity);
        setTitle("holerite");

        String urlHolerite = getIntent().getExtras().getString("urlHolerite");
        // Only the host is kept, so any later page on that host, whatever its path, counts as the
        // document page. With no URL the host is null and the bridge rejects every save.
        hostHolerite = urlHolerite != null ? Uri.parse(urlHolerite).getHost() : null;

        ((WebView) findViewById(R.id.webViewHolerite)).setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                paginaAtual = url;
                dialog.setMessage("Carregando...");
                dialog.setCancelable(false);
                dialog.setIndeterminate(true);
                // The finishing check avoids showing a dialog for a window that is going away. The
                // isShowing check keeps a redirect, which starts a new page before the last one
                // finished, from showing it twice.
                if (!isFinishing() && !dialog.isShowing())
                    dialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself, including links to
                // other hosts; such pages change paginaAtual and so switch the bridge off.
                return false;
            }
        });
        ((WebView) findViewById(R.id.webViewHolerite)).setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not fetched here: the URL is shown as a toast and then handed to
                // whichever app handles ACTION_VIEW for it.
                ToastUtil.showMsg(getApplicationContext(), url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        ((WebView) findViewById(R.id.webViewHolerite)).setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // With multiple windows enabled, window.open calls reach this callback. The base
                // class returns false, so no new window is created and only the message text is
                // shown.
                ToastUtil.showMsg(getApplicationContext(), resultMsg.toString());
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
        });
        ((WebView) findViewById(R.id.webViewHolerite)).getSettings().setSupportMultipleWindows(true);
        ((WebView) findViewById(R.id.webViewHolerite)).getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        ((WebView) findViewById(R.id.webViewHolerite)).getSettings().setJavaScriptEnabled(true);
        ((WebView) findViewById(R.id.webViewHolerite)).getSettings().setSupportZoom(true);
        ((WebView) findViewById(R.id.webViewHolerite)).getSettings().setBuiltInZoomControls(true);
        ((WebView) findViewById(R.id.webViewHolerite)).getSettings().setDomStorageEnabled(true);
        ((WebView) findViewById(R.id.webViewHolerite)).getSettings().setAllowFileAccess(true);
        ((WebView) findViewById(R.id.webViewHolerite)).getSettings().setAppCacheEnabled(true);
        ((WebView) findViewById(R.id.webViewHolerite)).addJavascriptInterface(new JavaScriptInterface(this), "Android");
        ((WebView) findViewById(R.id.webViewHolerite)).loadUrl(
                urlHolerite
        );
        // Runs once per creation, after the page load has been started.
        setLoginLogAtividade(perfilId);
    }

    /**
     * Returns true only when a page has started and its host equals the starting host, ignoring
     * case. A URL with no host, such as about:blank, yields null, and equalsIgnoreCase(null) is
     * false.
     */
    private boolean paginaDoHolerite() {
        String url = paginaAtual;
        if (url == null || hostHolerite == null)
            return false;
        return hostHolerite.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    private void setLoginLogAtividade(int perfil) {
        try {
            // The anonymous subclass only adds a retry: on timeout the status request is sent
            // again while getDoCount() is below 3, then nothing more is tried. Any exception while
            // building the request, such as a null SessionLoginAutenticar, is swallowed so a
            // failed log attempt does not end onCreate.
            new RequestLoginLogAtividade(context, LoginActivity.SessionLoginAutenticar.token, perfil) {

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

    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String htmlBase64) {
            // Data is ignored unless the current page is on the starting host, so a page reached
            // through a link cannot push a file.
            if (!paginaDoHolerite())
                return;
            File PDFHolerite = new File(Environment.getExternalStorageDirectory() + "/holerite.pdf");
            // Flag 0 is Base64.DEFAULT. Input that is not valid Base64 throws
            // IllegalArgumentException, which leaves this method before anything is written.
            byte[] htmlHolerite = Base64.decode(htmlBase64, 0);
            try {
                // Passing false opens the file for overwrite, so each save replaces the previous
                // holerite.pdf. The inner finally closes the stream even when write or flush
                // fails.
                FileOutputStream stream = new FileOutputStream(PDFHolerite, false);
                try {
                    stream.write(htmlHolerite);
                    stream.flush();
                } finally {
                    stream.close();
                }
                ToastUtil.showMsg(getApplicationContext(), "Arquivo baixado com sucesso" + " (" + PDFHolerite + ")");

            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught ahead of its parent IOException; both only show
                // a toast and do not stop the steps below.
                ToastUtil.showMsg(getApplicationContext(), "N\u00e3o foi possivel salvar o arquivo" + ". " + "Por favor, insira um cart\u00e3o SD.");
            } catch (IOException e) {
                ToastUtil.showMsg(getApplicationContext(), "N\u00e3o foi poss\u00edvel salvar o arquivo" + ". " + "Por favor, insira um cart\u00e3o SD.");
            }

            // The decoded bytes travel in the intent, so the viewer opens even when the file could
            // not be written; this screen then finishes.
            Intent intent = new Intent(HoleriteVisualizarActivity.this, PDFVisualizarActivity.class);
            intent.putExtra("binPdf", htmlHolerite);
            startActivity(intent);
            finish();
        }


        @SuppressLint("NewApi")
        @JavascriptInterface
        public void SessaoExpirada() {
            // No dialog is built once the activity is finishing. When isSdkSuperior reports above
            // Gingerbread a SweetAlertDialog is used, otherwise a non-cancelable AlertDialog;
            // confirming either closes this screen and starts LoginActivity.
            if (!isFinishing()) {

                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getResources().getString(R.string.title_seg_logica))
                            .setContentText("Sess\u00e3o expirada. por favor, informe usu\u00e1rio e senha novamente.")
                            .setConfirmText(getResources().getString(R.string.txt_ok))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    finish();
                                    ActivityUtil.start(context, LoginActivity.class);
                                }
                            })
                            .show();
                } else {
                    AlertDialog mAlert = new AlertDialog.Builder(context).create();
                    mAlert.setTitle(getResources().getString(R.string.title_seg_logica));
                    mAlert.setIcon(R.mipmap.ic_launcher);
                    mAlert.setCancelable(false);
                    mAlert.onWindowFocusChanged(false);
                    mAlert.setMessage("Sess\u00e3o expirada. por favor, informe usu\u00e1rio e senha novamente.");
                    mAlert.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                            ActivityUtil.start(context, LoginActivity.class);
                        }
                    });
                    // A failure to show the fallback dialog is swallowed, leaving the user on this
                    // screen.
                    try {
                        mAlert.show();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
