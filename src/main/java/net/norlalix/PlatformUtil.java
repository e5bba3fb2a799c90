package net.norlalix;

/**
 * Platform helpers: the collator used for name matching and sorting.
 */
public class PlatformUtil {

	/** A collator of primary strength: case and accents are ignored. */
	public static Collator primaryCollator() {
		final java.text.Collator instance = java.text.Collator.getInstance();
		instance.setStrength(java.text.Collator.PRIMARY);
		return new Collator() {
			@Override
			public int compare(Object o1, Object o2) {
				return instance.compare(o1, o2);
			}

			@Override
			public boolean equals(String source, String target) {
				return instance.equals(source, target);
			}

			@Override
			public int compare(String source, String target) {
				return instance.compare(source, target);
			}
		};
	}
}
