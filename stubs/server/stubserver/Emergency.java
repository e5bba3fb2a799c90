// Server replacement: road assistance (service "1") and ambulance ("5"): companies, server-defined forms, subscriptions, calls and the company's side of a call.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Emergency {

	public static class Subscription {
		public String id, service, lang, added, display = "";
		public int userId;
		public JsonObject company;
		/** elem_id -> value, as the form posted them */
		public final Map<String, String> values = new LinkedHashMap<>();
	}

	public static class Call {
		public int id, userId, status;
		public Subscription sub;
		public double lat, lon;
		public String controls, created;
		public boolean closed;
		/** who ("user"/"company"), message type, text, coordinates */
		public final List<String[]> log = new ArrayList<>();
	}

	public final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
	public final Map<Integer, Call> calls = new LinkedHashMap<>();
	private final StubServer s;
	private final JsonObject seed;
	private final String chooserElem;
	private int nextSub = 1, nextCall = 1;

	Emergency(StubServer s) {
		this.s = s;
		seed = s.seed.getAsJsonObject("emergency");
		chooserElem = seed.getAsJsonObject("chooser").get("elem_id").getAsString();
	}

	static void register(StubServer s) {
		Emergency e = new Emergency(s);
		s.emergency = e;
		s.on("emergency_roadassistance_getcompanies", r -> e.pages(e.chooser("1", lang(r.p("language")))));
		s.on("emergency_getregistrationform2", e::registrationForm);
		s.on("emergency_subscribe2", e::subscribe);
		s.on("emergency_unsubscribe2", r -> {
			Subscription sub = e.own(r.p("subscription_form_id"), r.i("user_id"));
			if (sub == null) {
				return StubServer.obj("unsubscribe", 0, "nomore", 0);
			}
			e.subscriptions.remove(sub.id);
			boolean more = false;
			for (Subscription o : e.subscriptions.values()) {
				more |= o.userId == sub.userId && o.service.equals(sub.service);
			}
			return StubServer.obj("unsubscribe", 1, "nomore", more ? 0 : 1);
		});
		s.on("emergency_placecall2", r -> {
			Subscription sub = e.own(r.p("subscription_form_id"), r.i("user_id"));
			if (sub == null) {
				return StubServer.obj("placecall", 0);
			}
			Call c = new Call();
			c.id = e.nextCall++;
			c.userId = sub.userId;
			c.sub = sub;
			c.lat = Double.parseDouble(r.p("latitude"));
			c.lon = Double.parseDouble(r.p("longitude"));
			c.controls = r.p("emergency_controls");
			c.created = Social.now();
			c.status = 1;
			e.calls.put(c.id, c);
			JsonObject st = e.status(1, sub.lang);
			c.log.add(new String[] {"company", "1", st.get("name").getAsString(), ""});
			return StubServer.obj("placecall", 1, "call_id", String.valueOf(c.id), "company_id", sub.company.get("id").getAsString(),
					"placecallcolor", st.get("color").getAsString(), "textcolor", st.get("textcolor").getAsString(),
					"status_name", st.get("name").getAsString());
		});
		s.on("emergency_logmessage", r -> {
			Call c = e.openCall(r);
			if (c != null) {
				c.log.add(new String[] {"user", "2", r.p("message"), r.p("coordinates")});
			}
			return StubServer.obj("messagesuccess", c != null ? 1 : 0);
		});
		s.on("emergency_logpicture", r -> {
			Call c = e.openCall(r);
			byte[] png = r.files.get("myFile");
			if (c == null || png == null) {
				return StubServer.obj("messagesuccess", 0);
			}
			String name = r.p("filename").replaceFirst("^/", "");
			s.putImage("emergencyphotos/" + name, png);
			c.log.add(new String[] {"user", "3", name, ""});
			return StubServer.obj("messagesuccess", 1);
		});
	}

	static String lang(String l) {
		return l.isEmpty() ? "en" : l;
	}

	/** Seed text may be {"en":..,"el":..}: picks the language (else English) everywhere inside e. */
	static JsonElement local(JsonElement e, String lang) {
		if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("en")) {
				return o.has(lang) ? o.get(lang) : o.get("en");
			}
			JsonObject r = new JsonObject();
			for (Map.Entry<String, JsonElement> kv : o.entrySet()) {
				r.add(kv.getKey(), local(kv.getValue(), lang));
			}
			return r;
		}
		if (e.isJsonArray()) {
			JsonArray r = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) {
				r.add(local(x, lang));
			}
			return r;
		}
		return e;
	}

	JsonObject error(String lang) {
		return StubServer.obj("counter", -2, "error_message", local(seed.get("error_message"), lang).getAsString());
	}

	/** The form answer: counter, then each page as a JSON string under "0".."counter-1". */
	JsonObject pages(List<JsonObject> pages) {
		JsonObject o = StubServer.obj("counter", pages.size());
		for (int i = 0; i < pages.size(); i++) {
			o.addProperty(String.valueOf(i), pages.get(i).toString());
		}
		return o;
	}

	List<JsonObject> companies(String service) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement c : seed.getAsJsonArray("companies")) {
			if (c.getAsJsonObject().get("service_type").getAsString().equals(service)) {
				list.add(c.getAsJsonObject());
			}
		}
		return list;
	}

	JsonObject company(String service, String id) {
		for (JsonObject c : companies(service)) {
			if (c.get("id").getAsString().equals(id) && c.get("supported").getAsBoolean()) {
				return c;
			}
		}
		return null;
	}

	/** Page 1: a radio list of the service's companies (value = company id, "-1" = not taking subscriptions here). */
	List<JsonObject> chooser(String service, String lang) {
		JsonObject ch = local(seed.get("chooser"), lang).getAsJsonObject();
		JsonArray options = new JsonArray();
		for (JsonObject c : companies(service)) {
			JsonObject lc = local(c, lang).getAsJsonObject();
			options.add(StubServer.obj("name", lc.get("name").getAsString(), "comments", lc.get("branch").getAsString(),
					"value", lc.get("supported").getAsBoolean() ? lc.get("id").getAsString() : "-1"));
		}
		JsonObject field = StubServer.obj("id", "11", "elem_id", chooserElem, "type", 1, "name", ch.get("name").getAsString(), "options", options,
				"extra", StubServer.obj("required", true, "continueselect", true, "visibility", true));
		JsonArray fields = new JsonArray();
		fields.add(field);
		List<JsonObject> list = new ArrayList<>();
		list.add(StubServer.obj("pagename", ch.get("pagename").getAsString(), "counter", 1, "fields", fields));
		return list;
	}

	/**
	 * The service's form pages, numbered from page first (a field's id is its page number then its place, as the app
	 * checks required fields by that prefix); the chosen company heads the first page; an edited subscription's values
	 * fill the fields.
	 */
	List<JsonObject> form(String service, JsonObject company, Subscription sub, int first, String lang) {
		JsonObject def = local(seed.getAsJsonObject("forms").get(service), lang).getAsJsonObject();
		Map<String, String> ids = new HashMap<>();
		List<JsonObject> list = new ArrayList<>();
		int p = first;
		for (JsonElement pe : def.getAsJsonArray("pages")) {
			JsonObject page = pe.getAsJsonObject();
			JsonArray fields = new JsonArray();
			if (company != null && p == first) {
				JsonObject lc = local(company, lang).getAsJsonObject();
				fields.add(StubServer.obj("elem_id", "0", "type", 2, "name", lc.get("name").getAsString(),
						"extra", StubServer.obj("content", lc.get("branch").getAsString(), "value", lc.get("tel").getAsString(), "visibility", true)));
			}
			fields.addAll(page.getAsJsonArray("fields"));
			for (int i = 0; i < fields.size(); i++) {
				JsonObject f = fields.get(i).getAsJsonObject();
				String elem = f.get("elem_id").getAsString(), id = p + "" + (i + 1);
				ids.put(elem, id);
				f.addProperty("id", id);
				f.addProperty("elem_id", elem);
				JsonObject extra = f.getAsJsonObject("extra");
				if (extra.has("show")) {
					String[] rule = extra.get("show").getAsString().split(";");
					extra.addProperty("show", ids.get(rule[0]) + ";" + rule[1]);
				}
				String value = sub == null ? null : sub.values.get(elem);
				if (value != null && !value.isEmpty()) {
					f.addProperty("value", value);
				}
			}
			list.add(StubServer.obj("pagename", page.get("pagename").getAsString(), "counter", fields.size(), "fields", fields));
			p++;
		}
		return list;
	}

	static Map<String, String> parseForm(String form) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String kv : form.split("@@@")) {
			String[] p = kv.split("###", 2);
			if (p.length == 2) {
				m.put(p[0], p[1]);
			}
		}
		return m;
	}

	Object registrationForm(StubServer.Req r) {
		String lang = lang(r.p("language")), service = r.p("servicetype");
		if (!r.p("edit_subscription_form_id").isEmpty()) {
			Subscription sub = own(r.p("edit_subscription_form_id"), r.i("user_id"));
			return sub == null ? error(lang) : pages(form(sub.service, sub.company, sub, 1, lang));
		}
		if (!seed.getAsJsonObject("forms").has(service)) {
			return error(lang);
		}
		if (service.equals("1")) {
			// road assistance: the company was chosen on the page getcompanies gave, which stays page 1
			JsonObject company = company(service, parseForm(r.p("form")).get(chooserElem));
			return company == null ? error(lang) : pages(form(service, company, null, 2, lang));
		}
		List<JsonObject> list = chooser(service, lang);
		list.addAll(form(service, null, null, 2, lang));
		return pages(list);
	}

	Object subscribe(StubServer.Req r) {
		Map<String, String> values = parseForm(r.p("form"));
		Subscription sub;
		if (r.p("ineditmode").equals("1")) {
			sub = own(r.p("edit_subscription_form_id"), r.i("user_id"));
		} else {
			sub = new Subscription();
			sub.userId = r.i("user_id");
			sub.service = r.p("servicetype");
			sub.company = company(sub.service, values.get(chooserElem));
			sub.added = Social.now();
		}
		if (sub == null || sub.company == null || s.accounts.users.get(sub.userId) == null) {
			return StubServer.obj("subscribe", -1);
		}
		JsonObject def = seed.getAsJsonObject("forms").getAsJsonObject(sub.service);
		Map<String, String> kept = new LinkedHashMap<>();
		for (JsonElement pe : def.getAsJsonArray("pages")) {
			for (JsonElement f : pe.getAsJsonObject().getAsJsonArray("fields")) {
				String elem = f.getAsJsonObject().get("elem_id").getAsString();
				if (values.containsKey(elem)) {
					kept.put(elem, values.get(elem));
				}
			}
		}
		List<String> shown = new ArrayList<>();
		for (JsonElement d : def.getAsJsonArray("display")) {
			String v = kept.get(d.getAsString());
			if (v != null && !v.trim().isEmpty()) {
				shown.add(v.trim());
			}
		}
		String display = String.join(" - ", shown);
		if (sub.id == null) {
			for (Subscription o : subscriptions.values()) {
				if (o.userId == sub.userId && o.company == sub.company && o.display.equalsIgnoreCase(display)) {
					return StubServer.obj("subscribe", 1);
				}
			}
			sub.id = String.valueOf(nextSub++);
			subscriptions.put(sub.id, sub);
		}
		sub.lang = lang(r.p("language"));
		sub.values.clear();
		sub.values.putAll(kept);
		sub.display = display;
		JsonArray list = new JsonArray();
		list.add(towData(sub));
		return StubServer.obj("subscribe", 0, "list", StubServer.obj("EmergencyTow", list).toString());
	}

	/** One subscription as the app's TowEmergencyData. */
	JsonObject towData(Subscription sub) {
		JsonObject c = local(sub.company, sub.lang).getAsJsonObject();
		return StubServer.obj("user_pk", String.valueOf(sub.userId), "subscription_form_id", sub.id, "display_text", sub.display,
				"company_type", sub.service, "company_name", c.get("name").getAsString(), "sub_company_name", c.get("branch").getAsString(),
				"company_tel", c.get("tel").getAsString(), "emergency_controls", c.get("controls").getAsString(), "added_date", sub.added,
				"has_update", "0", "status", 1);
	}

	Subscription own(String id, int userId) {
		Subscription sub = subscriptions.get(id);
		return sub != null && sub.userId == userId ? sub : null;
	}

	Call openCall(StubServer.Req r) {
		Call c = calls.get(r.i("call_id"));
		return c != null && c.userId == r.i("user_id") && !c.closed ? c : null;
	}

	JsonObject status(int status, String lang) {
		JsonObject all = seed.getAsJsonObject("statuses");
		JsonElement st = all.has(String.valueOf(status)) ? all.get(String.valueOf(status)) : all.get("1");
		return local(st, lang).getAsJsonObject();
	}

	/** Queues the type-14 push GCMIntentService.processOfEmergencyMesage reads (its fields at the top level). */
	void push(Call c, int messageType, String message, String coordinates) {
		JsonObject company = local(c.sub.company, c.sub.lang).getAsJsonObject();
		c.log.add(new String[] {"company", String.valueOf(messageType), message, coordinates});
		s.push(c.userId, StubServer.obj("type", "14", "data", new JsonObject(), "service_type", c.sub.service,
				"message_type", String.valueOf(messageType), "coordinates", coordinates, "message", message,
				"sender_id", company.get("id").getAsString(), "sender_name", company.get("name").getAsString(),
				"status", String.valueOf(c.status), "call_id", String.valueOf(c.id), "reg_number", c.sub.id));
	}

	void pushStatus(Call c, int status, String name) {
		c.status = status;
		JsonObject st = status(status, c.sub.lang);
		push(c, 1, st.get("color").getAsString() + "@@@" + (name != null ? name : st.get("name").getAsString()) + "@@@" + st.get("textcolor").getAsString(), "");
	}

	/** Operator action: the company updates the call's status (e.g. 2 accepted, 3 on the way, 4 arrived), with an optional text. */
	public boolean companyAnswers(int callId, int status, String statusName, String message) {
		synchronized (s.methods) {
			Call c = calls.get(callId);
			if (c == null || c.closed) {
				return false;
			}
			pushStatus(c, status, statusName);
			if (message != null && !message.isEmpty()) {
				push(c, 2, message, "");
			}
			return true;
		}
	}

	/** Operator action: the company writes to the caller in the call's chat, with its position ("LAT,LON") or "" for none. */
	public boolean companyWrites(int callId, String text, String coordinates) {
		synchronized (s.methods) {
			Call c = calls.get(callId);
			if (c == null || c.closed) {
				return false;
			}
			push(c, 2, text, coordinates);
			return true;
		}
	}

	/** Operator action: the company closes the call (status -100); the app then takes no more messages for it. */
	public boolean closeCall(int callId) {
		synchronized (s.methods) {
			Call c = calls.get(callId);
			if (c == null || c.closed) {
				return false;
			}
			pushStatus(c, -100, null);
			c.closed = true;
			return true;
		}
	}
}
