/*
 * Plain record of four strings, a boolean isPlin and an int statusAssinatura.
 */
package com.portal.ability.dto;

public class PeriodoFolhaRpda {
    public String data;
    public String hora;
    public String descExcecao;
    public String periodo;
    public boolean isPlin;
    public int statusAssinatura;
}
