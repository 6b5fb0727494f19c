package com.portal.ability;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.dto.AssinaturaStatus;
import com.portal.ability.dto.Status;
import com.portal.ability.requests.RequestRpdaAssinarCartao;
import com.portal.ability.utils.ByteUtil;

import java.util.ArrayList;

import cn.pedant.SweetAlert.SweetAlertDialog;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Acceptance screen for one time card, opened from PDFAssinarActivity with its extras (pathFile,
 * statusAssinatura, descExcecao, periodo, ano, isPlin, ReColaborador). It shows what is being
 * signed, takes the user's signature on the screen and sends it as a Base64 PNG with
 * RequestRpdaAssinarCartao. When the card is signed it closes the list screen it came from, opens
 * that list again so it shows the new status, and returns, which closes PDFAssinarActivity.
 */
public class AssinaturaActivity extends Activity {

    private Context context;
    static Typeface font;
    private AssinaturaView assinaturaView;
    private RequestRpdaAssinarCartao mRequestRpdaAssinarCartao;
    private SweetAlertDialog pDialog;

    private String periodo;
    private boolean isPlin;
    private String reColaborador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.lock_print_screen)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.assinatura_activity);
        setTitle(R.string.title_assinatura);

        context = AssinaturaActivity.this;
        font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");

        final String descExcecao = getIntent().getExtras().getString("descExcecao");
        final String ano = getIntent().getExtras().getString("ano");
        periodo = getIntent().getExtras().getString("periodo");
        isPlin = getIntent().getExtras().getBoolean("isPlin");
        reColaborador = getIntent().getExtras().getString("ReColaborador");

        // O que está sendo assinado.
        TextView txtCartao = (TextView) findViewById(R.id.txtAssinaturaCartao);
        txtCartao.setTypeface(font, Typeface.BOLD);
        txtCartao.setText(descExcecao + " - " + ano);
        TextView txtTermo = (TextView) findViewById(R.id.txtAssinaturaTermo);
        txtTermo.setTypeface(font);
        ((TextView) findViewById(R.id.txtAssinaturaCampo)).setTypeface(font);

        assinaturaView = new AssinaturaView(context);
        assinaturaView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((FrameLayout) findViewById(R.id.assinaturaFrm)).addView(assinaturaView);

        Button bntLimpar = (Button) findViewById(R.id.bntLimparAssinatura);
        bntLimpar.setTypeface(font);
        bntLimpar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assinaturaView.limpar();
            }
        });

        Button bntAssinar = (Button) findViewById(R.id.bntAssinar);
        bntAssinar.setTypeface(font);
        bntAssinar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginActivity.SessionLoginAutenticar == null) {
                    ActivityUtil.start(AssinaturaActivity.this, LoginActivity.class);
                    finish();
                } else if (assinaturaView.isVazia()) {
                    ToastUtil.showMsg(context, getResources().getString(R.string.txt_assinatura_vazia));
                } else {
                    assinar(assinaturaView.getBase64());
                }
            }
        });
    }

    /**
     * Sends the signature of the card periodo for the session user (ReColaborador "0") or for the
     * team member named by ReColaborador.
     */
    private void assinar(String assinaturaDigital) {
        pDialog = new SweetAlertDialog(AssinaturaActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Enviando...");
        pDialog.setCancelable(false);
        pDialog.show();

        mRequestRpdaAssinarCartao = new RequestRpdaAssinarCartao(context, LoginActivity.SessionLoginAutenticar.token, periodo, assinaturaDigital, isPlin, reColaborador) {
            @Override
            public void RequestRpdaAssinarCartaoSuccess(ArrayList<AssinaturaStatus> ListRespostaWS) {
                super.RequestRpdaAssinarCartaoSuccess(ListRespostaWS);
                pDialog.dismiss();

                // With no AssinaturaStatus the reply's Status was already shown.
                if (ListRespostaWS.size() >= 1) {
                    if (ListRespostaWS.get(0).assinado) {
                        new SweetAlertDialog(AssinaturaActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Assinatura")
                                .setContentText("Cartão de ponto assinado com sucesso!")
                                .setConfirmText(getResources().getString(R.string.txt_ok))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        assinado();
                                    }
                                })
                                .show();
                    } else {
                        mensagem(getResources().getString(R.string.txt_assinatura_recusada));
                    }
                }
            }

            @Override
            public void RequestRpdaAssinarCartaoStatus(Status status) {
                super.RequestRpdaAssinarCartaoStatus(status);
                pDialog.dismiss();

                if (status != null && status.isErro && status.statusCode == 2) {
                    sessaoExpirada(status.msgErro);
                } else if (status != null && status.msgErro.length() > 0) {
                    mensagem(status.msgErro);
                } else {
                    mensagem(getResources().getString(R.string.txt_assinatura_recusada));
                }
            }

            @Override
            public void RequestRpdaAssinarCartaoTimeOut() {
                super.RequestRpdaAssinarCartaoTimeOut();
                if (getDoCount() < 3) {
                    Configuration config = new Configuration.Builder()
                            .setDuration(2500)
                            .build();
                    Style style = new Style.Builder().setBackgroundColorValue(Color.parseColor("#ffebee"))
                            .setGravity(Gravity.CENTER_HORIZONTAL)
                            .setConfiguration(config)
                            .setHeight(100)
                            .setTextColorValue(Color.parseColor("#f44336")).build();
                    Crouton.showText(AssinaturaActivity.this, R.string.crouton_conexao_lenta, style);
                    doRequestWfmPlinAtividadeEncerrar(false);
                } else {
                    pDialog.dismiss();
                    AssinaturaActivity.this.finish();
                    ToastUtil.showMsg(AssinaturaActivity.this.getApplicationContext(), "Por favor, tente novamente mais tarde.");
                }
            }
        };
    }

    /**
     * Closes the list the card came from and opens it again, so it is read anew and shows the card
     * as signed, then returns to PDFAssinarActivity, which closes on any result.
     */
    private void assinado() {
        if ("0".equals(reColaborador)) {
            RpdaActivity.finishActivity();
            ActivityUtil.start(AssinaturaActivity.this, RpdaActivity.class);
        } else {
            RpdaGestaoActivity.finishActivity();
            ActivityUtil.start(AssinaturaActivity.this, RpdaGestaoActivity.class);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Shows the server's answer; the screen stays open so the user may try again.
     */
    private void mensagem(String msg) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.title_aviso))
                .setContentText(msg)
                .setConfirmText(getResources().getString(R.string.txt_ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }

    private void sessaoExpirada(String msg) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.title_seg_logica))
                .setContentText(msg)
                .setConfirmText(getResources().getString(R.string.txt_ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        AssinaturaActivity.this.finish();
                        ActivityUtil.start(AssinaturaActivity.this, LoginActivity.class);
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mRequestRpdaAssinarCartao != null) mRequestRpdaAssinarCartao.cancelTask();
    }

    /**
     * Signature field: the finger's path is drawn on a canvas and exported as a Base64 PNG on a
     * white background.
     */
    static class AssinaturaView extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint();
        private boolean vazia = true;

        AssinaturaView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(5f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(x, y);
                    vazia = false;
                    break;
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        boolean isVazia() {
            return vazia;
        }

        void limpar() {
            path.reset();
            vazia = true;
            invalidate();
        }

        String getBase64() {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return Base64.encodeToString(ByteUtil.getBytes(bitmap), Base64.NO_WRAP);
        }
    }
}
