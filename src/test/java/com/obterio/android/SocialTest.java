package com.obterio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import com.obterio.android.activities.CyprusCommunicationActivity;
import com.obterio.android.activities.CyprusDashboardActivity;
import com.obterio.android.activities.CyprusMyZoomersActivity;
import com.obterio.android.activities.CyprusMyZoomersMobileContactsActivity;
import com.obterio.android.activities.CyprusUserSharedLocsActivity;
import com.obterio.android.helper.DatabaseConnectionAPI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.norlalix.plus.activities.MapActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import stubserver.Accounts;
import stubserver.Social;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		d = new AppDriver();
	}

	@After
	public void tearDown() {
		d.stop();
	}

	/** A zoomer is made a favourite, unmade, then removed, on the phone and on the server. */
	@Test
	public void zoomerFavouritedUnfavouritedAndRemoved() throws Exception {
		twoUsers();
		addByFind("bea");
		((ViewPager) d.find("pager")).setCurrentItem(0);
		d.pump();
		d.clickText("BEA");
		d.clickText("Add to favourites");
		assertEquals("1", user("alex").zoomers.get(user("bea").id));
		assertEquals("1", column("SELECT favorite FROM Zoomers"));
		d.clickText("BEA");
		d.clickText("Remove from favourites");
		assertEquals("0", user("alex").zoomers.get(user("bea").id));
		d.clickText("BEA");
		d.clickText("Remove from my zoomers");
		assertTrue(user("alex").zoomers.isEmpty());
		assertEquals("0", column("SELECT count(*) FROM Zoomers"));
		assertFalse(d.screen().contains("BEA"));
	}

	/** Another user found by text is added and listed as one of my zoomers. */
	@Test
	public void zoomerFoundByTextAndAdded() throws Exception {
		twoUsers();
		addByFind("BEA");
		assertEquals("Added", text("zoomers_radar_alreadyadded_button"));
		assertEquals("bea (bea@example.com)", text("zoomers_row_subtitle"));
		assertTrue(user("alex").zoomers.containsKey(user("bea").id));
		((ViewPager) d.find("pager")).setCurrentItem(0);
		d.pump();
		d.findText("BEA");
	}

	/** The radar lists a user who was near a moment ago; one added there shows in my zoomers. */
	@Test
	public void radarListsNearbyUserWhoIsAdded() throws Exception {
		signUp("bea");
		radar(34.7000, 33.0200);
		d.click("button_stop");
		d.back();
		logout();
		signUp("alex");
		radar(34.7010, 33.0210);
		View row = row("BEA");
		assertEquals("144 m", ((TextView) row.findViewById(id("zoomer_distance"))).getText().toString());
		row.findViewById(id("zoomers_radar_add_button")).performClick();
		d.pump();
		assertTrue(user("alex").zoomers.containsKey(user("bea").id));
		d.click("button_stop");
		assertEquals(CyprusMyZoomersActivity.class, d.top().getClass());
		((ViewPager) d.find("pager")).setCurrentItem(0);
		d.pump();
		d.findText("BEA");
	}

	/** Phone contacts picked across a search are invited; the one who is a user becomes a zoomer. */
	@Test
	public void phoneContactsPickedAcrossSearchAreInvited() throws Exception {
		twoUsers();
		d.contact("Bea Brown", "bea@example.com");
		d.contact("Carl Cole", "carl@example.com");
		d.contact("Dora Dunn", "dora@example.com");
		d.click("dashboard_myzoomers");
		d.click("empty");
		d.click("findzoomers_zoomersmobilecontact_container");
		assertEquals(CyprusMyZoomersMobileContactsActivity.class, d.top().getClass());
		d.clickText("Bea Brown");
		d.type("listview_search", "carl");
		d.pump();
		assertFalse(d.screen().contains("Bea Brown"));
		d.clickText("Carl Cole");
		d.type("listview_search", "");
		d.pump();
		d.menu("menu_done");
		d.clickText("Yes");
		d.pump(500);
		assertEquals(Arrays.asList("bea@example.com", "carl@example.com"), sorted(d.server.social.invites.get(user("alex").id)));
		assertTrue(user("alex").zoomers.containsKey(user("bea").id));
		shadowOf(d.top()).clickMenuItem(android.R.id.home);
		d.pump();
		((ViewPager) d.find("pager")).setCurrentItem(0);
		d.pump();
		d.findText("BEA");
	}

	/** A location received and answered is synchronised into the history, shown on the map, deleted. */
	@Test
	public void sharedLocationSynchronisedShownOnMapAndDeleted() throws Exception {
		twoUsers();
		addByFind("bea");
		chat("BEA");
		d.type("message_edittext", "Meet here");
		d.gps(34.7000, 33.0200);
		d.click("send_location_layout");
		d.pump(500);
		logout();
		signIn("bea");
		d.touch(d.find("notification_content"), 5, 5, 0, 0, 0);
		send("On my way");
		home();
		d.click("dashboard_myzoomers");
		menu(1);
		assertEquals(CyprusUserSharedLocsActivity.class, d.top().getClass());
		menu(0);
		d.findText("alex@example.com");
		d.findText("Received: Meet here");
		d.findText("Sent: On my way");
		d.clickText("alex@example.com");
		assertEquals(MapActivity.class, d.top().getClass());
		assertEquals("alex@example.com shared a location with you. Message: Meet here", text("map_popup_text"));
		d.back();
		menu(1);
		d.longPress(((AdapterView<?>) d.find("usersharedloc_listview")).getChildAt(0));
		d.menu("Delete");
		assertEquals("0", column("SELECT count(*) FROM UserShareLoc"));
		assertFalse(d.screen().contains("alex@example.com"));
	}

	/** A text and the current location are sent to a zoomer and confirmed by the server. */
	@Test
	public void textAndCurrentLocationSent() throws Exception {
		twoUsers();
		addByFind("bea");
		chat("BEA");
		send("Hello Bea");
		d.gps(34.7000, 33.0200);
		assertEquals("Tap here to send your location", text("text_bottom"));
		d.click("send_location_layout");
		d.pump(500);
		d.findText("Hello Bea");
		d.findText("Location shared");
		assertFalse(d.screen().contains("Not sent"));
		assertEquals("2", column("SELECT count(*) FROM Notification WHERE type = 2 AND sent = 1 AND sent_confirm = 1"));
		Social.Share share = d.server.social.shares.get(0);
		assertEquals(34.7, share.lat, 1e-6);
		assertEquals(user("bea").id, share.to);
	}

	/** The text and location reach the other user's phone as pushes, shown over the screen, in the thread and on the map; the answer reaches back. */
	@Test
	public void messagesReachTheOtherPhoneAndTheAnswerComesBack() throws Exception {
		twoUsers();
		addByFind("bea");
		chat("BEA");
		send("Hello Bea");
		d.gps(34.7000, 33.0200);
		d.click("send_location_layout");
		d.pump(500);
		logout();
		signIn("bea");
		assertEquals("ALEX", text("message_sender"));
		d.touch(d.find("notification_content"), 5, 5, 0, 0, 0);
		assertEquals(CyprusCommunicationActivity.class, d.top().getClass());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		d.findText("Hello Bea");
		d.click("button_addtozoomers_yes");
		assertTrue(user("bea").zoomers.containsKey(user("alex").id));
		d.clickText("View location on map");
		assertEquals(MapActivity.class, d.top().getClass());
		assertEquals("ALEX shared a location with you", text("map_popup_text"));
		d.back();
		send("Hi Alex");
		logout();
		signIn("alex");
		d.click("dashboard_messages");
		d.clickText("BEA");
		d.findText("Hi Alex");
		home();
		// the closed conversation screens are no longer held to hear of new notifications
		for (DatabaseConnectionAPI.NewNotificationListener l : DatabaseConnectionAPI.mNotificationListeners) {
			assertFalse(l instanceof Fragment && !((Fragment) l).isAdded());
		}
	}

	/** A promo and an earthquake alert in the drawer open their screens; the notification centre marks all read and dismisses. */
	@Test
	public void notificationCentreOpensMarksReadAndDismisses() throws Exception {
		signUp("bea");
		d.server.social.earthquake(5.2, 34.9, 32.9, "Felt in Paphos");
		d.server.social.promo(user("bea").id, 1, "Summer promo", "Two for one", null, null, null, "0", null);
		d.pump(500);
		NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(nm).size());
		d.menu("notification_bell");
		d.clickText("Summer promo");
		assertEquals(CyprusCommunicationActivity.class, d.top().getClass());
		home();
		d.clickText("Felt in Paphos");
		assertEquals(MapActivity.class, d.top().getClass());
		assertEquals("Earthquake M5.2 shared a location with you. Message: Felt in Paphos", text("map_popup_text"));
		d.back();
		menu(id("notification_center"));
		d.click("view_drawer");
		d.click("button_markasread");
		assertEquals("0", column("SELECT count(*) FROM Notification WHERE seen = 0"));
		assertFalse(d.screen().contains("notif_badge"));
		d.click("view_drawer");
		d.click("button_dismissall");
		assertEquals("0", column("SELECT count(*) FROM Notification WHERE dismiss = 0"));
		// a notification that comes after the listed ones were dismissed is listed too
		home();
		d.server.social.promo(user("bea").id, 1, "Autumn promo", "Three for two", null, null, null, "0", null);
		d.pump(500);
		d.findText("Autumn promo");
	}

	/** A blank search asks for a text and a blank message is not sent. */
	@Test
	public void blankSearchAndBlankMessageAreRefused() throws Exception {
		twoUsers();
		d.click("dashboard_myzoomers");
		d.click("empty");
		d.type("findzoomers_search_edittext", "  ");
		d.click("findzoomers_search_button");
		assertEquals(d.app.getString(R.string.zoomer_find_by_text_empty_message), ShadowToast.getTextOfLatestToast());
		assertFalse(d.server.requestLog().contains("getzoomerssearch2"));
		home();
		addByFind("bea");
		chat("BEA");
		send("");
		send("   ");
		assertFalse(d.server.requestLog().contains("sendpushmessage"));
		assertEquals("0", column("SELECT count(*) FROM Notification WHERE type = 2"));
	}

	/** A message to a user signed out everywhere is marked failed; resent once they sign in on a phone, it goes. */
	@Test
	public void failedMessageIsResent() throws Exception {
		user("maria").loggedIn = false;
		signUp("alex");
		addByFind("maria");
		chat("Maria K.");
		send("Hello Maria");
		assertEquals(d.app.getString(R.string.share_location_usernotloggedin), ShadowToast.getTextOfLatestToast());
		assertTrue(d.screen().contains("Not sent"));
		user("maria").loggedIn = true;
		user("maria").tokens.add("marias-phone");
		d.click("message_resend");
		d.pump(500);
		assertFalse(d.screen().contains("Not sent"));
		assertEquals("1", column("SELECT sent_confirm FROM Notification WHERE message = 'Hello Maria'"));
		assertTrue(d.server.takePushes("marias-phone").get(0).contains("Hello Maria"));
	}

	// ---- a person's steps ----

	/** B signs up and out, then A signs up and stays on the dashboard. */
	private void twoUsers() throws Exception {
		signUp("bea");
		logout();
		signUp("alex");
	}

	/** Makes a user through the app's sign-up form (from the start, or from the welcome screen after a logout). */
	private void signUp(String name) throws Exception {
		if (d.top() == null) {
			d.launch();
			d.pump();
			d.click("zoom_selectlanguage_popup_english_button");
		}
		d.click("button_login");
		d.click("zoom_createazoomaccount_button");
		d.type("zoom_createaccount_editext_email", name + "@example.com");
		d.type("zoom_createaccount_editext_username", name);
		d.type("zoom_createaccount_editext_displayname", name.toUpperCase());
		d.type("zoom_createaccount_editext_password", name + "12345");
		d.click("zoom_createaccount_earthquake_sub");
		d.click("zoom_createaccount_text_justcreateaccountbutton");
		toDashboard();
	}

	private void signIn(String name) throws Exception {
		d.click("button_login");
		d.type("zoom_login_editext_email", name + "@example.com");
		d.type("zoom_login_editext_password", name + "12345");
		d.click("zoom_login_text_loginbutton");
		toDashboard();
	}

	private void toDashboard() throws Exception {
		d.pump(1000);
		if (!(d.top() instanceof CyprusDashboardActivity)) {
			d.click("btndownload");
			d.pump(2000);
		}
		assertEquals(CyprusDashboardActivity.class, d.top().getClass());
	}

	/** Profile, then "Log out"; the welcome screen follows. */
	private void logout() throws Exception {
		home();
		shadowOf(d.top()).clickMenuItem(android.R.id.home);
		d.pump();
		d.click("zoomer_overlay_edit_button");
		d.clickText("Log out");
		d.pump(1000);
	}

	private void home() throws Exception {
		while (!(d.top() instanceof CyprusDashboardActivity)) {
			d.back();
		}
	}

	/** From the dashboard: my zoomers, the find page, a search, and "Add" on the first user found. */
	private void addByFind(String query) throws Exception {
		d.click("dashboard_myzoomers");
		d.click("empty");
		d.type("findzoomers_search_edittext", query);
		d.click("findzoomers_search_button");
		d.click("zoomers_radar_add_button");
	}

	/** From anywhere: the dashboard's messages, "New message", the zoomer. */
	private void chat(String zoomer) throws Exception {
		home();
		d.click("dashboard_messages");
		menu(1);
		d.clickText(zoomer);
	}

	private void send(String message) throws Exception {
		d.type("message_edittext", message);
		d.pump();
		d.click("send_button");
		d.pump(500);
	}

	/** From the dashboard: my zoomers, the radar, started where the phone is. */
	private void radar(double lat, double lon) throws Exception {
		d.click("dashboard_myzoomers");
		d.click("empty");
		d.click("findzoomers_zoomersrandar_container");
		d.click("button_start");
		d.gps(lat, lon);
		d.pump(1000);
	}

	private void menu(int id) throws Exception {
		shadowOf(d.top()).clickMenuItem(id);
		d.pump();
	}

	/** The list row showing the text. */
	private View row(String text) {
		View v = d.findText(text);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private int id(String name) {
		return d.app.getResources().getIdentifier(name, "id", d.app.getPackageName());
	}

	private String text(String idName) {
		return ((TextView) d.find(idName)).getText().toString();
	}

	private Accounts.User user(String name) {
		return d.server.accounts.byEmail(name + "@example.com");
	}

	/** The first column of the first row the query gives in the app's database. */
	private String column(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(d.app.getDatabasePath("Cyprus_DB.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}

	private static List<String> sorted(List<String> l) {
		List<String> s = new ArrayList<>(l);
		s.sort(null);
		return s;
	}
}
