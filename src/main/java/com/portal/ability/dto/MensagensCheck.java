/*
 * Plain record pairing an int qtdMsgNaoLidas with a string msgCabecalho.
 */
package com.portal.ability.dto;

public class MensagensCheck {
    public int qtdMsgNaoLidas;
    public String msgCabecalho;
}
