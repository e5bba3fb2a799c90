package net.norlalix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses OSM opening_hours text such as "Mo-Fr 08:00-17:00; Sa 09:00-13:00; Su off" or "24/7".
 * Rules are separated by ';' and a later rule replaces earlier ones for the days it names.
 */
public class OpeningHoursParser {

	private static final List<String> DAYS = Arrays.asList("mo", "tu", "we", "th", "fr", "sa", "su");
	private static final String DAY = "(?:mo|tu|we|th|fr|sa|su|ph)";
	private static final Pattern DAY_PART = Pattern.compile("^(" + DAY + "(?:\\s*[-,]\\s*" + DAY + ")*)\\b\\s*(.*)$");
	private static final Pattern TIME_SPAN = Pattern.compile("^(\\d{1,2}):(\\d{2})\\s*-\\s*(\\d{1,2}):(\\d{2})\\+?$");

	public static class OpeningHours {
		private final List<Rule> rules = new ArrayList<Rule>();

		public boolean isOpenedForTime(Calendar cal) {
			int day = dayIndex(cal);
			int minute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
			Rule today = ruleFor(day);
			if (today != null && today.containsToday(minute)) {
				return true;
			}
			Rule yesterday = ruleFor((day + 6) % 7);
			return yesterday != null && yesterday.containsAfterMidnight(minute);
		}

		/** Today's hours, e.g. "08:00-13:00, 16:00-19:30", or "Closed". */
		public String getDailySchedule(Calendar cal) {
			Rule r = ruleFor(dayIndex(cal));
			if (r == null || r.off) {
				return "Closed";
			}
			StringBuilder sb = new StringBuilder();
			for (int[] span : r.spans) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(formatTime(span[0])).append('-').append(formatTime(span[1]));
			}
			return sb.toString();
		}

		private Rule ruleFor(int day) {
			Rule found = null;
			for (Rule r : rules) {
				if (r.days[day]) {
					found = r;
				}
			}
			return found;
		}
	}

	private static class Rule {
		final boolean[] days = new boolean[7];
		final List<int[]> spans = new ArrayList<int[]>();
		boolean off;

		boolean containsToday(int minute) {
			for (int[] s : spans) {
				if (!off && s[0] <= minute && (s[1] <= s[0] || minute < s[1])) {
					return true;
				}
			}
			return false;
		}

		/** Spans ending after midnight (e.g. 22:00-02:00) continue into the next day. */
		boolean containsAfterMidnight(int minute) {
			for (int[] s : spans) {
				if (!off && s[1] <= s[0] && minute < s[1]) {
					return true;
				}
			}
			return false;
		}
	}

	/** Monday is 0, Sunday 6. */
	private static int dayIndex(Calendar cal) {
		return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	private static String formatTime(int minutes) {
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/** Null when the text cannot be read. */
	public static OpeningHours parseOpenedHours(String format) {
		if (format == null) {
			return null;
		}
		OpeningHours oh = new OpeningHours();
		for (String part : format.split(";")) {
			if (part.trim().length() == 0) {
				continue;
			}
			Rule r = parseRule(part.trim().toLowerCase(Locale.US));
			if (r == null) {
				return null;
			}
			oh.rules.add(r);
		}
		return oh.rules.isEmpty() ? null : oh;
	}

	private static Rule parseRule(String s) {
		Rule r = new Rule();
		if (s.equals("24/7")) {
			Arrays.fill(r.days, true);
			r.spans.add(new int[] { 0, 24 * 60 });
			return r;
		}
		String times = s;
		Matcher m = DAY_PART.matcher(s);
		if (m.matches()) {
			for (String item : m.group(1).split(",")) {
				String[] range = item.trim().split("\\s*-\\s*");
				int from = DAYS.indexOf(range[0]);
				int to = DAYS.indexOf(range[range.length - 1]);
				if (from < 0 || to < 0) {
					continue; // public holidays are not tracked
				}
				for (int d = from; ; d = (d + 1) % 7) {
					r.days[d] = true;
					if (d == to) {
						break;
					}
				}
			}
			times = m.group(2).trim();
		} else {
			Arrays.fill(r.days, true);
		}
		if (times.equals("off") || times.equals("closed")) {
			r.off = true;
			return r;
		}
		if (times.length() == 0) {
			r.spans.add(new int[] { 0, 24 * 60 });
			return r;
		}
		for (String span : times.split(",")) {
			Matcher t = TIME_SPAN.matcher(span.trim());
			if (!t.matches()) {
				return null;
			}
			int start = Integer.parseInt(t.group(1)) * 60 + Integer.parseInt(t.group(2));
			int end = Integer.parseInt(t.group(3)) * 60 + Integer.parseInt(t.group(4));
			if (start > 24 * 60 || end > 24 * 60) {
				return null;
			}
			r.spans.add(new int[] { start, end });
		}
		return r;
	}
}
