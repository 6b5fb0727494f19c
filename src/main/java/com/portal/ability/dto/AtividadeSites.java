/*
 * Plain record of two string fields, both null until assigned.
 */
package com.portal.ability.dto;

public class AtividadeSites {
    public String siteSigla;
    public String siteCm;
}
