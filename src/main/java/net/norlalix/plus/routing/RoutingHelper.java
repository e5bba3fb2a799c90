package net.norlalix.plus.routing;

import net.norlalix.plus.OsmandApplication;

/**
 * Route calculation holder of the application. The app computes no routes: the map layers only
 * obtain it.
 */
public class RoutingHelper {

	public RoutingHelper(OsmandApplication app) {
	}
}
