/*
 * Mutable holder pairing a status flag with a NetworkInfo instance.
 */
package com.rendanix.util;

import android.net.NetworkInfo;

public class Status {
	public boolean status;
	public NetworkInfo ni;
}
