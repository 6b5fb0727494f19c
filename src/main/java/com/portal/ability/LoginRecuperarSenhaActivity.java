/*
 * Collects a user identifier and an email, sends them with the device ID as a password-recovery
 * request, and reacts to that request's three callbacks. onCreate sets up the window, font, device
 * ID and progress drawable, then preEvents wires the submit button. Pressing it checks that both
 * fields are filled, hides the form behind the progress bar through hideControls(true), and builds
 * a RequestLoginRecuperarSenha. That request's callbacks show an error toast, show the server
 * message in a dialog, or retry after a timeout. hideControls(false) brings the form back after an
 * error status, after giving up on retries, or after a dialog result other than 5.
 */
package com.portal.ability;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.ToastUtil;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.portal.ability.dto.LoginAutenticar;
import com.portal.ability.dto.LoginRecuperarSenha;
import com.portal.ability.dto.Perfil;
import com.portal.ability.dto.Status;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestLoginRecuperarSenha;
import com.portal.ability.requests.RequestPerfilUsuario;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

/**
 * Most fields are static, so the font, device ID and animation helper are shared by every instance
 * and are replaced each time onCreate runs.
 */
public class LoginRecuperarSenhaActivity extends AppCompatActivity {
    /**
     * Holds this activity so the anonymous callbacks can build dialogs and start LoginActivity
     * with it.
     */
    private Context context;

    private Intent instHome;
    private Intent instInformativo;

    public static ArrayList<Perfil> SessionPerfil;
    private RequestLoginRecuperarSenha mRequestLoginRecuperarSenha;
    private RequestPerfilUsuario mRequestPerfilUsuario;
    private SharedPreferences settings;
    static SharedPreferences.Editor editor;

    //add variavel static mantendo a session do usuario
    public static LoginAutenticar SessionLoginAutenticar;
    /**
     * Created in onCreate from the activity context.
     */
    private static Anim anim;
    //add IMEI do aparelho para utilizar na autenticação
    private static String imei;

