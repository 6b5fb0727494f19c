/*
 * Plain record pairing one boolean flag with one string value.
 */
package com.portal.ability.dto;

public class AtividadeCadastro {

    public boolean retorno;
    public String numeroTa;
}
