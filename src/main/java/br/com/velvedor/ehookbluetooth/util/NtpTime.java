/*
 * Keeps a process-wide millisecond offset between the local clock and network time. sync measures
 * it over SNTP and persists it; now and toCorrectedTime add it to clock readings.
 */
package br.com.velvedor.ehookbluetooth.util;

import android.content.Context;
import android.content.SharedPreferences;

import timber.log.Timber;

public class NtpTime {

    private static boolean synced;

    private static long offset = 0;
    private static Context context;

    public static long now() {
        // Until a sync succeeds, the persisted offset is reread on every call once a context is
        // known.
        if (!synced && null != context) {
            offset = EHookUtil.getPreferences(context).getLong("deltaTime", 0);
        }
        return System.currentTimeMillis() + offset;
    }

    /**
     * Uses the in-memory offset as is, 0 until now or sync sets it.
     */
    public static long toCorrectedTime(long time) {
        return time + offset;
    }

    public static boolean sync(Context context) {
        NtpTime.context = context;
        boolean result;

        Timber.tag("NTPTask").d("Trying Ntp");

        SntpClient sntpClient = new SntpClient();
        if (!sntpClient.requestTime("pool.ntp.org", 30000)) {
            result = false;
            Timber.tag("NTPTask").d("Ntp nok");
        } else {
            result = true;
            // E.g. server 1000500 against local 1000000 gives offset 500, so now() runs 500 ms
            // ahead of the local clock.
            long deltaTime = sntpClient.getNtpTime() - System.currentTimeMillis();
            NtpTime.offset = deltaTime;
            if (null != context) {
                SharedPreferences sharedPref = EHookUtil.getPreferences(context);
                sharedPref.edit().putLong("deltaTime", NtpTime.offset).commit();
            }
            Timber.tag("NTPTask").d("Ntp ok. Delta time: " + deltaTime);
        }

        synced = result;
        return result;
    }
}
