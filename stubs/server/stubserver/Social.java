// Server replacement: zoomers (contacts), search, radar, invites, chat and shared-location pushes, earthquake and promo pushes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Social {

	/** How near (km) another user's last reported position must be to show on the radar. */
	static final double RADAR_KM = 10;

	/** A message sent with a location, kept for the shared-locations history of both users. */
	public static class Share {
		public int id, from, to;
		public double lat, lon;
		public String date, message, reply;
	}

	public final List<Share> shares = new ArrayList<>();
	/** user id -> the e-mail addresses they invited from their phone's contacts */
	public final Map<Integer, List<String>> invites = new LinkedHashMap<>();
	/** promo_message_id -> the promo's web link */
	public final Map<Integer, String> promoLinks = new LinkedHashMap<>();
	private final StubServer s;
	private final Accounts a;
	private int nextPromo = 1;

	Social(StubServer s) {
		this.s = s;
		this.a = s.accounts;
	}

	static void register(StubServer s) {
		Social so = new Social(s);
		s.social = so;
		s.on("addzoomerasfavorite", r -> so.favorite(r, "1"));
		s.on("removezoomerasfavorite", r -> so.favorite(r, "0"));
		s.on("removeasmyzoomer", r -> {
			Accounts.User u = so.a.users.get(r.i("user_id"));
			if (u != null) {
				u.zoomers.remove(r.i("user_ref"));
				u.zoomersModified.remove(r.i("user_ref"));
			}
			return new JsonObject();
		});
		s.on("getzoomerssearch2", r -> so.search(so.a.users.get(r.i("user_id")), r.p("query").trim().toLowerCase()));
		s.on("getzoomersradar", r -> so.radar(so.a.users.get(r.i("user_id")), Double.parseDouble(r.p("latitude")), Double.parseDouble(r.p("longitude"))));
		s.on("addasmyzoomer", r -> StubServer.obj("flag", String.valueOf(so.add(so.a.users.get(r.i("user_id")), r.i("user_ref")) != null)));
		s.on("addasmyzoomer2", r -> {
			Accounts.User u = so.a.users.get(r.i("user_id"));
			JsonArray list = new JsonArray();
			Accounts.User z = so.add(u, r.i("user_ref"));
			if (z != null) {
				list.add(so.a.zoomer(z, u.zoomers.get(z.id), u.zoomersModified.get(z.id)));
			}
			return StubServer.obj("DeviceUser", list);
		});
		s.on("userinvitemobilecontacts2", r -> {
			Accounts.User u = so.a.users.get(r.i("user_id"));
			JsonArray list = new JsonArray();
			for (String email : Crypto.decrypt(r.p("edata")).split(",")) {
				so.invites.computeIfAbsent(r.i("user_id"), k -> new ArrayList<>()).add(email.trim());
				Accounts.User z = so.a.byEmail(email);
				if (z != null && so.add(u, z.id) != null) {
					list.add(so.a.zoomer(z, u.zoomers.get(z.id), u.zoomersModified.get(z.id)));
				}
			}
			return StubServer.obj("DeviceUser", list);
		});
		s.on("getallusersharedlocations", r -> so.sharedLocations(r.i("user_id")));
		s.on("sendpushmessage", so::send);
		// One phone, several users: a signed-out user's pushes wait on that phone until the app works for them there again,
		// which the server sees when it fetches their zoomers (its first call once signed in)
		StubServer.Method logout = s.methods.get("logoutuser");
		s.on("logoutuser", r -> {
			so.park(so.a.users.get(r.i("user_id")));
			return logout.handle(r);
		});
		StubServer.Method zoomers = s.methods.get("getuserzoomers2");
		s.on("getuserzoomers2", r -> {
			so.unpark(so.a.users.get(r.i("user_id")));
			return zoomers.handle(r);
		});
	}

	/** A signed-out user's device tokens are kept as "token#user", where their pushes queue without being delivered. */
	void park(Accounts.User u) {
		if (u != null) {
			for (String t : new ArrayList<>(u.tokens)) {
				if (!t.contains("#")) {
					u.tokens.remove(t);
					u.tokens.add(t + "#" + u.id);
				}
			}
		}
	}

	/** Hands the pushes kept for a user to the devices they signed in on again. */
	void unpark(Accounts.User u) {
		if (u == null) {
			return;
		}
		for (String k : new ArrayList<>(u.tokens)) {
			String device = k.contains("#") ? k.substring(0, k.indexOf('#')) : null;
			if (device != null && u.tokens.contains(device)) {
				synchronized (s) {
					Deque<String> kept = s.pushes.remove(k);
					if (kept != null) {
						s.pushes.computeIfAbsent(device, t -> new ArrayDeque<>()).addAll(kept);
					}
				}
				u.tokens.remove(k);
			}
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	Object favorite(StubServer.Req r, String value) {
		Accounts.User u = a.users.get(r.i("user_id"));
		if (u != null && u.zoomers.containsKey(r.i("user_ref"))) {
			u.zoomers.put(r.i("user_ref"), value);
			u.zoomersModified.put(r.i("user_ref"), now());
		}
		return new JsonObject();
	}

	/** Makes ref one of u's zoomers; gives the added user, or null when unknown, u itself or already added. */
	Accounts.User add(Accounts.User u, int ref) {
		Accounts.User z = a.users.get(ref);
		if (u == null || z == null || z == u || u.zoomers.containsKey(ref)) {
			return null;
		}
		u.zoomers.put(ref, "0");
		u.zoomersModified.put(ref, now());
		return z;
	}

	JsonObject search(Accounts.User u, String q) {
		JsonArray list = new JsonArray();
		for (Accounts.User z : a.users.values()) {
			if (u != null && z != u && !q.isEmpty() && (z.username.toLowerCase().contains(q)
					|| z.display_name.toLowerCase().contains(q) || z.email.toLowerCase().contains(q))) {
				boolean known = !u.positionTime.isEmpty() && !z.positionTime.isEmpty();
				list.add(entry(u, z, known ? km(u.lat, u.lon, z.lat, z.lon) : -1));
			}
		}
		return StubServer.obj("DeviceUser", list);
	}

	JsonObject radar(Accounts.User u, double lat, double lon) {
		List<Accounts.User> near = new ArrayList<>();
		if (u != null) {
			u.lat = lat;
			u.lon = lon;
			u.positionTime = now();
			for (Accounts.User z : a.users.values()) {
				if (z != u && !z.positionTime.isEmpty() && km(lat, lon, z.lat, z.lon) <= RADAR_KM) {
					near.add(z);
				}
			}
			near.sort((x, y) -> Double.compare(km(lat, lon, x.lat, x.lon), km(lat, lon, y.lat, y.lon)));
		}
		JsonArray list = new JsonArray();
		for (Accounts.User z : near) {
			list.add(entry(u, z, km(lat, lon, z.lat, z.lon)));
		}
		return StubServer.obj("DeviceUser", list);
	}

	JsonObject entry(Accounts.User u, Accounts.User z, double km) {
		String distance = km < 0 ? "" : km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km);
		return StubServer.obj("pk", String.valueOf(z.id), "username", z.username, "email_id", z.email, "facebook_id", z.fb_id,
				"display_name", z.display_name, "distance", distance, "profile_pic", z.profile_pic,
				"profile_pic_remove", z.profile_pic.isEmpty() ? "1" : "0", "zoomerfriend", u.zoomers.containsKey(z.id) ? "1" : "0");
	}

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	JsonObject sharedLocations(int userId) {
		JsonArray list = new JsonArray();
		for (Share sh : shares) {
			if (sh.from == userId || sh.to == userId) {
				Accounts.User other = a.users.get(sh.from == userId ? sh.to : sh.from);
				list.add(StubServer.obj("shared_loc_id", sh.id, "loggedin_user_id", userId, "other_user_id", other.id,
						"other_user_email", other.email, "inbound", sh.to == userId ? 1 : 0, "shared_date", sh.date,
						"latitude", sh.lat, "longitude", sh.lon, "message", sh.message, "message_reply", sh.reply,
						"location_share_id", String.valueOf(sh.id)));
			}
		}
		return StubServer.obj("usersharedloclist", list);
	}

	/** A chat message or a shared location: pushed to the receiver (type 0, or 4 when it answers their last shared location). */
	Object send(StubServer.Req r) {
		Accounts.User from = a.users.get(r.i("user_id")), to = a.users.get(r.i("user_ref"));
		if (from == null || to == null) {
			return StubServer.obj("success", 2);
		}
		if (!to.loggedIn && to.tokens.isEmpty()) {
			// signed out, with no phone where the message could wait
			return StubServer.obj("success", 3);
		}
		String text = Crypto.decrypt(r.p("message"));
		String lat = r.p("latitude").isEmpty() ? "-1" : r.p("latitude"), lon = r.p("longitude").isEmpty() ? "-1" : r.p("longitude");
		Share answered = null;
		for (Share sh : shares) {
			if (sh.from == to.id && sh.to == from.id) {
				answered = sh;
			}
		}
		answered = answered != null && answered.reply == null ? answered : null;
		if (answered != null) {
			answered.reply = text;
		}
		if (!lat.equals("-1")) {
			Share sh = new Share();
			sh.id = shares.size() + 1;
			sh.from = from.id;
			sh.to = to.id;
			sh.lat = Double.parseDouble(lat);
			sh.lon = Double.parseDouble(lon);
			sh.date = now();
			sh.message = text;
			shares.add(sh);
		}
		JsonObject data = StubServer.obj("latitude", lat, "longitude", lon, "message", text, "sender_id", String.valueOf(from.id),
				"sender_name", from.username.isEmpty() ? from.email : from.username, "sender_display_name", shownName(from));
		s.push(to.id, StubServer.obj("type", answered != null ? "4" : "0", "data", data));
		return StubServer.obj("success", 1);
	}

	static String shownName(Accounts.User u) {
		return !u.display_name.isEmpty() ? u.display_name : !u.username.isEmpty() ? u.username : u.email;
	}

	/** Operator action: an earthquake alert (push type 20) to every subscribed user whose threshold it reaches; gives how many. */
	public int earthquake(double magnitude, double lat, double lon, String text) {
		synchronized (s.methods) {
			int n = 0;
			String name = String.format(Locale.US, "Earthquake M%.1f", magnitude);
			for (Accounts.User u : a.users.values()) {
				if (u.eqSubscribed && magnitude >= u.eqMagnitude) {
					s.push(u.id, StubServer.obj("type", "20", "data", StubServer.obj("latitude", String.valueOf(lat), "longitude", String.valueOf(lon),
							"message", text, "sender_id", "0", "sender_name", name, "sender_display_name", name)));
					n++;
				}
			}
			return n;
		}
	}

	/**
	 * Operator action: a promo message (push type 11) from senderId (a user or company account, the "talk with us" partner)
	 * to userId. Null link/image/contact = none; question null = none, "" = the app's default question, else a custom
	 * question (subtype 2); askForMore "0".."3" as MessageFullScreenActivity reads it. Gives the promo_message_id.
	 */
	public int promo(int userId, int senderId, String title, String body, String link, String image, String question,
			String askForMore, String contact) {
		synchronized (s.methods) {
			int id = nextPromo++;
			promoLinks.put(id, link);
			String init = question == null ? "0" : question.isEmpty() ? "1" : "2";
			String msg = String.join("@@@", or(title), or(body), or(link), or(image), String.valueOf(senderId), or(askForMore),
					init, init.equals("2") ? question : "-1", String.valueOf(id), or(contact));
			Accounts.User sender = a.users.get(senderId);
			String name = sender != null ? shownName(sender) : title;
			s.push(userId, StubServer.obj("type", "11", "data", StubServer.obj("latitude", "-1", "longitude", "-1", "message", msg,
					"sender_id", String.valueOf(senderId), "sender_name", name, "sender_display_name", name, "subtype", init.equals("2") ? "2" : "1")));
			return id;
		}
	}

	private static String or(String v) {
		return v == null || v.isEmpty() ? "-1" : v;
	}
}
