/*
 * Drives beacon detection through the AltBeacon library: the constructor configures parsers and
 * scan timing and binds to the library's service, which then calls onBeaconServiceConnect to
 * register the range and monitor callbacks for a catch-all region. Each ranging batch goes through
 * processRangedBeacons, which turns every identifier not yet seen into a Datapoint tagged with the
 * device IMEI, RSSI and last GPS fix, stores the batch in SQLite on a worker thread and raises
 * counters in shared preferences. Region entry and exit switch GpsLocationManager between its two
 * modes and start the EHookScanner service. The most recently constructed object is kept in a
 * static field until stopScanning clears it, while the set of seen identifiers is static and
 * outlives instances.
 */
package br.com.velvedor.ehookbluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import br.com.velvedor.ehookbluetooth.callback.ScanCallback;
import br.com.velvedor.ehookbluetooth.model.Datapoint;
import br.com.velvedor.ehookbluetooth.util.EHookUtil;
import br.com.velvedor.ehookbluetooth.util.NtpTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;

import timber.log.Timber;

public class EHookBeaconConsumer implements BeaconConsumer, BootstrapNotifier {

    private Context context;
    /**
     * All three identifiers are null, so this region matches every beacon that one of the
     * configured parsers recognises; it is used for both monitoring and ranging.
     */
    private static Region rangingRegion = new Region("myRangingUniqueId", null, null, null);
    private BeaconManager beaconManager;
    private SharedPreferences prefs;
    public static String packagePrefix ="br.com.velvedor.ehook";

    private static EHookBeaconConsumer instance;
    private boolean autoLaunched = false;
    private static boolean fileLogTreePlanted = false;

    /**
     * The static instance is set before any other setup, so getInstance returns this object even
     * if a later step throws.
     */
    EHookBeaconConsumer(Context context) {
        instance = this;
        this.context = context;
        // The flag is static, so only the first instance in a process plants a FileLogTree;
        // without it each new consumer would add another tree and every line would be written to
        // file once per tree.
        if (!fileLogTreePlanted) {
            Timber.plant(new FileLogTree(this.context));
            fileLogTreePlanted = true;
        }
        Timber.tag("EHookConsumer").d("Start EHookService");
        beaconManager = BeaconManager.getInstanceForApplication(this.context);

        // Iniciar com 2 tipos de beacon
        beaconManager.getBeaconParsers().clear();
        // Clearing first drops the library's default parsers. The two layouts differ only in the
        // matcher at bytes 2-3, and both read the identifier from bytes 4-25 and the power from
        // byte 1, so reconfigureBeaconManager and onBeaconServiceConnect treat a count below two
        // as the second parser being missing.
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:2-3=6548,i:4-25,p:1-1"));
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:2-3=0706,i:4-25,p:1-1"));


        prefs = EHookUtil.getPreferences(this.context);

        Timber.tag("EHookConsumer").d("Any bound? " + (beaconManager.isAnyConsumerBound()?"yes":"no") + ", isBound? " + (!beaconManager.isBound(this)?"no":"yes"));
        // Scan timing is only set when no consumer is bound yet, so an instance created while
        // another is bound keeps the existing periods, apart from the foreground between-scan
        // period that reconfigureBeaconManager resets below.
        if (!beaconManager.isAnyConsumerBound()) {
            // With foregroundService on (the default), scheduled scan jobs are off and the library
            // uses explicit periods: 1.2 s scans every 15.3 s in background, and 1.2 s scans
            // separated by the interval chosen by the eHookInterval index (default 3) in
            // foreground.
            if (prefs.getBoolean("foregroundService", true)) {
                beaconManager.setEnableScheduledScanJobs(false);
                beaconManager.setBackgroundBetweenScanPeriod(15300L);
                beaconManager.setBackgroundScanPeriod(1200);
                beaconManager.setForegroundBetweenScanPeriod(
                        EHookUtil.getInterval(this.context, prefs.getInt("eHookInterval", 3)));
                beaconManager.setForegroundScanPeriod(1200);
            } else {
                beaconManager.setEnableScheduledScanJobs(true);
            }
        }
        // bind is asynchronous: the library calls onBeaconServiceConnect once its service is
        // connected, and only then are notifiers and ranging registered.
        beaconManager.bind(this);
        reconfigureBeaconManager();
        // Foreground-service mode keeps the library on its foreground scan periods; otherwise it
        // uses the background ones.
        if (prefs.getBoolean("foregroundService", true)) {
            beaconManager.setBackgroundMode(false);
        } else {
            beaconManager.setBackgroundMode(true);
        }

        BeaconManager.setDebug(false);
        EHookUtil.getImei(this.context);
        Timber.tag("EHookConsumer").d("setting up background monitoring for beacons and power saving");
    }

