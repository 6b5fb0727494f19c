/*
 * Two string fields; note that periodoId is text here, not an int.
 */
package com.portal.ability.dto;

public class PeriodoBonificacaoRtb {
    public String periodoId;
    public String nmPeriodo;
}
