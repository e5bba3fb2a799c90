package net.norlalix.plus.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obterio.android.R;
import com.obterio.android.helper.AllMethods;
import com.obterio.android.helper.GeneralPostDataParser;
import com.obterio.android.parser.GetMapData;
import com.obterio.android.parser.GetMapList;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.base.BasicProgressAsyncTask;

/**
 * Loads the server's list of map, POI and voice files (ws_getmapfiles), works out which of them
 * are missing or newer than the local copies, and downloads those. Without a screen it tells the
 * dashboard by broadcast (NOTIFICATION_BROADCAST_ACTION) that files can be updated.
 */
public class DownloadIndexesThread {
	private static final String TAG = "DownloadIndexesThread";

	protected final Context ctx;
	protected OsmandApplication app;
	private DownloadFileHelper downloadFileHelper;
	private List<IndexItem> indexFiles;
	private boolean downloadedFromInternet = false;
	private BasicProgressAsyncTask<?, ?, ?> currentRunningTask;
	public Map<IndexItem, List<DownloadEntry>> entriesToDownload = new TreeMap<IndexItem, List<DownloadEntry>>();

	public DownloadIndexesThread(Context ctx) {
		this.ctx = ctx.getApplicationContext();
	}

	public void setApplication(OsmandApplication app) {
		this.app = app;
		downloadFileHelper = new DownloadFileHelper(app);
	}

	public List<IndexItem> getCachedIndexFiles() {
		return indexFiles;
	}

	public boolean isDownloadedFromInternet() {
		return downloadedFromInternet;
	}

	public Map<IndexItem, List<DownloadEntry>> getEntriesToDownload() {
		return entriesToDownload;
	}

	public List<DownloadEntry> flattenDownloadEntries() {
		List<DownloadEntry> res = new ArrayList<DownloadEntry>();
		for (List<DownloadEntry> list : entriesToDownload.values()) {
			res.addAll(list);
		}
		return res;
	}

	/** Files still to download, the running one included. */
	public int getDownloads() {
		return flattenDownloadEntries().size();
	}

	/** Free space in MB in the app folder, -1 when unknown. */
	public double getAvailableSpace() {
		File dir = app.getAppPath("");
		if (!dir.exists() && !dir.mkdirs()) {
			return -1;
		}
		return dir.getUsableSpace() / (1024d * 1024d);
	}

	public BasicProgressAsyncTask<?, ?, ?> getCurrentRunningTask() {
		return currentRunningTask;
	}

	public void runReloadIndexFiles() {
		if (currentRunningTask != null) {
			return;
		}
		new ReloadIndexesTask().execute();
	}

