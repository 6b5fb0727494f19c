/*
 * Plain record of an int statusCode, a boxed Boolean isErro and a string msgErro.
 */
package com.portal.ability.dto;

public class Status {

    public int statusCode;
    public Boolean isErro;
    public String msgErro;
}
