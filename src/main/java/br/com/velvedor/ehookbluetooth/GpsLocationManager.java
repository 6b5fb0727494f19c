/*
 * Keeps the latest fused location fix in a static field and switches the location request between
 * two modes, DEFAULT and ON_READ, each read from its own pair of preference keys for priority and
 * interval. init must supply the context and preferences, and locationClient and locationRequest
 * must be set before any mode is applied, because applyMode reads them without checks. The
 * callback only stores the newest non-null location, which EHookBeaconConsumer attaches to each
 * Datapoint.
 */
package br.com.velvedor.ehookbluetooth;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import br.com.velvedor.ehookbluetooth.util.EHookUtil;
import br.com.velvedor.ehookbluetooth.util.NtpTime;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import timber.log.Timber;

public class GpsLocationManager {

    private static Context context;
    private static SharedPreferences prefs;

    public static void init(Context aContext) {
        context = aContext;
        prefs = EHookUtil.getPreferences(context);
    }

    static Location lastLocation;
    static FusedLocationProviderClient locationClient;
    static LocationRequest locationRequest;

    private static LocationMode currentMode;

    static Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Only the last location of each result is kept; a result without one leaves the previous fix
     * in place.
     */
    private static LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            if (location == null) {
                return;
            }
            String s = "mLocationCallback " + location.getLongitude() + " " + location.getLatitude() + " " + location.getAccuracy() + " " + NtpTime.toCorrectedTime(location.getTime());
            lastLocation = location;
        }
    };

    private enum LocationMode {
        DEFAULT,
        ON_READ;
    }

    /**
     * Does nothing until a mode has been applied once; after that it reapplies that mode so
     * changed preferences take effect.
     */
    static void refreshMode() {
        if(currentMode == null) {
            return;
        }
        applyMode(currentMode);
    }

    static void setDefaultMode() {
        applyMode(LocationMode.DEFAULT);
    }

    static void setOnReadMode() {
        applyMode(LocationMode.ON_READ);
    }

    /**
     * currentMode is recorded before the permission check, so a mode chosen without location
     * permission is still the one refreshMode reapplies later. The preferences hold indexes that
     * EHookUtil maps to priority and interval values; priority defaults to index 0 and interval to
     * index 4, and an out-of-range index falls back to index 0.
     */
    private static void applyMode(LocationMode mode) {
        String priority;
        String interval;
        currentMode = mode;
        switch(mode) {
            default:
                priority = "gpsDefaultPriority";
                interval = "gpsDefaultInterval";
                break;
            case ON_READ:
                priority = "gpsOnReadPriority";
                interval = "gpsOnReadInterval";
                break;
        }
        if (Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            int nPriority, nInterval;
            try {
                nPriority = EHookUtil.getGpsPriority(context, prefs.getInt(priority, 0));
            } catch(ArrayIndexOutOfBoundsException e) {
                Timber.tag("GPSLocation").d("Key " + priority + " has value: " + prefs.getInt(priority, 0) + " which is out of bound");
                nPriority = EHookUtil.getGpsPriority(context, 0);
            }

            try {
                nInterval = EHookUtil.getInterval(context, prefs.getInt(interval, 4));
            } catch(ArrayIndexOutOfBoundsException e) {
                Timber.tag("GPSLocation").d("Key " + interval + " has value: " + prefs.getInt(interval, 4) + " which is out of bound");
                nInterval = EHookUtil.getInterval(context, 0);
            }

            // Updates are requested again only when the mapped interval or priority differs from
            // the current request; switching to a mode whose values match the current ones makes
            // no request.
            boolean requestUpdates = false;

            if (locationRequest.getInterval() != nInterval) {
                locationRequest.setInterval(nInterval);
                requestUpdates = true;
            }
            if(locationRequest.getPriority() != nPriority) {
                locationRequest.setPriority(nPriority);
                requestUpdates = true;
            }
            if(requestUpdates) {
                // Looper.myLooper() delivers the location callbacks on the calling thread's
                // looper.
                GpsLocationManager.locationClient.requestLocationUpdates(GpsLocationManager.locationRequest,
                        locationCallback,
                        Looper.myLooper());
                Timber.tag("GPSLocation").d("Setting location priority " + priority + " to " + nPriority + " and location interval " + interval + " to " + nInterval);
            }
        }

    }
}
