/*
 * Plain record pairing one int id with one string field.
 */
package com.portal.ability.dto;

public class AtividadeMotivoExecucao {
    public int motivoExecId;
    public String motivoExecDescricao;
}
