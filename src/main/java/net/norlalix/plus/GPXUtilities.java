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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Writes and reads GPX 1.1 waypoints (wpt, the favourites export) and reads tracks (trk/trkseg)
 * and routes (rte, read as a track of one segment) for the map. A waypoint's category is kept in
 * its "type" element.
 */
public class GPXUtilities {
	private static final String TAG = GPXUtilities.class.getSimpleName();

	public static class WptPt {
		public double lat;
		public double lon;
		public String name;
		public String category;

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
		public List<TrkSegment> segments = new ArrayList<TrkSegment>();
	}

	public static class GPXFile {
		public String warning;
		public String path = "";
		public List<WptPt> points = new ArrayList<WptPt>();
		public List<Track> tracks = new ArrayList<Track>();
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
				s.startTag(null, "wpt");
				s.attribute(null, "lat", String.format(Locale.US, "%.7f", p.lat));
				s.attribute(null, "lon", String.format(Locale.US, "%.7f", p.lon));
				writeText(s, "name", p.name);
				writeText(s, "type", p.category);
				s.endTag(null, "wpt");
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
				} else if (tag.equals("trk") || tag.equals("rte")) {
					track = new Track();
					res.tracks.add(track);
				} else if (tag.equals("trkseg")) {
					if (track == null) {
						track = new Track();
						res.tracks.add(track);
					}
					segment = new TrkSegment();
					track.segments.add(segment);
				} else if ((tag.equals("name") || tag.equals("type")) && pt != null) {
					String text = parser.nextText().trim();
					if (tag.equals("name")) {
						pt.name = text;
					} else {
						pt.category = text;
					}
				}
			} else if (tok == XmlPullParser.END_TAG) {
				if (tag.equals("wpt") || tag.equals("trkpt") || tag.equals("rtept")) {
					pt = null;
				} else if (tag.equals("trkseg")) {
					segment = null;
				} else if (tag.equals("trk") || tag.equals("rte")) {
					track = null;
					segment = null;
				}
			}
		}
	}
}
