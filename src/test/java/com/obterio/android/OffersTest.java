package com.obterio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.obterio.android.activities.CyprusBillboardDetailsActivity;
import com.obterio.android.activities.CyprusDashboardActivity;
import com.obterio.android.activities.CyprusDealDetailsActivity;
import com.obterio.android.activities.CyprusFullscreenViewActivity;
import com.obterio.android.activities.CyprusSendInquiryActivity;
import com.obterio.android.activities.CyprusViewCompanyStoresActivity;
import com.obterio.android.activities.MessageFullScreenActivity;
import com.obterio.android.activities.WebViewActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.MapActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp-mdpi")
public class OffersTest {
    private static final String MEZE = "Happy hour at Old Port Meze", BOOTS = "20% off all boots", KIDS = "Kids eat free at Mackenzie",
            SPA = "Spa day for two", WINTER = "Winter collection at Ledra Fashion", FESTIVAL = "Larnaca Seafront Festival",
            CRUISE = "Sunset cruise from Paphos harbour";
    private AppDriver d;

    @Before
    public void start() throws Exception {
        // a new app process: no flash ads queued or shown by earlier tests in this JVM
        OsmandApplication.mFlashMessageQueue.clear();
        OsmandApplication.currentToastable = null;
        d = new AppDriver();
    }

    @After
    public void stop() {
        d.stop();
    }

    /** The offers list filters by category and area, searches, sorts by distance, shows favourites, refreshes. */
    @Test
    public void offersListFiltersSearchesAndRefreshes() throws Exception {
        openOffers();
        assertEquals(Arrays.asList(SPA, KIDS, BOOTS, MEZE, CRUISE, FESTIVAL, WINTER), names());
        pick("spinner_categories", "Shopping");
        assertEquals(Arrays.asList(BOOTS, WINTER), names());
        pick("spinner_categories", "All categories");
        pick("spinner_areas", "Paphos");
        assertEquals(Arrays.asList(SPA, CRUISE), names());
        search("spa");
        assertEquals(Arrays.asList(SPA), names());
        search(null);
        pick("spinner_areas", "All areas");
        d.click("radio_button_nearby");
        d.gps(34.9125, 33.6384);
        assertEquals(Arrays.asList(FESTIVAL, KIDS), names().subList(0, 2));
        d.clickText(MEZE);
        d.click("ads_details_favorites");
        d.back();
        d.click("radio_button_favourites");
        assertEquals(MEZE, names().get(0));
        d.server.offers.editAd(203, "Kids eat free all week", "One free kids' menu with every adult main course.");
        d.click("radio_button_all");
        refresh();
        assertTrue(names().contains("Kids eat free all week"));
    }

    /** A deal opens with its content, daily offers and store; it is sent to a zoomer; images go full screen; it shows on the map. */
    @Test
    public void dealDetailsShowContentAndSendToZoomer() throws Exception {
        d.server.accounts.users.get(1).zoomers.put(2, "0");
        d.server.accounts.users.get(1).zoomersModified.put(2, "2026-12-01 10:00:00");
        openOffers();
        d.clickText(MEZE);
        assertTrue(d.top() instanceof CyprusDealDetailsActivity);
        String shown = front();
        for (String s : new String[] {"Meze for two and a carafe", "Food & Drink", "Old Port Meze Tavern", "Lunch meze", "Two local beers"}) {
            assertTrue(s + " in\n" + shown, shown.contains(s));
        }
        d.server.accounts.users.get(2).tokens.add("andreas-phone");
        d.click("ads_details_more_sendtozoomer");
        d.clickText("Andreas P.");
        d.type("listview_message", "Lunch?");
        d.click("ads_senttozoomersbutton_container");
        List<String> pushes = d.server.takePushes("andreas-phone");
        assertTrue(pushes.toString(), pushes.size() == 1 && pushes.get(0).contains("\"adid\":\"201\"") && pushes.get(0).contains("Lunch?"));
        d.click("image");
        assertTrue(d.top() instanceof CyprusFullscreenViewActivity);
        d.back();
        d.click("ads_details_more_showonmap");
        assertTrue(d.top() instanceof MapActivity);
    }

