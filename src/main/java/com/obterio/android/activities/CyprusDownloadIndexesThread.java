package com.obterio.android.activities;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import net.norlalix.plus.download.DownloadIndexesThread;

/**
 * The download thread bound to the download files screen, which it keeps up to date.
 */
public class CyprusDownloadIndexesThread extends DownloadIndexesThread {

	private CyprusDownloadFilesFragment uiActivity;

	public CyprusDownloadIndexesThread(Context ctx) {
		super(ctx);
	}

	public void setUiActivity(CyprusDownloadFilesFragment uiActivity) {
		this.uiActivity = uiActivity;
	}

	private boolean hasUi() {
		return uiActivity != null && uiActivity.isAdded();
	}

	@Override
	protected void updateProgress(boolean updateOnlyProgress) {
		if (hasUi() && getCurrentRunningTask() != null) {
			uiActivity.updateProgress(updateOnlyProgress);
		}
	}

	@Override
	protected void onIndexesLoaded() {
		if (!hasUi()) {
			return;
		}
		uiActivity.updateLoadedFiles();
		uiActivity.updateDownloadButtonVisibility(getEntriesToDownload().isEmpty() ? View.GONE : View.VISIBLE);
		uiActivity.updateProgress(false);
		// Nothing to update (or no list): go on to the dashboard.
		if (getEntriesToDownload().isEmpty()) {
			uiActivity.goToDashboard();
		}
	}

	@Override
	protected void onDownloadStarted() {
		if (hasUi()) {
			uiActivity.updateDownloadStartedVariable(true);
			uiActivity.updateProgress(false);
		}
	}

	@Override
	protected void onFileDownloaded() {
		if (hasUi()) {
			uiActivity.updateDownloadButton(false);
		}
	}

	@Override
	protected void onDownloadsFinished(String error) {
		if (!hasUi()) {
			return;
		}
		uiActivity.updateDownloadStartedVariable(false);
		uiActivity.updateProgress(false);
		if (error == null) {
			uiActivity.goToDashboard();
		} else {
			Toast.makeText(ctx, error, Toast.LENGTH_LONG).show();
		}
	}
}
