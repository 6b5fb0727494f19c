/*
 * Plain record of one int idPeriodo and three string fields.
 */
package com.portal.ability.dto;

public class PeriodoBonificacaoDth {

    public int idPeriodo;
    public String nmPeriodo;
    public String dataPeriodoFinal;
    public String dataPeriodoInicial;

}
