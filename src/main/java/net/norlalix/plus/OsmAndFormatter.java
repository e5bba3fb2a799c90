package net.norlalix.plus;

import android.content.Context;

import com.obterio.android.parser.AmenityObject;

import net.norlalix.data.AmenityType;

/**
 * Display strings for POI categories.
 */
public class OsmAndFormatter {

	public static String toPublicString(AmenityType t, Context ctx) {
		return ctx.getString(t.getNameResId());
	}

	/** The subtype phrase (e.g. "Pharmacy"), or the category name when there is no subtype. */
	public static String getPoiCategory(AmenityObject amenity, Context ctx, boolean en) {
		String subType = amenity.getSubType();
		if (subType != null && subType.length() > 0) {
			return SpecialPhrases.getSpecialPhrase(subType).replace('_', ' ');
		}
		if (amenity.getType() != null) {
			return toPublicString(AmenityType.fromString(amenity.getType()), ctx);
		}
		return "";
	}
}
