package net.norlalix;

/**
 * Locale-aware string comparison, as given by PlatformUtil.primaryCollator().
 */
public interface Collator extends java.util.Comparator<Object> {

	public boolean equals(String source, String target);

	public int compare(String source, String target);
}
