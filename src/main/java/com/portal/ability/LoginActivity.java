/*
 * Shows a login form, checks that user and password are filled in, and sends them with a device id
 * to an authentication request; on success it loads the user's profile and then opens the next
 * screen. The login result and the profile go into public static fields. The last token is saved
 * to the "global" shared preferences, and so are the user and password when the remember switch is
 * on. Control runs from onCreate (read preferences, set up views, preEvents, ask for permissions)
 * to the button click, then the RequestLoginAutenticar callbacks, then carregarPerfil and the
 * RequestPerfilUsuario callbacks, which start HomeActivity or InformativoNotificacaoActivity, send
 * the FCM token and finish. hideControls swaps the form for a progress bar while a request is
 * pending, and the failure paths swap it back.
 */
package com.portal.ability;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.rendanix.util.ToastUtil;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.portal.ability.dto.LoginAutenticar;
import com.portal.ability.dto.Perfil;
import com.portal.ability.dto.Status;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestLoginAutenticar;
import com.portal.ability.requests.RequestLoginFcmTokenUpdate;
import com.portal.ability.requests.RequestPerfilUsuario;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

public class LoginActivity extends AppCompatActivity {
    /**
     * Public and static, so the authenticated session outlives this activity, which finishes once
     * the profile loads; set from the first entry of a non-empty login result and read by
     * carregarPerfil for its token.
     */
    public static LoginAutenticar SessionLoginAutenticar;
    /**
     * Profile list from the last successful profile request; only assigned when that list is
     * non-empty.
     */
    public static ArrayList<Perfil> SessionPerfil;
    private Context context;
    /**
     * Device id sent with every login request; "desconhecido" unless the phone-state permission
     * was already granted when onCreate ran.
     */
    private static String imei;
    /**
     * Request code for the permission prompt; onRequestPermissionsResult matches it with the
     * literal case 1.
     */
    private static final int REQUEST_CODE = 1;
    private static Anim anim;
    /**
     * The three request fields are kept so onBackPressed can cancel whichever request is still
     * pending.
     */
    private RequestLoginAutenticar mRequestLoginAutenticar;
    private RequestPerfilUsuario mRequestPerfilUsuario;
    private RequestLoginFcmTokenUpdate requestLoginFcmTokenUpdate;
    static Typeface font;
    /**
     * Static editor shared by the switch listeners and the login callback; each sets it from
     * edit() right before writing, so no writer relies on an earlier value.
     */
    static SharedPreferences.Editor editor;

    /**
     * The two destination intents are built on each valid click, before the login request starts,
     * because carregarPerfil picks one of them later.
     */
    private Intent instInformativo;
    private Intent instRecuperarSenha;
    private Intent instHome;
    private SharedPreferences settings;


