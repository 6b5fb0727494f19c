/*
 * Plain record of eight string fields; even anoCarro is text, not a number.
 */
package com.portal.ability.dto;

public class FrotaVeiculo {

    public String placaVeiculo;
    public String condutor;
    public String situacao;
    public String locadora;
    public String marcaVeiculo;
    public String modeloVeiculo;
    public String corVeiculo;
    public String anoCarro;
}
