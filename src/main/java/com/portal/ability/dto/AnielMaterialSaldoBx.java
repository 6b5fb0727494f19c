/*
 * Plain record of one int id and five string fields, with no behavior.
 */
package com.portal.ability.dto;

public class AnielMaterialSaldoBx {

    public int id;
    public String re;
    public String codMaterial;
    public String nmMaterial;
    public String codBarra;
    public String dataRequisicao;

}
