package com.rendanix.util;

public class IntUtil {
	/*
	 * Converte texto em inteiro. Texto nulo, vazio ou que nao seja um
	 * numero inteiro (por exemplo um atributo ausente do XML, lido como "")
	 * retorna 0.
	 */
	public static int parse(String valor) {
		if (valor == null) {
			return 0;
		}
		try {
			return Integer.parseInt(valor.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
