package net.norlalix.plus.render;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obterio.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Big category icons, looked up by the lower-case public category name (or "foodandbar",
 * "user_defined").
 */
public class RenderingIcons {

	private static final Map<String, Integer> bigIcons = new HashMap<String, Integer>();

	static {
		bigIcons.put("emergency", R.drawable.poi_big_emergency);
		bigIcons.put("healthcare", R.drawable.poi_big_healthcare);
		bigIcons.put("transportation", R.drawable.poi_big_transportation);
		bigIcons.put("barrier", R.drawable.poi_big_barrier);
		bigIcons.put("entertainment", R.drawable.poi_big_entertainment);
		bigIcons.put("education", R.drawable.poi_big_education);
		bigIcons.put("sport", R.drawable.poi_big_sport);
		bigIcons.put("foodandbar", R.drawable.poi_big_foodandbar);
		bigIcons.put("sustenance", R.drawable.poi_big_foodandbar);
		bigIcons.put("leisure", R.drawable.poi_big_leisure);
		bigIcons.put("historic", R.drawable.poi_big_historic);
		bigIcons.put("finance", R.drawable.poi_big_finance);
		bigIcons.put("natural", R.drawable.poi_big_natural);
		bigIcons.put("shop", R.drawable.poi_big_shop);
		bigIcons.put("tourism", R.drawable.poi_big_tourism);
		bigIcons.put("land use", R.drawable.poi_big_landuse);
		bigIcons.put("user_defined", R.drawable.poi_big_user_defined);
	}

	public static boolean containsBigIcon(String s) {
		return bigIcons.containsKey(s);
	}

	public static Drawable getBigIcon(Context ctx, String s) {
		Integer resId = bigIcons.get(s);
		return resId == null ? null : ctx.getResources().getDrawable(resId);
	}
}
