/*
 * Plain record in which every field is a string: raw values, matching meta fields, indices and pts
 * fields. Any calculation must parse the text and handle null.
 */
package com.portal.ability.dto;

public class BonificacaoRtb {

    public String prod;
    public String irr;
    public String irt;
    public String ifi;
    public String presenca;

    /**
     * Each meta field pairs with the value of the same suffix above, for example metaProd with
     * prod.
     */
    public String metaProd;
    public String metaIrr;
    public String metaIrt;
    public String metaIfi;

    public String indiceProd;
    public String indiceCanc;
    public String indiceBdPzo;

    public String pontoCancNovo;
    public String ptsCancNovo;
    public String metaCanc;

    public String ptsIrr;
    public String ptsIrt;
    public String ptsIfi;

    public String receberTabela1Novo;

    public String ptsBdPzoNovo;

    public String ganho;
    public String vlReceber;

    public String metaEfetividade;
    public String realEfetividade;

    public String metaPrazo;

}
