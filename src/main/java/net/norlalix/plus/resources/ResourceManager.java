package net.norlalix.plus.resources;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.norlalix.Location;
import net.norlalix.data.Amenity;
import net.norlalix.data.AmenityType;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.PoiFilter;
import net.norlalix.plus.download.IndexItem;

/**
 * The app's offline resources: the downloaded index files and the POI data read from them.
 *
 * POI files are the files "*_poi.txt" in the app folder, UTF-8, one point per line, tab-separated:
 * type, subtype, latitude, longitude, name, phone, description ("address$$$comments"), and
 * optionally email, site, opening_hours, images (";"-joined). Lines starting with '#' are skipped.
 */
public class ResourceManager {
	private static final String TAG = ResourceManager.class.getSimpleName();

	/** District names; a district's id is its index + 1 (Pharmacy.LEFKOSIA = 1 .. KERYNEIA = 6). */
	public static final String[] DISTRICT_STRINGS = { "Lefkosia", "Lemesos", "Pafos", "Larnaka",
			"Ammokhostos", "Keryneia" };
	public static final String BACKUP_DIR = "backup/";
	public static final String POI_FILE_SUFFIX = "_poi.txt";

	private final OsmandApplication context;
	private final Map<String, RegionAddressRepository> addressMap = new LinkedHashMap<String, RegionAddressRepository>();
	private List<Amenity> amenities = new ArrayList<Amenity>();
	private String loadedPoiFiles = null;

	public ResourceManager(OsmandApplication context) {
		this.context = context;
	}

	/** A new map of the index files in the app folder and its voice folder: name -> last modified (ms). */
	public Map<String, String> getIndexFileNames() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		listFiles(context.getAppPath(""), map);
		listFiles(context.getAppPath(IndexItem.VOICE_DIR), map);
		return map;
	}

	public Map<String, String> getBackupIndexes(Map<String, String> map) {
		listFiles(context.getAppPath(BACKUP_DIR), map);
		return map;
	}

	private static void listFiles(File dir, Map<String, String> map) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && !f.getName().endsWith(".part")) {
					map.put(f.getName(), String.valueOf(f.lastModified()));
				}
			}
		}
	}

	public RegionAddressRepository getRegionRepository(String name) {
		String key = name == null ? "" : name;
		RegionAddressRepository r = addressMap.get(key);
		if (r == null) {
			r = new RegionAddressRepository(context);
			addressMap.put(key, r);
		}
		return r;
	}

	/**
	 * Points of the downloaded POI files that the filter accepts, nearest to lat/lon first;
	 * limit -1 for all.
	 */
	public synchronized List<Amenity> searchAmenities(PoiFilter filter, double lat, double lon, int limit) {
		reloadAmenitiesIfChanged();
		Map<AmenityType, LinkedHashSet<String>> accepted = filter == null ? null : filter.getAcceptedTypes();
		final Map<Amenity, Double> distances = new LinkedHashMap<Amenity, Double>();
		for (Amenity a : amenities) {
			if (accepted != null) {
				if (!accepted.containsKey(a.getType())) {
					continue;
				}
				LinkedHashSet<String> subtypes = accepted.get(a.getType());
				if (subtypes != null && !subtypes.contains(a.getSubType())) {
					continue;
				}
			}
			distances.put(a, Location.distanceBetween(lat, lon, a.getLocation().getLatitude(),
					a.getLocation().getLongitude()));
		}
		List<Amenity> result = new ArrayList<Amenity>(distances.keySet());
		Collections.sort(result, new Comparator<Amenity>() {
			@Override
			public int compare(Amenity a1, Amenity a2) {
				return Double.compare(distances.get(a1), distances.get(a2));
			}
		});
		if (limit >= 0 && result.size() > limit) {
			result = new ArrayList<Amenity>(result.subList(0, limit));
		}
		return result;
	}

	// The POI files are read again whenever one is added, replaced or removed.
	private void reloadAmenitiesIfChanged() {
		List<File> files = new ArrayList<File>();
		StringBuilder stamp = new StringBuilder();
		File[] all = context.getAppPath("").listFiles();
		if (all != null) {
			for (File f : all) {
				if (f.isFile() && f.getName().toLowerCase().endsWith(POI_FILE_SUFFIX)) {
					files.add(f);
					stamp.append(f.getName()).append(f.lastModified()).append(';');
				}
			}
		}
		if (stamp.toString().equals(loadedPoiFiles)) {
			return;
		}
		List<Amenity> list = new ArrayList<Amenity>();
		for (File f : files) {
			try {
				readPoiFile(f, list);
			} catch (IOException e) {
				Log.e(TAG, "Cannot read " + f, e);
			}
		}
		amenities = list;
		loadedPoiFiles = stamp.toString();
		Log.d(TAG, list.size() + " points loaded from " + files.size() + " POI files");
	}

	private static void readPoiFile(File f, List<Amenity> list) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] c = line.split("\t", -1);
				if (c.length < 7) {
					continue;
				}
				try {
					Amenity a = new Amenity();
					a.setId(list.size() + 1);
					a.setType(AmenityType.fromString(c[0]));
					a.setSubType(c[1]);
					a.setLocation(Double.parseDouble(c[2]), Double.parseDouble(c[3]));
					a.setName(c[4]);
					a.setPhone(c[5]);
					a.setDescription(c[6]);
					a.setEmail(optional(c, 7));
					a.setSite(optional(c, 8));
					a.setOpeningHours(optional(c, 9));
					a.setImages(optional(c, 10));
					list.add(a);
				} catch (NumberFormatException e) {
					Log.e(TAG, "Bad POI line in " + f.getName() + ": " + line);
				}
			}
		} finally {
			r.close();
		}
	}

	private static String optional(String[] columns, int i) {
		return i < columns.length && columns[i].length() > 0 ? columns[i] : null;
	}
}
