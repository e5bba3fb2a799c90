package com.obterio.android.parser;

/**
 * One downloadable map/POI/voice file of ws_getmapfiles; date as "yyyy-MM-dd HH:mm:ss", size in MB.
 */
public class GetMapData {

	String filename = "";
	String description = "";
	String date = "";
	String size = "";

	public String getFilename() {
		return filename;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	public String getSize() {
		return size;
	}
}
