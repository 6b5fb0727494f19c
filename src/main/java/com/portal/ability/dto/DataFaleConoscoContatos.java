/*
 * Serializable record pairing an int idContato with one string field.
 */
package com.portal.ability.dto;

import java.io.Serializable;

public class DataFaleConoscoContatos implements Serializable{
    public int idContato;
    public String descFaleConosco;

}
