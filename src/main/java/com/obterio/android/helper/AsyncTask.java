package com.obterio.android.helper;

/**
 * The app's background task base: android.os.AsyncTask under the app's own name, so callers get
 * execute, executeOnExecutor and THREAD_POOL_EXECUTOR from it.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
