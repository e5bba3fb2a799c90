package net.norlalix.osm;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.norlalix.data.AmenityType;

/**
 * The catalogue of POI subtypes (OSM tag values) in each amenity category.
 */
public class MapRenderingTypes {

	private static MapRenderingTypes defaultInstance;

	private final Map<AmenityType, List<String>> subCategories = new EnumMap<AmenityType, List<String>>(AmenityType.class);

	public static MapRenderingTypes getDefault() {
		if (defaultInstance == null) {
			defaultInstance = new MapRenderingTypes();
		}
		return defaultInstance;
	}

	private MapRenderingTypes() {
		register(AmenityType.EMERGENCY, "police", "fire_station", "ambulance_station", "emergency_phone", "defibrillator", "lifeguard");
		register(AmenityType.HEALTHCARE, "pharmacy", "hospital", "clinic", "doctors", "dentist", "veterinary", "nursing_home");
		register(AmenityType.TRANSPORTATION, "fuel", "parking", "bus_station", "bus_stop", "taxi", "car_rental", "car_wash",
				"car_repair", "ferry_terminal", "aerodrome", "bicycle_rental", "charging_station");
		register(AmenityType.BARRIER, "gate", "bollard", "lift_gate", "toll_booth", "border_control");
		register(AmenityType.ENTERTAINMENT, "cinema", "theatre", "nightclub", "casino", "arts_centre", "community_centre");
		register(AmenityType.EDUCATION, "school", "kindergarten", "college", "university", "library", "driving_school");
		register(AmenityType.SPORT, "stadium", "sports_centre", "swimming_pool", "pitch", "golf_course", "fitness_centre", "diving", "tennis");
		register(AmenityType.SUSTENANCE, "restaurant", "cafe", "fast_food", "bar", "pub", "ice_cream", "food_court");
		register(AmenityType.LEISURE, "park", "playground", "beach_resort", "marina", "garden", "water_park", "picnic_table");
		register(AmenityType.HISTORIC, "monument", "memorial", "castle", "ruins", "archaeological_site", "monastery");
		register(AmenityType.FINANCE, "bank", "atm", "bureau_de_change");
		register(AmenityType.NATURAL, "beach", "peak", "spring", "cave_entrance", "bay", "cape", "waterfall");
		register(AmenityType.SHOP, "supermarket", "convenience", "bakery", "butcher", "clothes", "shoes", "electronics",
				"mobile_phone", "hardware", "kiosk", "mall", "department_store", "jewelry", "books", "florist", "hairdresser", "optician");
		register(AmenityType.TOURISM, "hotel", "motel", "guest_house", "hostel", "camp_site", "museum", "attraction",
				"viewpoint", "information", "picnic_site");
		register(AmenityType.LANDUSE, "cemetery", "forest", "vineyard", "farmland", "industrial", "residential");
		register(AmenityType.ADMINISTRATIVE, "city", "town", "village", "hamlet", "suburb");
		register(AmenityType.MAN_MADE, "lighthouse", "tower", "water_tower", "windmill", "pier");
		register(AmenityType.MILITARY, "barracks", "airfield", "danger_area");
		register(AmenityType.OFFICE, "government", "company", "lawyer", "insurance", "estate_agent", "travel_agent");
		register(AmenityType.GEOCACHE, "geocache");
		register(AmenityType.OSMWIKI, "wikipedia");
		register(AmenityType.USER_DEFINED, "user_defined");
		register(AmenityType.OTHER, "post_office", "toilets", "telephone", "place_of_worship", "townhall", "courthouse",
				"recycling", "drinking_water");
	}

	private void register(AmenityType type, String... subTypes) {
		subCategories.put(type, Collections.unmodifiableList(Arrays.asList(subTypes)));
	}

	public Collection<String> getAmenitySubCategories(AmenityType type) {
		List<String> l = subCategories.get(type);
		return l == null ? Collections.<String>emptyList() : l;
	}
}
