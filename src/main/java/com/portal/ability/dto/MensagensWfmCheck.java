/*
 * Plain record of five int fields and three string fields. The ints are zero and the strings null
 * until assigned.
 */
package com.portal.ability.dto;

public class MensagensWfmCheck {

    public int qtdMsgNaoLidas;
    public int idNotificacao;
    public String notificacaoTitulo;
    public String notificacaoTexto;
    public String notificacaoFalar;
    public int notificacaoRepetirFala;
    public int notificacaoRepetirFalaDelay;

}
