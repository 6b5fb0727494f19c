/*
 * Shows a long-duration toast with the given text in the given context.
 */
package com.rendanix.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showMsg(Context context, String toastText) {
		Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
		toast.show();
	}
}
