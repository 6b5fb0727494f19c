/*
 * Mutable holder pairing a connection flag with a connection type string.
 */
package com.rendanix.util;

public class ConexaoStatus {
	public boolean Status;
	public String Type;
}
