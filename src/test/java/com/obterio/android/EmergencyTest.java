package com.obterio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import com.obterio.android.activities.EmergencyAmbulanceServicesReadyActivity;
import com.obterio.android.activities.EmergencyServicesActivity;
import com.obterio.android.activities.EmergencyServicesDashboard;
import com.obterio.android.activities.EmergencyServicesReadyActivity;
import com.obterio.android.activities.EmergencyServicesSubscribeActivity;
import com.obterio.android.helper.DatabaseConnectionAPI;
import java.io.File;
import java.io.FileOutputStream;
import net.norlalix.plus.activities.MapActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import stubserver.Emergency;

@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {
	private static final String REQUIRED = "Please fill in all the required fields.";
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		d = new AppDriver();
		d.signIn("maria@example.com", "maria123");
		d.click("dashboard_emergency");
	}

	@After
	public void tearDown() {
		d.stop();
	}

	// The dashboard shows both services unsubscribed; the intro slides lead to the subscribe form.
	@Test
	public void dashboardAndIntroLeadToSubscribe() throws Exception {
		assertTrue(d.top() instanceof EmergencyServicesDashboard);
		assertTrue(text("text_amb_description").startsWith("Not subscribed yet"));
		assertTrue(text("text_roadassistance_description").startsWith("Not subscribed yet"));
		d.click("layout_roadassistance");
		assertTrue(d.top() instanceof EmergencyServicesActivity);
		d.find("textview_subscribe");
		learnMore();
		assertFalse(d.find("emergency_init_subscribe_button").getRootView().findViewById(id("buttons_container")).isShown());
		d.click("emergency_init_subscribe_button");
		d.pump(1000);
		assertTrue(d.top() instanceof EmergencyServicesSubscribeActivity);
		d.findText("Cyprus Road Rescue");
		d.findText("AutoHelp Cyprus");
	}

	// The server's form refuses empty required fields and the unchecked terms; the subscription is stored.
	@Test
	public void subscribeChecksRequiredFieldsAndStores() throws Exception {
		subscribeTow(true);
		assertEquals("Toyota Yaris - KXA 123", text("account_text"));
		assertEquals(1, count("SELECT * FROM EmergencySubscription WHERE user_pk=1 AND company_type=1 AND display_text='Toyota Yaris - KXA 123'"));
		Emergency.Subscription sub = d.server.emergency.subscriptions.values().iterator().next();
		assertTrue(sub.values.containsValue("KXA 123"));
		assertTrue(sub.values.containsValue("TR 55"));
		d.back();
		assertEquals("1 subscription - ready", text("text_roadassistance_description"));
		assertTrue(text("text_amb_description").startsWith("Not subscribed yet"));
	}

	// Editing restores the saved radio choice and saves changes; unsubscribing clears it everywhere.
	@Test
	public void editRestoresChoiceThenUnsubscribe() throws Exception {
		subscribeTow(false);
		d.click("edit_icon");
		d.clickText("Edit details");
		d.pump(1000);
		assertEquals("KXA 123", ((EditText) d.find("121")).getText().toString());
		d.type("131", "Toyota Corolla");
		d.click("button_next");
		assertTrue(((CompoundButton) d.find("2111")).isChecked());
		assertFalse(((CompoundButton) d.find("2101")).isChecked());
		assertTrue(((CompoundButton) d.find("251")).isChecked());
		assertEquals("Save changes", text("button_subscribe"));
		d.click("button_subscribe");
		d.pump(1000);
		assertEquals("Toyota Corolla - KXA 123", text("account_text"));
		assertEquals(1, count("SELECT * FROM EmergencySubscription WHERE display_text='Toyota Corolla - KXA 123'"));
		d.back();
		assertTrue(d.find("image_roadassistance_ok").isShown());
		d.click("layout_roadassistance");
		unsubscribe();
		assertTrue(text("text_roadassistance_description").startsWith("Not subscribed yet"));
		assertFalse(d.top().findViewById(id("image_roadassistance_ok")).isShown());
		assertTrue(d.server.emergency.subscriptions.isEmpty());
		assertEquals(0, count("SELECT * FROM EmergencySubscription"));
	}

	// Of two accounts, unsubscribing the second from its row keeps the first (a taller phone shows both rows).
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void unsubscribeTappedAccount() throws Exception {
		subscribeTow(false);
		d.click("addaccount_button");
		d.pump(1000);
		towForm(false, "KXB 456", "Honda Jazz", "TR 56");
		d.click("button_subscribe");
		d.pump(2000);
		d.click("edit_icon@Honda Jazz - KXB 456");
		d.clickText("Unsubscribe");
		d.clickText("Yes, skip");
		d.pump(1000);
		assertEquals(1, d.server.emergency.subscriptions.size());
		assertEquals("Toyota Yaris - KXA 123", d.server.emergency.subscriptions.values().iterator().next().display);
		d.findText("Toyota Yaris - KXA 123");
		assertFalse(d.screen().contains("Honda Jazz"));
	}

	// Offline the call goes by SMS; online it is placed at the phone's position after the countdown and logged.
	@Test
	public void callAtPositionOrBySmsWhenOffline() throws Exception {
		subscribeTow(false);
		d.gps(34.6841, 33.0379);
		d.network(-1);
		d.click("sos_button");
		assertEquals("34.6841,33.0379", text("location_set_text"));
		d.click("button_placecall");
		d.findText("You are offline. The call can be sent by SMS instead.");
		d.find("button_usesms").performClick();
		Intent sms = shadowOf(d.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertTrue(d.server.emergency.calls.isEmpty());
		d.network(ConnectivityManager.TYPE_WIFI);
		d.pump();
		// the countdown starts, then the person closes the form
		d.click("sos_button");
		d.click("button_placecall");
		d.click("sos_close_button");
		d.pump(7000);
		assertTrue(d.server.emergency.calls.isEmpty());
		Emergency.Call c = placeCall();
		assertEquals(34.6841, c.lat, 1e-4);
		assertEquals(33.0379, c.lon, 1e-4);
		assertTrue(c.controls.contains("903###0"));
		d.findText("Call received");
		assertEquals(1, count("SELECT * FROM EmergencyLog WHERE service_type=1 AND call_id=" + c.id));
	}

	// Text and picture reach the company; its push is stored, notified and shown; -100 closes the call.
	@Test
	public void historyAndPushes() throws Exception {
		subscribeTow(false);
		d.gps(34.6841, 33.0379);
		Emergency.Call c = placeCall();
		send("I am on the highway exit");
		assertTrue(logged(c, "2", "I am on the highway exit"));
		pickPicture();
		assertTrue(logged(c, "3", null));
		d.server.emergency.companyAnswers(c.id, 3, null, "The truck is 10 minutes away");
		d.pump(1000);
		d.findText("The truck is 10 minutes away");
		assertEquals(EmergencyServicesReadyActivity.class.getName(), notified("Road assistance sent you an update on your call"));
		assertTrue(count("SELECT * FROM Notification WHERE type=14 AND subtype=1") > 0);
		d.server.emergency.companyWrites(c.id, "We can see you", "34.70,33.02");
		d.pump(1000);
		d.back();
		d.back();
		d.menu("notification_bell");
		assertEquals(1, d.screen().split("View location on map", -1).length - 1);
		d.click("dynamic_notification_message");
		assertEquals(34.70, ((MapActivity) d.top()).getMapView().getLatitude(), 1e-3);
		d.back();
		d.tap(((ViewGroup) d.find("notifications_recycler")).getChildAt(1));
		assertTrue(d.top() instanceof EmergencyServicesReadyActivity);
		d.server.emergency.closeCall(c.id);
		d.pump(1000);
		d.findText("Call closed");
		send("Are you there?");
		assertFalse(logged(c, "2", "Are you there?"));
		View resend = rowOf("Are you there?").findViewById(id("message_resend"));
		assertTrue(resend.isShown());
		resend.performClick();
		d.pump(1000);
		assertFalse(logged(c, "2", "Are you there?"));
		assertEquals(1, count("SELECT * FROM EmergencyLog WHERE sent=1 AND sent_confirm=0"));
		assertEquals(1, count("SELECT * FROM EmergencyLog WHERE message_type=3 AND sent_confirm=1"));
		rowOf("Are you there?").findViewById(id("message_container")).performLongClick();
		d.pump();
		d.clickText("Delete message");
		assertFalse(d.screen().contains("Are you there?"));
		assertEquals(0, count("SELECT * FROM EmergencyLog WHERE message='Are you there?'"));
		d.back();
		noClosedScreenListens();
	}

	// Ambulance: its own form, a call, sending the location and viewing it on the map, its pushes, unsubscribe.
	@Test
	public void ambulanceSubscribeCallLocationUnsubscribe() throws Exception {
		d.click("layout_ambulanceservice");
		learnMore();
		d.click("emergency_init_subscribe_button");
		d.pump(1000);
		d.clickText("Cyprus Private Ambulance");
		d.pump(1000);
		d.click("button_next");
		refused();
		d.type("211", "Maria Kyriakou");
		d.type("221", "123456");
		d.click("button_next");
		d.clickText("Yes");
		d.type("341", "99 123456");
		d.clickText("I agree that my medical details are shared with the crew");
		subscribed();
		assertTrue(d.top() instanceof EmergencyAmbulanceServicesReadyActivity);
		assertEquals("Maria Kyriakou", text("account_text"));
		d.gps(34.6841, 33.0379);
		Emergency.Call c = placeCall();
		assertEquals("5", c.sub.service);
		assertTrue(c.controls.contains("952###1"));
		assertTrue(c.controls.contains("953###0"));
		d.type("message_edittext", "Here");
		d.click("sendlocation_button");
		d.pump(1000);
		assertTrue(logged(c, "2", "Here"));
		assertTrue(c.log.get(c.log.size() - 1)[3].startsWith("34.6841"));
		d.clickText("View location on map");
		d.pump(1000);
		assertTrue(d.top() instanceof MapActivity);
		d.back();
		d.server.emergency.companyWrites(c.id, "Ambulance on its way", "");
		d.pump(1000);
		d.findText("Ambulance on its way");
		assertEquals(EmergencyAmbulanceServicesReadyActivity.class.getName(), notified("The ambulance service sent you an update on your call"));
		d.clickText("Call");
		unsubscribe();
		assertTrue(text("text_amb_description").startsWith("Not subscribed yet"));
		noClosedScreenListens();
	}

	private void subscribeTow(boolean checks) throws Exception {
		d.click("layout_roadassistance");
		learnMore();
		d.click("emergency_init_subscribe_button");
		d.pump(1000);
		towForm(checks, "KXA 123", "Toyota Yaris", "TR 55");
		subscribed();
		assertTrue(d.top() instanceof EmergencyServicesReadyActivity);
	}

	private void towForm(boolean checks, String plate, String model, String licence) throws Exception {
		d.clickText("Cyprus Road Rescue");
		d.pump(1000);
		if (checks) {
			d.click("button_next");
			refused();
		}
		d.type("221", plate);
		d.type("231", model);
		d.clickText("Diesel");
		d.click("button_next");
		d.clickText("Extended");
		d.type("321", licence);
		if (checks) {
			d.click("button_subscribe");
			refused();
			assertTrue(d.server.emergency.subscriptions.isEmpty());
		}
		d.clickText("I accept the terms of service");
	}

	private void learnMore() throws Exception {
		for (int i = 0; i < 3; i++) {
			d.click("imageview_learnmore");
		}
	}

	private void refused() throws Exception {
		d.findText(REQUIRED);
		d.click("zoom_signup_popup_okbutton");
	}

	private void subscribed() throws Exception {
		d.click("button_subscribe");
		d.pump(2000);
		d.click("zoom_signup_popup_okbutton");
	}

	/** No closed screen is still held to hear of new notifications. */
	private void noClosedScreenListens() {
		for (DatabaseConnectionAPI.NewNotificationListener l : DatabaseConnectionAPI.mNotificationListeners) {
			assertFalse(l instanceof Fragment && !((Fragment) l).isAdded());
		}
	}

	private void unsubscribe() throws Exception {
		d.click("edit_icon");
		d.clickText("Unsubscribe");
		d.clickText("Yes, skip");
		d.pump(1000);
		assertTrue(d.top() instanceof EmergencyServicesDashboard);
	}

	private Emergency.Call placeCall() throws Exception {
		d.click("sos_button");
		d.click("button_placecall");
		d.find("button_placecallcancel");
		assertTrue(d.server.emergency.calls.isEmpty());
		d.pump(7000);
		assertEquals(1, d.server.emergency.calls.size());
		return d.server.emergency.calls.values().iterator().next();
	}

	private void send(String message) throws Exception {
		d.type("message_edittext", message);
		d.click("send_button");
		d.pump(1000);
		d.findText(message);
	}

	private void pickPicture() throws Exception {
		File f = new File(d.app.getCacheDir(), "pick.png");
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream o = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		d.click("imagepicker_button");
		ShadowActivity.IntentForResult asked = shadowOf(d.top()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		shadowOf(d.top()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		d.pump(2000);
	}

	private boolean logged(Emergency.Call c, String type, String text) {
		for (String[] l : c.log) {
			if (l[0].equals("user") && l[1].equals(type) && (text == null || text.equals(l[2]))) {
				return true;
			}
		}
		return false;
	}

	private String notified(String text) {
		NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
			}
		}
		throw new AssertionError("no notification " + text);
	}

	private View rowOf(String text) {
		View row = d.findText(text);
		while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	private int id(String name) {
		return d.app.getResources().getIdentifier(name, "id", d.app.getPackageName());
	}

	private String text(String idName) {
		return ((TextView) d.find(idName)).getText().toString();
	}

	private int count(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(d.app.getDatabasePath("Cyprus_DB.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, null)) {
			return c.getCount();
		} finally {
			db.close();
		}
	}
}
