/*
 * Mutable tally record whose fields all start from set defaults rather than null. The counters and
 * amounts start at zero, tipoTecnico starts as "N/D", and the boxed flags start false.
 */
package com.portal.ability.dto;

public class BonificacaoAdsl {

    /**
     * The two re fields differ in type: this one is a string and the next is an int.
     */
    public String reTelefonica;
    public int reAbility;

    public int somaBdOk = 0;
    public double ptsBdOk = 0;
    public int somaBdRep = 0;
    public int somaOsOk = 0;
    public double ptsOsOk = 0;
    public int somaOsFi = 0;
    public int somaBdOsOk = 0;
    public int somaBdOsRepFi = 0;
    public double somaPtsBdOsOk = 0;

    public double porcentMediaProd = 0;
    public double porcentProdRep = 0;
    public double baseVlServico = 0;
    public double baseVlServicoFeriadoFinalSemana = 0;
    public double totalVlReceberSemana = 0;
    public double totalVlReceberFeriadoFinalSemana = 0;
    public double totalVlReceber = 0;
    public String tipoTecnico = "N/D";
    public int diasTrab = 0;

    /**
     * These boxed Boolean flags start false, but unlike primitives they can still be assigned
     * null.
     */
    public Boolean pagamentoValidado = false;

    public Boolean existeExececao = false;
    public Boolean existeValidada = false;
    public double vlReceberExcecao = 0;
    public int diasTrabQtdExcecao = 0;
}
