package net.norlalix.plus.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.norlalix.plus.ClientContext;
import net.norlalix.plus.base.BasicProgressAsyncTask;

/**
 * Downloads one file over HTTP into a ".part" file and renames it over the target when complete.
 */
public class DownloadFileHelper {
	private static final String TAG = "DownloadFileHelper";
	private static final int BUFFER_SIZE = 32 * 1024;

	// One download runs at a time, so the flag is shared by every helper instance.
	private static volatile boolean interruptDownloading = false;

	public DownloadFileHelper(ClientContext ctx) {
	}

	public void setInterruptDownloading(boolean interruptDownloading) {
		DownloadFileHelper.interruptDownloading = interruptDownloading;
	}

	public boolean isInterruptDownloading() {
		return interruptDownloading;
	}

	/** Returns true when the whole file arrived and replaced the target. */
	public boolean downloadFile(DownloadEntry de, BasicProgressAsyncTask<?, ?, ?> task) throws IOException {
		File part = new File(de.targetFile.getPath() + ".part");
		File dir = de.targetFile.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		Log.d(TAG, "Downloading " + de.urlToDownload + " to " + de.targetFile);
		HttpURLConnection conn = (HttpURLConnection) new URL(de.urlToDownload).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode() + " for " + de.urlToDownload);
		}
		long length = conn.getContentLength();
		if (length <= 0) {
			length = (long) (de.sizeMB * 1024 * 1024);
		}
		task.startTask(task.getDescription(), (int) (length / 1024));
		InputStream in = conn.getInputStream();
		OutputStream out;
		try {
			out = new FileOutputStream(part);
		} catch (IOException e) {
			in.close();
			conn.disconnect();
			throw e;
		}
		boolean complete = false;
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			long pending = 0;
			while ((read = in.read(buffer)) != -1) {
				if (interruptDownloading) {
					return false;
				}
				out.write(buffer, 0, read);
				pending += read;
				if (pending >= 1024) {
					task.progress((int) (pending / 1024));
					pending %= 1024;
				}
			}
			complete = true;
		} finally {
			out.close();
			in.close();
			conn.disconnect();
			if (!complete) {
				part.delete();
			}
		}
		if (de.targetFile.exists() && !de.targetFile.delete()) {
			throw new IOException("Cannot replace " + de.targetFile);
		}
		if (!part.renameTo(de.targetFile)) {
			throw new IOException("Cannot rename " + part);
		}
		return true;
	}
}
