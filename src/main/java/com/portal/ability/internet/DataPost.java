/*
 * Holds one name and its value as a plain mutable pair.
 */
package com.portal.ability.internet;

public class DataPost {
	public String name;
	public String value;

	public DataPost(String name,String value) {
		this.name = name;
		this.value = value;
	}

	public DataPost() {

	}
}