    /** A billboard opens with its company and both stores. */
    @Test
    public void billboardDetailsShowCompanyAndStores() throws Exception {
        String about = "Shoes,clothes,bags,coats,boots,knitwear;".repeat(6);
        d.server.offers.advertisers.get(12).description = about;
        openOffers();
        d.clickText(WINTER);
        assertTrue(d.top() instanceof CyprusBillboardDetailsActivity);
        String shown = front();
        for (String s : new String[] {"coats, boots and knitwear", "Ledra Fashion", "Ledra Fashion Nicosia", "Ledra Fashion Limassol",
                about.substring(0, 200) + ".."}) {
            assertTrue(s + " in\n" + shown, shown.contains(s));
        }
    }

    /** The stores section of a deal opens the company's stores. */
    @Test
    public void companyStoresListed() throws Exception {
        openOffers();
        d.clickText(BOOTS);
        d.click("ads_details_multiplestores");
        assertTrue(d.top() instanceof CyprusViewCompanyStoresActivity);
        String shown = front();
        for (String s : new String[] {"Ledra Fashion Nicosia", "Ledra Fashion Limassol", "Franklin Roosevelt Avenue", "22675040"}) {
            assertTrue(s + " in\n" + shown, shown.contains(s));
        }
        assertEquals("www.ledrafashion.example.com", ((TextView) d.top().findViewById(R.id.zoom_deal_details_companyinfo_website)).getText().toString());
    }

    /** A coupon is viewed, downloaded, listed in my coupons, and synchronising brings one taken elsewhere. */
    @Test
    public void couponDownloadedAndListed() throws Exception {
        openOffers();
        d.clickText(MEZE);
        d.click("coupon_download_button");
        assertTrue(front().contains("30% off meze for two"));
        assertFalse(front().contains("MEZE-0001"));
        d.menu("menu_download");
        assertTrue(front().contains("MEZE-0001"));
        assertEquals("MEZE-0001", d.server.offers.userCoupons.get(1).get(201));
        d.server.offers.userCoupons.get(1).put(202, "LEDRA-0007");
        toDashboard();
        home();
        d.click("zoom_profileview_mycoupons");
        assertTrue(front().contains("30% off meze for two"));
        assertFalse(front().contains("20% off boots"));
        d.menu("Synchronize");
        assertTrue(front().contains("20% off boots"));
    }

    /** Unticking a category saves the interests on the server and drops it from the offers filter. */
    @Test
    public void interestsSaved() throws Exception {
        d.signIn("maria@example.com", "maria123");
        home();
        d.click("zoom_profileview_offerspreferences");
        ((View) d.findText("Events").getParent()).findViewById(R.id.chkFilter).performClick();
        d.menu("Save");
        assertEquals(Arrays.asList(1, 2, 4, 5), new ArrayList<>(d.server.offers.userCategories.get(1)));
        toDashboard();
        d.click("dashboard_offers");
        d.click("spinner_categories");
        assertTrue(front().contains("Leisure"));
        assertFalse(front().contains("Events"));
    }

    /** An inquiry about a deal is sent and listed with its details; a message reaches the app's owners. */
    @Test
    public void inquirySentAndListedAndContactSent() throws Exception {
        openOffers();
        d.clickText(BOOTS);
        d.click("ads_details_more_inquiry");
        d.type("zoom_sendinquiry_editext_fullname", "Maria K.");
        d.type("zoom_sendinquiry_fields_message", "Do you have size 38?");
        d.click("zoom_deal_details_inquiry_container");
        assertEquals(1, d.server.offers.inquiries.size());
        toDashboard();
        // saves the first offer on the dashboard, then looks up the inquiries kept on the phone
        d.click("btnSave");
        home();
        d.click("zoom_profileview_myinquiries");
        assertTrue(front().contains(BOOTS));
        d.menu("Synchronize");
        d.clickText(BOOTS);
        assertTrue(front().contains("Do you have size 38?"));
        toDashboard();
        d.menu("settings");
        d.clickText("Contact us");
        d.type("zoom_contact_fields_message", "The app is great");
        d.click("zoom_contact_send_container");
        assertEquals("The app is great", d.server.offers.adminMessages.get(0).get("message").getAsString());
    }

