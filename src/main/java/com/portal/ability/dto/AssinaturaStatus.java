/*
 * Holds a single boolean flag, false until set; it has an explicit no-argument constructor.
 */
package com.portal.ability.dto;

public class AssinaturaStatus {

    public boolean assinado;

    public AssinaturaStatus() {
    }

}
