/*
 * Plain record mixing int ids, strings, a raw byte array and a token. The byte array and the boxed
 * bloqueado flag stay null until set.
 */
package com.portal.ability.dto;

public class LoginAutenticar {

    public int idTcLogin;
    public int idPeriodo;
    public int nivelAcesso;
    public String nmLogin;
    public int idContrato;
    public String reAbility;
    public String reTelefonica;
    public String tipoTecnico;
    public byte[] fotoFuncionarioBytes64;
    public Boolean bloqueado;
    public String token;
}
