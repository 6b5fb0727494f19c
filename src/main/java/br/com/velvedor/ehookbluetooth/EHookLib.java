package br.com.velvedor.ehookbluetooth;

import android.Manifest;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import br.com.velvedor.ehookbluetooth.util.EHookUtil;
import br.com.velvedor.ehookbluetooth.util.NtpTime;

import com.evernote.android.job.JobManager;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import timber.log.Timber;

/**
 * Main library class.
 */
public class EHookLib {

    /**
     * Process-wide state. context is set only by initEHookLib; until then permissionsGiven returns
     * false.
     */
    private static Context context;
    private static EHookDatabase database;
    private static boolean initialized;

    /**
     * Returns current database.
     * @return the database, or null below KitKat
     */
    static EHookDatabase getDatabase() {
        // No database below KitKat, so callers must handle null. fallbackToDestructiveMigration
        // makes Room drop and recreate tables on a version change it has no migration for, losing
        // stored datapoints.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (database == null) {
                database = Room.databaseBuilder(context, EHookDatabase.class, "EHookDatapoint")
                        .fallbackToDestructiveMigration()
                        .build();
            }
            return database;
        } else {
            return null;
        }
    }

    /**
     * Gets current consumer instance if exists. Does not create a new one.
     * @return current consumer or null
     */
    public static EHookBeaconConsumer getEHookConsumer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return EHookBeaconConsumer.getInstance();
        } else {
            return null;
        }
    }

    /**
     * Initializes or gets current consumer.
     * Use this method to get an instance of a EHookBeaconConsumer.
     * @return new consumer or current one
     */
    public static EHookBeaconConsumer initEHookConsumer() {
        // Class lock so the getInstance check and the construction happen as one step for
        // concurrent callers.
        synchronized (EHookLib.class) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (permissionsGiven()) {
                    EHookBeaconConsumer beaconConsumer = EHookBeaconConsumer.getInstance();
                    if (beaconConsumer == null) {
                        beaconConsumer = new EHookBeaconConsumer(context);
                    }
                    return beaconConsumer;
                }
            }
            return null;
        }
    }

    /**
     * Initializes the library and, if enabled, gets the current consumer.
     *
     * @param context - the context of the activity
     * @param apiKey  - api key for collecting data
     * @param apiSecret  - api secret for collecting data
     * @return new consumer or current one
     */
    public static EHookBeaconConsumer initEHookLib(Context context, String apiKey, String apiSecret) {
        EHookLib.context = context;
        getDatabase();
        // Setup runs once per process, and only when permissions are granted. Every later call
        // returns the existing consumer, if any, though context is still replaced and
        // getDatabase is still called.
        if (!initialized && permissionsGiven()) {
            Log.d("EHookLib", "use JobManager");
            JobManager.create(EHookLib.context).addJobCreator(new DataSenderJobCreator());
            DataSenderJob.scheduleJob();
            // store given api key / secret
            SharedPreferences prefs = EHookUtil.getPreferences(EHookLib.context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("apiKey", apiKey);
            editor.putString("apiSecret", apiSecret);
            // commit writes synchronously and blocks until the keys are stored.
            editor.commit();

            GpsLocationManager.init(EHookLib.context);
            GpsLocationManager.locationClient = LocationServices.getFusedLocationProviderClient(EHookLib.context);
            GpsLocationManager.locationRequest = new LocationRequest();
            // Accept updates at most once per 1000 ms, i.e. one per second.
            GpsLocationManager.locationRequest.setFastestInterval(1000L);
            GpsLocationManager.setDefaultMode();
            try {
                // Only the GPS provider is read. A revoked permission raises SecurityException,
                // and a null service or location raises NullPointerException; both are only
                // logged.
                GpsLocationManager.lastLocation = ((LocationManager)EHookLib.context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (GpsLocationManager.lastLocation != null) {
                    Timber.tag("EHookLib").d("Initialize location with " + NtpTime.toCorrectedTime(GpsLocationManager.lastLocation.getTime()));
                } else {
                    Timber.tag("EHookLib").d("Initialize location - failed getting last known location");
                }
            } catch (SecurityException | NullPointerException e) {
                Timber.tag("EHookLib").d("Could not get permission to get location");
            }
            // Set even when the last-location lookup failed.
            initialized = true;
            // only start the consumer if enabled in the preferences
            boolean enabled = EHookUtil.getPreferences(EHookLib.context).getBoolean("eHookEnabled", false);
            return enabled ? initEHookConsumer() : null;
        } else {
            return initialized ? getEHookConsumer() : null;
        }
    }


    /**
     * Tests if all provided permissions were given by the user.
     * For Android SDK 19 to 22 always returns true; below 19 always false.
     * @return true if all needed permissions were given
     */
    public static boolean permissionsGiven() {
        // Without a context, no permission counts as given.
        if (context != null) {
            boolean permissionsGiven = true;
            PackageManager pm = context.getPackageManager();
            // KitKat up to Lollipop MR1 returns true without checking. From M on, all six
            // permissions must be granted, and the checks stop after the first denial.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Android SDK >= 19 && < 23: app-level permissions were given at installation
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Android SDK >= 23: app-level permissions must be requested at run-time
                // ACCESS_COARSE_LOCATION & ACCESS_FINE_LOCATION
                permissionsGiven = permissionsGiven &&
                        pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                permissionsGiven = permissionsGiven &&
                        pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                // INTERNET
                permissionsGiven = permissionsGiven &&
                        pm.checkPermission(Manifest.permission.INTERNET, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                // READ_PHONE_STATE
                permissionsGiven = permissionsGiven &&
                        pm.checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                // WRITE_EXTERNAL_STORAGE
                permissionsGiven = permissionsGiven &&
                        pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                // ACCESS_NETWORK_STATE
                permissionsGiven = permissionsGiven &&
                        pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
            } else {
                // Below KitKat the library is never considered permitted.
                permissionsGiven = false;
            }
            return permissionsGiven;
        }
        return false;
    }

    /**
     * Sets an alias for this device / user.
     * @param alias alias for this device / user
     * @return true if alias could be set
     */
    public static boolean setAlias(Context cxt, String alias) {
        if (cxt != null) {
            SharedPreferences prefs = EHookUtil.getPreferences(cxt);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("deviceName", alias);
            // reset the last reporter info timestamp
            editor.putLong("lastReporterInfo", 0);
            return editor.commit();
        } else {
            return false;
        }
    }


    /**
     * Stops scanning of the current consumer.
     */
    public static void terminateEHookLib() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            EHookBeaconConsumer beaconConsumer = EHookBeaconConsumer.getInstance();
            if (beaconConsumer != null) {
                beaconConsumer.stopScanning();
            }
        }
    }
}
