/*
 * Plain record of seven string fields; even the coordinates and statusCheckinId are text.
 */
package com.portal.ability.dto;

public class Checkin {
    public String lat;
    public String lng;
    public String precisao;
    public String direcao;
    public String velocidade;
    public String provider;
    public String statusCheckinId;
}
