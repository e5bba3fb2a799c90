package net.norlalix.plus.activities;

import java.io.File;
import java.util.Map;

/**
 * Lists local index files.
 */
public class DownloadIndexActivity {

	/** Puts every file of dir whose name ends with ext as name -> last modified (ms). */
	public static Map<String, String> listWithAlternatives(File dir, String ext, Map<String, String> files) {
		File[] list = dir.listFiles();
		if (list != null) {
			for (File f : list) {
				if (f.isFile() && f.getName().endsWith(ext)) {
					files.put(f.getName(), String.valueOf(f.lastModified()));
				}
			}
		}
		return files;
	}
}
