package net.norlalix;

/**
 * Matches a typed part against names with a Collator, so that case and accents are ignored.
 */
public class CollatorStringMatcher {

	private final Collator collator;
	private final StringMatcherMode mode;
	private final String part;

	public static enum StringMatcherMode {
		CHECK_ONLY_STARTS_WITH,
		CHECK_STARTS_FROM_SPACE,
		CHECK_CONTAINS
	}

	public CollatorStringMatcher(String part, StringMatcherMode mode) {
		this.collator = PlatformUtil.primaryCollator();
		this.part = part;
		this.mode = mode;
	}

	public boolean matches(String name) {
		return cmatches(collator, name, part, mode);
	}

	public static boolean cmatches(Collator collator, String base, String part, StringMatcherMode mode) {
		switch (mode) {
		case CHECK_CONTAINS:
			return ccontains(collator, base, part);
		case CHECK_STARTS_FROM_SPACE:
			return cstartsWith(collator, base, part, true);
		default:
			return cstartsWith(collator, base, part, false);
		}
	}

	public static boolean ccontains(Collator collator, String base, String part) {
		for (int i = 0; i + part.length() <= base.length(); i++) {
			if (collator.equals(base.substring(i, i + part.length()), part)) {
				return true;
			}
		}
		return false;
	}

	/** True when base starts with part, or, if fromSpace, when any word of base does. */
	public static boolean cstartsWith(Collator collator, String base, String part, boolean fromSpace) {
		if (part.length() == 0) {
			return true;
		}
		for (int i = 0; i + part.length() <= base.length(); i++) {
			if (i == 0 || (fromSpace && base.charAt(i - 1) == ' ')) {
				if (collator.equals(base.substring(i, i + part.length()), part)) {
					return true;
				}
			}
			if (!fromSpace) {
				break;
			}
		}
		return false;
	}
}
