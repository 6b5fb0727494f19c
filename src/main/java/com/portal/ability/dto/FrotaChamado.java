/*
 * Serializable plain record with two int ids and ten string fields, so it can travel through Java
 * serialization as one object.
 */
package com.portal.ability.dto;

import java.io.Serializable;

public class FrotaChamado implements Serializable {

    public int idChamado;
    public String dataAgendamento;
    public String dataAbertura;
    public String obsAbertura;
    public String obsEncerramento;
    public String placaVeiculo;
    public String agendamentoDesc;
    public String manutencaoDesc;
    public String reFrotaAbertura;
    /**
     * The statusChamado text and idStatusChamado are separate fields; nothing here keeps them
     * consistent.
     */
    public String statusChamado;
    public String prioridadeDesc;
    public int idStatusChamado;
}
