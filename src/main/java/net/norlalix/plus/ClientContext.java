package net.norlalix.plus;

import java.io.File;

import net.norlalix.plus.api.ExternalServiceAPI;

/**
 * What the non-UI parts (downloads, indexes) need from the application.
 */
public interface ClientContext {

	public String getString(int resId, Object... formatArgs);

	public File getAppPath(String path);

	public OsmandSettings getSettings();

	public ExternalServiceAPI getExternalServiceAPI();

	public void showToastMessage(int msgId, Object... args);
}
