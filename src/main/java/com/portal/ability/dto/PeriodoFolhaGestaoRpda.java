/*
 * Repeats the PeriodoFolhaRpda fields (four strings, boolean isPlin, int statusAssinatura) and
 * adds two leading strings, ReColaborador and NomeColaborador.
 */
package com.portal.ability.dto;

public class PeriodoFolhaGestaoRpda {
    public String ReColaborador;
    public String NomeColaborador;
    public String data;
    public String hora;
    public String descExcecao;
    public String periodo;
    public boolean isPlin;
    public int statusAssinatura;
}
