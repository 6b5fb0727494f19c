/*
 * Plain record of an int sucesso and six string fields. They stay zero or null until assigned.
 */
package com.portal.ability.dto;

public class VeiculoPoolStatus {

    public int sucesso;
    public String colaboradorCelular;
    public String nmColaborador;
    public String re;
    public String nmSupervisor;
    public String DataInicial;
    public String msg;
}
