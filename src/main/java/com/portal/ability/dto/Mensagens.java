/*
 * Plain record of three ints, three strings and a boxed Boolean msgLida, which stays null until
 * set.
 */
package com.portal.ability.dto;

public class Mensagens  {


    public int idMsg;
    public int idTcLogin;
    public String msgCabecalho;
    public String msgTexto;
    public String dataMsg;
    public Boolean msgLida;
    public int idSatcInfoMsg;
}
