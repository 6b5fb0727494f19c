/*
 * Plain record of one int idPeriodo and three string fields.
 */
package com.portal.ability.dto;

public class PeriodoBonificacao {

    public int idPeriodo;
    public String nmPeriodo;
    public String dataPeriodoInicial;
    public String dataPeriodoFinal;
}
