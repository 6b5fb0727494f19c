package br.com.velvedor.ehookbluetooth;

import android.app.Notification;

import org.altbeacon.beacon.service.BeaconService;

import timber.log.Timber;

/**
 * Beacon scanning service running in the foreground.
 */
public class EHookScanner extends BeaconService {

    /** running flag and instance holder. */
    private static boolean running;
    /**
     * One scanner per process; cleared again in onDestroy.
     */
    private static EHookScanner instance;

    /**
     * Stops the scanner if running.
     */
    public static void stopScanner() {
        if (instance != null) {
            instance.stopSelf();
        }
    }

    /** called on create. */
    @Override
    public void onCreate() {
        Timber.tag("EHookScannerService").d("onCreate");
        if (instance == null && !running) {
            super.onCreate();
            running = true;
            // Runs the scan as a foreground service under notification id 1.
            startForeground(1, new Notification());
            // hold service instance
            instance = this;
        }
    }

    /** called on destroy. */
    @Override
    public void onDestroy() {
        Timber.tag("EHookScannerService").d("onDestroy");
        super.onDestroy();
        // Cleared so a later onCreate can start the service again.
        running = false;
        instance = null;
    }
}