	/** Re-sorts the cached list against the local files, after the caller's current work. */
	public void runCategorization(DownloadActivityType type, int unused) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onIndexesLoaded();
			}
		});
	}

	public void runDownloadFiles() {
		if (currentRunningTask != null || entriesToDownload.isEmpty()) {
			return;
		}
		new DownloadIndexesAsyncTask().execute();
	}

	// Hooks for a screen (see CyprusDownloadIndexesThread); all run on the main thread.

	protected void updateProgress(boolean updateOnlyProgress) {
	}

	/** Without a screen: work out the files to update and tell the dashboard. */
	protected void onIndexesLoaded() {
		prepareFilesToDownload();
		if (!entriesToDownload.isEmpty()) {
			Intent intent = new Intent(OsmandApplication.NOTIFICATION_BROADCAST_ACTION);
			intent.putExtra(ctx.getString(R.string.intent_notification_setting), entriesToDownload.size());
			ctx.sendBroadcast(intent);
		}
	}

	protected void onDownloadStarted() {
	}

	protected void onFileDownloaded() {
	}

	/** @param error null when every file arrived */
	protected void onDownloadsFinished(String error) {
	}

	/**
	 * Queues the voice, POI and map files that are missing locally or whose server date is more
	 * than ten minutes newer than the local file.
	 */
	protected void prepareFilesToDownload() {
		entriesToDownload = new TreeMap<IndexItem, List<DownloadEntry>>();
		if (indexFiles == null) {
			return;
		}
		Map<String, String> names = app.getResourceManager().getIndexFileNames();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (IndexItem item : indexFiles) {
			String lc = item.getFileName().toLowerCase();
			if (lc.contains("ttsvoice") || !(lc.contains("voice") || lc.contains("_poi")
					|| lc.contains("cyprus_map") || lc.contains("basemap"))) {
				continue;
			}
			boolean update = !item.isAlreadyDownloaded(names);
			if (!update && item.getDate().length() > 0) {
				try {
					long serverTime = format.parse(item.getDate()).getTime();
					update = serverTime > Long.parseLong(names.get(item.getTargetFileName())) + 600000;
				} catch (ParseException e) {
					Log.e(TAG, "Bad date " + item.getDate());
				}
			}
			if (update) {
				entriesToDownload.put(item, item.createDownloadEntry(app, DownloadActivityType.NORMAL_FILE,
						new ArrayList<DownloadEntry>()));
			}
		}
	}

	private IndexItem toIndexItem(GetMapData d) {
		double sizeMB = 0;
		try {
			sizeMB = Double.parseDouble(d.getSize());
		} catch (NumberFormatException e) {
			Log.e(TAG, "Bad size " + d.getSize() + " of " + d.getFilename());
		}
		return new IndexItem(d.getFilename(), d.getDate(), sizeMB,
				ctx.getString(R.string.ws_mapfiles_url) + d.getFilename());
	}

	public class ReloadIndexesTask extends BasicProgressAsyncTask<Void, Void, List<IndexItem>> {

		@Override
		protected void onPreExecute() {
			currentRunningTask = this;
			startTask(ctx.getString(R.string.download_list_checkfileupdates), -1);
		}

		@Override
		protected List<IndexItem> doInBackground(Void... params) {
			AllMethods allMethods = new AllMethods();
			try {
				GetMapList list = (GetMapList) new GeneralPostDataParser().getMapFiles(new GetMapList(), ctx, allMethods);
				if (allMethods.isNetError || list == null || list.getMapfile() == null) {
					return null;
				}
				List<IndexItem> items = new ArrayList<IndexItem>();
				for (GetMapData d : list.getMapfile()) {
					items.add(toIndexItem(d));
				}
				return items;
			} catch (Exception e) {
				Log.e(TAG, "Cannot load the list of files", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<IndexItem> result) {
			currentRunningTask = null;
			if (result != null) {
				indexFiles = result;
				downloadedFromInternet = true;
			}
			onIndexesLoaded();
		}

		@Override
		protected void updateProgress(boolean updateOnlyProgress) {
			DownloadIndexesThread.this.updateProgress(updateOnlyProgress);
		}
	}

	public class DownloadIndexesAsyncTask extends BasicProgressAsyncTask<Void, IndexItem, String> {

		@Override
		protected void onPreExecute() {
			currentRunningTask = this;
			downloadFileHelper.setInterruptDownloading(false);
			onDownloadStarted();
		}

		@Override
		protected String doInBackground(Void... params) {
			String error = null;
			for (DownloadEntry de : flattenDownloadEntries()) {
				if (downloadFileHelper.isInterruptDownloading()) {
					break;
				}
				message = ctx.getString(R.string.downloading_file_new) + " " + de.item.getFileName();
				try {
					if (downloadFileHelper.downloadFile(de, this)) {
						publishProgress(de.item);
					}
				} catch (Exception e) {
					Log.e(TAG, "Download of " + de.urlToDownload + " failed", e);
					error = e.getMessage();
				}
			}
			return error;
		}

		@Override
		protected void onProgressUpdate(IndexItem... items) {
			entriesToDownload.remove(items[0]);
			onFileDownloaded();
		}

		@Override
		protected void onPostExecute(String error) {
			currentRunningTask = null;
			onDownloadsFinished(error);
		}

		@Override
		protected void updateProgress(boolean updateOnlyProgress) {
			DownloadIndexesThread.this.updateProgress(updateOnlyProgress);
		}
	}
}
