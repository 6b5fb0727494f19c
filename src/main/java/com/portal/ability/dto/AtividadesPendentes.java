/*
 * Flat public-field record with no behavior that sets several groups side by side by prefix:
 * cadastro, sequencia, status, tipoExec, motivo, segmento, site and motivoexc.
 */
package com.portal.ability.dto;

public class AtividadesPendentes {
    public int cadastroId;
    public String cadastroNumeroOrigem;
    public String cadastroDataOrigem;
    public String cadastroSite;
    public int sequenciaId;
    public String sequenciaDataRef;
    public boolean sequenciaAceite;
    public int statusId;
    public String statusDescricao;
    public int tipoExecId;
    public String tipoExecDescricao;
    public int motivoId;
    public String motivoDescricao;
    public int segmentoId;
    public String segmentoDescricao;
    public String siteSigla;
    public String siteContrato;
    public String siteDescricao;
    public String siteEndereco;
    /**
     * Latitude and longitude are strings, so numeric use must parse them and handle null or
     * malformed text.
     */
    public String siteLatitude;
    public String siteLongitude;
    public int motivoexcId;
    public String motivoexcDescricao;
    public int sequenciaMotivoId;
}
