/*
 * Checks, without prompting the user, whether the app already holds one of five permissions, and
 * reports the outcome both as a boolean and through the onGranted and onDenied hooks. Every
 * request method follows the same order: read the code from ContextCompat.checkSelfPermission,
 * call the matching hook, log the code, then return. The hooks are empty here, so a subclass
 * overrides them to react to the result.
 */
package com.portal.ability.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class Acquire {

    /**
     * PERMISSION_GRANTED returns true after onGranted, and -1 (the value of
     * PackageManager.PERMISSION_DENIED) returns false after onDenied. Any other code falls through
     * to true with neither hook called, so true alone does not prove onGranted ran.
     */
    public boolean requestReadPhoneState(Context context) {
        int code = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

        if (code == PackageManager.PERMISSION_GRANTED) {
            onGranted(context);
            Log.i("GRANTED - R_PHONE_STATE", "" + String.valueOf(code));
            return true;
        } else if (-1 == code) {
            onDenied(context);
            Log.i("DENIED - R_PHONE_STATE", "" + String.valueOf(code));
            return false;
        }
        return true;
    }

    /**
     * INTERNET is a normal permission granted at install when it is declared in the manifest, so
     * this result follows the manifest rather than a user choice.
     */
    public boolean requestInternet(Context context) {
        int code = ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET);

        if (code == PackageManager.PERMISSION_GRANTED) {
            onGranted(context);
            Log.i("GRANTED - INTERNET", "" + String.valueOf(code));
            return true;
        } else if (-1 == code) {
            onDenied(context);
            Log.i("DENIED - INTERNET", "" + String.valueOf(code));
            return false;
        }

        return true;
    }

    /**
     * Same branches and return values as requestReadPhoneState, applied to RECEIVE_BOOT_COMPLETED.
     */
    public boolean requestBoot(Context context) {
        int code = ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_BOOT_COMPLETED);

        if (code == PackageManager.PERMISSION_GRANTED) {
            onGranted(context);
            Log.i("GRANTED - BOOT_COMPLET", "" + String.valueOf(code));
            return true;
        } else if (-1 == code) {
            onDenied(context);
            Log.i("DENIED - BOOT_COMPLET", "" + String.valueOf(code));
            return false;
        }
        return true;
    }


    /**
     * Same branches as the other checks; only a code of exactly -1 yields false.
     */
    public boolean requestWriteDisk(Context context) {
        int code = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (code == PackageManager.PERMISSION_GRANTED) {
            onGranted(context);
            Log.i("GRANTED - EXT_STORAGE", "" + String.valueOf(code));
            return true;
        } else if (-1 == code) {
            onDenied(context);
            Log.i("DENIED - EXT_STORAGE", "" + String.valueOf(code));
            return false;
        }

        return true;
    }

    public boolean requestReadDisk(Context contex) {
        int code = ContextCompat.checkSelfPermission(contex, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (code == PackageManager.PERMISSION_GRANTED) {
            onGranted(contex);
            Log.i("GRANTED - READ__STORAGE", "" + String.valueOf(code));
            return true;
        } else if (-1 == code) {
            onDenied(contex);
            Log.i("DENIED - READ__STORAGE", "" + String.valueOf(code));
            return false;
        }

        return true;
    }

    /**
     * Invoked synchronously on the caller's thread, before the log line and before the request
     * method returns.
     */
    public void onGranted(Context context) {
    }

    public void onDenied(Context context) {
    }

}
