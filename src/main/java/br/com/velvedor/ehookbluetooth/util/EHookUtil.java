/*
 * Static helpers: values from integer resource arrays with fallbacks, the private preferences
 * file, AES decryption, a cached device identifier, and network and beacon availability checks.
 * The identifier is computed once per process, hashed with MD5 and stored in the same preferences
 * file NtpTime uses for its clock offset.
 */
package br.com.velvedor.ehookbluetooth.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import br.com.velvedor.ehookbluetooth.R;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.altbeacon.beacon.BeaconManager;

import timber.log.Timber;

public class EHookUtil {


    private static String PREFS_NAME = " br.com.velvedor.ehook";
    /**
     * Cached identifier; once non-null, getImei returns it without querying the telephony service
     * again.
     */
    private static String imei;

    /**
     * Falls back to intervalsPosition * 1000 past the array's end, e.g. position 7 in a five-entry
     * array gives 7000.
     */
    public static int getInterval(Context context, int intervalsPosition) {
        int interval;
        try {
            interval = getIntArrayValue(context, R.array.interval_int, intervalsPosition);
        } catch (ArrayIndexOutOfBoundsException e) {
            interval = intervalsPosition * 1000;
        }
        return interval;
    }

    public static int getIntArrayValue(Context context, int arrayId, int position) {
        return context.getResources().getIntArray(arrayId)[position];
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the plaintext as UTF-8, or null on any failure such as a wrong key length or bad
     * padding; the exception is only printed.
     */
    public static String decryptAes(byte[] keyBytes, byte[] dataBytes) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");
            // The bare "AES" transformation leaves mode and padding to the provider's default.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] result = cipher.doFinal(dataBytes);
            return new String(result, "UTF8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getGpsPriority(Context context, int position) {
        int gpsPriority;
        try {
            gpsPriority = EHookUtil.getIntArrayValue(context, R.array.gps_priority_int, position);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Out-of-range positions fall back to the first priority entry.
            gpsPriority = EHookUtil.getIntArrayValue(context, R.array.gps_priority_int, 0);
        }
        return gpsPriority;
    }

    public static String getImei(Context c) {

        // The local imei declared inside this block shadows the static field, which is what the
        // method returns.
        if (null == imei) {
            String imei = null;
            TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

            try {
                // Android O and later try getImei then Build.getSerial; older releases try
                // getDeviceId then Build.SERIAL. A missing telephony service surfaces as the
                // caught NullPointerException.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try { imei = telephonyManager.getImei(); } catch (java.lang.NullPointerException e) {e.printStackTrace();}
                    if (null == imei) {
                        imei = Build.getSerial();
                    }
                } else {
                    try { imei = telephonyManager.getDeviceId(); } catch (java.lang.NullPointerException e) {e.printStackTrace();}
                    if (null == imei) {
                        imei = Build.SERIAL;
                    }
                }
                if (null != imei) {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.update(StandardCharsets.UTF_8.encode(imei));
                    // %032x keeps leading zeros, so the digest always prints as 32 hex digits.
                    EHookUtil.imei = String.format("%032x", new BigInteger(1, md.digest()));
                }
            } catch (SecurityException se) {
                Timber.tag("EHookUtil").d("Could not get permission to get IMEI");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // Copies the hash, if any, into the local so the branch below can tell success from
            // failure.
            imei = EHookUtil.imei;
            SharedPreferences sharedPref = EHookUtil.getPreferences(c);

            if (null != imei) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("imei", EHookUtil.imei);
                editor.commit();
            } else {
                // Uses the value stored under "deviceName", or "0"; this fills the cache, so later
                // calls do not retry the lookup.
                EHookUtil.imei = sharedPref.getString("deviceName", "0");
            }
        }

        return imei;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks Wi-Fi specifically, whichever network is active.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * False if no beacon manager is obtained.
     */
    public static boolean isBeaconAvailable(Context context) {
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(context);
        if (null != beaconManager) {
            return beaconManager.checkAvailability();
        } else return false;
    }
}
