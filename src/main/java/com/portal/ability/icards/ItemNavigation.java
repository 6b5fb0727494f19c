/*
 * Plain holder for one navigation entry: id, display name and arbitrary tag.
 */
package com.portal.ability.icards;

public class ItemNavigation {

    public String id;
    public String name;
    public Object tag;


    public ItemNavigation(){
    }

}
