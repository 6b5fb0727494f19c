/*
 * Shows a local PDF whose path arrives in the pathFile extra. When statusAssinatura is 2, it also
 * shows a warning dialog and a floating button that passes all received extras on to
 * AssinaturaActivity for signing. onCreate does its own loading; showPdf and showGetServico repeat
 * the same PDFView setup, for a given path or for the pathFile extra. When AssinaturaActivity
 * returns under REQUEST_CODE, this screen closes whatever the result code is.
 */
package com.portal.ability;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;

import java.io.File;

public class PDFAssinarActivity extends Activity {

    final Activity MeActivity = this;
    /**
     * Used both when starting AssinaturaActivity and to recognise its result in onActivityResult.
     */
    final int REQUEST_CODE = 0;
    LinearLayout llListGrid;
    ProgressBar pbarCarregarGrid;
    //declaracao de font
    static Typeface font;
    private Anim anim;

    /**
     * On an error whose message contains "Password", it logs that a password is needed and does
     * not load the file again.
     */
    void showPdf(final String path) {

        // Each call builds a new configuration on the same PDFView from the layout, opening on the
        // first page with vertical scrolling and no scroll handle.
        PDFView pdfView = (PDFView) findViewById(R.id.pdfView);

        pdfView.fromFile(new File(path))
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .enableAnnotationRendering(true) // render annotations (such as comments, colors or forms)
                .defaultPage(0)
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        // The "Password" check only adds an extra log line; the full message is
                        // logged afterward in every case.
                        if (t.getMessage().toString().contains("Password")) {
                            Log.e("Erro PDF 1", "PDF requires a password");
                        }
                        Log.e("Erro PDF 1", t.getMessage().toString());
                    }
                })
                .scrollHandle(null)
                .load();
    }

    /**
     * Reads the path from the launching intent's extras, so it needs the same pathFile extra that
     * onCreate uses.
     */
    void showGetServico() {

        PDFView pdfView = (PDFView) findViewById(R.id.pdfView);

        String path = getIntent().getExtras().getString("pathFile");

        pdfView.fromFile(new File(path))
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .enableAnnotationRendering(true) // render annotations (such as comments, colors or forms)
                .defaultPage(0)
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        Log.e("Erro PDF 2", t.getMessage().toString());
                    }
                })
                .scrollHandle(null)
                .load();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getResources().getBoolean(R.bool.lock_print_screen)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        font = Typeface.createFromAsset(this.getAssets(), "fonts/museosans.otf");
        // requestFeature has to run before setContentView, because the platform rejects window
        // features requested after the content is set.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        // The soft keyboard is kept hidden, since this screen only displays the document.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // If inflating the layout throws, finish is requested, but the rest of onCreate still
        // runs.
        try {
            setContentView(R.layout.pdf_assinar_activity);
        } catch(Exception e) {
            this.finish();
        }

        this.setTitle("Visualizar PDF");

        // Every extra is read once into a final local, so the button's click listener can copy
        // them unchanged into the AssinaturaActivity intent.
        String pathFile = getIntent().getExtras().getString("pathFile");
        final int statusAssinatura = getIntent().getExtras().getInt("statusAssinatura");
        final String descExcecao = getIntent().getExtras().getString("descExcecao");
        final String periodo = getIntent().getExtras().getString("periodo");
        final String ano = getIntent().getExtras().getString("ano");
        final boolean isPlin = getIntent().getExtras().getBoolean("isPlin");
        final String reColaborador = getIntent().getExtras().getString("ReColaborador");

        final String path = pathFile;

        PDFView pdfView = (PDFView) findViewById(R.id.pdfView);

        pdfView.fromFile(new File(pathFile))
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .enableAnnotationRendering(true) // render annotations (such as comments, colors or forms)
                .defaultPage(0)
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        Log.e("Erro PDF 2", t.getMessage().toString());
                    }
                })
                .scrollHandle(null)
                .load();

        // This reads the same statusAssinatura extra again. Only the value 2 shows the signing
        // button and the warning, and any other value leaves a view-only screen.
        int status = getIntent().getExtras().getInt("statusAssinatura");
        if( status == 2 ) {
            //botao para ir para o leitor de aceite
            FrameLayout llFrm = (FrameLayout)findViewById(R.id.fabFrm);
            llFrm.setVisibility(View.VISIBLE);

            FloatingActionButton faButton = (FloatingActionButton) findViewById(R.id.fab);
            faButton.setVisibility(View.VISIBLE);
            // bringToFront draws the button above the PDF view that shares its frame.
            faButton.bringToFront();
            faButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PDFAssinarActivity.this, AssinaturaActivity.class);
                    intent.putExtra("pathFile", path);
                    intent.putExtra("statusAssinatura", statusAssinatura);
                    intent.putExtra("descExcecao", descExcecao);
                    intent.putExtra("periodo", periodo);
                    intent.putExtra("ano", ano);
                    intent.putExtra("isPlin", isPlin);
                    intent.putExtra("ReColaborador", reColaborador);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });
            // The warning appears as soon as the screen opens, and its OK button only closes the
            // dialog.
            final SweetAlertDialog swAceite = new SweetAlertDialog(PDFAssinarActivity.this, SweetAlertDialog.WARNING_TYPE);
            swAceite.setTitleText("Atenção");
            swAceite.setContentText("Verifique o seu cartão de ponto antes de confirmar assinatura, após confirmação não será possível alteração.");
            swAceite.setConfirmText("OK");
            swAceite.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    swAceite.dismiss();
                }
            });
            swAceite.show();
            //--------------fim alerta aceite----------------------//


        }
    }

    /**
     * Any result code for REQUEST_CODE closes this screen, including a cancel from
     * AssinaturaActivity, so the user returns to the screen that opened the PDF.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( requestCode == REQUEST_CODE ){
            finish();
        }
    }
}
