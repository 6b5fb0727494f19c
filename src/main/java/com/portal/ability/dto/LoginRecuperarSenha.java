/*
 * Plain record pairing an int result with a string msg.
 */
package com.portal.ability.dto;

public class LoginRecuperarSenha {

    public int result;
    public String msg;

}
