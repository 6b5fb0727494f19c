/*
 * Plain record of one int id, nine string fields and a boolean veiculoEntregue that defaults to
 * false. The four fmt fields are text and must be parsed before any comparison.
 */
package com.portal.ability.dto;

public class VeiculoPool {

    public int veiculoUtilizadoId;
    public String re;
    public String colaboradorNm;
    public String colaboradorCelular;
    public String placa;
    public String fmtDataInicial;
    public String fmtDataFinal;
    public String fmtHoraInicial;
    public String fmtHoraFinal;
    public String msgTempDescricao;
    public boolean veiculoEntregue;
}
