package net.norlalix.plus;

import java.util.HashMap;
import java.util.Map;

/**
 * Display phrases for POI subtype keys, e.g. "atm" is shown as "ATM".
 */
public class SpecialPhrases {

	private static final Map<String, String> m = new HashMap<String, String>();

	static {
		m.put("atm", "ATM");
		m.put("bureau_de_change", "Currency exchange");
		m.put("doctors", "Doctor");
		m.put("fuel", "Fuel station");
		m.put("aerodrome", "Airport");
		m.put("pitch", "Sports pitch");
		m.put("convenience", "Convenience store");
		m.put("place_of_worship", "Church");
	}

	/** The phrase for the key; without one, the key with a capital first letter. */
	public static String getSpecialPhrase(String key) {
		String phrase = m.get(key);
		if (phrase != null) {
			return phrase;
		}
		if (key == null || key.length() == 0) {
			return key;
		}
		return Character.toUpperCase(key.charAt(0)) + key.substring(1);
	}
}
