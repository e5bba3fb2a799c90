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

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
