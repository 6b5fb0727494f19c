/*
 * Encrypts and decrypts strings with AES, carrying the ciphertext as uppercase hex text. encrypt
 * turns the text into bytes with the platform default charset, derives a 128-bit key from the
 * KEY_AES bytes through getRawKey, enciphers, and hex-encodes with toHex. decrypt derives the key
 * the same way, parses the hex with toByte and deciphers. Decryption reverses encryption only when
 * both sides derive the same key.
 */
package com.rendanix.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AES {
	
	protected static final String KEY_AES = "AES_KEY_PLACEHOLDER";
	/**
	 * Lookup table indexed by a nibble value from 0 to 15.
	 */
	protected static final String HEX = "0123456789ABCDEF";
	
	/*
	 * Encriptar
	 * 
	 */
	public static String encrypt(String pValue) throws Exception{
		return toHex(encrypt(getRawKey(KEY_AES.getBytes()),pValue.getBytes()));
	}

	/*
	 * Decriptar
	 * 
	 */
	public static String decrypt(String pValue) throws Exception{
		byte[] decrypted = decrypt(getRawKey(KEY_AES.getBytes()),toByte(pValue));
		return new String(decrypted);
	}
	
	/**
	 * The key bytes are drawn by a KeyGenerator from a SHA1PRNG seeded with seed before any output
	 * is taken, giving a 16-byte key.
	 */
	protected static byte[] getRawKey(byte[] seed) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(seed);
		kgen.init(128, sr);
		return kgen.generateKey().getEncoded();
	}
	
	protected static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(clear);
	}
	
	protected static byte[] decrypt(byte[] raw, byte[] encrypted)throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(encrypted);
	}
	
	/*
	 * Transforma String em Valor Hexadecimal
	 * 
	 */	
	
	protected static String toHex(String txt) {
		return toHex(txt.getBytes());
	}
	
	/*
	 * Transforma valor Hexadecimal em String
	 * 
	 */
	
	protected static String fromHex(String hex) {
		return new String(toByte(hex));
	}
	
	/*
	 * Transforma String Hexadecimal em Array Byte
	 * 
	 */
	
	protected static byte[] toByte(String hexString) {
		// Reads two hex characters per byte, so an odd trailing character is ignored, and "FF"
		// parses to 255, whose byteValue is -1; a non-hex pair throws NumberFormatException.
		int len = hexString.length()/2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2),16).byteValue();
		return result;
	}
	
	/*
	 * Transforma Array Byte em Valor Hexadecimal
	 * 
	 */
	
	protected static String toHex(byte[] buf) {
		// A null array gives an empty string rather than an exception.
		if (buf == null) {
			return "";
		}
		StringBuffer result = new StringBuffer(2*buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}
	
	protected static void appendHex(StringBuffer sb, byte b) {
		// Writes the high nibble first, and the 0x0f mask drops sign extension, so b = -1 gives
		// (b>>4)&0x0f = 15 and b&0x0f = 15, written as "FF".
		sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
	}
}
