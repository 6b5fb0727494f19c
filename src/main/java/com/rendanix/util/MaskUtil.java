/*
 * Formats a CNPJ digit string into its punctuated form.
 */
package com.rendanix.util;

public class MaskUtil {
	
	//Máscaras
	private static Integer CNPJ_MAX_LENGHT = 14;
	
	public static String toCnpj(String num) {
		  	if (num == null) return "N/D";
		  	// Only inputs of exactly 14 characters are masked, so "12345678000195" becomes
		  	// "12.345.678/0001-95"; other lengths return unchanged and null returns "N/D".
		  	if (CNPJ_MAX_LENGHT.equals(num.length())) {
		  		String part1 = num.substring(0, 2);
		  		String part2 = num.substring(2, 5);
		  		String part3 = num.substring(5, 8);
		  		String part4 = num.substring(8, 12);
		  		String part5 = num.substring(12, 14);
		  		
		  		num = part1 + "." + part2 + "." + part3 + "/" + part4 + "-" + part5;
		  	}
		  	
		  	return num;
	}
}
