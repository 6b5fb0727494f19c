/*
 * Obtains one location fix through the platform LocationManager and reports the outcome through
 * GpsStatus, an empty hook that subclasses override. Start clears the flEnviado flag and calls
 * checkin. checkin asks for location permissions and checks that the GPS and network providers are
 * on and the mode is high accuracy. If they are, it shows a countdown dialog and listens for GPS
 * updates. Otherwise it sends the user to location settings and polls once a second, calling
 * checkin again when the settings become right. The listener, the countdown timeout and the poller
 * each check flEnviado before calling GpsStatus, and each sets it first.
 */
package com.portal.ability.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendanix.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public abstract class Gps {


    /**
     * Request code passed with every permission request made here.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Becomes true when the first result is reported, and only Start sets it back to false.
     */
    private   Boolean flEnviado = false;
    private Activity activity;
    private Context mContext;

    /**
     * The context is cast to Activity, so anything else throws ClassCastException here.
     */
    public Gps(Context ctx){
        activity = (Activity) ctx;
        mContext = ctx;
    }

    /**
     * Assigned by checkin; the listener stays null unless the high-accuracy branch ran, so the
     * timeout checks it before calling removeUpdates.
     */
    LocationManager locationManager = null;
    LocationListener locationListener = null;


    /**
     * Shows a non-cancelable dialog with a spinner and text, then counts down once a second from
     * time. When the count reaches zero with no result reported yet, it stops updates and reports
     * failure.
     */
    private AlertDialog setProgressDialog(String texto, final int time, final String tag) {
        LinearLayout parentLayout = new LinearLayout(mContext);
        parentLayout.setBackgroundColor(Color.WHITE);
        parentLayout.setOrientation(LinearLayout.HORIZONTAL);
        parentLayout.setPadding(30, 30, 30, 30);
        parentLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams.gravity = Gravity.CENTER;
        parentLayout.setLayoutParams(llParams);

        ProgressBar progress = new ProgressBar(mContext);
        progress.setIndeterminate(true);
        progress.setPadding(0, 0, 30, 0);
        progress.setLayoutParams(llParams);

        llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams.gravity = Gravity.CENTER;
        final TextView tvText = new TextView(mContext);
        tvText.setText(texto);
        tvText.setTextColor(Color.parseColor("#000000"));
        tvText.setTextSize(20);
        tvText.setLayoutParams(llParams);

        parentLayout.addView(progress);
        parentLayout.addView(tvText);

        AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
        builer.setCancelable(false);
        builer.setView(parentLayout);
        final AlertDialog dialog = builer.create();
        dialog.show();
        // Resizes the window of the already shown dialog so it wraps its content.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
        }

        // Remaining seconds are kept in the text view's tag
        tvText.setTag(time);

        // Timer ticks on a background thread, so each tick switches to the UI thread before
        // touching views. The first tick comes after one second. With time 60, the ticks show 60
        // down to 1, and the 61st tick reads 0 and times out.
        final Timer T = new Timer();
        T.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int Time = Integer.parseInt(tvText.getTag().toString());

                        // If a result was already reported, this tick does nothing. Dismissing the
                        // dialog is what stops the timer.
                        if (Time == 0) {
                           if(!flEnviado){
                               T.cancel();
                               dialog.dismiss();
                               if (locationListener != null) {
                                   locationManager.removeUpdates(locationListener);
                               }
                               flEnviado = true;
                               GpsStatus(false, 0, 0);
                           }
                        } else {
                            tvText.setText(texto + " ( " + Time + "s )");
                            tvText.setTag(Time - 1);
                        }
                    }
                });
            }
        }, 1000, 1000);
        // Whatever dismisses the dialog (success, timeout or the settings poller) also cancels its
        // countdown.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                T.cancel();
            }
        });
        return dialog;
    }

    void checkin() {
        // The permission request is asynchronous, so the checks below run before the user has
        // answered it.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.LOCATION_HARDWARE}, REQUEST_CODE);
        }

        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        // A provider that throws is treated as disabled.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // If the setting is missing, modo stays 0, which is LOCATION_MODE_OFF, so the
        // high-accuracy test below fails.
        int modo = 0;
        try {
            modo = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException ex) {
        }

        String msg = "", msgDialog = "";

        // The messages are set only when at least one provider is disabled.
        if (!network_enabled || !gps_enabled) {
            msg = "Seu GPS não está ativado ou está em modo de economia de bateria. Por favor, habilite o GPS e selecione o modo de alta precisão.";
            msgDialog = "Por favor, habilite seu GPS no modo de alta precisão em ";
        }

        // All three conditions must hold. A high-accuracy mode alone is not enough if either
        // provider reports disabled.
        if (gps_enabled && network_enabled && modo == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
            // Allows 60 seconds for a fix before reporting failure.
            final AlertDialog dialog = setProgressDialog("Aguardando posição", 60, "4");
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    // A fix with a zero latitude or longitude is ignored, and waiting continues.
                    if (latitude != 0 && longitude != 0) {
                        if (!flEnviado) {
                            // Stops updates and dismisses the dialog (which cancels its timer)
                            // before reporting, so no later event reports again.
                            locationManager.removeUpdates(locationListener);
                            dialog.dismiss();
                            flEnviado = true;
                            GpsStatus(true, latitude, longitude);
                        }
                    }
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                    Log.e("onStatusChanged", s.toString());
                    Log.e("onStatusChanged", String.valueOf(i));
                }

                @Override
                public void onProviderEnabled(String s) {
                    Log.e("onProviderEnabled", s.toString());
                }

                @Override
                public void onProviderDisabled(String s) {
                    Log.e("onProviderDisabled", s.toString());
                }
            };

            // Without either location permission, this asks again and returns without registering
            // the listener. The countdown dialog is already showing, so only its timeout can then
            // report.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= 23) {
                    activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.LOCATION_HARDWARE}, REQUEST_CODE);
                }
                return;
            }

            // Listens to the GPS provider only. A minimum time and distance of 0 deliver every
            // update.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setMessage(msg);
            // msgDialog is reassigned above, so a final copy is needed for the anonymous listener
            // to use it.
            final String finalMsgDialog = msgDialog;
            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                    // This view is never shown. Its tag only holds the poller's remaining seconds,
                    // starting at 90.
                    final TextView txt = new TextView(mContext);
                    txt.setTag(90);


                    // The progress dialog runs its own 90-second countdown. Whichever timer
                    // reaches zero first with no result reported sends the failure.
                    final AlertDialog dialog = setProgressDialog(finalMsgDialog, 90, "2");


                    // Polls the location settings until high accuracy mode is enabled or time runs out
                    final Timer T = new Timer();
                    T.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int Time = Integer.parseInt(txt.getTag().toString());

                                    // When time runs out, the poller stops, closes the dialog and
                                    // reports failure unless a result was already sent.
                                    if (Time == 0) {
                                        T.cancel();
                                        dialog.dismiss();
                                        if (!flEnviado) {
                                            flEnviado = true;
                                            GpsStatus(false, 0, 0);
                                        }
                                    } else {
                                        boolean gps_enabled = false;
                                        boolean network_enabled = false;

                                        try {
                                            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                        } catch (Exception ex) {
                                        }

                                        try {
                                            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                                        } catch (Exception ex) {
                                        }

                                        int modo = 0;
                                        try {
                                            modo = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
                                        } catch (Settings.SettingNotFoundException ex) {
                                        }

                                        // Once the settings are right, polling stops and the
                                        // dialog closes, which also cancels its countdown. checkin
                                        // runs again, takes the high-accuracy branch and starts a
                                        // fresh 60-second wait.
                                        if (gps_enabled && network_enabled && modo == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                                            T.cancel();
                                            dialog.dismiss();
                                            checkin();
                                        }

                                        // The count only goes down on ticks where the settings are
                                        // still wrong.
                                        txt.setTag(Time - 1);
                                    }
                                }
                            });
                        }
                    }, 1000, 1000);


                    // Opens the system location settings screen right after the polling starts.
                    // NEW_TASK starts that screen in a new task.
                    ToastUtil.showMsg(mContext, "Por favor, habilite seu GPS.");
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
            dialog.show();
        }
    }


    /**
     * Entry point. Clearing the flag lets this run report a result even if an earlier run already
     * did.
     */
    public void Start(){
        flEnviado = false;
        checkin();
    }

    /**
     * Receives true with the coordinates when a non-zero fix arrives, or false with 0 and 0 when a
     * countdown expires. Empty here, so subclasses override it to act on the result.
     */
    public void GpsStatus(boolean status, double latitude, double longitude){
    }

}
