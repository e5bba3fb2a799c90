package net.norlalix.plus;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.norlalix.plus.audionotes.AudioVideoNotesPlugin;

/**
 * An optional part of the app, found by its id. The audio/video notes plugin is always enabled.
 */
public abstract class OsmandPlugin {

	private static List<OsmandPlugin> enabledPlugins;

	public abstract String getId();

	/** Called with the results of activities a plugin started; does nothing by default. */
	public void mapActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static synchronized List<OsmandPlugin> getEnabledPlugins() {
		if (enabledPlugins == null) {
			enabledPlugins = new ArrayList<OsmandPlugin>();
			enabledPlugins.add(new AudioVideoNotesPlugin(OsmandApplication.getInstance()));
		}
		return enabledPlugins;
	}

	public static void onMapActivityResult(int requestCode, int resultCode, Intent data) {
		for (OsmandPlugin p : getEnabledPlugins()) {
			p.mapActivityResult(requestCode, resultCode, data);
		}
	}
}
