/*
 * Boxed Boolean isOk, null until set, paired with a string Msg.
 */
package com.portal.ability.dto;

public class RastrearDataToken {

    public Boolean isOk;
    public String Msg;
}