    static EHookBeaconConsumer getInstance() {
        return instance;
    }

    private void notifyStatus(String msg) {
        notifyStatusAndRefresh(msg, true);
    }

    private void notifyStatusAndRefresh(String msg, boolean refresh) {
        if (listener != null) {
            listener.onError(msg);
            if (refresh) {
                notifyScanStarted();
            }
        }

        Timber.tag("EHookConsumer").d(msg);
    }

    private ScanCallback listener;

    public void setListener(ScanCallback listener) {
        this.listener = listener;
    }

    private static boolean beaconInRegion = false;

    private static Set<String> seenPayloads = new HashSet<>();
    private static String lastPayload = null;

    /**
     * Range callback for each scan cycle. Example: if a cycle reports three beacons and one
     * identifier was recorded in an earlier cycle, two Datapoints are built, and totalDatapoints
     * and pendingDatapoints each grow by 2.
     */
    private void processRangedBeacons(Collection<Beacon> c, Region r) {
        long startedDataPoint, timeProcessingDatapoints, loopEvents, pendingUpdate;
        startedDataPoint = NtpTime.now();
        Timber.tag("EHookConsumer").d("didRangeBeaconsInRegion CALLED with size: " + c.size() + " on region: " + r);

        Iterator<Beacon> it = c.iterator();
        String imei = EHookUtil.getImei(context);
        timeProcessingDatapoints = NtpTime.now();
        List<Datapoint> datapoints = new ArrayList<>();


        while(it.hasNext()) {
            Beacon beacon = it.next();
            Timber.tag("EHookConsumer").d("didRangeBeaconsInRegion beacon " + beacon.toString());
            Formatter fmt = new Formatter();
            // id1 is rendered as lowercase hex, two digits per byte, and that string is both the
            // deduplication key and the Datapoint payload.
            for (byte b: beacon.getId1().toByteArray()) fmt.format("%02x", b);
            String payload = fmt.toString();

            Timber.tag("EHookConsumer").d("Processing payload: " + payload + " rssi: " + beacon.getRssi());
            if(seenPayloads.contains(payload)) {
                Timber.tag("EHookConsumer").d("Already processed payload: " + payload);
            } else {
                // The payload is marked as seen before the JSON step, so if toJson throws, the
                // beacon is neither stored nor retried in later cycles; only the exception message
                // is reported.
                seenPayloads.add(payload);
                Datapoint dp = new Datapoint(payload);
                dp.setImei(imei);
                dp.setRssi(beacon.getRssi());
                // The last GPS fix is null until the first location result arrives; the Datapoint
                // is then stored without a location.
                if (GpsLocationManager.getLastLocation() != null) {
                    dp.setLocation(GpsLocationManager.getLastLocation());
                } else {
                    Timber.tag("EHookConsumer").d("Could not set location because it is null");
                }
                String s;
                try {
                    s = dp.toJson();

                    datapoints.add(dp);
                    s = "New eHook found: " + payload + " JSON: " + s;
                } catch(Exception e) {
                    s = e.getMessage();
                }
                // refresh is false so the listener is not told scan-started once per beacon; that
                // call happens once per batch below.
                notifyStatusAndRefresh(s, false);
            }
        }
        loopEvents = NtpTime.now();

        if(datapoints.size() > 0) {
            // A read switches GPS to its on-read settings. The insert runs on a new thread so the
            // SQLite write does not block the ranging callback, and this thread does not touch the
            // list after handing it over.
            GpsLocationManager.setOnReadMode();
            new Thread(() -> insertDataPoints(datapoints)).start();

            // Once more than 23831 identifiers are held, the whole set is cleared rather than
            // trimmed, so every identifier counts as new on its next sighting.
            if (seenPayloads.size() > 23831) {
                Timber.tag("EHookConsumer").d("Trimming payloadSet (size = " + seenPayloads.size());
                seenPayloads.clear();
            }
            SharedPreferences.Editor e = prefs.edit();
            // Both counters grow by the batch size, e.g. pendingDatapoints 10 plus a batch of 3
            // gives 13; apply writes asynchronously.
            int total = prefs.getInt("totalDatapoints", 0) + datapoints.size();
            int pending = prefs.getInt("pendingDatapoints", 0) + datapoints.size();
            e.putInt("totalDatapoints", total);
            e.putInt("pendingDatapoints", pending);
            e.putLong("lastDatapoint", NtpTime.now());
            Timber.tag("EHookConsumer").d("pendingDatapoints: " + pending);
            e.apply();
            notifyPendingUpdated();
            notifyScanStarted();
        }
        pendingUpdate = NtpTime.now();
        // The per-beacon figure divides by the batch size, using 1 for an empty batch to avoid
        // dividing by zero.
        Timber.tag("EHookConsumer").d("Processed " + c.size() + " in " + (pendingUpdate - startedDataPoint) + " ms (" + (long)((loopEvents - timeProcessingDatapoints)/(c.size() > 0 ? c.size(): 1)) + " ms/beacon) while: " + (loopEvents - timeProcessingDatapoints));
    }