    /** An inquiry with no text is refused by the app, nothing is posted. */
    @Test
    public void emptyInquiryRefused() throws Exception {
        openOffers();
        d.clickText(BOOTS);
        d.click("ads_details_more_inquiry");
        d.type("zoom_sendinquiry_fields_message", "   ");
        d.click("zoom_deal_details_inquiry_container");
        assertTrue(d.top() instanceof CyprusSendInquiryActivity);
        d.findText("Please write your message.");
        assertTrue(d.server.offers.inquiries.isEmpty());
        assertFalse(d.server.requestLog().contains("postInquiry"));
    }

    /** Opening ads from the list or a push logs clicks; one made offline is sent with the next. */
    @Test
    public void adClicksSentEvenAfterOffline() throws Exception {
        openOffers();
        d.network(-1);
        d.clickText(SPA);
        d.back();
        d.network(ConnectivityManager.TYPE_WIFI);
        d.clickText(WINTER);
        d.pump(1000);
        assertEquals(new TreeSet<>(Arrays.asList("204/1", "101/0")), clicked());
        d.server.push(1, showPush(KIDS, 203));
        d.pump(1000);
        d.server.push(1, zoomerPush(FESTIVAL, 102));
        d.pump(1000);
        tapNotification("Andreas P.");
        assertTrue(clicked().containsAll(Arrays.asList("203/1", "102/0")));
    }

    /** Two flash ads in a row both show over the screen in front; tapping the second opens its deal. */
    @Test
    public void twoFlashAdsShowInTurn() throws Exception {
        d.signIn("maria@example.com", "maria123");
        d.gps(34.6730, 33.0440);
        d.pump(1000);
        assertEquals(MEZE, ((TextView) d.find("row_flash_messages_txtMsgTitle")).getText().toString());
        d.server.offers.flashAd(1, 202);
        d.pump(1000);
        assertEquals(MEZE, ((TextView) d.find("row_flash_messages_txtMsgTitle")).getText().toString());
        d.pump(12000);
        assertEquals(BOOTS, ((TextView) d.find("row_flash_messages_txtMsgTitle")).getText().toString());
        d.click("row_flash_linearlayout_main");
        assertTrue(d.top() instanceof CyprusDealDetailsActivity);
        assertTrue(front().contains("Every pair of boots 20% off"));
    }

    /** A push of type 5 opens an offer not downloaded yet; one of type 10 from a zoomer is listed and opens it. */
    @Test
    public void pushesOpenAndListOffers() throws Exception {
        d.network(ConnectivityManager.TYPE_MOBILE);
        d.signIn("maria@example.com", "maria123");
        d.server.push(1, showPush(SPA, 204));
        d.pump(1000);
        assertTrue(d.top() instanceof CyprusDealDetailsActivity);
        assertTrue(front().contains("Two massages and the sauna"));
        d.back();
        d.server.push(1, zoomerPush(WINTER, 101));
        d.pump(1000);
        tapNotification("Andreas P.");
        assertTrue(d.top() instanceof CyprusBillboardDetailsActivity);
        assertTrue(front().contains("coats, boots and knitwear"));
    }

