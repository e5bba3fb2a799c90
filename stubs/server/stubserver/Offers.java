// Server replacement, offers part: ads (deals and billboards) with their stores, ad categories, coupons, inquiries, contact messages, ad clicks, promo answers, ads sent to zoomers and flash ads.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Offers {

	/** An ad category (the app's AdType). */
	public static class AdType {
		public int pk, order;
		public String name, image, dateupdated;
	}

	/** A company that advertises, with its stores in the app's CompanyStore shape (less ads_id and deal_active). */
	public static class Advertiser {
		public int pk;
		public String name, description, logo, email, telephone, url;
		public List<JsonObject> stores = new ArrayList<>();
	}

	public static class Coupon {
		public String title, description, image, code_prefix, expiry;
		public int quantity;
	}

	/** One of a deal's daily offers, by time of day ("HH:mm"); images ';'-joined. */
	public static class Daily {
		public String from, to, title, description, images = "";
	}

	/** An ad: type 0 billboard, 1 deal. A flash ad is a deal pushed to users who come within radius metres of it. */
	public static class Ad {
		public int pk, type, category, advertiser, offertype, duration = 10, radius;
		public String title, description, url = "", offerdescr = "", inserted, updated, expiry, hour_images = "";
		public double lat, lon;
		public List<String> images = new ArrayList<>();
		public boolean flash;
		public Coupon coupon;
		public List<Daily> daily = new ArrayList<>();
	}

	public final Map<Integer, AdType> adTypes = new LinkedHashMap<>();
	public final Map<Integer, Advertiser> advertisers = new LinkedHashMap<>();
	public final Map<Integer, Ad> ads = new LinkedHashMap<>();
	/** user id -> the category pks the user chose; a user not listed has all of them */
	public final Map<Integer, Set<Integer>> userCategories = new HashMap<>();
	/** user id -> ad pk -> the coupon code the user downloaded */
	public final Map<Integer, Map<Integer, String>> userCoupons = new HashMap<>();
	public final List<JsonObject> inquiries = new ArrayList<>();
	public final List<JsonObject> adminMessages = new ArrayList<>();
	public final List<JsonObject> clicks = new ArrayList<>();
	public final List<JsonObject> promoAnswers = new ArrayList<>();
	/** "user:ad" of the flash ads already pushed */
	final Set<String> flashSent = new HashSet<>();
	private StubServer s;

	static void register(StubServer s) {
		Offers o = new Offers();
		o.s = s;
		s.offers = o;
		JsonObject seed = s.seed.getAsJsonObject("offers");
		for (JsonElement e : seed.getAsJsonArray("adtypes")) {
			AdType t = s.gson.fromJson(e, AdType.class);
			o.adTypes.put(t.pk, t);
		}
		for (JsonElement e : seed.getAsJsonArray("advertisers")) {
			Advertiser a = s.gson.fromJson(e, Advertiser.class);
			o.advertisers.put(a.pk, a);
		}
		for (JsonElement e : seed.getAsJsonArray("ads")) {
			Ad ad = s.gson.fromJson(e, Ad.class);
			o.ads.put(ad.pk, ad);
		}
		s.accounts.positionListeners.add(o::flashAdsNear);
		s.on("getallcyprusbillboards", r -> o.changedAds(0, r));
		s.on("getallcyprusdeals", r -> o.changedAds(1, r));
		s.on("getbillboardondemand", r -> o.onDemand(0, r.i("billboardid"), r.i("user_id")));
		s.on("getdealondemand", r -> o.onDemand(1, r.i("dealid"), r.i("user_id")));
		s.on("getdealdailyoffers", r -> {
			Ad ad = o.ads.get(r.i("dealid"));
			String today = now().substring(0, 10);
			JsonArray list = new JsonArray();
			if (ad != null) {
				for (Daily d : ad.daily) {
					list.add(StubServer.obj("date_from", today + " " + d.from + ":00", "date_to", today + " " + d.to + ":00",
							"title", d.title, "description", d.description, "adimage", d.images));
				}
			}
			return StubServer.obj("PopupHours", list);
		});
		s.on("getadtypes", r -> {
			List<AdType> sorted = new ArrayList<>(o.adTypes.values());
			sorted.sort(Comparator.comparingInt(t -> t.order));
			JsonArray list = new JsonArray();
			for (AdType t : sorted) {
				String on = String.valueOf(o.chosen(r.i("user_id"), t.pk));
				list.add(StubServer.obj("pk", "" + t.pk, "name", t.name, "status", on, "image", t.image,
						"dateupdated", t.dateupdated, "show_on_map", on, "order", "" + t.order));
			}
			return StubServer.obj("AdType", list);
		});
		s.on("updateusercategories", r -> {
			if (!s.accounts.users.containsKey(r.i("user_id"))) {
				return StubServer.obj("flag", "false");
			}
			Set<Integer> chosen = new LinkedHashSet<>();
			for (String id : r.p("Cat_id").split(",")) {
				if (o.adTypes.containsKey(num(id))) {
					chosen.add(num(id));
				}
			}
			o.userCategories.put(r.i("user_id"), chosen);
			return StubServer.obj("flag", "true");
		});
		s.on("getcoupon2", r -> o.coupon(r, false));
		s.on("getcouponcommited2", r -> o.coupon(r, true));
		s.on("getallusercoupons2", r -> {
			JsonArray list = new JsonArray();
			for (Map.Entry<Integer, String> e : o.userCoupons.getOrDefault(r.i("user_id"), new HashMap<>()).entrySet()) {
				list.add(o.couponJson(o.ads.get(e.getKey()), e.getValue(), 1));
			}
			return StubServer.obj("CouponList", list);
		});
		s.on("postInquiry", r -> {
			Ad ad = o.ads.get(r.i("ads_id"));
			if (!s.accounts.users.containsKey(r.i("Fk_user_id")) || ad == null || r.p("details").trim().isEmpty()) {
				return StubServer.obj("flag", "false");
			}
			o.inquiries.add(StubServer.obj("user_id", r.i("Fk_user_id"), "ad_id", "" + ad.pk, "ads_type", r.p("ads_type"),
					"inquirytype", r.p("inquirytype"), "inquiry_details", r.p("details"), "user_name", r.p("user_fullname"),
					"user_email", r.p("user_email"), "user_phone", r.p("user_telephone"),
					"inquiry_date", new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
			return StubServer.obj("flag", "true");
		});
		s.on("getalluserinquiries", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject q : o.inquiries) {
				if (q.get("user_id").getAsInt() == r.i("user_id")) {
					Ad ad = o.ads.get(q.get("ad_id").getAsInt());
					Advertiser adv = o.advertisers.get(ad.advertiser);
					JsonObject c = q.deepCopy();
					c.addProperty("ref_ad_title", ad.title);
					c.addProperty("ref_company_url", adv.url);
					c.addProperty("ref_company_name", adv.name);
					c.addProperty("ref_company_description", adv.description);
					c.addProperty("ref_company_email", adv.email);
					c.addProperty("ref_company_phone", adv.telephone);
					list.add(c);
				}
			}
			return StubServer.obj("inquirylist", list);
		});
		s.on("sendmessagetoadmin", r -> {
			if (r.p("message").trim().isEmpty()) {
				return StubServer.obj("flag", "false");
			}
			o.adminMessages.add(StubServer.obj("user_id", r.p("user_id"), "user_name", r.p("user_name"), "user_email", r.p("user_email"),
					"subject", r.p("subject"), "message", r.p("message"), "date", now()));
			return StubServer.obj("flag", "true");
		});
		s.on("setadclick", r -> {
			for (JsonElement e : JsonParser.parseString(r.p("log_array").isEmpty() ? "[]" : r.p("log_array")).getAsJsonArray()) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				c.addProperty("user_id", r.p("user_id"));
				o.clicks.add(c);
			}
			return StubServer.obj("flag", "true");
		});
		s.on("updatepromoquestionresult", r -> {
			o.promoAnswers.add(StubServer.obj("user_id", r.p("user_id"), "promo_message_id", r.p("promo_message_id"),
					"questionid", r.p("questionid"), "result", r.p("result")));
			return StubServer.obj("flag", "true");
		});
		s.on("zoomersentadtozoomers", r -> {
			Accounts.User from = s.accounts.users.get(r.i("user_id"));
			Ad ad = o.ads.get(r.i("title"));
			boolean sent = false;
			if (from != null && ad != null) {
				for (String ref : r.p("user_ref").split(",")) {
					Accounts.User to = s.accounts.users.get(num(ref));
					if (to != null && to != from) {
						// type 10: subtype "1" billboard, "2" deal
						s.push(to.id, StubServer.obj("type", "10", "data", new JsonObject(), "title", ad.title, "adid", "" + ad.pk,
								"lat", "" + ad.lat, "lng", "" + ad.lon, "subtype", ad.type == 0 ? "1" : "2", "usermessage", r.p("message"),
								"sender_id", "" + from.id, "sender_name", from.display_name.isEmpty() ? from.username : from.display_name));
						sent = true;
					}
				}
			}
			return StubServer.obj("flag", sent);
		});
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static boolean expired(String date) {
		return date.substring(0, 10).compareTo(now().substring(0, 10)) < 0;
	}

	boolean chosen(int userId, int category) {
		Set<Integer> set = userCategories.get(userId);
		return set == null || set.contains(category);
	}

	/** The ads of a type changed after the posted updatedate ("-1": all of them). */
	JsonObject changedAds(int type, StubServer.Req r) {
		String since = r.p("updatedate").trim();
		boolean all = since.isEmpty() || since.equals("-1");
		JsonArray list = new JsonArray();
		for (Ad ad : ads.values()) {
			if (ad.type == type && (all || ad.updated.compareTo(since) > 0)) {
				list.add(adJson(ad, r.i("user_id")));
			}
		}
		return StubServer.obj("Ads", list);
	}

	JsonObject onDemand(int type, int pk, int userId) {
		Ad ad = ads.get(pk);
		JsonArray list = new JsonArray();
		if (ad != null && ad.type == type) {
			list.add(adJson(ad, userId));
		}
		return StubServer.obj("Ads", list);
	}

	/** An ad in the GetBillboardsListStores shape; the category comes along only when the user has it chosen. */
	JsonObject adJson(Ad ad, int userId) {
		Advertiser adv = advertisers.get(ad.advertiser);
		JsonArray stores = new JsonArray();
		for (JsonObject st : adv.stores) {
			JsonObject c = st.deepCopy();
			c.addProperty("ads_id", "" + ad.pk);
			c.addProperty("deal_active", "true");
			stores.add(c);
		}
		JsonObject o = StubServer.obj("pk", "" + ad.pk, "Fk_advertiser", "" + adv.pk, "Fk_category_id", "" + ad.category,
				"dateupdated", ad.updated, "dateinserted", ad.inserted, "expirydate", ad.expiry, "adtitle", ad.title,
				"addescription", ad.description, "adimage1", ad.images.isEmpty() ? "" : ad.images.get(0),
				"adimage2", String.join(";", ad.images.subList(Math.min(1, ad.images.size()), ad.images.size())),
				"adimage3", ad.hour_images, "is_active", "1", "admesssagetype", "" + ad.type,
				"messageduration", "" + ad.duration, "latitude", "" + ad.lat, "longitude", "" + ad.lon, "radius", "" + ad.radius,
				"url", ad.url, "coupon", ad.coupon == null ? "0" : "1", "firstname", adv.name, "company_description", adv.description,
				"company_logo", adv.logo, "email", adv.email, "telephone", adv.telephone, "offertype", "" + ad.offertype,
				"offerdescr", ad.offerdescr, "Stores", stores, "delete_trigger", "0");
		AdType t = adTypes.get(ad.category);
		if (t != null && chosen(userId, t.pk)) {
			o.addProperty("Fk_category_name", t.name);
			o.addProperty("Fk_category_dateupdated", t.dateupdated);
			o.addProperty("Fk_category_image", t.image);
			o.addProperty("Fk_category_order", "" + t.order);
		}
		return o;
	}

	/**
	 * getcoupon2 / getcouponcommited2. result: 0 available (the code is handed out only on commit), 1 the user has it already,
	 * 2 no such coupon, 3 not available (unknown user, expired, or all handed out).
	 */
	JsonObject coupon(StubServer.Req r, boolean commit) {
		int user = r.i("user_id");
		Ad ad = ads.get(r.i("Fk_ads"));
		if (ad == null || ad.coupon == null) {
			return StubServer.obj("result", 2);
		}
		if (!s.accounts.users.containsKey(user)) {
			return StubServer.obj("result", 3);
		}
		Map<Integer, String> mine = userCoupons.computeIfAbsent(user, k -> new LinkedHashMap<>());
		if (mine.containsKey(ad.pk)) {
			return couponJson(ad, mine.get(ad.pk), 1);
		}
		int given = 0;
		for (Map<Integer, String> codes : userCoupons.values()) {
			given += codes.containsKey(ad.pk) ? 1 : 0;
		}
		if (expired(ad.expiry) || expired(ad.coupon.expiry) || given >= ad.coupon.quantity) {
			return StubServer.obj("result", 3);
		}
		if (!commit) {
			return couponJson(ad, "", 0);
		}
		String code = String.format("%s-%04d", ad.coupon.code_prefix, given + 1);
		mine.put(ad.pk, code);
		return couponJson(ad, code, 0);
	}

	JsonObject couponJson(Ad ad, String code, int result) {
		Advertiser adv = advertisers.get(ad.advertiser);
		return StubServer.obj("result", result, "coupon_code", code, "title", ad.coupon.title, "description", ad.coupon.description,
				"image", ad.coupon.image, "expiry_date", ad.coupon.expiry, "Fk_ads", "" + ad.pk, "advertisement_expiry", ad.expiry,
				"adimage", ad.images.isEmpty() ? "" : ad.images.get(0), "adtype", "" + ad.type, "adv_pk", "" + adv.pk,
				"adv_email", adv.email, "adv_firstname", adv.name, "adv_companylogo", adv.logo, "adv_companydescr", adv.description,
				"adv_telephone", adv.telephone, "adv_url", adv.url);
	}

	/** Pushes (type 1) each live flash ad within its radius of the user's new position, once per user and ad. */
	void flashAdsNear(Accounts.User u) {
		if (s.accounts.tokensOf(u.id).isEmpty()) {
			return;
		}
		for (Ad ad : ads.values()) {
			if (ad.flash && ad.type == 1 && !expired(ad.expiry) && metres(u.lat, u.lon, ad.lat, ad.lon) <= ad.radius
					&& flashSent.add(u.id + ":" + ad.pk)) {
				s.push(u.id, StubServer.obj("type", "1", "data", adJson(ad, u.id)));
			}
		}
	}

	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Operator action: a deal is pushed to a user as a flash ad (push type 1) now. */
	public void flashAd(int userId, int pk) {
		synchronized (s.methods) {
			s.push(userId, StubServer.obj("type", "1", "data", adJson(ads.get(pk), userId)));
		}
	}

	/** Operator action: the advertiser changes an ad; devices get it again at their next sync. */
	public void editAd(int pk, String title, String description) {
		synchronized (s.methods) {
			Ad ad = ads.get(pk);
			ad.title = title;
			ad.description = description;
			ad.updated = now();
		}
	}
}
