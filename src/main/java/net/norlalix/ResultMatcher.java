package net.norlalix;

/**
 * Receives search results one by one; publish returns false to drop a result.
 */
public interface ResultMatcher<T> {

	public boolean publish(T object);

	public boolean isCancelled();
}