    /**
     * Runs on the worker thread started by processRangedBeacons and inserts the whole batch as one
     * array through the DAO.
     */
    private static void insertDataPoints(List<Datapoint> list) {
        long start, end;
        start = NtpTime.now();
        Timber.tag("EHookConsumer").d("Inserting " + list.size() + "dps on SQLite");
        EHookLib.getDatabase().getDao().insert(list.toArray(new Datapoint[0]));
        end = NtpTime.now();
        Timber.tag("EHookConsumer").d("DPs inserted on SQLite in " + (end-start) + " ms");

    }

    private void notifyPendingUpdated() {
        if (listener != null) {
            listener.start();
        }
    }

    private void notifyScanStarted() {
        if (listener != null) {
            listener.stop();
        }
    }

    /**
     * Tears the consumer down: the between-scan period is pushed to Integer.MAX_VALUE and applied
     * before ranging stops, then the notifiers are removed and the library is unbound.
     * beaconManager and instance are set to null, so this object must not be reused; any later
     * call that touches beaconManager throws NullPointerException.
     */
    void stopScanning() {
        beaconManager.setForegroundBetweenScanPeriod(Integer.MAX_VALUE);
        try {
            beaconManager.updateScanPeriods();
            beaconManager.stopRangingBeaconsInRegion(rangingRegion);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        beaconManager.removeAllMonitorNotifiers();
        beaconManager.removeAllRangeNotifiers();
        beaconManager.unbind(this);
        beaconManager = null;
        if (scannerConnection != null) {
            unbindService(scannerConnection);
        }
        scannerConnection = null;
        instance = null;
        EHookScanner.stopScanner();
        Timber.tag("EHookConsumer").d("Stopping EHookConsumer.");
    }

    @Override
    public void didDetermineStateForRegion(int state, Region arg1) {
        // state is the library's inside/outside value for the region; it is only reported to the
        // listener and the log.
        notifyStatus("I have just switched from seeing/not seeing beacons: " + state);
    }

    private ServiceConnection scannerConnection;

    /**
     * The first entry only sets autoLaunched, and later entries report that a beacon is seen
     * again. Each entry restarts monitoring and ranging for the entered region and starts
     * EHookScanner, as a foreground service from Android O on, where a background app may not
     * start a plain service.
     */
    @Override
    public void didEnterRegion(Region region) {
        Timber.tag("EHookConsumer").d("did enter region.");
        beaconInRegion  = true;
        GpsLocationManager.setOnReadMode();
        if (!autoLaunched) {
            Timber.tag("EHookConsumer").d("auto launching MainActivity");
            autoLaunched=true;
        } else {
            notifyStatus("I see a beacon again");
        }


        Timber.tag("EHookConsumer").d("did enter region.");
        try {
            beaconManager.startMonitoringBeaconsInRegion(region);
            beaconManager.startRangingBeaconsInRegion(region);
        }
        catch (RemoteException e) {
            Timber.tag("EHookConsumer").d("Can't start ranging");
        }

        Timber.tag("EHookConsumer").d("Starting service EHookScanner");
        Intent i = new Intent(context, EHookScanner.class);
        i.setAction("br.com.velvedor.ehookbluetooth.beaconreference.Service.action.Scan");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }

        // Any earlier connection is unbound before a new one is made, so repeated entries keep a
        // single binding that stopScanning can release.
        if (scannerConnection != null) {
            unbindService(scannerConnection);
        }
        scannerConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Timber.tag("EHookConsumer").d("ServiceConnection - connected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Timber.tag("EHookConsumer").d("ServiceConnection - disconnected");
            }
        };

