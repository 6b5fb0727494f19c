/*
 * Plain record of three int fields and three string fields, with no behavior.
 */
package com.portal.ability.dto;

public class PeriodoApr {

    public int id;
    public int mes;
    public int ano;
    public String nmPeriodo;
    public String dataInicial;
    public String dataFinal;

}
