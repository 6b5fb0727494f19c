/*
 * Plain public-field record of two int fields and four string fields.
 */
package com.portal.ability.dto;

public class Apr {
    public String chave;
    public int idApr;
    public int idQuestionario;
    public String data;
    public String numeroServico;
    public String dataResposta;
}
