/*
 * Plain record of two int fields, both zero until assigned.
 */
package com.portal.ability.dto;

public class AtividadeEncerrar {
    public int idAtividade;
    public int retorno;
}
