/*
 * An int idPerfil plus two boxed Boolean flags that stay null until set.
 */
package com.portal.ability.dto;

public class Perfil {

    public int idPerfil;
    public Boolean perfilIndAtivado;
    public Boolean perfilGeralAtivado;
}
