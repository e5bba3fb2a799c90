package com.obterio.android;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	@Test
	public void explore() throws Exception {
		signUp("bea");
		int bea = d.server.accounts.byEmail("bea@example.com").id;
		System.out.println("EQ " + d.server.accounts.users.get(bea).eqSubscribed + " " + d.server.accounts.users.get(bea).eqMagnitude);
		d.server.social.earthquake(5.2, 34.9, 32.9, "Felt in Paphos");
		d.server.social.promo(bea, 1, "Summer promo", "<b>Two for one</b>", "http://example.com", null, "", "0", null);
		d.pump(1000);
		show();
		d.menu("notification_bell");
		show();
		d.clickText("Felt in Paphos");
		show();
		d.back();
		show();
		menu(d.app.getResources().getIdentifier("notification_center", "id", d.app.getPackageName()));
		show();
		System.out.println("LOG " + d.server.requestLog());
	}

	private void signIn(String name) throws Exception {
		d.click("button_login");
		d.type("zoom_login_editext_email", name + "@example.com");
		d.type("zoom_login_editext_password", name + "12345");
		d.click("zoom_login_text_loginbutton");
		d.pump(1000);
		if (!(d.top() instanceof com.obterio.android.activities.CyprusDashboardActivity)) {
			d.click("btndownload");
			d.pump(2000);
		}
	}

	private void at(double lat, double lon) throws Exception {
		android.location.Location l = new android.location.Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) d.app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
		d.pump();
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
		d.pump(1000);
		if (!(d.top() instanceof com.obterio.android.activities.CyprusDashboardActivity)) {
			d.click("btndownload");
			d.pump(2000);
		}
	}

	private void logout() throws Exception {
		shadowOf(d.top()).clickMenuItem(android.R.id.home);
		d.pump();
		d.click("zoomer_overlay_edit_button");
		d.clickText("Log out");
		d.pump(1000);
	}

	private void show() {
		System.out.println("TOP " + d.top() + "\n" + d.screen());
	}
}
