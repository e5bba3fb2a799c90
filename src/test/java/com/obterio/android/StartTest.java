package com.obterio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import com.obterio.android.activities.CyprusDashboardActivity;
import com.obterio.android.activities.CyprusForgotPasswordActivity;
import com.obterio.android.activities.CyprusZoomInitFragmentActivity;
import com.obterio.android.activities.CyprusZoomInitFragmentPreActivity;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import net.norlalix.plus.OsmandApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static final String[] IDENTITY = {"stub.facebook.id", "stub.facebook.name", "stub.facebook.email",
			"stub.google.account", "stub.google.id", "stub.google.name"};
	private final Locale locale = Locale.getDefault();
	private AppDriver d;

	@Before
	public void start() throws Exception {
		d = new AppDriver();
	}

	@After
	public void stop() {
		for (String key : IDENTITY) {
			System.clearProperty(key);
		}
		Locale.setDefault(locale);
		d.stop();
	}

	private SharedPreferences prefs() {
		return d.app.getSharedPreferences(d.app.getString(R.string.pref_key_user_id), Context.MODE_PRIVATE);
	}

	private String userId() {
		return prefs().getString(d.app.getString(R.string.pref_user_id), "0");
	}

	private Activity relaunch() throws Exception {
		d.launch();
		d.pump();
		return d.top();
	}

	private void toSlides() throws Exception {
		relaunch();
		d.click("zoom_selectlanguage_popup_english_button");
	}

	private void toLogin() throws Exception {
		toSlides();
		d.click("button_login");
	}

	/** Takes the map files offered after login, sign-up or skip; ends on the dashboard. */
	private void toDashboard() throws Exception {
		d.pump(1000);
		d.click("btndownload");
		d.pump(2000);
		assertTrue(d.top() instanceof CyprusDashboardActivity);
	}

	private void login(String name, String password) throws Exception {
		d.type("zoom_login_editext_email", name);
		d.type("zoom_login_editext_password", password);
		d.click("zoom_login_text_loginbutton");
		d.pump(1000);
	}

	private void signUpFields(String email, String username, String password) throws Exception {
		d.type("zoom_createaccount_editext_email", email);
		d.type("zoom_createaccount_editext_username", username);
		d.type("zoom_createaccount_editext_displayname", username + " N.");
		d.type("zoom_createaccount_editext_password", password);
	}

	private void signUp(String email, String username, String password) throws Exception {
		signUpFields(email, username, password);
		d.click("zoom_createaccount_text_justcreateaccountbutton");
		d.pump(1000);
	}

	/** Taps "More" and draws the frames a phone would, so the next slide scrolls in. */
	private void more() throws Exception {
		d.click("button_more");
		for (int i = 0; i < 2; i++) {
			View root = d.top().getWindow().getDecorView();
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			d.pump();
		}
	}

	private void skip() throws Exception {
		d.click("menu_skip");
		d.click("zoom_signup_popup_yesbutton_container");
		toDashboard();
	}

	private void dialogSays(String text) throws Exception {
		d.findText(text);
		d.clickText("Ok");
	}

	/** First run opens the language choice; a skipped user starts on the dashboard for 7 days, then on the slides again unless offline. */
	@Test
	public void startRoutesFirstRunSkippedAndOfflineUsers() throws Exception {
		assertTrue(relaunch() instanceof CyprusZoomInitFragmentPreActivity);
		d.click("zoom_selectlanguage_popup_english_button");
		d.click("button_login");
		skip();
		assertTrue(relaunch() instanceof CyprusDashboardActivity);
		String eightDaysAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 8 * 86400000L));
		prefs().edit().putString(d.app.getString(R.string.pref_user_last_loggedout_date), eightDaysAgo).commit();
		d.network(-1);
		assertTrue(relaunch() instanceof CyprusDashboardActivity);
		d.network(ConnectivityManager.TYPE_WIFI);
		assertTrue(relaunch() instanceof CyprusZoomInitFragmentActivity);
	}

	/** The start registers the push token (not counted as sent while offline); the server keeps it for the signed-in user. */
	@Test
	public void pushTokenIsSentAndKeptForTheUser() throws Exception {
		String sent = d.app.getString(R.string.pref_sent_token_to_server);
		d.network(-1);
		relaunch();
		assertFalse(prefs().getBoolean(sent, true));
		d.network(ConnectivityManager.TYPE_WIFI);
		relaunch();
		d.signIn("maria@example.com", "maria123");
		assertTrue(prefs().getBoolean(sent, false));
		d.server.accounts.tokensOf(1).clear();
		relaunch();
		assertEquals(Collections.singleton(OsmandApplication.regId), d.server.accounts.tokensOf(1));
	}

	/** The chosen language is stored and applied to the app, then the welcome slides open. */
	@Test
	public void chosenLanguageIsStoredAndApplied() throws Exception {
		relaunch();
		d.click("zoom_selectlanguage_popup_greek_button");
		assertEquals("el", ((OsmandApplication) d.app).getSettings().PREFERRED_LOCALE.get());
		assertEquals("el", d.app.getResources().getConfiguration().locale.getLanguage());
		assertTrue(d.top() instanceof CyprusZoomInitFragmentActivity);
	}

	/** A new user swipes the four slides, skips sign-up on the login form and reaches the dashboard signed out. */
	@Test
	public void slidesThenSkipLeadToDashboard() throws Exception {
		toSlides();
		String[] titles = {"Offers near you", "The map of Cyprus", "Your zoomers", "Help when you need it"};
		for (int i = 0; i < titles.length; i++) {
			if (i > 0) {
				more();
			}
			assertTrue(titles[i], d.screen().contains(titles[i]));
			assertFalse(d.screen().contains("#menu_skip"));
		}
		assertFalse(d.screen().contains(titles[2]));
		assertFalse(d.screen().contains("#button_more"));
		d.click("button_login");
		skip();
		assertEquals("0", userId());
	}

	/** Skip is not offered when the server does not allow it. */
	@Test
	public void skipHiddenWhenServerDisallows() throws Exception {
		d.server.accounts.skipButton = false;
		toLogin();
		d.find("zoom_login_text_loginbutton");
		assertFalse(d.screen().contains("#menu_skip"));
	}

	/** Login by username downloads the user's zoomers and photo, ends on the dashboard, and the next start goes there too. */
	@Test
	public void loginDownloadsZoomersAndPhoto() throws Exception {
		Accounts.User maria = d.server.accounts.users.get(1);
		maria.zoomers.put(2, "1");
		maria.zoomersModified.put(2, "2026-12-01 10:00:00");
		maria.profile_pic = "user_1.png";
		toLogin();
		login("maria", "maria123");
		toDashboard();
		assertEquals("1", userId());
		Cursor c = OsmandApplication.getInstance().getDatabase().getReadableDatabase()
				.rawQuery("SELECT display_name FROM Zoomers WHERE user_pk = ?", new String[] {"1"});
		assertTrue(c.moveToFirst());
		assertEquals("Andreas P.", c.getString(0));
		c.close();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "zoomcy/images/userphotos/user_1.png").isFile());
		assertTrue(relaunch() instanceof CyprusDashboardActivity);
	}

	/** Empty login fields are refused by the app, a wrong password by the server; nobody is signed in. */
	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		toLogin();
		login("", "maria123");
		assertEquals("Please enter your e-mail or username.", ShadowToast.getTextOfLatestToast());
		login("maria@example.com", "");
		assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
		assertFalse(d.server.requestLog().contains("loginuser"));
		login("maria@example.com", "maria124");
		dialogSays("Wrong e-mail, username or password.");
		assertEquals("0", userId());
	}

	/** A Facebook login whose e-mail has an account is merged into it once the user agrees. */
	@Test
	public void facebookLoginMergesIntoExistingAccount() throws Exception {
		System.setProperty("stub.facebook.id", "fb-100");
		System.setProperty("stub.facebook.name", "Maria K.");
		System.setProperty("stub.facebook.email", "maria@example.com");
		toLogin();
		d.click("authButton");
		d.pump(1000);
		d.click("zoom_mergeaccount_popup_mergebutton_container");
		toDashboard();
		assertEquals("1", userId());
		assertEquals("fb-100", d.server.accounts.users.get(1).fb_id);
	}

	/** A new Google user gets the sign-up form filled from the account, creates it and lands on the dashboard. */
	@Test
	public void googleLoginOfNewUserSignsUpPrefilled() throws Exception {
		System.setProperty("stub.google.account", "eleni@example.com");
		System.setProperty("stub.google.id", "gp-200");
		System.setProperty("stub.google.name", "Eleni S.");
		toLogin();
		d.click("google_sign_in_button");
		d.pump(1000);
		d.findText("Complete your Zoom account");
		d.click("zoom_createaccount_text_justcreateaccountbutton");
		toDashboard();
		Accounts.User eleni = d.server.accounts.byEmail("eleni@example.com");
		assertEquals("gp-200", eleni.gp_id);
		assertEquals("Eleni S.", eleni.display_name);
		assertEquals(String.valueOf(eleni.id), userId());
	}

	/** A new user picks English, signs up from the first slide and lands on the dashboard signed in. */
	@Test
	public void newUserSignsUpAndLandsOnDashboard() throws Exception {
		toSlides();
		d.click("welcome_slide_signup_button");
		signUp("bea@example.com", "bea", "bea12345");
		toDashboard();
		Accounts.User bea = d.server.accounts.byEmail("bea@example.com");
		assertEquals("bea", bea.username);
		assertEquals("bea12345", bea.password);
		assertEquals(String.valueOf(bea.id), userId());
	}

	/** The privacy policy loads from ws_domain; the extended form sends postcode, age and children's ages. */
	@Test
	public void fullSignUpSendsDetails() throws Exception {
		toLogin();
		d.click("zoom_createazoomaccount_button");
		d.click("zoom_signup_showprivacypolicy");
		assertEquals(d.app.getString(R.string.ws_domain) + "panels/privacypolicy_androidapp",
				shadowOf((WebView) d.find("zoom_privacy_policy_webview")).getLastLoadedUrl());
		d.click("zoom_privacy_policy_closebutton_container");
		signUpFields("chris@example.com", "chris", "chris123");
		d.click("zoom_createaccount_text_openbestoffers");
		d.type("zoom_createaccount_editext_postcode", "3025");
		d.type("zoom_createaccount_editext_age", "34");
		d.click("zoom_createaccount_chk_children");
		d.type("zoom_createaccount_edit_no_of_childrens", "1");
		((EditText) ((ViewGroup) ((ViewGroup) d.find("zoom_createaccount_relativelayout_childrenages_dynamic")).getChildAt(0)).getChildAt(1)).setText("7");
		d.click("zoom_createaccount_bestoffers_createaccountbutton");
		toDashboard();
		Accounts.User chris = d.server.accounts.byEmail("chris@example.com");
		assertEquals("3025", chris.postal_code);
		assertEquals("34", chris.age);
		assertEquals("7", chris.children_ages);
	}

	/** Sign-up refuses an empty username and a short password itself, and shows the server's -1 (e-mail) and -2 (username) answers. */
	@Test
	public void signUpRefusesMissingFieldsAndTakenNames() throws Exception {
		toLogin();
		d.click("zoom_createazoomaccount_button");
		signUp("nia@example.com", "", "nia12345");
		assertEquals("Please enter a username.", ShadowToast.getTextOfLatestToast());
		signUp("nia@example.com", "nia", "nia1");
		assertEquals("The password must have at least 5 characters.", ShadowToast.getTextOfLatestToast());
		signUp("maria@example.com", "nia", "nia12345");
		dialogSays("An account with this e-mail already exists.");
		signUp("nia@example.com", "maria", "nia12345");
		dialogSays("This username is already taken.");
		assertNull(d.server.accounts.byEmail("nia@example.com"));
		assertEquals("0", userId());
		// an answer that comes after the screen was left is let go
		CountDownLatch left = new CountDownLatch(1);
		d.server.on("createuser2", r -> {
			left.await(10, TimeUnit.SECONDS);
			return Collections.singletonMap("id", "-1");
		});
		signUpFields("nia@example.com", "nia", "nia12345");
		d.click("zoom_createaccount_text_justcreateaccountbutton");
		while (d.top() instanceof CyprusZoomInitFragmentActivity) {
			d.back();
		}
		left.countDown();
		d.pump(1000);
	}

	/** Forgot password refuses an unknown e-mail, mails a new password for a known one, and that password signs in. */
	@Test
	public void forgotPasswordMailsNewPasswordThatSignsIn() throws Exception {
		toLogin();
		d.click("zoom_forgotpassword_text_button");
		assertTrue(d.top() instanceof CyprusForgotPasswordActivity);
		d.type("zoom_forgotpassword_editext_email", "nobody@example.com");
		d.click("zoom_forgotpassword_linear_loginbutton");
		d.pump(1000);
		dialogSays("No account has this e-mail.");
		d.type("zoom_forgotpassword_editext_email", "maria@example.com");
		d.click("zoom_forgotpassword_linear_loginbutton");
		d.pump(1000);
		assertEquals("A new password has been sent to your e-mail.", ShadowToast.getTextOfLatestToast());
		login("maria@example.com", d.server.accounts.mailedPasswords.get("maria@example.com"));
		toDashboard();
	}
}
