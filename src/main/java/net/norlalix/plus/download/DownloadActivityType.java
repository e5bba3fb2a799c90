package net.norlalix.plus.download;

/**
 * Kinds of downloadable files. The server lists only normal files (maps, POI, voice); SRTM and
 * hillshade files are never updated by date.
 */
public enum DownloadActivityType {
	NORMAL_FILE, SRTM_COUNTRY_FILE, HILLSHADE_FILE
}
