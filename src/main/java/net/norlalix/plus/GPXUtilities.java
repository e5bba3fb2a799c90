package net.norlalix.plus;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.obterio.android.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes GPX 1.1 files: waypoints (wpt, the favourites export), routes (rte) and tracks
 * (trk/trkseg). A waypoint's category is kept in its "type" element.
 */
public class GPXUtilities {
	private static final String TAG = GPXUtilities.class.getSimpleName();
	private static final String GPX_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	public static class WptPt {
		public double lat;
		public double lon;
		public String name;
		public String desc;
		public String category;
		public double ele = Double.NaN;
		public long time = 0;

		public WptPt() {
		}

		public WptPt(double lat, double lon, String name, String category) {
			this.lat = lat;
			this.lon = lon;
			this.name = name;
			this.category = category;
		}
	}

	public static class TrkSegment {
		public List<WptPt> points = new ArrayList<WptPt>();
	}

	public static class Track {
		public String name;
		public List<TrkSegment> segments = new ArrayList<TrkSegment>();
	}

	public static class Route {
		public String name;
		public List<WptPt> points = new ArrayList<WptPt>();
	}

	public static class GPXFile {
		public String warning;
		public String path = "";
		public List<WptPt> points = new ArrayList<WptPt>();
		public List<Track> tracks = new ArrayList<Track>();
		public List<Route> routes = new ArrayList<Route>();
	}

	private static SimpleDateFormat timeFormat() {
		SimpleDateFormat f = new SimpleDateFormat(GPX_TIME_FORMAT, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	/** Null when written, otherwise the warning to show. */
	public static String writeGpxFile(File fout, GPXFile file, Context ctx) {
		Writer output = null;
		try {
			output = new OutputStreamWriter(new FileOutputStream(fout), "UTF-8");
			XmlSerializer s = Xml.newSerializer();
			s.setOutput(output);
			s.startDocument("UTF-8", true);
			s.startTag(null, "gpx");
			s.attribute(null, "version", "1.1");
			s.attribute(null, "creator", ctx.getString(R.string.app_name));
			s.attribute(null, "xmlns", "http://www.topografix.com/GPX/1/1");
			for (WptPt p : file.points) {
				writePoint(s, "wpt", p);
			}
			for (Route r : file.routes) {
				s.startTag(null, "rte");
				writeText(s, "name", r.name);
				for (WptPt p : r.points) {
					writePoint(s, "rtept", p);
				}
				s.endTag(null, "rte");
			}
			for (Track t : file.tracks) {
				s.startTag(null, "trk");
				writeText(s, "name", t.name);
				for (TrkSegment seg : t.segments) {
					s.startTag(null, "trkseg");
					for (WptPt p : seg.points) {
						writePoint(s, "trkpt", p);
					}
					s.endTag(null, "trkseg");
				}
				s.endTag(null, "trk");
			}
			s.endTag(null, "gpx");
			s.endDocument();
			s.flush();
		} catch (Exception e) {
			Log.e(TAG, "Error saving gpx", e);
			return ctx.getString(R.string.error_occurred_saving_gpx);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					Log.d(TAG, "close " + e);
				}
			}
		}
		return null;
	}

	private static void writePoint(XmlSerializer s, String tag, WptPt p) throws java.io.IOException {
		s.startTag(null, tag);
		s.attribute(null, "lat", String.format(Locale.US, "%.7f", p.lat));
		s.attribute(null, "lon", String.format(Locale.US, "%.7f", p.lon));
		if (!Double.isNaN(p.ele)) {
			writeText(s, "ele", String.format(Locale.US, "%.1f", p.ele));
		}
		if (p.time != 0) {
			writeText(s, "time", timeFormat().format(new java.util.Date(p.time)));
		}
		writeText(s, "name", p.name);
		writeText(s, "type", p.category);
		writeText(s, "desc", p.desc);
		s.endTag(null, tag);
	}

	private static void writeText(XmlSerializer s, String tag, String value) throws java.io.IOException {
		if (value != null) {
			s.startTag(null, tag);
			s.text(value);
			s.endTag(null, tag);
		}
	}

	/** Never null; on a read error the result carries only the warning. */
	public static GPXFile loadGPXFile(Context ctx, File f, boolean convertCloudmadeSource) {
		GPXFile res = new GPXFile();
		res.path = f.getAbsolutePath();
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			parse(in, res);
		} catch (Exception e) {
			Log.e(TAG, "Error reading gpx " + f, e);
			res = new GPXFile();
			res.path = f.getAbsolutePath();
			res.warning = ctx.getString(R.string.error_reading_gpx);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					Log.d(TAG, "close " + e);
				}
			}
		}
		return res;
	}

	private static void parse(InputStream in, GPXFile res) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		WptPt pt = null;
		Track track = null;
		TrkSegment segment = null;
		Route route = null;
		int tok;
		while ((tok = parser.next()) != XmlPullParser.END_DOCUMENT) {
			String tag = parser.getName();
			if (tok == XmlPullParser.START_TAG) {
				if (tag.equals("wpt") || tag.equals("trkpt") || tag.equals("rtept")) {
					pt = new WptPt();
					pt.lat = Double.parseDouble(parser.getAttributeValue(null, "lat"));
					pt.lon = Double.parseDouble(parser.getAttributeValue(null, "lon"));
					if (tag.equals("wpt")) {
						res.points.add(pt);
					} else if (tag.equals("rtept")) {
						if (route == null) {
							route = new Route();
							res.routes.add(route);
						}
						route.points.add(pt);
					} else {
						if (segment == null) {
							if (track == null) {
								track = new Track();
								res.tracks.add(track);
							}
							segment = new TrkSegment();
							track.segments.add(segment);
						}
						segment.points.add(pt);
					}
				} else if (tag.equals("trk")) {
					track = new Track();
					res.tracks.add(track);
				} else if (tag.equals("trkseg")) {
					if (track == null) {
						track = new Track();
						res.tracks.add(track);
					}
					segment = new TrkSegment();
					track.segments.add(segment);
				} else if (tag.equals("rte")) {
					route = new Route();
					res.routes.add(route);
				} else if (tag.equals("name") || tag.equals("desc") || tag.equals("type") || tag.equals("ele")
						|| tag.equals("time")) {
					String text = parser.nextText().trim();
					if (pt != null) {
						readPointText(pt, tag, text);
					} else if (tag.equals("name") && route != null) {
						route.name = text;
					} else if (tag.equals("name") && track != null) {
						track.name = text;
					}
				}
			} else if (tok == XmlPullParser.END_TAG) {
				if (tag.equals("wpt") || tag.equals("trkpt") || tag.equals("rtept")) {
					pt = null;
				} else if (tag.equals("trkseg")) {
					segment = null;
				} else if (tag.equals("trk")) {
					track = null;
					segment = null;
				} else if (tag.equals("rte")) {
					route = null;
				}
			}
		}
	}

	private static void readPointText(WptPt pt, String tag, String text) {
		if (tag.equals("name")) {
			pt.name = text;
		} else if (tag.equals("desc")) {
			pt.desc = text;
		} else if (tag.equals("type")) {
			pt.category = text;
		} else if (tag.equals("ele")) {
			try {
				pt.ele = Double.parseDouble(text);
			} catch (NumberFormatException e) {
				Log.d(TAG, "ele " + text);
			}
		} else {
			try {
				pt.time = timeFormat().parse(text).getTime();
			} catch (ParseException e) {
				Log.d(TAG, "time " + text);
			}
		}
	}
}
