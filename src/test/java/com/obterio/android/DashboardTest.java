package com.obterio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.obterio.android.activities.CyprusAddUsernameToProfileActivity;
import com.obterio.android.activities.CyprusDownloadFilesFragment;
import com.obterio.android.activities.CyprusFragmentContainerActivity;
import com.obterio.android.activities.CyprusProfileViewActivity;
import com.obterio.android.activities.CyprusSearchActivity;
import com.obterio.android.activities.CyprusZoomInitFragmentActivity;
import com.obterio.android.parser.DealMapObject;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import javax.imageio.ImageIO;
import net.norlalix.plus.OsmandApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import stubserver.Accounts;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashboardTest {
	private final Locale locale = Locale.getDefault();
	private AppDriver d;
	private Accounts.User maria;

	@Before
	public void setUp() throws Exception {
		newProcess();
		d = new AppDriver();
		maria = d.server.accounts.users.get(1);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		d.stop();
	}

	static byte[] png(int w, int h) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void newProcess() {
		CyprusDownloadFilesFragment.downloadIndexesThread = null;
		OsmandApplication.downloadIndexesThread = null;
	}

	private void restart() throws Exception {
		for (ActivityController<? extends Activity> c : d.stack) {
			c.get().finish();
		}
		d.pump();
		newProcess();
		d.launch();
		d.pump(1000);
	}

	private void signIn() throws Exception {
		d.signIn("maria@example.com", "maria123");
	}

	private SharedPreferences prefs() {
		return d.app.getSharedPreferences(d.app.getString(R.string.pref_key_user_id), Context.MODE_PRIVATE);
	}

	private String text(String id) {
		return ((TextView) d.find(id)).getText().toString();
	}

	private void profile() throws Exception {
		shadowOf(d.top()).clickMenuItem(android.R.id.home);
		d.pump();
	}

	/** Taps a row of the profile's option list (0 edit ... 5 log out). */
	private void option(int row) throws Exception {
		ListView list = (ListView) d.top().findViewById(R.id.zoomer_listview_options);
		if (!list.isShown()) {
			d.click("zoomer_overlay_edit_button");
		}
		list.performItemClick(list.getChildAt(row), row, row);
		d.pump();
	}

	/** Answers the intent started for a result with this action as the outside app (camera, gallery) would. */
	private void answer(String action, Intent data) throws Exception {
		ShadowActivity screen = shadowOf(d.top());
		ShadowActivity.IntentForResult asked;
		do {
			asked = screen.getNextStartedActivityForResult();
		} while (!action.equals(asked.intent.getAction()));
		screen.receiveResult(asked.intent, Activity.RESULT_OK, data);
		d.pump(1000);
	}

	/** Size of the profile picture the server serves for maria. */
	private String serverPicture() throws Exception {
		java.awt.image.BufferedImage image = ImageIO.read(new URL(d.app.getString(R.string.ws_profilepic_image_url) + "user_1.png"));
		return image.getWidth() + "x" + image.getHeight();
	}

	private int rows(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(d.app.getDatabasePath("Cyprus_DB.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, null)) {
			return c.getCount();
		} finally {
			db.close();
		}
	}

	/** A fix from the phone's GPS, sec seconds after boot. */
	private void position(double lat, double lon, int sec) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, sec * 1000L - SystemClock.elapsedRealtime())));
		d.gps(lat, lon);
	}

	/** Taps each view and checks the screen it opens, then goes back. */
	private void opens(String... idAndScreen) throws Exception {
		Activity from = d.top();
		for (int i = 0; i < idAndScreen.length; i += 2) {
			d.click(idAndScreen[i]);
			assertEquals(idAndScreen[i + 1], d.top().getClass().getSimpleName());
			d.back();
			assertTrue(d.top() == from);
		}
	}

	private static String inHours(int h) {
		return LocalDateTime.now().plusHours(h).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** The hub shows the synced deals; each entry and the "more" card open their screens. */
	@Test
	public void hubShowsDealsAndOpensEachScreen() throws Exception {
		signIn();
		d.findText("Spa day for two");
		opens("dashboard_offers", "CyprusOffersCategoriesActivity", "dashboard_map", "MapActivity",
				"dashboard_myzoomers", "CyprusMyZoomersActivity", "dashboard_messages", "CyprusCommunicationActivity",
				"dashboard_pharmacies", "CyprusPharmaciesMain", "dashboard_emergency", "EmergencyServicesDashboard",
				"dashboard_favourites", "CyprusFavoritesActivity", "dashboard_notes", "CyprusAudioNotesActivity");
		RecyclerView deals = (RecyclerView) d.find("dashboard_deals_recycler");
		deals.scrollToPosition(deals.getAdapter().getItemCount() - 1);
		d.pump();
		opens("dashboard_more_offers", "CyprusOffersCategoriesActivity");
	}

	/** Opening stores the zoomers and ads (map lists too); an ad changed on the server arrives at the next start on Wi-Fi only. */
	@Test
	public void syncStoresAdsAndBringsChangesOnWifi() throws Exception {
		maria.zoomers.put(2, "0");
		maria.zoomersModified.put(2, "2026-12-01 10:00:00");
		signIn();
		assertEquals(1, rows("SELECT * FROM Zoomers WHERE username = 'andreas'"));
		assertEquals(d.server.offers.ads.size(), rows("SELECT * FROM BillBoards"));
		assertEquals(d.server.offers.ads.values().stream().filter(ad -> ad.type == 0).count(), OsmandApplication.listMapBillboards.size());
		d.server.offers.editAd(204, "Spa day for three", "Three massages and the sauna.");
		d.network(ConnectivityManager.TYPE_MOBILE);
		restart();
		d.findText("Spa day for two");
		d.network(ConnectivityManager.TYPE_WIFI);
		restart();
		d.findText("Spa day for three");
		assertEquals(1, rows("SELECT * FROM BillBoards WHERE ads_id = 204 AND ads_title = 'Spa day for three'"));
		List<String> onMap = new ArrayList<>();
		for (DealMapObject deal : OsmandApplication.listMapDeals) {
			onMap.add(deal.getName());
		}
		assertTrue(onMap.contains("Spa day for three"));
		assertFalse(onMap.contains("Spa day for two"));
	}

	/** A newer map file is announced by broadcast: pop-up, badge, and a drawer entry whose button opens the download. */
	@Test
	public void fileUpdateReachesPopupBadgeAndDrawer() throws Exception {
		d.server.downloads.publishNewMapFile("Cyprus_poi.txt", inHours(6));
		signIn();
		assertTrue(text("zoom_downloadfiles_popup_description_text").startsWith("1 files ("));
		d.clickText("Later");
		assertEquals("2", text("notif_badge"));
		d.menu("notification_bell");
		d.findText("Zoom Cyprus has been updated");
		d.clickText("Download files");
		assertEquals("1", text("notif_badge"));
		d.find("btndownload");
	}

	/** The menu opens the profile, the search and the settings, whose rows change the language and open the file download. */
	@Test
	public void menuOpensProfileSearchAndSettings() throws Exception {
		d.server.downloads.publishNewMapFile("Cyprus_poi.txt", inHours(6));
		signIn();
		d.clickText("Later");
		profile();
		assertTrue(d.top() instanceof CyprusProfileViewActivity);
		d.back();
		d.menu("action_search");
		assertTrue(d.top() instanceof CyprusSearchActivity);
		d.back();
		d.menu("settings");
		d.clickText("Language");
		d.clickText("Ελληνικά");
		assertEquals("el", ((OsmandApplication) d.app).getSettings().PREFERRED_LOCALE.get());
		d.findText("Ελληνικά");
		d.clickText("Download map files");
		d.pump(1000);
		assertTrue(d.top() instanceof CyprusFragmentContainerActivity);
		d.find("btndownload");
	}

	/** Signed out (sign-up skipped), the profile button leads to the sign-in screens instead. */
	@Test
	public void signedOutProfileButtonLeadsToSignIn() throws Exception {
		d.launch();
		d.pump();
		d.click("zoom_selectlanguage_popup_english_button");
		d.click("button_login");
		d.click("menu_skip");
		d.click("zoom_signup_popup_yesbutton_container");
		d.pump(1000);
		d.click("btndownload");
		d.pump(2000);
		profile();
		assertTrue(d.top() instanceof CyprusZoomInitFragmentActivity);
		d.find("button_login");
	}

	/** Header and tiles; the owner's contact photo, a camera shot and a gallery picture reach the server, removal clears it; logout. */
	@Test
	public void profilePhotosAndLogout() throws Exception {
		ContentValues owner = new ContentValues();
		owner.put(ContactsContract.CommonDataKinds.Photo.PHOTO, png(96, 96));
		d.app.getContentResolver().insert(ContactsContract.Profile.CONTENT_URI, owner);
		signIn();
		assertEquals("96x96", serverPicture());
		profile();
		assertEquals("Maria K.", text("zoomer_overlay_edit_text"));
		opens("zoom_profileview_mycoupons", "CyprusMyCouponsActivity", "zoom_profileview_myinquiries", "CyprusMyInquiriesActivity",
				"zoom_profileview_offerspreferences", "CyprusMapAdFilterAcitvity", "zoom_profileview_myzoomers", "CyprusMyZoomersActivity");
		option(2);
		answer(MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)));
		assertEquals("300x225", serverPicture());
		option(4);
		assertEquals("", maria.profile_pic);
		File picture = new File(d.app.getCacheDir(), "beach.png");
		Files.write(picture.toPath(), png(600, 600));
		option(3);
		answer(Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals("user_1.png", maria.profile_pic);
		assertEquals("300x300", serverPicture());
		option(5);
		assertFalse(maria.loggedIn);
		assertEquals("0", prefs().getString(d.app.getString(R.string.pref_user_id), ""));
		assertTrue(d.top() instanceof CyprusZoomInitFragmentActivity);
	}

	/** Edited details are saved on the server and shown in the profile; a taken username is refused. */
	@Test
	public void editedDetailsAreSaved() throws Exception {
		signIn();
		profile();
		option(0);
		d.type("zoom_profileedit_editext_username", "andreas");
		d.click("zoom_profileedit_savebutton");
		d.findText("This username is already taken.");
		d.clickText("Ok");
		d.type("zoom_profileedit_editext_username", "maria");
		d.type("zoom_profileedit_editext_displayname", "Maria Kyprianou");
		d.type("zoom_profileedit_editext_postcode", "3030");
		((Spinner) d.find("zoom_profileedit_fields_district_spinner")).setSelection(2);
		d.click("zoom_profileedit_savebutton");
		assertEquals(Arrays.asList("Maria Kyprianou", "3030", "2"), Arrays.asList(maria.display_name, maria.postal_code, maria.district));
		d.click("zoomerIcon");
		assertEquals("Maria Kyprianou", text("zoomer_overlay_edit_text"));
		assertEquals("Limassol, 3030, Cyprus", prefs().getString(d.app.getString(R.string.pref_user_place), ""));
	}

	private void passwords(String old, String fresh, String confirm) throws Exception {
		d.type("zoom_changepassword_editext_oldpassword", old);
		d.type("zoom_changepassword_editext_newpassword", fresh);
		d.type("zoom_changepassword_editext_newpasswordconfirm", confirm);
		d.click("zoom_changepassword_button_container");
	}

	/** The password is changed on the server. */
	@Test
	public void passwordIsChanged() throws Exception {
		signIn();
		profile();
		option(1);
		passwords("maria123", "maria456", "maria456");
		assertEquals("maria456", maria.password);
		assertEquals("Your password was changed.", ShadowToast.getTextOfLatestToast());
		assertTrue(d.top() instanceof CyprusProfileViewActivity);
	}

	/** Change password refuses an empty current password, mismatched new passwords and a wrong current password. */
	@Test
	public void passwordChangeRefusesMistakes() throws Exception {
		signIn();
		profile();
		option(1);
		passwords("", "maria456", "maria456");
		assertEquals("Please enter your current password.", ShadowToast.getTextOfLatestToast());
		passwords("maria123", "maria456", "maria457");
		assertEquals("The new passwords do not match.", ShadowToast.getTextOfLatestToast());
		passwords("maria124", "maria456", "maria456");
		d.findText("The current password is wrong.");
		assertEquals("maria123", maria.password);
	}

	private void signInWithoutUsername() throws Exception {
		Accounts.User eleni = new Accounts.User();
		eleni.id = 3;
		eleni.email = "eleni@example.com";
		eleni.password = "eleni123";
		d.server.accounts.users.put(3, eleni);
		d.signIn("eleni@example.com", "eleni123");
		profile();
		assertTrue(d.top() instanceof CyprusAddUsernameToProfileActivity);
	}

	/** After a login without a username the profile asks for one; it is saved and not asked again. */
	@Test
	public void usernameIsAskedAndSaved() throws Exception {
		signInWithoutUsername();
		d.type("zoom_addusername_editext", "eleni");
		d.type("zoom_addfullname_editext", "Eleni Georgiou");
		d.click("zoom_addusername_button");
		assertEquals("eleni", d.server.accounts.users.get(3).username);
		profile();
		assertTrue(d.top() instanceof CyprusProfileViewActivity);
		assertEquals("Eleni Georgiou", text("zoomer_overlay_edit_text"));
	}

	/** The username prompt refuses an empty or taken username; "not now" lets the profile open. */
	@Test
	public void usernamePromptRefusesMistakesAndDefers() throws Exception {
		signInWithoutUsername();
		d.click("zoom_addusername_button");
		assertEquals("Please enter a username.", ShadowToast.getTextOfLatestToast());
		d.type("zoom_addusername_editext", "maria");
		d.click("zoom_addusername_button");
		d.findText("This username is already taken.");
		d.clickText("Ok");
		d.click("zoom_addusername_notnow");
		profile();
		assertTrue(d.top() instanceof CyprusProfileViewActivity);
		assertEquals("", d.server.accounts.users.get(3).username);
	}

	/** Earthquake alerts are switched on with a magnitude and kept on the server. */
	@Test
	public void earthquakeAlertsAreSaved() throws Exception {
		signIn();
		profile();
		d.click("zoom_profileview_earthquake");
		assertFalse(((CheckBox) d.find("zoom_createaccount_earthquake_sub")).isChecked());
		Spinner magnitude = (Spinner) d.find("earthquake_magnitude_spinner");
		assertEquals("4", magnitude.getSelectedItem());
		d.click("zoom_createaccount_earthquake_sub");
		magnitude.setSelection(3);
		d.click("textview_earthquake_savechanges");
		assertTrue(maria.eqSubscribed);
		assertEquals(5, maria.eqMagnitude);
		assertEquals("Earthquake alerts saved.", ShadowToast.getTextOfLatestToast());
	}

	/** Unlinked, positions go to ws_setcurrentlocation; once linked, to the company at its interval, kept while offline; push 300 is confirmed. */
	@Test
	public void companyLinkDrivesLocationReports() throws Exception {
		signIn();
		position(34.70, 33.04, 100);
		d.server.accounts.companyRequestsLink(1, "Acme Couriers");
		profile();
		d.click("zoom_profileview_companylink");
		d.findText("Acme Couriers");
		d.click("button_linkwithcompany");
		assertEquals(1, maria.link);
		restart();
		position(34.71, 33.05, 200);
		position(34.715, 33.05, 230);
		d.network(-1);
		position(34.72, 33.06, 300);
		assertEquals(1, rows("SELECT * FROM UserLocations"));
		d.network(ConnectivityManager.TYPE_WIFI);
		position(34.73, 33.07, 400);
		assertEquals(0, rows("SELECT * FROM UserLocations"));
		List<Double> trail = new ArrayList<>();
		for (double[] p : maria.trail) {
			trail.add(p[0]);
		}
		assertEquals(Arrays.asList(34.70, 34.71, 34.72, 34.73), trail);
		assertEquals(1, d.server.requestLog().stream().filter("setcurrentlocation"::equals).count());
		d.server.accounts.companyChangesLinkSettings(1, 120, 3);
		d.pump();
		assertTrue(maria.linkSynced);
		assertEquals(120, prefs().getInt(d.app.getString(R.string.pref_user_linkwithcompany_interval), 0));
	}
}
