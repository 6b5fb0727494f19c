/*
 * Plain record of three int ids, four porcent min/max doubles and vlServico. Nothing here checks
 * that each min stays at or below its max.
 */
package com.portal.ability.dto;

public class MetasAdsl {

    public int idParamFuncProdutivAdsl;
    public double porcentMinProd;
    public double porcentMaxProd;
    public double porcentMinMediaRep;
    public double porcentMaxMediaRep;
    public int idParamFuncPagAdsl;
    public double vlServico;
    public int tpSemanaId;
    public int idPeriodo;
}