        // BIND_AUTO_CREATE creates the service if it is not running; the connection callbacks only
        // log.
        bindService(i, scannerConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void didExitRegion(Region region) {
        notifyStatus("I no longer see a beacon.");
        beaconInRegion = false;
        GpsLocationManager.setDefaultMode();
        try {
            beaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * getApplicationContext, bindService and unbindService implement BeaconConsumer by delegating
     * to the stored context, which the library uses to bind its scanning service.
     */
    @Override
    public Context getApplicationContext() {
        return context;
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        context.bindService(intent, serviceConnection, i);
        return false;
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }

    @Override
    public void onBeaconServiceConnect() {
        Timber.tag("EHookConsumer").d("called onBeaconServiceConnect");
        // Range notifiers are cleared first so a repeated service connection does not register
        // processRangedBeacons twice.
        beaconManager.removeAllRangeNotifiers();
        try {

            // Restores the second layout if the parser list holds fewer than two, then pushes the
            // configured periods to the service.
            if (beaconManager.getBeaconParsers().size()< 2) {
                beaconManager.getBeaconParsers().add(new BeaconParser().
                        setBeaconLayout("m:2-3=0706,i:4-25,p:1-1"));
            }
            beaconManager.updateScanPeriods();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        beaconManager.addRangeNotifier((c, r) -> this.processRangedBeacons(c, r));
        beaconManager.addMonitorNotifier(this);
        try {
            beaconManager.startMonitoringBeaconsInRegion(rangingRegion);
            beaconManager.startRangingBeaconsInRegion(rangingRegion);
        } catch (RemoteException e) {
            Timber.tag("EHookConsumer").e("Exception starting ranging beacons in region");
            Timber.tag("EHookConsumer").e(e);
        }
    }

    /**
     * Applies the eHookInterval preference again as the foreground between-scan period and
     * reapplies the current GPS mode. A RemoteException from updateScanPeriods leads to a new
     * bind, whose onBeaconServiceConnect calls updateScanPeriods again.
     */
    public void reconfigureBeaconManager() {
        Timber.tag("EHookConsumer").d( "reconfigBeaconManager");
        beaconManager.setForegroundBetweenScanPeriod(
                EHookUtil.getInterval(context, (int) prefs.getInt("eHookInterval", 3)));
        GpsLocationManager.refreshMode();
        try {
            if (beaconManager.getBeaconParsers().size()< 2) {
                beaconManager.getBeaconParsers().add(new BeaconParser().
                        setBeaconLayout("m:2-3=0706,i:4-25,p:1-1"));
            }
            beaconManager.updateScanPeriods();
        } catch (RemoteException e) {
            e.printStackTrace();
            beaconManager.bind(this);
        }
    }
}
