package net.norlalix.data;

import com.obterio.android.R;

/**
 * Categories of points of interest. The tag is the key used in POI files; the resource is the
 * public name shown for it.
 */
public enum AmenityType {
	EMERGENCY("emergency", R.string.amenity_type_emergency),
	HEALTHCARE("healthcare", R.string.amenity_type_healthcare),
	TRANSPORTATION("transportation", R.string.amenity_type_transportation),
	BARRIER("barrier", R.string.amenity_type_barrier),
	ENTERTAINMENT("entertainment", R.string.amenity_type_entertainment),
	EDUCATION("education", R.string.amenity_type_education),
	SPORT("sport", R.string.amenity_type_sport),
	SUSTENANCE("sustenance", R.string.amenity_type_sustenance),
	LEISURE("leisure", R.string.amenity_type_leisure),
	HISTORIC("historic", R.string.amenity_type_historic),
	FINANCE("finance", R.string.amenity_type_finance),
	NATURAL("natural", R.string.amenity_type_natural),
	SHOP("shop", R.string.amenity_type_shop),
	TOURISM("tourism", R.string.amenity_type_tourism),
	LANDUSE("landuse", R.string.amenity_type_landuse),
	ADMINISTRATIVE("administrative", R.string.amenity_type_administrative),
	MAN_MADE("man_made", R.string.amenity_type_manmade),
	MILITARY("military", R.string.amenity_type_military),
	OFFICE("office", R.string.amenity_type_office),
	GEOCACHE("geocache", R.string.amenity_type_geocache),
	OSMWIKI("osmwiki", R.string.amenity_type_wikiosm),
	USER_DEFINED("user_defined", R.string.amenity_type_user_defined),
	OTHER("other", R.string.amenity_type_other);

	private final String defaultTag;
	private final int nameResId;

	private AmenityType(String defaultTag, int nameResId) {
		this.defaultTag = defaultTag;
		this.nameResId = nameResId;
	}

	public String getDefaultTag() {
		return defaultTag;
	}

	public int getNameResId() {
		return nameResId;
	}

	/** The type with this tag (or enum name), ignoring case; OTHER when none matches. */
	public static AmenityType fromString(String s) {
		for (AmenityType t : values()) {
			if (t.defaultTag.equalsIgnoreCase(s) || t.name().equalsIgnoreCase(s)) {
				return t;
			}
		}
		return OTHER;
	}

	public static AmenityType[] getCategories() {
		return values();
	}
}
