/*
 * Holds one public string id that starts empty, not null.
 */
package com.obterio.android.parser;

public class ReturnsID {

	
	public String Id="";

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}
}
