package net.norlalix.plus.download;

import java.io.File;

/**
 * One file to download: where from, where to and how big.
 */
public class DownloadEntry {
	public IndexItem item;
	public File targetFile;
	public String urlToDownload;
	public double sizeMB;
}
