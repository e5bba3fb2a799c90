/*
 * Wraps a list of GetMapData under the field mapfile, which is null until set.
 */
package com.obterio.android.parser;

import java.util.List;

public class GetMapList {


	List<GetMapData> mapfile;

	public List<GetMapData> getMapfile() {
		return mapfile;
	}

	public void setMapfile(List<GetMapData> mapdata) {
		this.mapfile = mapdata;
	}
	
}
