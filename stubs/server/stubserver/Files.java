// Server replacement, files part: the map, POI and voice files (getmapfiles, served at /files/<name>) and the pharmacies on duty (getpharmacyshifts).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Files {

	/** A file the server lists; date "yyyy-MM-dd HH:mm:ss" is when this version was published. */
	public static class MapFile {
		public String filename, description, date;
	}

	/** A pharmacy; am is its registry number, district 1 Nicosia .. 6 Kyrenia (ResourceManager.DISTRICT_STRINGS order). */
	public static class Pharmacy {
		public int am, district;
		public String name, address, comments = "", telephones;
		public double lat, lon;
	}

	/** Another place of the POI file: type and subtype as AmenityType / MapRenderingTypes name them. */
	public static class Place {
		public String type, subtype, name, phone = "", address = "", comments = "", email = "", site = "", hours = "", images = "";
		public double lat, lon;
	}

	public final Map<String, MapFile> mapFiles = new LinkedHashMap<>();
	public final List<Pharmacy> pharmacies = new ArrayList<>();
	public final List<Place> places = new ArrayList<>();
	private String pharmacyHours;
	private StubServer s;

	static void register(StubServer s) {
		Files f = new Files();
		f.s = s;
		s.downloads = f;
		JsonObject seed = s.seed.getAsJsonObject("files");
		f.pharmacyHours = seed.get("pharmacy_hours").getAsString();
		for (JsonElement e : seed.getAsJsonArray("pharmacies")) {
			f.pharmacies.add(s.gson.fromJson(e, Pharmacy.class));
		}
		for (JsonElement e : seed.getAsJsonArray("places")) {
			f.places.add(s.gson.fromJson(e, Place.class));
		}
		for (JsonElement e : seed.getAsJsonArray("mapfiles")) {
			MapFile m = s.gson.fromJson(e, MapFile.class);
			f.mapFiles.put(m.filename, m);
			s.putFile(m.filename, f.content(m));
		}
		s.on("getmapfiles", r -> {
			JsonArray list = new JsonArray();
			for (MapFile m : f.mapFiles.values()) {
				list.add(StubServer.obj("filename", m.filename, "description", m.description, "date", m.date,
						"size", String.format(Locale.US, "%.6f", s.files.get(m.filename).length / 1048576.0)));
			}
			return StubServer.obj("mapfile", list);
		});
		s.on("getpharmacyshifts", r -> f.shifts(day(r.p("date_from"), LocalDate.now()), day(r.p("date_to"), LocalDate.now().plusDays(7))));
	}

	static LocalDate day(String s, LocalDate def) {
		try {
			return LocalDate.parse(s.trim().substring(0, 10));
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** The pharmacies on duty from..to (at most 31 days): pharmacy i of a district's n is on duty on day d when (d + i) % n == 0. */
	JsonObject shifts(LocalDate from, LocalDate to) {
		Map<Integer, List<Pharmacy>> byDistrict = new LinkedHashMap<>();
		for (Pharmacy p : pharmacies) {
			byDistrict.computeIfAbsent(p.district, k -> new ArrayList<>()).add(p);
		}
		JsonArray list = new JsonArray();
		for (LocalDate d = from; !d.isAfter(to) && d.isBefore(from.plusDays(31)); d = d.plusDays(1)) {
			for (List<Pharmacy> ps : byDistrict.values()) {
				for (int i = 0; i < ps.size(); i++) {
					if ((d.toEpochDay() + i) % ps.size() == 0) {
						Pharmacy p = ps.get(i);
						list.add(StubServer.obj("shift_date", d.toString(), "am", p.am, "pharmacy_name", p.name, "address", p.address,
								"location_comments", p.comments.isEmpty() ? null : p.comments, "district", p.district, "telephones", p.telephones,
								"longitude", p.lon, "latitude", p.lat));
					}
				}
			}
		}
		return StubServer.obj("pharmacyshifts", list);
	}

	/** The bytes of a file: the POI text (ResourceManager's format), a zipped voice config, or a small map placeholder. */
	byte[] content(MapFile m) {
		String name = m.filename.toLowerCase();
		if (name.endsWith("_poi.txt")) {
			StringBuilder b = new StringBuilder("# " + m.description + " " + m.date + "\n");
			for (Pharmacy p : pharmacies) {
				poi(b, "healthcare", "pharmacy", p.lat, p.lon, p.name, p.telephones.split(", ")[0], p.address, p.comments, "", "", pharmacyHours, "");
			}
			for (Place p : places) {
				poi(b, p.type, p.subtype, p.lat, p.lon, p.name, p.phone, p.address, p.comments, p.email, p.site, p.hours, p.images);
			}
			return b.toString().getBytes(StandardCharsets.UTF_8);
		}
		String text = m.filename + "\n" + m.description + "\n" + m.date + "\n";
		if (name.contains("voice") && name.endsWith(".zip")) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(out)) {
					zip.putNextEntry(new ZipEntry("_config.p"));
					zip.write(text.getBytes(StandardCharsets.UTF_8));
				}
				return out.toByteArray();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static void poi(StringBuilder b, String type, String subtype, double lat, double lon, String name, String phone,
			String address, String comments, String email, String site, String hours, String images) {
		b.append(String.join("\t", type, subtype, String.valueOf(lat), String.valueOf(lon), name, phone, address + "$$$" + comments,
				email, site, hours, images)).append('\n');
	}

	/**
	 * Operator action: the server lists a newer version of a file (or a new file) published at date ("yyyy-MM-dd HH:mm:ss";
	 * null = now). The app takes it as an update only when date is over ten minutes after its copy was downloaded.
	 */
	public void publishNewMapFile(String filename, String date) {
		synchronized (s.methods) {
			MapFile m = mapFiles.computeIfAbsent(filename, k -> new MapFile());
			m.filename = filename;
			m.description = m.description == null ? filename : m.description;
			m.date = date != null ? date : Offers.now();
			s.putFile(filename, content(m));
		}
	}
}
