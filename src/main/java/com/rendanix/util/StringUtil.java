package com.rendanix.util;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class StringUtil {
	/*
	 * Abreviar string conforme a quantidade máxima de caracteres recebido no parametro
	 * 
	 * id e string original ficam guardados no array stringDataList
	 * para que a string original possa ser buscada depois
	 * pelo metodo StringUtil.stringFind(id)
	 */
	static ArrayList<StringData> stringDataList = new ArrayList<StringData>();
	public static String stringCut(String string, int lenght, int id){
		String str = string;
		if (str.length()> lenght){
			StringData sData = new StringData();
			sData.originalString = str;
			str = str.substring(0, lenght);
			str = str + "...";
			
			/*
			 * Guarda string abreviada no item.
			 * 
			 */
			sData.abrevString = str;
			sData.id = id;
			sData.lenght = lenght;
			stringDataList.add(sData);
		}
		return str;
	}
	

	/*
	 * Buscar string original local array StringUtil.stringDataList
	 * 
	 */
	public static String stringFind(int id){
		String str = null;
		for(int i=0; i < stringDataList.size(); i++){
			if (Integer.valueOf(stringDataList.get(i).id).equals(id)){
				str = stringDataList.get(i).originalString;
			}
		}
		return str;
	}
	
	/*
	 * Classe para array StringUtil.stringDataList
	 * 
	 */
	private static class StringData{
		public int id;
		public int lenght;
		public String originalString;
		public String abrevString;
	}
	
	/*
	 * Transform numero em string com 2 digitos (00)
	 */
	public static String numberToStringIg(int number){
		String data = "00";
		DecimalFormat formatador = new DecimalFormat("00");
		data = formatador.format(number);
		return data;
	}
	
	/*
	 * Se qntd > 1, monta string com a segunda palavra por extenso
	 * e as demais reduzidas a "."
	 */
	
	public static String StringAbv(int qntd, String string){
		String str = "";
		if(qntd > 1){
			String [] name = string.split(" ");
			for (int i = 0; i < name.length; i++){
				if (i == 1){
					str = str + name[i] + " ";
				}else{
					str = str + (name[i].isEmpty() ? "" : name[i].substring(0, 1) + ".");
				}
			}
			
		}
		return str;
	}
}
