package br.com.velvedor.ehookbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import br.com.velvedor.ehookbluetooth.callback.ScanCallback;
import br.com.velvedor.ehookbluetooth.model.Datapoint;
import br.com.velvedor.ehookbluetooth.util.EHookUtil;
import br.com.velvedor.ehookbluetooth.util.NtpTime;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.util.JobLogger;
import com.evernote.android.job.v21.PlatformJobService;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconIntentProcessor;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.service.MonitoringData;
import org.altbeacon.beacon.service.RangingData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/** The beacon library's jobs through its calls, the test playing the device (GPS fix, scanning service, radio). */
@RunWith(RobolectricTestRunner.class)
public class EHookLibTest {

    private static final Region REGION = new Region("myRangingUniqueId", null, null, null);

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        freshProcess(app, true);
    }

    @Test
    public void initSetsUpTheLibraryAndTerminateStopsTheConsumer() throws Exception {
        assertNull(EHookLib.initEHookLib(app, "key-1", "secret-1"));
        assertTrue(EHookLib.permissionsGiven());
        SharedPreferences prefs = EHookUtil.getPreferences(app);
        assertEquals("key-1", prefs.getString("apiKey", null));
        assertEquals("secret-1", prefs.getString("apiSecret", null));
        Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag("DataSenderJob");
        assertEquals(1, jobs.size());
        assertEquals(15 * 60 * 1000, jobs.iterator().next().getIntervalMs());
        assertTrue(EHookLib.getDatabase() instanceof EHookDatabase_Impl);
        assertEquals(0, (int) onWorker(() -> EHookLib.getDatabase().getDao().count()));
        assertTrue(app.getDatabasePath("EHookDatapoint").exists());
        assertEquals(-23.55, GpsLocationManager.getLastLocation().getLatitude(), 1e-9);
        assertEquals(100, GpsLocationManager.locationRequest.getPriority());
        assertEquals(60000, GpsLocationManager.locationRequest.getInterval());

        assertTrue(EHookLib.setAlias(app, "van-7"));
        assertEquals("van-7", prefs.getString("deviceName", null));
        EHookBeaconConsumer consumer = EHookLib.initEHookConsumer();
        assertSame(consumer, EHookLib.getEHookConsumer());
        assertSame(consumer, EHookLib.initEHookConsumer());
        idle(100);
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        assertTrue(beacons.isBound(consumer));
        assertEquals(1, beacons.getRangingNotifiers().size());

        EHookLib.terminateEHookLib();
        assertNull(EHookLib.getEHookConsumer());
        assertFalse(beacons.isBound(consumer));
        assertTrue(beacons.getRangingNotifiers().isEmpty());
    }

    @Test
    public void rangedBeaconsBecomeDatapointsAndEnteringTheRegionStartsTheScanner() throws Exception {
        EHookLib.initEHookLib(app, "key-1", "secret-1");
        EHookLib.initEHookConsumer();
        List<String> heard = new ArrayList<>();
        EHookLib.getEHookConsumer().setListener(new ScanCallback() {
            public void start() { heard.add("start"); }
            public void stop() { heard.add("stop"); }
            public void onError(String message) { heard.add(message); }
        });
        idle(100);
        deliver(app, "monitoringData", new MonitoringData(true, REGION).toBundle());
        EHookScanner scanner = Robolectric.buildService(EHookScanner.class, started(app, EHookScanner.class)).create().get();
        assertNotNull(shadowOf(scanner).getLastForegroundNotification());

        List<Beacon> seen = Arrays.asList(beacon("6548", "0001000000a1" + "11223344556677889900aabbccddeeff"),
                beacon("0706", "0002000000a2" + "ffeeddccbbaa00998877665544332211"));
        deliver(app, "rangingData", new RangingData(seen, REGION).toBundle());
        deliver(app, "rangingData", new RangingData(seen, REGION).toBundle());
        Datapoint[] stored = stored(2);
        assertEquals(2, stored.length);
        Datapoint dp = "11223344556677889900aabbccddeeff".equals(stored[0].cipherBlock) ? stored[0] : stored[1];
        assertEquals(1, dp.manufacturerId);
        assertEquals(0xa1, dp.groupId);
        assertEquals(-70, dp.rssi);
        assertEquals(-46.63, dp.lon, 1e-9);
        assertEquals(EHookUtil.getImei(app), dp.imei);
        SharedPreferences prefs = EHookUtil.getPreferences(app);
        assertEquals(2, prefs.getInt("totalDatapoints", 0));
        assertEquals(2, prefs.getInt("pendingDatapoints", 0));
        assertTrue(prefs.getLong("lastDatapoint", 0) > 0);
        assertTrue(heard.stream().anyMatch(m -> m.startsWith("New eHook found: ") && m.contains("11223344556677889900aabbccddeeff")));
        assertTrue(heard.contains("start"));
        EHookLib.terminateEHookLib();
    }

    @Test
    public void senderJobBuildsItsReportsAndPostsThemToTheHiddenUrl() throws Exception {
        EHookLib.initEHookLib(app, "key-1", "secret-1");
        EHookLib.setAlias(app, "van-7");
        Datapoint dp = new Datapoint("0001000000b1" + "00112233445566778899aabbccddeeff");
        dp.setImei(EHookUtil.getImei(app));
        dp.setLocation(GpsLocationManager.getLastLocation());
        onWorker(() -> {
            EHookLib.getDatabase().getDao().insert(dp);
            return null;
        });
        EHookUtil.getPreferences(app).edit().putBoolean("sendLogs", true).commit();
        List<Throwable> failures = new ArrayList<>();
        JobLogger logger = (priority, tag, message, t) -> {
            if (t != null) {
                failures.add(t);
            }
        };
        JobConfig.addLogger(logger);
        int jobId = JobManager.instance().getAllJobRequestsForTag("DataSenderJob").iterator().next().getJobId();
        JobProxy.Common platform = new JobProxy.Common(Robolectric.buildService(PlatformJobService.class).create().get(),
                new JobCat("EHookLibTest"), jobId);
        Job.Result result = onWorker(() -> platform.executeJobRequest(platform.getPendingRequest(true, true), null));
        JobConfig.removeLogger(logger);

        // The job builds the status from the stored data and stops in postJson at the hidden URL, as the code has it.
        assertEquals(Job.Result.FAILURE, result);
        assertEquals("postJson", failures.get(0).getStackTrace()[0].getMethodName());
        assertTrue(logs().contains("Sending status: {\"user_id\": \"" + EHookUtil.getImei(app)
                + "\",\"wifi\": \"false\",\"bluetooth\": \"false\",\"lat\": \"-23.55\",\"lon\": \"-46.63\""));

        // Its later steps reach the same point with the reporter info, the stored datapoints and a past log file.
        ApiUtil.sendReporterInfo(app);
        assertTrue(logs().contains("\"alias\": \"van-7\""));
        assertEquals(0, EHookUtil.getPreferences(app).getLong("lastReporterInfo", -1));
        ExecutionException stop = assertThrows(ExecutionException.class, () -> onWorker(() -> ApiUtil.sendDataPoints(app)));
        assertEquals("postJson", stop.getCause().getStackTrace()[0].getMethodName());
        assertTrue(logs().contains("\"value\": \"00112233445566778899aabbccddeeff\""));
        assertEquals(1, (int) onWorker(() -> EHookLib.getDatabase().getDao().count()));
        File past = new File(FileLogTree.logDirectory, "2026-01-02 03-004.txt");
        Files.write(past.toPath(), "old log\n".getBytes());
        ApiUtil.sendLogs(app);
        assertTrue(logs().contains("\"date\": \"2026-01-02\",\"hour\": \"03\",\"part\": \"004\","));
        assertTrue(past.exists());
    }

    @Test
    public void fileLogTreeWritesTheHourlyLogFileOnlyWhenLoggingIsOn() throws Exception {
        Timber.plant(new FileLogTree(app));
        Timber.tag("Caller").d("not kept");
        assertFalse(new File(FileLogTree.logDirectory).exists());

        EHookUtil.getPreferences(app).edit().putBoolean("sendLogs", true).commit();
        Timber.tag("Caller").d("kept");
        String name = EHookUtil.getPreferences(app).getString("lastFileName", "");
        assertTrue(name, name.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-000\\.txt"));
        File file = new File(FileLogTree.logDirectory, name);
        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.matches("Caller - \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d - kept\n"));
    }

    // Rules the jobs rest on.

    @Test
    public void nothingStartsUntilEveryPermissionIsGranted() throws Exception {
        phonePermission(app, false);
        assertNull(EHookLib.initEHookLib(app, "key-1", "secret-1"));
        assertFalse(EHookLib.permissionsGiven());
        assertNull(EHookLib.initEHookConsumer());
        assertNull(EHookUtil.getPreferences(app).getString("apiKey", null));

        phonePermission(app, true);
        EHookUtil.getPreferences(app).edit().putBoolean("eHookEnabled", true).commit();
        EHookBeaconConsumer consumer = EHookLib.initEHookLib(app, "key-1", "secret-1");
        assertSame(consumer, EHookLib.getEHookConsumer());
        assertEquals("key-1", EHookUtil.getPreferences(app).getString("apiKey", null));
        idle(100);
        EHookLib.terminateEHookLib();
    }

    @Test
    public void withoutAGpsFixRangedBeaconsAreNotStored() throws Exception {
        freshProcess(app, false);
        EHookLib.initEHookLib(app, "key-1", "secret-1");
        EHookLib.initEHookConsumer();
        idle(100);
        deliver(app, "rangingData", new RangingData(Arrays.asList(
                beacon("6548", "0003000000c1" + "aabbccddeeff00112233445566778899")), REGION).toBundle());
        idle(300);
        assertEquals(0, stored(0).length);
        assertEquals(0, EHookUtil.getPreferences(app).getInt("totalDatapoints", 0));
        EHookLib.terminateEHookLib();
    }

    @Test
    public void logFilesRollOverAtOneMegabyteAndOnlyTheNewestHundredAreKept() throws Exception {
        EHookUtil.getPreferences(app).edit().putBoolean("sendLogs", true).commit();
        Timber.plant(new FileLogTree(app));
        Timber.d("first");
        String first = EHookUtil.getPreferences(app).getString("lastFileName", null);
        try (RandomAccessFile full = new RandomAccessFile(new File(FileLogTree.logDirectory, first), "rw")) {
            full.setLength(1024 * 1024);
        }
        Timber.d("second");
        String second = EHookUtil.getPreferences(app).getString("lastFileName", null);
        assertEquals(first.replace("-000.txt", "-001.txt"), second);
        assertTrue(new String(Files.readAllBytes(new File(FileLogTree.logDirectory, second).toPath())).endsWith("second\n"));

        for (int i = 0; i < 100; i++) {
            new File(FileLogTree.logDirectory, String.format("2026-01-01 00-%03d.txt", i)).createNewFile();
        }
        FileLogTree.clearOldLogs();
        List<String> kept = Arrays.asList(new File(FileLogTree.logDirectory).list());
        assertEquals(100, kept.size());
        assertFalse(kept.contains("2026-01-01 00-001.txt"));
        assertTrue(kept.contains("2026-01-01 00-002.txt") && kept.contains(first) && kept.contains(second));
    }

    /** The phone permission is held or not (Robolectric's package manager grants every permission the app lists). */
    private static void phonePermission(Application app, boolean held) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        List<String> listed = Arrays.asList(info.requestedPermissions);
        listed.set(listed.indexOf(held ? "not held" : Manifest.permission.READ_PHONE_STATE),
                held ? Manifest.permission.READ_PHONE_STATE : "not held");
    }

    /** A beacon as the radio reports it: a manufacturer-data record in one of the consumer's layouts. */
    private static Beacon beacon(String typeCode, String id) {
        byte[] record = new byte[28];
        record[0] = 27;
        record[1] = (byte) 0xff;
        record[3] = (byte) -59;
        System.arraycopy(hex(typeCode + id), 0, record, 4, 24);
        return new BeaconParser().setBeaconLayout("m:2-3=" + typeCode + ",i:4-25,p:1-1").fromScanData(record, -70, null);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Hands a scanning result to the app as AltBeacon's scanning service does, through its BeaconIntentProcessor. */
    private static void deliver(Application app, String key, Bundle data) {
        Intent intent = new Intent().setComponent(new ComponentName(app, BeaconIntentProcessor.class)).putExtra(key, data);
        Robolectric.buildService(BeaconIntentProcessor.class, intent).create().startCommand(0, 1);
        idle(200);
    }

    private static Intent started(Application app, Class<?> service) {
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (service.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    private static Datapoint[] stored(int expected) throws Exception {
        for (int i = 0; i < 100 && onWorker(() -> EHookLib.getDatabase().getDao().count()) < expected; i++) {
            idle(40);
        }
        return onWorker(() -> EHookLib.getDatabase().getDao().getAll());
    }

    private static String logs() throws Exception {
        StringBuilder all = new StringBuilder();
        for (File f : new File(FileLogTree.logDirectory).listFiles()) {
            all.append(new String(Files.readAllBytes(f.toPath())));
        }
        return all.toString();
    }

    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Room refuses the main thread, so the database is read from another one (at most a minute). */
    private static <T> T onWorker(Callable<T> work) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get(60, TimeUnit.SECONDS);
        } finally {
            worker.shutdownNow();
        }
    }

    /**
     * A new process on a device with permissions granted, BLE, a Download folder and (if asked) a GPS fix; the
     * scanning service's end of the binding takes the manager's requests and answers nothing. The library keeps
     * process-wide state in statics, which outlive a test here, so they are cleared as a new process would have them.
     */
    static void freshProcess(Application app, boolean gpsFix) throws Exception {
        Timber.uprootAll();
        JobConfig.reset();
        set(EHookLib.class, "context", null);
        set(EHookLib.class, "database", null);
        set(EHookLib.class, "initialized", false);
        set(EHookBeaconConsumer.class, "instance", null);
        set(GpsLocationManager.class, "lastLocation", null);
        set(EHookScanner.class, "instance", null);
        set(EHookScanner.class, "running", false);
        set(NtpTime.class, "context", null);
        set(BeaconManager.class, "sInstance", null);
        set(JobManager.class, "instance", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        File logs = new File(FileLogTree.logDirectory);
        for (File f : logs.exists() ? logs.listFiles() : new File[0]) {
            f.delete();
        }
        logs.delete();
        logs.getParentFile().mkdirs();
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        if (gpsFix) {
            fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(-23.55);
            fix.setLongitude(-46.63);
            fix.setAccuracy(8f);
            fix.setTime(System.currentTimeMillis());
        }
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
