/*
 * Starts the given activity class from the given context with an explicit intent.
 */
package com.rendanix.util;

import android.content.Context;
import android.content.Intent;

public class ActivityUtil{
	public static void start(Context context,Class<?> activity){
		Intent i = new Intent(context, activity);
		context.startActivity(i);
	}
}