    /**
     * Only the first grant result is checked, which belongs to the first permission in the array
     * requested in onCreate (coarse location); the other permissions don't change the outcome
     * here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // A denial only shows a toast; nothing asks again until the next onCreate.
                    Toast.makeText(this,
                            "Por favor, aceite as permissões solicitadas.",
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of this window when the
        // lock_print_screen resource is true.
        if (this.getResources().getBoolean(R.bool.lock_print_screen)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        context = this;
        // The font is loaded once per onCreate and applied to every text view set up below.
        font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
        anim = new Anim(context);
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Default id. The permission check below runs before the request at the end of onCreate,
        // so on a first launch the id stays "desconhecido" until the activity is created again.
        imei = "desconhecido";
        if (tm != null) {
            // Any exception from the telephony call leaves the default id in place.
            try {
                // Without the permission the device id stays unknown
                if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && tm.getDeviceId() != null) {
                    imei = tm.getDeviceId();
                }
            } catch (Exception ex) {

            }
        }
        setContentView(R.layout.login_activity);
        // The progress bar's current bounds are read before its drawable is replaced and then set
        // on the new drawable, so the spinner keeps the same size and position.
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
            Rect bound = ((ProgressBar)findViewById(R.id.progressBarLogin)).getIndeterminateDrawable().getBounds();
            ((ProgressBar)findViewById(R.id.progressBarLogin)).setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
            ((ProgressBar)findViewById(R.id.progressBarLogin)).getIndeterminateDrawable().setBounds(bound);
        }


        // Saved credentials from the "global" file prefill the form; empty strings and false are
        // used when nothing has been remembered.
        final SharedPreferences settingsN = getApplication().getApplicationContext().getSharedPreferences("global", Context.MODE_PRIVATE);
        Boolean lembrar = settingsN.getBoolean("lembrar", false);
        String usuario = settingsN.getString("usuario", "");
        String senha = settingsN.getString("senha", "");

        ((EditText) findViewById(R.id.editTextUsuario)).setText(usuario);
        ((EditText) findViewById(R.id.editTextPwd)).setText(senha);


        ((TextView) findViewById(R.id.txtLnkRecuperar)).setTypeface(font);
        ((TextView) findViewById(R.id.txtLnkRecuperar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instRecuperarSenha = new Intent(LoginActivity.this, LoginRecuperarSenhaActivity.class);
                startActivity(instRecuperarSenha);
            }
        });
        ((TextView) findViewById(R.id.txtVersion)).setTypeface(font);
        ((TextView) findViewById(R.id.txtVersion)).setText("Versão: 9.6 | b." + "20220506011501");
        // chkLembrar is cast to Switch or CheckBox depending on this same isSdkSuperior test,
        // repeated in the click handler and in hideControls; every use must branch the same way or
        // the cast fails.
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            ((Switch) findViewById(R.id.chkLembrar)).setTypeface(font);
            ((Switch) findViewById(R.id.chkLembrar)).setChecked(lembrar);
            ((Switch) findViewById(R.id.chkLembrar)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking clears the saved flag, user and password at once. Checking writes
                    // nothing, because credentials are only saved after a successful login.
                    if (isChecked == false) {
                        editor = settingsN.edit();
                        editor.putBoolean("lembrar", false);
                        editor.putString("usuario", "");
                        editor.putString("senha", "");

                        editor.commit();
                    }
                }
            });
        } else {
            ((CheckBox) findViewById(R.id.chkLembrar)).setTypeface(font);
            ((CheckBox) findViewById(R.id.chkLembrar)).setChecked(lembrar);
            ((CheckBox) findViewById(R.id.chkLembrar)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Same clearing rule as the Switch branch, for the CheckBox layout.
                    if (isChecked == false) {
                        editor = settingsN.edit();
                        editor.putBoolean("lembrar", false);
                        editor.putString("usuario", "");
                        editor.putString("senha", "");

                        editor.commit();
                    }
                }
            });
        }
        ((EditText) findViewById(R.id.editTextUsuario)).requestFocus();

        ((TextInputLayout) findViewById(R.id.editTextUsuarioll)).setTypeface(font);
        ((TextInputLayout) findViewById(R.id.editTextPwdll)).setTypeface(font);

        ((Button) findViewById(R.id.bntEntrar)).setTypeface(font);

        // Below API 16 the button and both fields get an explicit black text color.
        if (Build.VERSION.SDK_INT < 16) {
            ((Button) findViewById(R.id.bntEntrar)).setTextColor(Color.BLACK);
            ((EditText) findViewById(R.id.editTextUsuario)).setTextColor(Color.BLACK);
            ((EditText) findViewById(R.id.editTextPwd)).setTextColor(Color.BLACK);
        }
        ((EditText) findViewById(R.id.editTextPwd)).setTypeface(font);
        ((EditText) findViewById(R.id.editTextPwd)).setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Listeners are wired before the permission prompt, so the form works while the dialog is
        // showing.
        preEvents();

        if (Build.VERSION.SDK_INT >= 23) {
            // Asked again on every onCreate from API 23 up; the answer arrives in
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.REQUEST_INSTALL_PACKAGES, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.ACCESS_NETWORK_STATE}, REQUEST_CODE);
        }
    }

    /**
     * Wires the login flow: tapping a filled password field triggers the button, and the button
     * validates the form and starts authentication.
     */
    protected void preEvents() {

        ((EditText) findViewById(R.id.editTextPwd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the password field acts as a login tap only when the field has
                // non-blank text; an empty field just takes focus.
                if (((EditText) v).getText().toString().trim().length() > 0) {
                    (LoginActivity.this.findViewById(R.id.bntEntrar)).performClick();
                }
            }
        });

