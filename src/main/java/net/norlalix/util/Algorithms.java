package net.norlalix.util;

public class Algorithms {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
