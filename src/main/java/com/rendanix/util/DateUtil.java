package com.rendanix.util;

import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class DateUtil {
	/*
	 * Retornar data atual 
	 * retorno: AAAA-M-D H:M:S
	 */
	public static String getDateNow(){
		Date now = new Date();
		String dt = String.valueOf(now.getYear() + 1900) + "-" + String.valueOf(now.getMonth() + 1) + "-" + String.valueOf(now.getDate()) + " " +  String.valueOf(now.getHours()) + ":" + String.valueOf(now.getMinutes()) + ":" + String.valueOf(now.getSeconds());
		return dt;
	}
	
	/*
	 * Tranforma string do Sql Server em Data padrão gravado na base interna 
	 * 
	 */
	public static String stringSqlToDateIg(String data){
		
		String strData = "";
		String[] strDados = data.split("T");
		
		if (strDados.length == 2){	
			String ano = strDados[0].split("-")[0];
			String mes = strDados[0].split("-")[1];
			String dia = strDados[0].split("-")[2];
			
			String hora = strDados[1].split(":")[0];
			String min = strDados[1].split(":")[1];

			strData = dia + "/" + mes + "/" + ano + " - " + hora + "h" + min;
		}
		
		return strData;
	}
    
	/*
	 * Retorna os 10 primeiros caracteres (data) da string
	 * Padrão gravado na base interna 
	 * 
	 */
	public static String stringToDateIg(String data){
		String strData = "";
		if(data.length() >= 10){
			strData = data.substring(0, 10);
		}
		return strData;
	}
	
	/*
	 * Tranforma data DD/MM/AAAA em "DD DE MES AAAA"
	 * 
	 */
	public static String getDateNameIg(String data){
			String strData = "";
			String strDia = "";
			String strAno = "";
			String strMes = "";
			
			strDia = data.split("/")[0];
			strAno = data.split("/")[2];
			strMes = dateStringGetMothName(data);
			strData = strDia + " DE " + strMes + " " + strAno;
			
		return strData;
	}
	
	
	/*
	 * Tranforma String de data no nome do mes
	 * 
	 */
	public static String dateStringGetMothName(String data){
		String strData = "";
		Calendar.getInstance();
		int m = Integer.parseInt(data.split("/")[1]);
		
		switch (m){
		case 1 : strData = "JANEIRO"; break;
		case 2 : strData = "FEVEREIRO"; break;
		case 3 : strData = "MARÇO"; break;
		case 4 : strData = "ABRIL"; break;
		case 5 : strData = "MAIO"; break;
		case 6 : strData = "JUNHO"; break;
		case 7 : strData = "JULHO"; break;
		case 8 : strData = "AGOSTO"; break;
		case 9 : strData = "SETEMBRO"; break;
		case 10 : strData = "OUTUBRO"; break;
		case 11 : strData = "NOVEMBRO"; break;
		case 12 : strData = "DEZEMBRO"; break;
		}
		
		return strData;
		
		}
}