        (findViewById(R.id.bntEntrar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation checks trimmed lengths, but the untrimmed text is what gets sent. For
                // example, "   " is rejected as empty, while " ana " is sent as " ana ". The user
                // check comes first, so with both fields empty only the user message shows.
                Boolean readytoSend = false;
                if (((EditText) LoginActivity.this.findViewById(R.id.editTextUsuario)).getText().toString().trim()
                        .length() <= 0) {
                    ToastUtil.showMsg(LoginActivity.this.getApplicationContext(),
                            "Por favor, informe seu usuário.");
                    hideControls(false);
                    (LoginActivity.this.findViewById(R.id.editTextUsuario)).requestFocus();

                } else if (((EditText) LoginActivity.this.findViewById(R.id.editTextPwd)).getText().toString().trim()
                        .length() <= 0) {
                    ToastUtil.showMsg(LoginActivity.this.getApplicationContext(), "Por favor, informe sua senha.");
                    hideControls(false);
                    (LoginActivity.this.findViewById(R.id.editTextPwd)).requestFocus();
                } else {
                    readytoSend = true;
                }

                if (readytoSend) {
                    instInformativo = new Intent(LoginActivity.this, InformativoNotificacaoActivity.class);
                    instHome = new Intent(LoginActivity.this, HomeActivity.class);
                    // The form is hidden before the request is built, so a second tap can't start
                    // another login while this one is pending.
                    hideControls(true);
                    // The request takes the activity, the raw user and password text and the
                    // device id; its outcome arrives through the overridden callbacks below.
                    mRequestLoginAutenticar = new RequestLoginAutenticar(LoginActivity.this, (((EditText) LoginActivity.this.findViewById(R.id.editTextUsuario)).getText().toString()), (((EditText) LoginActivity.this.findViewById(R.id.editTextPwd)).getText().toString()), imei) {
                        @Override
                        public void RequestLoginAutenticarSuccess(ArrayList<LoginAutenticar> result) {
                            // Only a non-empty result counts as a login; its first entry becomes
                            // the session and the rest are ignored.
                            if (result.size() >= 1) {

                                SessionLoginAutenticar = result.get(0);
                                final SharedPreferences settings = LoginActivity.this.getApplication().getApplicationContext().getSharedPreferences("global", Context.MODE_PRIVATE);
                                editor = settings.edit();
                                // The token is stored whether or not remember is on, in a commit
                                // separate from the credentials.
                                editor.putString("last_token", SessionLoginAutenticar.token);
                                editor.commit();
                                // When remember is on, the user and password are written as typed.
                                // When it is off, earlier values are left as they are, since the
                                // switch listener already cleared them when it was unchecked.
                                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                                    if (((Switch) LoginActivity.this.findViewById(R.id.chkLembrar)).isChecked()) {
                                        editor = settings.edit();
                                        editor.putBoolean("lembrar", true);
                                        editor.putString("usuario", ((EditText) LoginActivity.this.findViewById(R.id.editTextUsuario)).getText().toString());
                                        editor.putString("senha", ((EditText) LoginActivity.this.findViewById(R.id.editTextPwd)).getText().toString());

                                        editor.commit();
                                    }
                                } else {
                                    if (((CheckBox) LoginActivity.this.findViewById(R.id.chkLembrar)).isChecked()) {
                                        editor = settings.edit();
                                        editor.putBoolean("lembrar", true);
                                        editor.putString("usuario", ((EditText) LoginActivity.this.findViewById(R.id.editTextUsuario)).getText().toString());
                                        editor.putString("senha", ((EditText) LoginActivity.this.findViewById(R.id.editTextPwd)).getText().toString());

                                        editor.commit();
                                    }
                                }
                                // The profile load needs SessionLoginAutenticar set just above,
                                // because it reads the token from it.
                                carregarPerfil();
                            }
                            super.RequestLoginAutenticarSuccess(result);
                        }

                        @Override
                        public void RequestLoginAutenticarStatus(Status mStatus) {
                            // Only error codes 1, 4 and 5 show the server message, but every
                            // status clears both fields and shows the form again.
                            if ((mStatus.isErro && mStatus.statusCode == 1) || (mStatus.isErro && mStatus.statusCode == 4) || (mStatus.isErro && mStatus.statusCode == 5)) {
                                ToastUtil.showMsg(LoginActivity.this.getApplicationContext(), mStatus.msgErro);
                            }
                            clearControls();
                            hideControls(false);


                            super.RequestLoginAutenticarStatus(mStatus);
                        }

                        @Override
                        public void RequestLoginAutenticarTimeOut() {
                            // While getDoCount() is below 3, a slow-connection banner is shown for
                            // 2500 ms and the same request is sent again with the form still
                            // hidden; after that the user gets a toast and the form returns.
                            if (this.getDoCount() < 3) {
                                Configuration configuration = new Configuration.Builder()
                                        .setDuration(2500)
                                        .build();
                                Style style = new Style.Builder()
                                        .setBackgroundColorValue(Color.parseColor("#ffebee"))
                                        .setGravity(Gravity.CENTER_HORIZONTAL)
                                        .setConfiguration(configuration)
                                        .setHeight(100)
                                        .setTextColorValue(Color.parseColor("#f44336"))
                                        .build();
                                Crouton.showText(LoginActivity.this, R.string.crouton_conexao_lenta, style);
                                this.doRequestLoginAutenticar(false);
                            } else {
                                ToastUtil.showMsg(LoginActivity.this.getApplicationContext(), "Por favor, tente novamente mais tarde.");
                                hideControls(false);
                            }
                            super.RequestLoginAutenticarTimeOut();
                        }


                    };
                }
            }
        });

    }


    /**
     * Empties both fields in place through their Editable, so the views and their listeners stay
     * the same.
     */
    private void clearControls() {
        ((EditText) findViewById(R.id.editTextUsuario)).getText().clear();
        ((EditText) findViewById(R.id.editTextPwd)).getText().clear();
    }

    /**
     * true hides the keyboard (if a view has focus), hides the form and shows the progress bar;
     * false does the reverse. INVISIBLE keeps each view's layout space, so the screen doesn't
     * shift between the two states.
     */
    protected void hideControls(Boolean hide) {
        if (hide == true) {
            // getCurrentFocus can be null, for example after focus has moved away, so the keyboard
            // is hidden only when a focused view exists.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            ((TextInputLayout) findViewById(R.id.editTextPwdll)).setVisibility(View.INVISIBLE);
            ((TextInputLayout) findViewById(R.id.editTextUsuarioll)).setVisibility(View.INVISIBLE);
            ((Button) findViewById(R.id.bntEntrar)).setVisibility(View.INVISIBLE);
            ((EditText) findViewById(R.id.editTextUsuario)).setVisibility(View.INVISIBLE);
            ((EditText) findViewById(R.id.editTextPwd)).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.txtLnkRecuperar)).setVisibility(View.INVISIBLE);

            if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                ((Switch) findViewById(R.id.chkLembrar)).setVisibility(View.INVISIBLE);
            } else {
                ((CheckBox) findViewById(R.id.chkLembrar)).setVisibility(View.INVISIBLE);
            }
            ((ProgressBar) findViewById(R.id.progressBarLogin)).setVisibility(View.VISIBLE);
        } else {
            ((TextInputLayout) findViewById(R.id.editTextPwdll)).setVisibility(View.VISIBLE);
            ((TextInputLayout) findViewById(R.id.editTextUsuarioll)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.bntEntrar)).setVisibility(View.VISIBLE);
            ((EditText) findViewById(R.id.editTextUsuario)).setVisibility(View.VISIBLE);
            ((EditText) findViewById(R.id.editTextPwd)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtLnkRecuperar)).setVisibility(View.VISIBLE);

            if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                ((Switch) findViewById(R.id.chkLembrar)).setVisibility(View.VISIBLE);
            } else {
                ((CheckBox) findViewById(R.id.chkLembrar)).setVisibility(View.VISIBLE);
            }
            ((ProgressBar) findViewById(R.id.progressBarLogin)).setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Loads the profile with the session token. Precondition: SessionLoginAutenticar is set, which
     * is done only on a successful login.
     */
    private void carregarPerfil() {
        mRequestPerfilUsuario = new RequestPerfilUsuario(this, LoginActivity.SessionLoginAutenticar.token) {
            @Override
            public void RequestPerfilUsuarioSuccess(ArrayList<Perfil> result) {
                super.RequestPerfilUsuarioSuccess(result);
                // An empty profile list means no navigation; the form is shown again so the user
                // can retry.
                if (result.size() > 0) {
                    SessionPerfil = result;
                    // The launching intent's "isInformativo" extra (false when absent) picks the
                    // destination: true opens InformativoNotificacaoActivity, otherwise
                    // HomeActivity.
                    Boolean isInformativo = LoginActivity.this.getIntent().getBooleanExtra("isInformativo", false);
                    if (isInformativo) {
                        LoginActivity.this.startActivity(instInformativo);
                    } else {
                        LoginActivity.this.startActivity(instHome);
                    }

                    // The FCM token is fetched asynchronously after navigation has started. The
                    // listener sends it with the session token, using the stored context field
                    // because the activity finishes right after this call.
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                                @Override
                                public void onSuccess(InstanceIdResult instanceIdResult) {
                                    String mToken = instanceIdResult.getToken();
                                    requestLoginFcmTokenUpdate = new RequestLoginFcmTokenUpdate(LoginActivity.this.context, LoginActivity.SessionLoginAutenticar.token, mToken) {
                                        @Override
                                        public void RequestLoginFcmTokenUpdateProgress(int state, int max) {
                                            super.RequestLoginFcmTokenUpdateProgress(state, max);
                                        }
                                    };
                                }
                            });
                    // Finishing removes the login screen from the back stack once the next screen
                    // has started.
                    LoginActivity.this.finish();
                } else {
                    hideControls(false);
                }
            }

            @Override
            public void RequestPerfilUsuarioProgress(int state, int max) {
                super.RequestPerfilUsuarioProgress(state, max);
            }

            @Override
            public void RequestPerfilUsuarioTimeOut() {

                // Retries while getDoCount() is below 3. After that the activity closes with a
                // toast instead of showing the form again.
                if (this.getDoCount() < 3) {
                    this.doRequestPerfilUsuario(false);
                } else {
                    LoginActivity.this.finish();
                    ToastUtil.showMsg(LoginActivity.this.getApplicationContext(), "Por favor, tente novamente mais tarde.");
                }
                super.RequestPerfilUsuarioTimeOut();

            }

            @Override
            public void RequestPerfilUsuarioStatus(Status mStatus) {
                super.RequestPerfilUsuarioStatus(mStatus);
                // Only error code 3 shows its message and brings back the form; other statuses
                // only reach the parent handler.
                if (mStatus.isErro && mStatus.statusCode == 3) {
                    ToastUtil.showMsg(LoginActivity.this.context, mStatus.msgErro);
                    hideControls(false);
                }
            }
        };
    }

    /**
     * super.onBackPressed runs first, then each request that was created is cancelled, so no
     * callback navigates after the user has backed out.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mRequestLoginAutenticar != null) {
            mRequestLoginAutenticar.cancelTask();
        }
        if (mRequestPerfilUsuario != null) {
            mRequestPerfilUsuario.cancelTask();
        }
        if (requestLoginFcmTokenUpdate != null) {
            requestLoginFcmTokenUpdate.cancelTask();
        }
    }
}
