/*
 * Plain record of thirteen string fields only. Even the total fields are text, so any arithmetic
 * on them must parse them first.
 */
package com.portal.ability.dto;

public class BonificacaoExtrato {
    public String reTelefonica;
    public String dia;
    public String mes;
    public String ano;
    public String semana;
    public String periodo;
    public String totalInf;
    public String totalBd;
    public String totalOs;
    public String totalRep;
    public String totalFi;
    public String totalTransf;
    public String totalPontos;
}
