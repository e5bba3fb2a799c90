package net.norlalix.plus.base;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * An AsyncTask that counts its work in units and reports the progress on the main thread.
 */
public abstract class BasicProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	protected volatile String message = "";
	protected volatile int work = -1;
	protected volatile int progress = 0;
	private int lastPercentage = -1;

	public String getDescription() {
		return message;
	}

	/** True while the amount of work is unknown. */
	public boolean isIndeterminate() {
		return work <= 0;
	}

	public int getProgressPercentage() {
		if (work <= 0) {
			return 0;
		}
		return (int) Math.min(100, (long) progress * 100 / work);
	}

	/** Starts a new piece of work; work = -1 when its size is unknown. */
	public void startTask(String taskName, int work) {
		this.message = taskName;
		this.work = work;
		this.progress = 0;
		lastPercentage = -1;
		postProgress(false);
	}

	public void progress(int deltaWork) {
		progress += deltaWork;
		int p = getProgressPercentage();
		if (p != lastPercentage) {
			lastPercentage = p;
			postProgress(true);
		}
	}

	private void postProgress(final boolean updateOnlyProgress) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				updateProgress(updateOnlyProgress);
			}
		});
	}

	/** Called on the main thread when the description or the percentage changes. */
	protected abstract void updateProgress(boolean updateOnlyProgress);
}
