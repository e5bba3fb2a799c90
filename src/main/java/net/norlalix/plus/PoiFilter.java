package net.norlalix.plus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.norlalix.ResultMatcher;
import net.norlalix.data.Amenity;
import net.norlalix.data.AmenityType;

/**
 * A named choice of POI categories. For each accepted category it keeps the accepted subtypes,
 * or null when every subtype of it is accepted.
 */
public class PoiFilter {
	public static final String USER_PREFIX = "user_";
	public static final String CUSTOM_FILTER_ID = USER_PREFIX + "custom_id";
	public static final String PHARMACIES_FILTER_ID = USER_PREFIX + "pharmacies";

	private Map<AmenityType, LinkedHashSet<String>> acceptedTypes = new LinkedHashMap<AmenityType, LinkedHashSet<String>>();
	private final String filterId;
	private String name;
	private boolean isStandardFilter;
	protected final OsmandApplication application;

	/** A null filterId gives "user_" + the name in lower case with '_' for spaces. */
	public PoiFilter(String name, String filterId, Map<AmenityType, LinkedHashSet<String>> acceptedTypes,
			OsmandApplication application) {
		this.application = application;
		this.name = name;
		this.filterId = filterId != null ? filterId : USER_PREFIX + name.trim().replace(' ', '_').toLowerCase();
		if (acceptedTypes != null) {
			for (Map.Entry<AmenityType, LinkedHashSet<String>> e : acceptedTypes.entrySet()) {
				this.acceptedTypes.put(e.getKey(), e.getValue() == null ? null : new LinkedHashSet<String>(e.getValue()));
			}
		}
	}

	/**
	 * The accepted POIs the resource manager finds around lat/lon, nearest first; limit -1 means
	 * no limit. Each result is offered to the matcher, which may drop it.
	 */
	public List<Amenity> initializeNewSearch(double lat, double lon, int limit, ResultMatcher<Amenity> matcher) {
		List<Amenity> result = new ArrayList<Amenity>();
		for (Amenity a : application.getResourceManager().searchAmenities(this, lat, lon, limit)) {
			if (matcher != null && matcher.isCancelled()) {
				break;
			}
			if (matcher == null || matcher.publish(a)) {
				result.add(a);
			}
		}
		return result;
	}

	public Map<AmenityType, LinkedHashSet<String>> getAcceptedTypes() {
		return new LinkedHashMap<AmenityType, LinkedHashSet<String>>(acceptedTypes);
	}

	/** Null when all subtypes are accepted; empty when the category is not accepted. */
	public Set<String> getAcceptedSubtypes(AmenityType type) {
		if (!acceptedTypes.containsKey(type)) {
			return new LinkedHashSet<String>();
		}
		return acceptedTypes.get(type);
	}

	/** A null set accepts every subtype of the category. */
	public void selectSubTypesToAccept(AmenityType type, LinkedHashSet<String> accept) {
		acceptedTypes.put(type, accept);
	}

	public void setTypeToAccept(AmenityType type, boolean accept) {
		if (accept) {
			acceptedTypes.put(type, null);
		} else {
			acceptedTypes.remove(type);
		}
	}

	public void clearFilter() {
		acceptedTypes = new LinkedHashMap<AmenityType, LinkedHashSet<String>>();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilterId() {
		return filterId;
	}

	/** The id without the "user_" prefix. */
	public String getSimplifiedId() {
		if (filterId.startsWith(USER_PREFIX)) {
			return filterId.substring(USER_PREFIX.length());
		}
		return filterId;
	}

	public boolean isStandardFilter() {
		return isStandardFilter;
	}

	public void setStandardFilter(boolean isStandardFilter) {
		this.isStandardFilter = isStandardFilter;
	}
}
