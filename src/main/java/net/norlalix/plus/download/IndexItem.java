package net.norlalix.plus.download;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.norlalix.plus.ClientContext;

/**
 * One file of the server's list (ws_getmapfiles): name, date "yyyy-MM-dd HH:mm:ss", size and URL.
 */
public class IndexItem implements Comparable<IndexItem> {
	public static final String VOICE_DIR = "voice/";

	private final String fileName;
	private final String date;
	private final double sizeMB;
	private final String downloadUrl;
	private final DownloadActivityType type = DownloadActivityType.NORMAL_FILE;

	public IndexItem(String fileName, String date, double sizeMB, String downloadUrl) {
		this.fileName = fileName;
		this.date = date == null ? "" : date;
		this.sizeMB = sizeMB;
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	/** The name the file has on disk. */
	public String getTargetFileName() {
		return fileName;
	}

	public String getDate() {
		return date;
	}

	public DownloadActivityType getType() {
		return type;
	}

	/** Voice files go to the app folder's voice/, all others to the app folder itself. */
	public File getTargetFile(ClientContext ctx) {
		String dir = fileName.toLowerCase().contains("voice") ? VOICE_DIR : "";
		return new File(ctx.getAppPath(dir), getTargetFileName());
	}

	/** @param indexFileNames local file name -> last modified, see ResourceManager.getIndexFileNames */
	public boolean isAlreadyDownloaded(Map<String, String> indexFileNames) {
		return indexFileNames.containsKey(getTargetFileName());
	}

	public List<DownloadEntry> createDownloadEntry(ClientContext ctx, DownloadActivityType type, List<DownloadEntry> res) {
		DownloadEntry entry = new DownloadEntry();
		entry.item = this;
		entry.targetFile = getTargetFile(ctx);
		entry.urlToDownload = downloadUrl;
		entry.sizeMB = sizeMB;
		res.add(entry);
		return res;
	}

	@Override
	public int compareTo(IndexItem another) {
		return fileName.compareTo(another.fileName);
	}
}
