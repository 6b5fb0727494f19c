/*
 * Plain public-field record with no behavior: int fields idPonto, re, mes and ano, some string
 * values and a long run of pts fields. Only ptsAim is numeric; every other pts field is a string,
 * so any summing must parse and null-check them first.
 */
package com.portal.ability.dto;

public class BonificacaoPpr {
    public int idPonto;
    public int re;
    public String vlTotalReceberPpr;
    public String setor;
    public String somaAno;
    public String vlAdiatamentoPpr;
    public String vlSaldoPpr;
    public int mes;
    public int ano;

    /**
     * As a double, this defaults to 0.0, while the string pts fields below default to null.
     */
    public double ptsAim;
    public String ptsProdutiv;
    public String ptsIfi;
    public String ptsIrr;
    public String ptsIrt;
    public String ptsFechamentoOc;
    public String ptsCumprimentoPrazo;
    public String ptsDescumprimentoPrazo;
    public String ptsManutencaoArquivos;
    public String ptsProjetoNoMes;
    public String ptsFechamentoContabeis;
    public String ptsCumprimentoEntrega;
    public String ptsCumprimentoCronograma;
    public String ptsSla2H;
    public String ptsParecerAuditoria;
    public String ptsControlePzoProc;
    public String ptsFluxoCaixa;
    public String ptsControleContratos;
    public String ptsSobraCargaFu;
    public String ptsForcaTrabalho;
    public String ptsForcaTrabalhoFaltas;
    public String ptsEbtida;
    public String ptsAgdManutencaoVeiculoLeve;
    public String ptsLibVeiculo;
    public String ptsAgdManutencaoVeiculoUtilitario;
    public String ptsControleDocs;
    public String ptsPrazoVivo;
    public String ptsPgtosNoPrz;
    public String ptsFaturamentoIndevivo;
    public String ptsAvalContratual;

}
