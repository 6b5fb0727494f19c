/*
 * Base activity that, on creation, stores a shared font and the application context in static
 * fields, builds an Anim helper and, when a boolean resource is set, marks its window secure.
 * Subclasses use it to start activities by class, to send an activity-log request with the current
 * login token, and to show a session-expired dialog that ends this screen and opens LoginActivity.
 * The static context is only set once some instance has run onCreate, and the log request also
 * reads LoginActivity's session token.
 */
package com.portal.ability.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.rendanix.util.ActivityUtil;
import com.portal.ability.LoginActivity;
import com.portal.ability.R;
import com.portal.ability.requests.RequestLoginLogAtividade;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class ActivityFuture extends Activity {

    /**
     * Static and overwritten by every instance's onCreate; it always holds the application
     * context, not an activity.
     */
    public static Context context;
    public static Typeface font;
    public Anim anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reloaded from assets on every onCreate and shared across all instances through the
        // static field.
        font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/museosans.otf");
        context = getApplicationContext();
        anim = new Anim(context);
        // FLAG_SECURE stops the window from appearing in screenshots or on non-secure displays;
        // the resource decides per build.
        if (getResources().getBoolean(R.bool.lock_print_screen)) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }


    /**
     * The explicit Intent is built from the application context but started from this activity, so
     * it joins this activity's task.
     */
    public void startActivity(Class<?> cls) {
        Intent it = new Intent(getApplicationContext(), cls);
        ActivityFuture.this.startActivity(it);

    }

    public void setLoginLogAtividade(final int atividade) {
        try {
            // Any exception thrown while building or sending the request is swallowed, so a failed
            // log never reaches the caller.
            new RequestLoginLogAtividade(ActivityFuture.context, LoginActivity.SessionLoginAutenticar.token, atividade) {
                @Override
                public void RequestLoginLogAtividadeTimeOut() {
                    super.RequestLoginLogAtividadeTimeOut();

                    // Repeats the request after a timeout only while getDoCount() is below 3,
                    // which caps the number of attempts.
                    if (this.getDoCount() < 3) {
                        doRequestLoginLogAtividadeStatus(false);
                    }
                }
            };
        } catch (Exception e) {
        }

    }

    public void sessaoExpirada(String msg) {
        // True when the device SDK is at or above GINGERBREAD; older devices fall through to a
        // plain AlertDialog.
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(ActivityFuture.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_seg_logica))
                    .setContentText(msg)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The current screen finishes before LoginActivity starts, so back
                            // navigation does not return to the expired session.
                            finish();
                            ActivityUtil.start(ActivityFuture.this, LoginActivity.class);
                        }
                    })
                    .show();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(ActivityFuture.this).create();

            alertDialog.setTitle(getResources().getString(R.string.title_seg_logica));

            alertDialog.setIcon(R.mipmap.ic_launcher);
            // Not cancellable, so the OK button is the only way to close the dialog and reach the
            // login screen.
            alertDialog.setCancelable(false);
            alertDialog.onWindowFocusChanged(false);
            alertDialog.setMessage(msg);
            alertDialog.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    ActivityUtil.start(ActivityFuture.context, LoginActivity.class);
                }
            });
            try {
                alertDialog.show();
            } catch (Exception e) {

            }
        }
    }
}
