/*
 * Plain record pairing an int versionCode with a string urlApk.
 */
package com.portal.ability.dto;

public class Update {

    public int versionCode;
    public String urlApk;
}
