/*
 * Reports whether the device's SDK_INT is at or above a given API level.
 */
package com.portal.ability.utils;

import android.os.Build;

public class GlobalVariables {
    public static Boolean isSdkSuperior(int version){
        int deviceVersion = Build.VERSION.SDK_INT;
        if (deviceVersion >= version) {
            return true;
        }
        return false;
    }
}
