/*
 * Single-field holder for an int idChamado, zero until assigned.
 */
package com.portal.ability.dto;

public class FrotaNovoChamado {
    public int idChamado;
}