    //font
    static Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the lock_print_screen resource is true, FLAG_SECURE keeps the window out of
        // screenshots and off non-secure displays.
        if(getResources().getBoolean(R.bool.lock_print_screen)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        this.context = this;
        // Loaded once per onCreate and applied below to both input layouts, both fields and the
        // button.
        font = Typeface.createFromAsset(this.getAssets(), "fonts/museosans.otf");
        anim = new Anim(this.context);

        // The device ID starts as "desconhecido" and keeps that value when the service is missing,
        // getDeviceId returns null, or the call throws (for example a SecurityException when the
        // phone-state permission is not granted).
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        imei = "desconhecido";
        if (telephonyManager!=null) {
            try {
                if(telephonyManager.getDeviceId() != null) {
                    imei = telephonyManager.getDeviceId();
                }
            }catch(Exception e){
                // getDeviceId is called twice, once to test for null and once to read it, so a
                // failure in either call lands here.
                imei = "desconhecido";
            }
        }

        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.login_recuperar_senha_activity);
        // The bounds of the old indeterminate drawable are read first and copied onto the new
        // NexusRotationCrossDrawable, so the replacement spins in the same area.
        if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
            Rect mBounds = ((ProgressBar)findViewById(R.id.progressBarLogin)).getIndeterminateDrawable().getBounds();
            ((ProgressBar)findViewById(R.id.progressBarLogin)).setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
            ((ProgressBar)findViewById(R.id.progressBarLogin)).getIndeterminateDrawable().setBounds(mBounds);
        }

        ((EditText)findViewById(R.id.editTextUsuario)).requestFocus();
        //add fontes personalizada
        ((TextInputLayout)findViewById(R.id.editTextUsuarioll)).setTypeface(font);
        ((TextInputLayout)findViewById(R.id.editTextPwdll)).setTypeface(font);
        ((Button)findViewById(R.id.bntEntrar)).setTypeface(font);
        // Below API 16 the button and field text is forced to black.
        if(Build.VERSION.SDK_INT<16) {
            ((Button)findViewById(R.id.bntEntrar)).setTextColor(Color.BLACK);
            ((EditText)findViewById(R.id.editTextUsuario)).setTextColor(Color.BLACK);
            ((EditText)findViewById(R.id.editTextPwd)).setTextColor(Color.BLACK);
        }
        // seta fonte para fonte customizada
        ((EditText)findViewById(R.id.editTextPwd)).setTypeface(font);

        // preEvents runs last because its listeners look up views from the layout set above.
        preEvents();
    }

    /**
     * Attaches the click handlers that validate the input and start the recovery request.
     */
    protected void preEvents() {
        ((EditText)findViewById(R.id.editTextPwd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the email field while it holds non-blank text submits at once through
                // the button's own handler, so the checks below run the same way.
                if(((EditText)v).getText().toString().trim().length()>0) {
                    ((Button)findViewById(R.id.bntEntrar)).performClick();
                }
            }
        });

        ((Button)findViewById(R.id.bntEntrar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks trim first, so a field holding only spaces counts as empty; the
                // values actually sent are the untrimmed texts.
                if(((EditText)findViewById(R.id.editTextUsuario)).getText().toString().trim().length()<=0) {
                    ToastUtil.showMsg(getApplicationContext(), "Por favor, informe seu usuário.");
                    // On a validation failure the form stays visible and focus moves to the empty
                    // field.
                    hideControls(false);
                    ((EditText)findViewById(R.id.editTextUsuario)).requestFocus();
                }else if(((EditText)findViewById(R.id.editTextPwd)).getText().toString().trim().length()<=0) {
                    // The second field is validated and reported to the user as the email, and it
                    // is sent as the second request argument.
                    ToastUtil.showMsg(getApplicationContext(), "Por favor, informe o email.");
                    hideControls(false);
                    ((EditText)findViewById(R.id.editTextPwd)).requestFocus();
                }else {
                    instHome = new Intent(LoginRecuperarSenhaActivity.this, LoginActivity.class);
                    // The form is hidden before the request is built, so the button cannot be
                    // pressed again while the request is pending.
                    hideControls(true);
                    // The anonymous subclass overrides the three callbacks and calls each super
                    // method last, so this screen's UI changes happen before the base handling.
                    mRequestLoginRecuperarSenha = new RequestLoginRecuperarSenha(LoginRecuperarSenhaActivity.this, ((EditText)findViewById(R.id.editTextUsuario)).getText().toString(), ((EditText)findViewById(R.id.editTextPwd)).getText().toString(), imei) {
                        @Override
                        public void RequestLoginRecuperarSenhaStatus(Status dataStatus) {

                            // A toast with msgErro appears only when isErro is set and statusCode
                            // is 1, 4 or 5. Any other status (for example isErro with code 2)
                            // clears and restores the form silently.
                            if( (dataStatus.isErro && dataStatus.statusCode == 1) || (dataStatus.isErro && dataStatus.statusCode == 4) || (dataStatus.isErro && dataStatus.statusCode == 5) ) {
                                ToastUtil.showMsg(getApplicationContext(), dataStatus.msgErro);
                            }
                            // Both fields are emptied on every status callback, so the user must
                            // type both values again.
                            clearControls();
                            hideControls(false);
                            super.RequestLoginRecuperarSenhaStatus(dataStatus);
                        }

                        @Override
                        public void RequestLoginRecuperarSenhaSuccess(ArrayList<LoginRecuperarSenha> listLoginRecuperarSenha) {
                            // Only the first element is used, and an empty list skips the dialog
                            // entirely.
                            if(listLoginRecuperarSenha.size()>=1) {
                                final LoginRecuperarSenha dataLoginRecuperar = listLoginRecuperarSenha.get(0);
                                ((ProgressBar)findViewById(R.id.progressBarLogin)).setVisibility(View.INVISIBLE);

                                if(dataLoginRecuperar!=null) {
                                    // SweetAlertDialog is used when GlobalVariables.isSdkSuperior
                                    // accepts GINGERBREAD, and the plain AlertDialog below is used
                                    // otherwise; both run the same OK logic.
                                    if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
                                        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                                .setTitleText(getResources().getString(R.string.title_seg_recuperar))
                                                .setContentText(dataLoginRecuperar.msg)
                                                .setConfirmText(getResources().getString(R.string.txt_ok))
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        // A result of 5 closes this screen and opens
                                                        // LoginActivity. Any other result, for example 3,
                                                        // only dismisses the dialog and shows the form again
                                                        // for another try.
                                                        if(dataLoginRecuperar.result==5){
                                                            LoginRecuperarSenhaActivity.this.finish();
                                                            ActivityUtil.start(context, LoginActivity.class);
                                                        }else {
                                                            sDialog.dismiss();
                                                            hideControls(false);
                                                        }
                                                    }
                                                }).show();
                                    }else {
                                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                        alertDialog.setTitle(getResources().getString(R.string.title_seg_recuperar));
                                        alertDialog.setIcon(R.mipmap.ic_launcher);
                                        // With cancel disabled, the OK button is the only way out
                                        // of this dialog, so one of the two result branches always
                                        // runs.
                                        alertDialog.setCancelable(false);
                                        alertDialog.onWindowFocusChanged(false);
                                        alertDialog.setMessage(dataLoginRecuperar.msg);
                                        alertDialog.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            if(dataLoginRecuperar.result==5){
                                                LoginRecuperarSenhaActivity.this.finish();
                                                ActivityUtil.start(context, LoginActivity.class);
                                            }else {
                                                dialog.dismiss();
                                                hideControls(false);
                                            }
                                        }});
                                        // If show throws, the exception is ignored and no dialog
                                        // appears.
                                        try {
                                            alertDialog.show();
                                        }catch(Exception e) {}
                                    }
                                }
                            }
                            super.RequestLoginRecuperarSenhaSuccess(listLoginRecuperarSenha);
                        }

                        @Override
                        public void RequestLoginRecuperarSenhaTimeOut() {
                            // While getDoCount() is below 3 (0, 1 or 2), a 2.5-second "slow
                            // connection" banner is shown and the same request object is re-sent.
                            // At 3 the user gets a toast and the form back instead.
                            if(getDoCount()<3){
                                Configuration mConfiguration = new Configuration.Builder().setDuration(2500).build();
                                Style test_style = new Style.Builder().setBackgroundColorValue(Color.parseColor("#ffebee")).setGravity(Gravity.CENTER_HORIZONTAL).setConfiguration(mConfiguration).setHeight(100).setTextColorValue(Color.parseColor("#f44336")).build();
                                Crouton.showText(LoginRecuperarSenhaActivity.this, R.string.crouton_conexao_lenta, test_style);
                                doRequestLoginRecuperarSenha(false);
                            }else {
                                ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                                hideControls(false);
                            }
                            super.RequestLoginRecuperarSenhaTimeOut();
                        }
                    };
                }
            }
        });
    }

    /**
     * Called from the status callback so both inputs start empty after a failed attempt.
     */
    private void clearControls() {
        ((EditText)findViewById(R.id.editTextUsuario)).getText().clear();
        ((EditText)findViewById(R.id.editTextPwd)).getText().clear();
    }

    /**
     * Passing true hides the keyboard, both input layouts, both fields and the button, and shows
     * the progress bar; passing false reverses every one of these. The boxed Boolean throws on
     * unboxing if null is passed.
     */
    protected void hideControls(Boolean status) {
        if(status) {
            // The keyboard is hidden through the token of the currently focused view; when nothing
            // has focus there is no token, so that step is skipped.
            View view  = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            ((TextInputLayout) findViewById(R.id.editTextPwdll)).setVisibility(View.INVISIBLE);
            ((TextInputLayout) findViewById(R.id.editTextUsuarioll)).setVisibility(View.INVISIBLE);
            ((Button) findViewById(R.id.bntEntrar)).setVisibility(View.INVISIBLE);
            ((EditText) findViewById(R.id.editTextUsuario)).setVisibility(View.INVISIBLE);
            ((EditText) findViewById(R.id.editTextPwd)).setVisibility(View.INVISIBLE);
            ((ProgressBar) findViewById(R.id.progressBarLogin)).setVisibility(View.VISIBLE);
        }else {
            ((TextInputLayout) findViewById(R.id.editTextPwdll)).setVisibility(View.VISIBLE);
            ((TextInputLayout) findViewById(R.id.editTextUsuarioll)).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.bntEntrar)).setVisibility(View.VISIBLE);
            ((EditText)findViewById(R.id.editTextUsuario)).setVisibility(View.VISIBLE);
            ((EditText)findViewById(R.id.editTextPwd)).setVisibility(View.VISIBLE);
            ((ProgressBar)findViewById(R.id.progressBarLogin)).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The default back handling runs first. Each request object that exists then gets cancelTask,
     * and the null checks cover pressing back before anything was submitted.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(mRequestLoginRecuperarSenha!=null) {
            mRequestLoginRecuperarSenha.cancelTask();
        }

        if(mRequestPerfilUsuario!=null) {
            mRequestPerfilUsuario.cancelTask();
        }
    }
}
