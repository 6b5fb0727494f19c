/*
 * Plain record holding ano and mes as ints, plus three string fields.
 */
package com.portal.ability.dto;

public class PeriodoRpda {

    public int ano;
    public String dataFinal;
    public String dataInicial;
    public int mes;
    public String nmPeriodo;
}
