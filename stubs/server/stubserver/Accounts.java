/*
 * Server replacement: users, devices and push tokens, sign-in and sign-up, profile, earthquake
 * alerts, the company link and the positions users report.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Accounts {

	public static class User {
		public int id;
		public String email = "", username = "", password = "", display_name = "", gender = "0", place = "";
		public String district = "", postal_code = "", age = "", nationality = "", tourist_status = "", maritalstatus = "";
		public String children = "0", no_of_children = "", children_ages = "", language = "en";
		public String fb_id = "", gp_id = "", profile_pic = "";
		public boolean loggedIn, eqSubscribed;
		public int eqMagnitude = 4;
		public int link;
		public String linkCompany = "";
		public int linkInterval = 60, linkPriority = 4;
		public boolean linkSynced = true;
		public double lat, lon;
		public String positionTime = "";
		public final List<double[]> trail = new ArrayList<>();
		public final Set<String> tokens = new LinkedHashSet<>();
		/** user_ref -> favourite ("1"/"0"), in the order they were added */
		public final Map<Integer, String> zoomers = new LinkedHashMap<>();
		public final Map<Integer, String> zoomersModified = new LinkedHashMap<>();
	}

	public final Map<Integer, User> users = new LinkedHashMap<>();
	public boolean skipButton = true;
	/** e-mail -> the new password the forgot-password mail sent */
	public final Map<String, String> mailedPasswords = new LinkedHashMap<>();
	private int nextId = 1;
	private StubServer s;

	static void register(StubServer s) {
		Accounts a = new Accounts();
		a.s = s;
		s.accounts = a;
		JsonObject seed = s.seed.getAsJsonObject("accounts");
		if (seed != null) {
			a.skipButton = seed.get("skip_button_show").getAsBoolean();
			for (com.google.gson.JsonElement e : seed.getAsJsonArray("users")) {
				User u = s.gson.fromJson(e, User.class);
				a.users.put(u.id, u);
				a.nextId = Math.max(a.nextId, u.id + 1);
			}
		}
		s.on("updatedeviceid", r -> {
			User u = a.users.get(r.i("user_id"));
			if (u != null && !r.p("deviceid").isEmpty()) {
				u.tokens.add(r.p("deviceid"));
			}
			return StubServer.obj("flag", u != null);
		});
		s.on("checkforsignupskipbutton", r -> StubServer.obj("skip_button_show", a.skipButton ? "1" : "0"));
		s.on("loginuser", r -> {
			String name = r.p("username").trim();
			String pw = Crypto.decrypt(r.p("password"));
			for (User u : a.users.values()) {
				if ((name.equalsIgnoreCase(u.email) || (!u.username.isEmpty() && name.equalsIgnoreCase(u.username)))
						&& pw.equals(u.password)) {
					return a.signedIn(u, r);
				}
			}
			return StubServer.obj("Id", "0");
		});
		s.on("loginusercustom", r -> {
			User u = a.byLogin(r.p("logintype"), r.p("loginid"));
			if (u != null) {
				return a.signedIn(u, r);
			}
			User byMail = a.byEmail(r.p("emailid"));
			// -2: the e-mail has an account that the custom login can be merged into; -3: unknown, sign up
			return StubServer.obj("Id", byMail != null ? "-2" : "-3");
		});
		s.on("mergecustomloginuser", r -> {
			User u = a.byEmail(r.p("emailid"));
			if (u == null) {
				return StubServer.obj("Id", "0");
			}
			if (r.p("logintype").equals("fb")) {
				u.fb_id = r.p("loginid");
			} else {
				u.gp_id = r.p("loginid");
			}
			return a.signedIn(u, r);
		});
		StubServer.Method create = r -> {
			String email = r.p("username").trim();
			if (a.byEmail(email) != null) {
				return a.registered("-1", null);
			}
			String username = r.p("username_n").trim();
			for (User u : a.users.values()) {
				if (!username.isEmpty() && username.equalsIgnoreCase(u.username)) {
					return a.registered("-2", null);
				}
			}
			if (email.isEmpty()) {
				return a.registered("0", null);
			}
			User u = new User();
			u.id = a.nextId++;
			u.email = email;
			u.username = username;
			u.password = Crypto.decrypt(r.p("password"));
			u.display_name = r.p("display_name");
			u.language = r.p("language");
			if (r.p("logintype").equals("fb")) {
				u.fb_id = r.p("loginid");
			} else if (r.p("logintype").equals("gp")) {
				u.gp_id = r.p("loginid");
			}
			a.setDetails(u, r);
			u.eqSubscribed = r.p("earthquakesub").equals("true");
			u.eqMagnitude = parseMagnitude(r.p("earthquakemag"), u.eqMagnitude);
			a.users.put(u.id, u);
			a.signedIn(u, r);
			return a.registered(String.valueOf(u.id), u);
		};
		s.on("createuser2", create);
		s.on("createuserfull2", create);
		s.on("forgotpassword", r -> {
			User u = a.byEmail(r.p("email"));
			if (u != null) {
				// a new password, sent to the user's e-mail (kept in mailedPasswords)
				u.password = Long.toString((long) (Math.random() * 1e12), 36);
				a.mailedPasswords.put(u.email, u.password);
			}
			return StubServer.obj("flag", String.valueOf(u != null));
		});
		s.on("changepassword", r -> {
			User u = a.users.get(r.i("userid"));
			if (u == null || !u.password.equals(Crypto.decrypt(r.p("password")))) {
				return StubServer.obj("flag", "false");
			}
			u.password = Crypto.decrypt(r.p("newpassword"));
			return StubServer.obj("flag", "true");
		});
		s.on("changeusername", r -> {
			User u = a.users.get(r.i("userid"));
			if (u == null) {
				return StubServer.obj("Id", -1);
			}
			for (User o : a.users.values()) {
				if (o != u && o.username.equalsIgnoreCase(r.p("username"))) {
					return StubServer.obj("Id", 0);
				}
			}
			u.username = r.p("username");
			if (!r.p("display_name").isEmpty()) {
				u.display_name = r.p("display_name");
			}
			return StubServer.obj("Id", u.id);
		});
		s.on("getuserdetails", r -> {
			User u = a.users.get(r.i("user_id"));
			return u == null ? new JsonObject() : StubServer.obj("User", a.details(u));
		});
		s.on("setuserdetailsv1", r -> {
			User u = a.users.get(r.i("user_id"));
			if (u == null) {
				return StubServer.obj("Id", -1);
			}
			for (User o : a.users.values()) {
				if (o != u && !r.p("username").isEmpty() && o.username.equalsIgnoreCase(r.p("username"))) {
					return StubServer.obj("Id", 0);
				}
			}
			u.username = r.p("username");
			u.display_name = r.p("display_name");
			a.setDetails(u, r);
			return StubServer.obj("Id", u.id);
		});
		s.on("logoutuser", r -> {
			User u = a.users.get(r.i("user_id"));
			if (u != null) {
				u.loggedIn = false;
			}
			return StubServer.obj("flag", String.valueOf(u != null));
		});
		s.on("getuserzoomers2", r -> StubServer.obj("DeviceUser", a.zoomerList(a.users.get(r.i("user_id")))));
		s.on("updateprofilepic", r -> {
			User u = a.users.get(r.i("user_id"));
			byte[] png = r.files.get("myFile");
			if (u == null || png == null) {
				return StubServer.obj("flag", "false");
			}
			u.profile_pic = "user_" + u.id + ".png";
			s.putImage("profilepic/" + u.profile_pic, png);
			return StubServer.obj("flag", "true");
		});
		s.on("removeprofilepic", r -> {
			User u = a.users.get(r.i("user_id"));
			if (u != null) {
				u.profile_pic = "";
				s.images.remove("profilepic/user_" + u.id + ".png");
			}
			return StubServer.obj("flag", String.valueOf(u != null));
		});
		s.on("checkforearthquakesubscription", r -> {
			User u = a.users.get(r.i("user_id"));
			return u == null ? new JsonObject() : StubServer.obj("eq_subscription", u.eqSubscribed ? "1" : "0", "eq_magnitude", String.valueOf(u.eqMagnitude));
		});
		s.on("updateearthquakesubscription", r -> {
			User u = a.users.get(r.i("user_id"));
			if (u != null) {
				u.eqSubscribed = r.p("earthquakesub").equals("true");
				u.eqMagnitude = parseMagnitude(r.p("earthquakemag"), u.eqMagnitude);
			}
			return StubServer.obj("flag", String.valueOf(u != null));
		});
		s.on("checkforuserlinkwithcompany", r -> a.linkAnswer(a.users.get(r.i("user_id"))));
		s.on("updateuserlinkwithcompany", r -> {
			User u = a.users.get(r.i("user_id"));
			if (u != null) {
				// the user accepts a company's request, or ends the link
				u.link = u.link == 2 ? 1 : 0;
				if (u.link == 0) {
					u.linkCompany = "";
				}
			}
			return a.linkAnswer(u);
		});
		s.on("updateuserlinkwithcompany_syncconfirm", r -> {
			User u = a.users.get(r.i("user_id"));
			if (u != null) {
				u.linkSynced = true;
			}
			return StubServer.obj("flag", String.valueOf(u != null));
		});
		s.on("setcurrentlocation", r -> a.position(r, false));
		s.on("setcurrentlocation_forcompanylink", r -> a.position(r, true));
	}

	static int parseMagnitude(String s, int def) {
		try {
			return (int) Double.parseDouble(s.replaceAll("[^0-9.]", ""));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public User byEmail(String email) {
		for (User u : users.values()) {
			if (!email.trim().isEmpty() && u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	User byLogin(String type, String id) {
		for (User u : users.values()) {
			if (!id.isEmpty() && id.equals(type.equals("fb") ? u.fb_id : u.gp_id)) {
				return u;
			}
		}
		return null;
	}

	/** All the push tokens of a user's devices. */
	public Set<String> tokensOf(int userId) {
		User u = users.get(userId);
		return u == null ? new LinkedHashSet<String>() : u.tokens;
	}

	JsonObject signedIn(User u, StubServer.Req r) {
		u.loggedIn = true;
		if (!r.p("deviceid").isEmpty()) {
			u.tokens.add(r.p("deviceid"));
		}
		return registered(String.valueOf(u.id), u);
	}

	JsonObject registered(String id, User u) {
		JsonObject o = StubServer.obj("Id", id);
		if (u != null) {
			o.addProperty("email", u.email);
			o.addProperty("username", u.username);
			o.addProperty("gender", u.gender);
			o.addProperty("place", u.place);
			o.addProperty("display_name", u.display_name);
			o.addProperty("profile_pic", u.profile_pic);
		}
		return o;
	}

	void setDetails(User u, StubServer.Req r) {
		u.district = r.p("district");
		u.postal_code = r.p("postal_code");
		u.age = r.p("age");
		u.nationality = r.p("nationality");
		u.tourist_status = r.p("tourist_status");
		u.gender = r.p("gender").isEmpty() ? "0" : r.p("gender");
		u.maritalstatus = r.p("maritalstatus");
		u.children = r.p("children").isEmpty() ? "0" : r.p("children");
		u.no_of_children = r.p("no_of_children");
		u.children_ages = r.p("children_ages");
		u.place = u.postal_code.isEmpty() ? "Cyprus" : u.postal_code + ", Cyprus";
	}

	JsonObject details(User u) {
		return StubServer.obj("username", u.username, "display_name", u.display_name, "zipcode", u.postal_code, "age", u.age,
				"no_of_children", u.no_of_children, "children", u.children, "children_ages", u.children_ages, "gender", u.gender,
				"maritalstatus", u.maritalstatus, "nationality", u.nationality, "district", u.district, "tourist_status", u.tourist_status);
	}

	public JsonArray zoomerList(User u) {
		JsonArray list = new JsonArray();
		if (u == null) {
			return list;
		}
		for (Map.Entry<Integer, String> e : u.zoomers.entrySet()) {
			User z = users.get(e.getKey());
			if (z != null) {
				list.add(zoomer(z, e.getValue(), u.zoomersModified.getOrDefault(z.id, "2026-01-01 00:00:00")));
			}
		}
		return list;
	}

	public JsonObject zoomer(User z, String favorite, String modified) {
		return StubServer.obj("users_zoomers_id", String.valueOf(z.id), "pk", String.valueOf(z.id), "username", z.username,
				"email_id", z.email, "facebook_id", z.fb_id, "display_name", z.display_name, "favorite", favorite,
				"profile_pic", z.profile_pic, "profile_pic_remove", z.profile_pic.isEmpty() ? "1" : "0", "modified", modified);
	}

	JsonObject linkAnswer(User u) {
		if (u == null) {
			return new JsonObject();
		}
		return StubServer.obj("link", String.valueOf(u.link), "link_company_name", u.linkCompany,
				"link_interval", u.linkInterval, "link_priority", u.linkPriority);
	}

	/** Operator action: a company asks to link with a user (the user accepts in the profile). */
	public void companyRequestsLink(int userId, String company) {
		User u = users.get(userId);
		u.link = 2;
		u.linkCompany = company;
	}

	/** Operator action: the linked company changes how often (seconds) and how precisely (1-4) the phone reports; push 300. */
	public void companyChangesLinkSettings(int userId, int interval, int priority) {
		User u = users.get(userId);
		u.linkInterval = interval;
		u.linkPriority = priority;
		u.linkSynced = false;
		s.push(userId, StubServer.obj("type", "300", "data", new JsonObject(), "usermobilelink_interval", String.valueOf(interval),
				"usermobilelink_priority", String.valueOf(priority)));
	}

	JsonObject position(StubServer.Req r, boolean forCompany) {
		User u = users.get(r.i("user_id"));
		if (u == null) {
			return StubServer.obj("flag", "false");
		}
		if (forCompany && !r.p("offlinelocations").isEmpty()) {
			for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(r.p("offlinelocations")).getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				u.trail.add(new double[] {o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble()});
			}
		}
		u.lat = Double.parseDouble(r.p("latitude"));
		u.lon = Double.parseDouble(r.p("longitude"));
		u.trail.add(new double[] {u.lat, u.lon});
		u.positionTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (PositionListener l : positionListeners) {
			l.moved(u);
		}
		return StubServer.obj("flag", "true");
	}

	/** Told of each position a user reports (the offers part queues flash ads near it). */
	public interface PositionListener {
		void moved(User u);
	}

	public final List<PositionListener> positionListeners = new ArrayList<>();
}
