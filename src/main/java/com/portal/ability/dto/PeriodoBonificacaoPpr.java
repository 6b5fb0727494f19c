/*
 * Plain record holding ano and mes as ints, plus a string nmPeriodo.
 */
package com.portal.ability.dto;

public class PeriodoBonificacaoPpr {

    public int ano;
    public int mes;
    public String nmPeriodo;

}
