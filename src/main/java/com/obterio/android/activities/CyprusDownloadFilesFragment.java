/*
 * Finds which server index files are missing locally or newer than the local copy, among names
 * containing voice, _poi, cyprus_map or basemap, then downloads them and shows progress.
 * onCreateView binds a static CyprusDownloadIndexesThread, shared by every instance, to this
 * fragment and either reloads the index list or re-runs categorization of the cached list.
 * countUpdatebleFiles rebuilds the thread's entriesToDownload map. updateDownloadButton and
 * updateProgress read that map and the thread's running task to set the button, counter and wheel.
 * A button tap goes through a Wi-Fi check and a free-space check before runDownloadFiles, and
 * goToDashboard leaves the screen in a way that depends on the host activity.
 */
package com.obterio.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.obterio.android.R;
import com.obterio.android.helper.DatabaseConnectionAPI;
import com.obterio.android.helper.ProgressWheel;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import net.norlalix.plus.ClientContext;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.OsmandSettings;
import net.norlalix.plus.activities.DownloadIndexActivity;
import net.norlalix.plus.base.BasicProgressAsyncTask;
import net.norlalix.plus.download.DownloadActivityType;
import net.norlalix.plus.download.DownloadEntry;
import net.norlalix.plus.download.DownloadFileHelper;
import net.norlalix.plus.download.DownloadIndexesThread;
import net.norlalix.plus.download.IndexItem;

public class CyprusDownloadFilesFragment extends Fragment {
	private DownloadFileHelper downloadFileHelper = null;
	/**
	 * Static, so cached indexes and any running task outlive a recreated fragment; onCreateView
	 * creates it only when it is still null.
	 */
	public static CyprusDownloadIndexesThread downloadIndexesThread;
	private DownloadActivityType type = DownloadActivityType.NORMAL_FILE;

	public View mainView;
	private Button btndownload;
	private TextView filecount;
	private TextView txtpercent;
	private TextView txtmessage;
	private ProgressWheel progressBar;
	/**
	 * Count of updatable files from the last countUpdatebleFiles run, used as the total in the
	 * file counter label.
	 */
	public int intNotificationCount = 0;
	/**
	 * Set only through updateDownloadStartedVariable and decides whether the file counter is
	 * shown.
	 */
	private boolean startedDownload = false;
	OsmandApplication mApplication;
	private Fragment tfragment;
	SharedPreferences mInitialSharedPreferences;
	SharedPreferences.Editor mEditor;
	private OsmandSettings settings;
	public static Fragment newInstance() {
		return new CyprusDownloadFilesFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.cyprus_download_layout, container,
				false);
		tfragment = this;
		txtpercent = (TextView) mainView.findViewById(R.id.txtpercent);
		filecount = (TextView) mainView.findViewById(R.id.filecount);
		txtmessage = (TextView) mainView.findViewById(R.id.txtmessage);
		btndownload = (Button) mainView.findViewById(R.id.btndownload);
		progressBar = (ProgressWheel) mainView.findViewById(R.id.progressBar);
		progressBar.resetCount();
		progressBar.setText("Ready...");
		mApplication = (OsmandApplication) getActivity().getApplication();
		settings = mApplication.getSettings();
		if (downloadIndexesThread == null) {
			downloadIndexesThread = new CyprusDownloadIndexesThread(
					getActivity());
		}
		downloadFileHelper = new DownloadFileHelper(getClientContext());

		// Reused threads get the current application and fragment on every creation, so they don't
		// keep a reference to a destroyed one.
		downloadIndexesThread.setApplication(mApplication);

		btndownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadFilesCheckFreeVersion();
			}
		});

		downloadIndexesThread.setUiActivity(this);

		// Reloads from the server when nothing is cached or the cache did not come from the
		// internet; otherwise only the cached list is categorized again.
		if (downloadIndexesThread.getCachedIndexFiles() == null
				|| (!downloadIndexesThread.isDownloadedFromInternet())) {
			downloadIndexesThread.runReloadIndexFiles();
		} else {
			downloadIndexesThread.runCategorization(type, 0);
		}

		// goToDashboard reads the stored user id from these preferences.
		mInitialSharedPreferences = getActivity().getSharedPreferences(
				getString(R.string.pref_key_user_id), Context.MODE_PRIVATE);
		mEditor = mInitialSharedPreferences.edit();
		return mainView;
	}

	public void hideKeyboard() {
		// Check if a view has focus:
		View view = getActivity().getCurrentFocus();
		// getCurrentFocus returns null when nothing has focus, and then there is no keyboard to
		// hide.
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		BasicProgressAsyncTask<?, ?, ?> t = downloadIndexesThread
				.getCurrentRunningTask();
		// Refreshes message, wheel and button; the screen stays on only while the running task is
		// a download task.
		updateProgress(false);
		if (t instanceof DownloadIndexesThread.DownloadIndexesAsyncTask) {
			View MainLayout = mainView.findViewById(R.id.MainLayout);
			if (MainLayout != null)
				MainLayout.setKeepScreenOn(true);
		}
		hideKeyboard();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Downloads are interrupted only when the activity itself is finishing, not when the
		// fragment is destroyed for another reason.
		if (getActivity().isFinishing()) {
			downloadFileHelper.setInterruptDownloading(true);
		}
	}

	public ClientContext getClientContext() {
		return (OsmandApplication) getActivity().getApplication();
	}

	public OsmandApplication getMyApplication() {
		return (OsmandApplication) getActivity().getApplication();
	}

	protected void downloadFilesCheckFreeVersion() {
		downloadFilesCheckInternet();
	}

	protected void downloadFilesCheckInternet() {
		// On Wi-Fi the prompt is skipped; otherwise the user confirms mobile data, and No closes
		// the dialog without downloading.
		if (getMyApplication().getExternalServiceAPI().isWifiConnected()) {
			downloadFilesPreCheckSpace();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.download_using_mobile_internet));
		builder.setPositiveButton(R.string.default_buttons_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadFilesPreCheckSpace();
					}
				});
		builder.setNegativeButton(R.string.default_buttons_no, null);
		builder.show();
	}

	protected void downloadFilesPreCheckSpace() {
		// Sums sizeMB over all entries and compares it with available space. Example: 300 to
		// download with 500 free gives 0.6, above 0.4, so a dialog with the count, total and free
		// space asks first. When available space is -1 or 0 the check is skipped and the download
		// starts at once.
		double sz = 0;
		List<DownloadEntry> list = downloadIndexesThread
				.flattenDownloadEntries();
		Log.d("DownloadIndexesThread", Integer.toString(list.size()));
		for (DownloadEntry e : list) {
			sz += e.sizeMB;
		}
		double asz = downloadIndexesThread.getAvailableSpace();
		if (asz != -1 && asz > 0) {
			if ((sz / asz) > 0.4) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(MessageFormat.format(
						getString(R.string.download_files_question_space),
						list.size(), sz, asz));
				builder.setPositiveButton(R.string.default_buttons_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								downloadIndexesThread.runDownloadFiles();
							}
						});
				builder.setNegativeButton(R.string.default_buttons_no, null);
				builder.show();
				return;
			}
		}
		downloadIndexesThread.runDownloadFiles();
	}

	/**
	 * Sends back to the Dashboard
	 */
	public void goToDashboard() {
		// Only three host types are handled; any other host makes this a no-op. The last two
		// delete file-update notifications for the stored user id, with "0" when none is stored,
		// notify listeners, then close.
		if (getActivity() instanceof CyprusZoomInitFragmentActivity) {
			((CyprusZoomInitFragmentActivity) getActivity())
					.goToZoomDashboardScreen();
		} else if (getActivity() instanceof CyprusFragmentContainerActivity) {
			String mUserId = mInitialSharedPreferences.getString(
					getString(R.string.pref_user_id), "0");
			DatabaseConnectionAPI mDatabaseAPI = mApplication.getDatabase();
			mDatabaseAPI.zoomers_DeleteAllNotificationsForFileUpdates(
					getActivity(), mUserId);
			mDatabaseAPI.executeNotificationUpdatedListener();
			((CyprusFragmentContainerActivity) getActivity()).finishjob();
		} else if (getActivity() instanceof CyprusDashboardActivity) {
			String mUserId = mInitialSharedPreferences.getString(
					getString(R.string.pref_user_id), "0");
			DatabaseConnectionAPI mDatabaseAPI = mApplication.getDatabase();
			mDatabaseAPI.zoomers_DeleteAllNotificationsForFileUpdates(
					getActivity(), mUserId);
			mDatabaseAPI.executeNotificationUpdatedListener();
			((CyprusDashboardActivity) getActivity())
					.closeDownloadFilesFragment(tfragment);
		}
	}

	public void updateDownloadButton(boolean scroll) {
		// With nothing to download, both the button and the counter are hidden.
		if (getEntriesToDownload().isEmpty()) {
			btndownload.setVisibility(View.GONE);
			filecount.setVisibility(View.GONE);
		} else {
			BasicProgressAsyncTask<?, ?, ?> task = downloadIndexesThread
					.getCurrentRunningTask();
			boolean running = task instanceof DownloadIndexesThread.DownloadIndexesAsyncTask;
			// Disabled while a download task runs, so a tap cannot start a second run.
			btndownload.setEnabled(!running);
			int downloads = 0;
			// If getDownloads throws, the count stays 0 and no "(n)" suffix is added.
			try {
				downloads = downloadIndexesThread.getDownloads();
			} catch (Exception ex) {
			}
			// getString needs an attached fragment, so the labels are only set while added.
			if (isAdded()) {
				String text = "";
				if (!running) {
					text = getString(R.string.download_files);
					if (downloads != 0) {
						text += "  (" + downloads + ")";
					}
				} else {
					text = getString(R.string.downloading_file_new);
					if (downloads != 0) {
						text += "  (" + downloads + ")";
					}
				}

				// Current file number is total minus remaining plus one: with 5 updatable and 3
				// remaining the arguments are 3 and 5.
				String filecounttext = getString(
						R.string.download_fragment_filecount,
						(intNotificationCount - downloads + 1),
						intNotificationCount);
				filecount.setText(filecounttext);
				if (startedDownload) {
					filecount.setVisibility(View.VISIBLE);
				} else {
					filecount.setVisibility(View.GONE);
				}
				btndownload.setText(text);
			}
		}
	}

	public void updateLoadedFiles() {
		if (type == DownloadActivityType.SRTM_COUNTRY_FILE) {
		}

		// Loading finishes with a full recount of updatable files.
		countUpdatebleFiles();
	}

	public Map<IndexItem, List<DownloadEntry>> getEntriesToDownload() {
		// Returns an empty map rather than null when no thread exists.
		return downloadIndexesThread == null ? new LinkedHashMap<IndexItem, List<DownloadEntry>>()
				: downloadIndexesThread.getEntriesToDownload();
	}

	public void updateDownloadButtonVisibility(int visibility) {
		btndownload.setVisibility(visibility);
	}

	public DownloadActivityType getType() {
		return type;
	}

	public AssetManager getAssets() {
		return getActivity().getAssets();
	}

	public void updateProgress(boolean updateOnlyProgress) {
		BasicProgressAsyncTask<?, ?, ?> basicProgressAsyncTask = downloadIndexesThread
				.getCurrentRunningTask();
		// The true branch reads the task without a null check, so callers pass true only while a
		// task exists.
		if (updateOnlyProgress) {
			if (!basicProgressAsyncTask.isIndeterminate()) {
				// Maps 0–100 percent onto 0–360 for the wheel: 50 percent gives 180.
				progressBar.setProgress((int) (3.6 * basicProgressAsyncTask
						.getProgressPercentage()));
				progressBar.setText(basicProgressAsyncTask
						.getProgressPercentage() + "%");
			}
		} else {
			// A task counts as running when it exists and its status is not FINISHED; its
			// description is shown, and the wheel moves only for determinate tasks.
			boolean running = basicProgressAsyncTask != null
					&& basicProgressAsyncTask.getStatus() != AsyncTask.Status.FINISHED;
			if (running) {
				boolean indeterminate = basicProgressAsyncTask
						.isIndeterminate();
				txtmessage.setText(basicProgressAsyncTask.getDescription());
				if (!indeterminate) {
					progressBar.setProgress((int) (3.6 * basicProgressAsyncTask
							.getProgressPercentage()));
					progressBar.setText(basicProgressAsyncTask
							.getProgressPercentage() + "%");
				}
			}
			if (basicProgressAsyncTask != null
					&& basicProgressAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			}

			updateDownloadButton(false);
		}
	}

	public void countUpdatebleFiles() {
		txtmessage.setText(getString(R.string.download_list_checkfileupdates));
		// Replaces the thread's map, so earlier results are dropped; the TreeMap keeps entries
		// sorted by IndexItem.
		downloadIndexesThread.entriesToDownload = new TreeMap<IndexItem, List<DownloadEntry>>();
		List<IndexItem> list = downloadIndexesThread.getCachedIndexFiles();
		// Values in this map are parsed below as millisecond timestamps keyed by target file name.
		Map<String, String> indexActivatedFileNames = mApplication
				.getResourceManager().getIndexFileNames();
		DownloadIndexActivity.listWithAlternatives(
				mApplication.getAppPath(""), ".extra",
				indexActivatedFileNames);
		Map<String, String> indexFileNames = mApplication.getResourceManager()
				.getIndexFileNames();
		DownloadIndexActivity.listWithAlternatives(
				mApplication.getAppPath(""), ".extra",
				indexFileNames);

		// The compared name map also gets tile databases and backup indexes before
		// isAlreadyDownloaded checks run.
		DownloadIndexActivity.listWithAlternatives(
				mApplication.getAppPath("tiles/"),
				".sqlitedb", indexFileNames);
		mApplication.getResourceManager().getBackupIndexes(indexFileNames);
		int intUpdatebleCount = 0;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				IndexItem e = list.get(i);

				String dateData = e.getDate();
				boolean isupdatable = false;
				Date date = null;
				String lc = e.getFileName().toLowerCase();
				// Names containing ttsvoice are skipped and never counted.
				if (lc.contains("ttsvoice")) {
				} else {
					try {
						// An empty or unparseable server date leaves date null, so only the
						// missing-file rule can mark such an item.
						if (!dateData.equals(""))
							date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
									.parse(dateData);
					} catch (ParseException ex) {
						ex.printStackTrace();
					}
					if (indexFileNames != null) {
						// Order of rules: missing locally means updatable; SRTM and hillshade
						// files never are; items without a date never are; all others compare
						// timestamps.
						if (!e.isAlreadyDownloaded(indexFileNames)) {
							isupdatable = true;
						} else if (e.getType() == DownloadActivityType.SRTM_COUNTRY_FILE
								|| e.getType() == DownloadActivityType.HILLSHADE_FILE) {
						} else if (e.getDate() == null || date == null) {

						} else {
							String sfName = e.getTargetFileName();
							Date gmtTime = null;
							try {
								// Formats the local time in GMT+03:00 and reparses it with
								// Date(String) in the default zone, which shifts it by the zone
								// difference. A name absent from the map makes parseLong fail,
								// leaving gmtTime null and the item not updatable.
								Date localFileTime = new Date(
										Long.parseLong(indexActivatedFileNames
												.get(sfName)));

								String format = "yyyy/MM/dd HH:mm:ss";
								SimpleDateFormat sdf = new SimpleDateFormat(
										format);
								sdf.setTimeZone(TimeZone
										.getTimeZone("GMT+03:00"));
								gmtTime = new Date(sdf.format(localFileTime));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							// 60 * 10000 is 600000 ms, so the server date must be more than ten
							// minutes newer than the adjusted local time.
							if (gmtTime != null && date.getTime() > gmtTime.getTime() + 60
									* 10000) {
								isupdatable = true;
							}
						}
					}

					// Filter only voice, POI and map files in the list
					if ((lc.contains("voice") || lc.contains("_poi")
							|| lc.contains("cyprus_map") || lc
								.contains("basemap"))) {
						if (isupdatable) {
							List<DownloadEntry> download = e
									.createDownloadEntry(getClientContext(),
											DownloadActivityType.NORMAL_FILE,
											new ArrayList<DownloadEntry>());
							// Only items yielding at least one download entry are stored and
							// counted.
							if (download.size() > 0) {
								downloadIndexesThread.entriesToDownload.put(e, download);
								intUpdatebleCount++;
							}
						}
					}
				}
			}
		}

		// The message and intNotificationCount both reflect the count from this pass.
		if (intUpdatebleCount == 0) {
			txtmessage.setText(getString(R.string.downloads_nofiles_toupdate));
		} else {
			txtmessage.setText(getString(R.string.downloads_foundfiles_toupdate));
		}
		intNotificationCount = intUpdatebleCount;
	}

	/**
	 * updateDownloadButton reads this flag to show or hide the file counter.
	 */
	public void updateDownloadStartedVariable(boolean started) {
		startedDownload = started;
	}
}
