package com.obterio.android.parser;

/**
 * Answer of the methods that only report success: flag is "true" or "false".
 */
public class ReturnsFlag {

	public String flag = "";

	public String getFlag() {
		return flag;
	}
}
