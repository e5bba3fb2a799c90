/*
 * Extends ReturnsFlag with one public username string that starts empty, not null.
 */
package com.obterio.android.parser;

public class ReturnsFlagWithUserNames extends ReturnsFlag{

	
	public String username="";

	public String getUserName() {
		return username;
	}

	public void setUserName(String username) {
		this.username = username;
	}
}
