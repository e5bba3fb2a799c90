package com.obterio.android;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashboardTest {
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		d = new AppDriver();
	}

	@After
	public void tearDown() {
		d.stop();
	}

	void show(String what) {
		System.out.println("=== " + what + " TOP " + d.top().getClass().getSimpleName() + "\n" + d.screen());
	}

	interface Act { void run() throws Exception; }

	void tryDo(String what, Act a) {
		try {
			a.run();
			show(what);
		} catch (Throwable t) {
			System.out.println("=== FAIL " + what + " " + t);
			t.printStackTrace(System.out);
		}
	}

	void option(int pos) throws Exception {
		android.widget.ListView l = (android.widget.ListView) d.top().findViewById(R.id.zoomer_listview_options);
		if (!l.isShown()) {
			d.click("zoomer_overlay_edit_button");
		}
		l.performItemClick(l.getChildAt(pos), pos, pos);
		d.pump();
	}

	void profile() throws Exception {
		org.robolectric.Shadows.shadowOf(d.top()).clickMenuItem(android.R.id.home);
		d.pump();
	}

	void answer(String action, android.content.Intent data) throws Exception {
		android.app.Activity a = d.top();
		org.robolectric.shadows.ShadowActivity.IntentForResult r;
		do {
			r = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
		} while (!action.equals(r.intent.getAction()));
		org.robolectric.Shadows.shadowOf(a).receiveResult(r.intent, android.app.Activity.RESULT_OK, data);
		d.pump(1000);
	}

	void restart() throws Exception {
		for (org.robolectric.android.controller.ActivityController<? extends android.app.Activity> c : d.stack) {
			c.get().finish();
		}
		d.pump();
		d.launch();
		d.pump(1000);
	}

	void loc(double lat, double lon, long sec) throws Exception {
		android.location.Location l = new android.location.Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(sec * 1000000000L);
		org.robolectric.Shadows.shadowOf((android.location.LocationManager) d.app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
		d.pump();
	}

	@Test
	public void explore() throws Exception {
		d.server.downloads.publishNewMapFile("Cyprus_poi.txt", java.time.LocalDateTime.now().plusHours(6).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		d.signIn("maria@example.com", "maria123");
		show("dash");
		tryDo("later", () -> d.clickText("Later"));
		tryDo("bell", () -> { d.menu("notification_bell"); d.pump(1000); android.support.v4.widget.DrawerLayout dl = (android.support.v4.widget.DrawerLayout) d.top().findViewById(R.id.new_drawer_layout);
			android.view.View dr = d.top().findViewById(R.id.new_notification_drawer);
			System.out.println("OPEN " + dl.isDrawerOpen(android.view.Gravity.RIGHT) + " vis=" + dl.isDrawerVisible(android.view.Gravity.RIGHT) + " left=" + dr.getLeft() + " w=" + dl.getWidth() + " dw=" + dr.getWidth() + " lpstate=" + org.robolectric.util.ReflectionHelpers.getField(dr.getLayoutParams(), "openState") + " on=" + org.robolectric.util.ReflectionHelpers.getField(dr.getLayoutParams(), "onScreen"));
			dl.openDrawer(android.view.Gravity.RIGHT); d.pump(1000);
			System.out.println("OPEN2 " + dl.isDrawerOpen(android.view.Gravity.RIGHT) + " left=" + dr.getLeft()  + " lpstate=" + org.robolectric.util.ReflectionHelpers.getField(dr.getLayoutParams(), "openState")); });
		tryDo("item", () -> d.clickText("Download files"));
		tryDo("back", () -> d.back());
		String[] ids = {"dashboard_offers", "dashboard_map", "dashboard_myzoomers", "dashboard_messages", "dashboard_pharmacies", "dashboard_emergency", "dashboard_favourites", "dashboard_notes"};
		for (String id : ids) {
			tryDo(id, () -> { d.click(id); System.out.println("TOPIS " + id + " " + d.top().getClass().getSimpleName()); d.back(); System.out.println("BACKTO " + d.top().getClass().getSimpleName()); });
		}
		tryDo("settings", () -> d.menu("settings"));
		tryDo("lang", () -> d.clickText("Language"));
		tryDo("back", () -> d.back());
		tryDo("files", () -> d.clickText("Download map files"));
		tryDo("back", () -> d.back());
		d.server.accounts.users.get(1).username = "";
		restart();
		tryDo("relogin", () -> {});
	}
}