    /** A promo message opens full screen, its question is answered and its web link opens. */
    @Test
    public void promoMessageAnsweredAndLinkOpened() throws Exception {
        d.signIn("maria@example.com", "maria123");
        String link = d.app.getString(R.string.ws_domain) + "panels/winter_sale";
        int promo = d.server.social.promo(1, 2, "Winter sale", "Everything half price this weekend", link, null, "", "0", null);
        d.pump(1000);
        tapNotification("Andreas P.");
        assertTrue(d.top() instanceof MessageFullScreenActivity);
        assertTrue(front().contains("Everything half price this weekend"));
        d.pump(6000);
        d.click("button_yes");
        assertEquals(String.valueOf(promo), d.server.offers.promoAnswers.get(0).get("promo_message_id").getAsString());
        d.click("websiteTextView");
        assertTrue(d.top() instanceof WebViewActivity);
        assertTrue(d.screen().contains("WebView: " + link + " Zoom Cyprus winter_sale"));
    }

    /** A refresh that fails at the server ends the refresh spinner. */
    @Test
    public void failedRefreshStopsSpinner() throws Exception {
        openOffers();
        d.server.stop();
        assertEquals(null, refresh().getActionView());
    }

    /** Taps Refresh in the action bar of the offers list. */
    private MenuItem refresh() throws Exception {
        MenuItem item = shadowOf(d.top()).getOptionsMenu().findItem(R.id.menu_offers_refresh);
        d.top().onOptionsItemSelected(item);
        assertTrue("spinner shown", item.getActionView() != null);
        d.pump(1000);
        return item;
    }

    /** The ads whose clicks reached the server, as id/type. */
    private Set<String> clicked() {
        Set<String> out = new TreeSet<>();
        for (JsonObject c : d.server.offers.clicks) {
            out.add(c.get("ads_id").getAsString() + "/" + c.get("ads_type").getAsString());
        }
        return out;
    }

    /** A push of type 5: the server shows the user a deal. */
    private static String showPush(String title, int deal) {
        return "{\"type\":\"5\",\"data\":{},\"title\":\"" + title + "\",\"dealid\":\"" + deal + "\",\"lat\":\"0\",\"lng\":\"0\",\"adtype\":\"1\"}";
    }

    /** A push of type 10: zoomer Andreas sends the user a billboard. */
    private static String zoomerPush(String title, int billboard) {
        return "{\"type\":\"10\",\"data\":{},\"title\":\"" + title + "\",\"adid\":\"" + billboard + "\",\"lat\":\"0\",\"lng\":\"0\","
                + "\"subtype\":\"1\",\"usermessage\":\"Look\",\"sender_id\":\"2\",\"sender_name\":\"Andreas P.\"}";
    }

    private void openOffers() throws Exception {
        d.signIn("maria@example.com", "maria123");
        d.click("dashboard_offers");
    }

    /** The row titles of the offers list. */
    private List<String> names() {
        List<String> out = new ArrayList<>();
        collect(d.top().getWindow().getDecorView(), R.id.name, out);
        return out;
    }

    /** The visible text of the screen in front and the windows above it. */
    private String front() {
        List<View> w = d.windows();
        List<String> out = new ArrayList<>();
        for (View v : w.subList(Math.max(0, w.indexOf(d.top().getWindow().getDecorView())), w.size())) {
            collect(v, 0, out);
        }
        return String.join("\n", out);
    }

    private static void collect(View v, int id, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && (id == 0 || v.getId() == id)) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    private void pick(String spinner, String label) throws Exception {
        d.click(spinner);
        d.clickText(label);
    }

    /** Opens the action bar search, submits the text (null closes the search). */
    private void search(String text) throws Exception {
        MenuItem item = shadowOf(d.top()).getOptionsMenu().findItem(R.id.menu_offers_search);
        if (text == null) {
            item.collapseActionView();
        } else {
            d.search(text);
        }
        d.pump();
    }

    private void toDashboard() throws Exception {
        while (!(d.top() instanceof CyprusDashboardActivity)) {
            d.back();
        }
    }

    /** The action bar's home button (on the dashboard: the profile). */
    private void home() throws Exception {
        shadowOf(d.top()).clickMenuItem(android.R.id.home);
        d.pump();
    }

    private void tapNotification(String text) throws Exception {
        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
                n.contentIntent.send();
                d.pump();
                return;
            }
        }
        throw new AssertionError("no notification " + text);
    }
}
