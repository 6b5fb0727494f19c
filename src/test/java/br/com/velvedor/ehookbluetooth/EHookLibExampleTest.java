package br.com.velvedor.ehookbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import br.com.velvedor.ehookbluetooth.util.EHookUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Example: how an app uses the beacon library. startTracking and stopTracking are the app's side; the test
 * runs them under Robolectric on a device with the permissions granted (EHookLibTest.freshProcess).
 */
@RunWith(RobolectricTestRunner.class)
public class EHookLibExampleTest {

    /** Called by the app once the user has granted its permissions. */
    static EHookBeaconConsumer startTracking(Context context, String driverName) {
        EHookLib.initEHookLib(context, "example-api-key", "example-api-secret");
        if (!EHookLib.permissionsGiven()) {
            return null;
        }
        EHookLib.setAlias(context, driverName);
        return EHookLib.initEHookConsumer();
    }

    /** Called by the app when the user stops tracking. */
    static void stopTracking() {
        if (EHookLib.getEHookConsumer() != null) {
            EHookLib.terminateEHookLib();
        }
    }

    @Test
    public void appStartsAndStopsTracking() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EHookLibTest.freshProcess(app, true);

        EHookBeaconConsumer consumer = startTracking(app, "van-7");
        assertNotNull(consumer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(consumer, EHookLib.getEHookConsumer());
        assertEquals("van-7", EHookUtil.getPreferences(app).getString("deviceName", null));

        stopTracking();
        assertNull(EHookLib.getEHookConsumer());
    }
}
