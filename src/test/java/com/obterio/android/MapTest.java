package com.obterio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterio.android.activities.CyprusBillboardDetailsActivity;
import com.obterio.android.activities.CyprusDealDetailsActivity;
import com.obterio.android.activities.CyprusFavoritesActivity;
import com.obterio.android.activities.CyprusPoiDetailsActivity;
import com.obterio.android.views.OsmandMapTileView;

import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Calendar;

import net.norlalix.data.RotatedTileBox;
import net.norlalix.plus.activities.MapActivity;
import net.norlalix.plus.activities.search.SearchAddressActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Social;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapTest {
	private static final int MENU_CATEGORIES = 1, MENU_FAVOURITES = 2, EXPORT = 0, IMPORT = 1;
	private static final int POI_SHOW_ON_MAP = 2, POI_ADD_FAVOURITE = 5;
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		d = new AppDriver();
	}

	@After
	public void tearDown() {
		d.stop();
	}

	/** The map draws the seeded deals and billboards; a tap opens one and logs the click. */
	@Test
	public void mapShowsDealsAndBillboardsAndOpensThemOnTap() throws Exception {
		openMap();
		zoomTo(10);
		pan(34.95, 33.55);
		d.pump(2000);
		assertTrue(drawnAt(34.8905, 33.6368));
		assertTrue(drawnAt(35.173, 33.362));
		tap(34.8905, 33.6368, 0);
		assertEquals(CyprusDealDetailsActivity.class, d.top().getClass());
		d.findText("Kids eat free at Mackenzie");
		d.pump(1000);
		assertTrue(d.server.offers.clicks.toString().contains("\"ads_id\":203"));
		d.back();
		tap(34.9125, 33.6384, 44);
		assertEquals(CyprusBillboardDetailsActivity.class, d.top().getClass());
		d.findText("Larnaca Seafront Festival");
	}

	/** Deals stay off the map below zoom 10; overlapping billboards give a chooser. */
	@Test
	public void mapLayersFollowZoomRules() throws Exception {
		openMap();
		zoomTo(9);
		assertFalse(drawnAt(34.6724, 33.0431));
		tap(34.6724, 33.0431, 0);
		assertEquals(MapActivity.class, d.top().getClass());
		zoomTo(6);
		OsmandMapTileView v = mapView();
		RotatedTileBox tb = v.getCurrentRotatedTileBox();
		float x = (tb.getPixXFromLatLon(35.173, 33.362) + tb.getPixXFromLatLon(34.9125, 33.6384)) / 2;
		d.touch(v, x, tb.getPixYFromLatLon(35.173, 33.362) - 4, 0, 0, 0);
		d.findText("Select Billboards");
		d.clickText("Larnaca Seafront Festival");
		d.clickText("OK");
		assertEquals(CyprusBillboardDetailsActivity.class, d.top().getClass());
		d.findText("Larnaca Seafront Festival");
	}

	/** In the chat, a point picked on the map is sent as the shared location. */
	@Test
	public void chatPointPickedOnMap() throws Exception {
		openChat();
		d.click("button_pointonmap");
		assertEquals(MapActivity.class, d.top().getClass());
		tap(34.6841, 33.0379, 0);
		assertEquals("Point on map", text("text_bottom"));
		d.click("send_location_layout");
		d.pump(1000);
		Social.Share share = d.server.social.shares.get(d.server.social.shares.size() - 1);
		assertEquals(34.6841, share.lat, 0.001);
		assertEquals(33.0379, share.lon, 0.001);
	}

	/** Two favourites added, listed, exported, deleted, imported back; a track is shown. */
	@Test
	public void favouritesAddedExportedDeletedImportedAndRouteShown() throws Exception {
		File tracks = new File(Environment.getExternalStorageDirectory(), "zoomcy/tracks");
		tracks.mkdirs();
		write(new File(tracks, "troodos_walk.gpx"), "<gpx><trk><trkseg><trkpt lat=\"34.9\" lon=\"32.87\"/>"
				+ "<trkpt lat=\"34.91\" lon=\"32.88\"/></trkseg></trk></gpx>");
		openPoi("Healthcare", 35.1285, 33.336);
		menu(POI_ADD_FAVOURITE);
		d.clickText("OK");
		d.back();
		d.touch(mapView(), 100, 300, 0, 0, 800);
		d.clickText("Add to favourites");
		d.type("dialog", "Picnic spot");
		d.clickText("OK");
		menu(MENU_FAVOURITES);
		assertEquals(CyprusFavoritesActivity.class, d.top().getClass());
		d.findText("Nicosia General Hospital");
		d.findText("Picnic spot");
		menu(EXPORT);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "zoomcy/favourites.gpx").exists());
		d.longPress(d.findText("Nicosia General Hospital"));
		d.clickText("Picnic spot");
		d.menu("Delete");
		assertFalse(d.screen().contains("Picnic spot"));
		menu(IMPORT);
		d.findText("Nicosia General Hospital");
		d.findText("Picnic spot");
		d.clickText("Routes");
		d.clickText("troodos_walk");
		assertEquals(34.9, mapView().getLatitude(), 0.001);
		// a route (rte) is drawn as a line too, and no more once its file is deleted
		write(new File(tracks, "akamas_route.gpx"), "<gpx><rte><rtept lat=\"35.05\" lon=\"32.3\"/>"
				+ "<rtept lat=\"35.06\" lon=\"32.31\"/></rte></gpx>");
		menu(MENU_FAVOURITES);
		d.clickText("Routes");
		d.clickText("akamas_route");
		assertEquals(35.05, mapView().getLatitude(), 0.001);
		assertTrue(drawnAt(35.055, 32.305));
		menu(MENU_FAVOURITES);
		d.clickText("Routes");
		d.longPress(d.findText("akamas_route"));
		d.menu("Delete");
		d.back();
		assertFalse(drawnAt(35.055, 32.305));
	}

	/** A category filter is saved, listed, shown on the map, then deleted. */
	@Test
	public void poiFilterSavedShownAndDeleted() throws Exception {
		openMap();
		showPois("Healthcare", "Hospitals");
		zoomTo(12);
		pan(35.1285, 33.336);
		assertTrue(drawnAt(35.1285, 33.336));
		menu(MENU_CATEGORIES);
		d.click("cyprus_poi_filter_btn_clearall");
		assertFalse(drawnAt(35.1285, 33.336));
		menu(MENU_CATEGORIES);
		d.clickText("Saved filters");
		d.longPress(d.findText("Hospitals"));
		d.menu("Delete");
		assertFalse(d.screen().contains("Hospitals"));
	}

	/** A POI tapped on the map opens with today's opening hours and its contacts. */
	@Test
	public void poiOpensWithTodaysHours() throws Exception {
		openPoi("Tourism", 35.1715, 33.3557);
		assertEquals(CyprusPoiDetailsActivity.class, d.top().getClass());
		d.findText("Cyprus Museum");
		d.findText("22865888");
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		String today = day == Calendar.MONDAY ? "Closed" : day == Calendar.SATURDAY || day == Calendar.SUNDAY
				? "09:00-17:00" : "08:00-20:00";
		assertEquals(today, text("zoom_poidetails_workinghours_now_hours"));
		((View) d.findText("22865888").getParent()).performClick();
		assertEquals("tel:22865888", shadowOf(d.app).getNextStartedActivity().getDataString());
		menu(POI_SHOW_ON_MAP);
		assertEquals("Cyprus Museum", text("map_popup_text"));
	}

	/** Directions to a store set the destination; the store screen then offers a stop on the way. */
	@Test
	public void directionsSetTargetThatScreensReadBack() throws Exception {
		openMap();
		zoomTo(10);
		tap(35.173, 33.362, 0);
		d.click("ads_details_multiplestores");
		d.click("zoom_view_companystores_row_list_container");
		d.clickText("Directions");
		assertEquals(MapActivity.class, d.top().getClass());
		assertTrue(text("map_popup_text").startsWith("Destination point: Ledra Fashion"));
		d.back();
		d.click("zoom_view_companystores_row_list_container");
		d.clickText("Intermediate point");
		d.clickText("Intermediate point");
		assertTrue(text("map_popup_text").startsWith("Intermediate point: Ledra Fashion"));
	}

	/** A recorded note is listed, shown on the map and deleted; an audio note plays until it ends. */
	@Test
	public void noteListedShownAndDeleted() throws Exception {
		File notes = new File(Environment.getExternalStorageDirectory(), "zoomcy/avnotes");
		notes.mkdirs();
		File note = new File(notes, "34.6728_33.0417_castle.jpg");
		write(note, "jpg");
		d.signIn("maria@example.com", "maria123");
		d.click("dashboard_notes");
		d.clickText(noteTitle());
		d.clickText("Show location");
		assertEquals(MapActivity.class, d.top().getClass());
		assertEquals(34.6728, mapView().getLatitude(), 0.001);
		assertTrue(text("map_popup_text").startsWith("Photo note"));
		d.back();
		d.click("dashboard_notes");
		d.clickText(noteTitle());
		d.clickText("Delete");
		assertFalse(note.exists());
		assertFalse(d.screen().contains("Photo note"));
		File voice = File.createTempFile("voice", ".3gp");
		ByteBuffer b = ByteBuffer.allocate(48).putInt(20).put("ftyp3gp4".getBytes()).putInt(0).put("3gp4".getBytes());
		Files.write(voice.toPath(), b.putInt(28).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(3000).array());
		d.file("avnotes/34.6728_33.0417_voice.3gp", voice);
		d.back();
		d.click("dashboard_notes");
		d.clickText(noteTitle());
		d.clickText("Play");
		assertTrue(d.screen().contains("Audio note"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		d.pump(3000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The chat's address search narrows cities to a picked district; history offers it again. */
	@Test
	public void districtPickedInAddressSearchForChat() throws Exception {
		openChat();
		d.click("button_searchaddress");
		assertEquals(SearchAddressActivity.class, d.top().getClass());
		d.click("search_by_name_district");
		d.clickText("Larnaka");
		assertEquals("District: Larnaka", text("search_by_name_district"));
		assertFalse(d.screen().contains("Strovolos"));
		d.clickText("Aradippou");
		assertEquals("Aradippou", text("text_bottom"));
		d.click("bottom_container_editloc");
		d.click("button_history");
		d.clickText("Aradippou");
		assertEquals("Aradippou", text("text_bottom"));
	}

	/** Two ranges a day, and a later rule that replaces one day's hours, as the POI details screen lists them. */
	@Test
	public void openingHoursShownPerDay() throws Exception {
		openPoi("Healthcare", 34.793, 32.431);
		assertEquals("Mo 08:00-13:00, 16:00-19:30|Tu 08:00-13:00, 16:00-19:30|We 08:00-13:00|Th 08:00-13:00, 16:00-19:30"
				+ "|Fr 08:00-13:00, 16:00-19:30|Sa 08:00-13:00, 16:00-19:30|Su 08:00-13:00, 16:00-19:30|",
				hours());
	}

	/** The same point with the same name is stored once; export and import refuse without data. */
	@Test
	public void favouriteRulesAndEmptyExportImport() throws Exception {
		openPoi("Healthcare", 34.793, 32.431);
		d.back();
		menu(MENU_FAVOURITES);
		menu(EXPORT);
		assertEquals(d.app.getString(R.string.no_fav_to_save), ShadowToast.getTextOfLatestToast());
		menu(IMPORT);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("favourites.gpx"));
		d.back();
		tap(34.793, 32.431, 0);
		for (int i = 0; i < 2; i++) {
			menu(POI_ADD_FAVOURITE);
			d.clickText("OK");
		}
		d.back();
		menu(MENU_FAVOURITES);
		assertEquals(1, ((AdapterView<?>) d.find("cyprus_favorites_list_points")).getCount());
	}

	// ---- a person's steps ----

	private void openMap() throws Exception {
		d.signIn("maria@example.com", "maria123");
		d.click("dashboard_map");
		assertEquals(MapActivity.class, d.top().getClass());
	}

	private void openChat() throws Exception {
		d.server.accounts.users.get(1).zoomers.put(2, "0");
		d.server.accounts.users.get(1).zoomersModified.put(2, "2026-12-01 10:00:00");
		d.server.accounts.users.get(2).tokens.add("andreas-phone");
		d.signIn("maria@example.com", "maria123");
		d.click("dashboard_messages");
		d.clickText("New message");
		d.clickText("Andreas P.");
		d.click("bottom_container_editloc");
	}

	/** Shows the category's POIs through a saved filter. */
	private void showPois(String category, String filterName) throws Exception {
		menu(MENU_CATEGORIES);
		d.clickText(category);
		d.clickText("Select all");
		d.findText("All Selected");
		d.click("cyprus_poi_filter_btn_filter_save_custom_filter");
		d.type("dialog", filterName);
		d.clickText("Yes");
		d.clickText(filterName);
		d.click("cyprus_poi_filter_btn_filter_show_on_map");
		assertEquals(MapActivity.class, d.top().getClass());
	}

	private void openPoi(String category, double lat, double lon) throws Exception {
		openMap();
		showPois(category, category + " places");
		zoomTo(12);
		pan(lat, lon);
		tap(lat, lon, 0);
		assertEquals(CyprusPoiDetailsActivity.class, d.top().getClass());
	}

	private OsmandMapTileView mapView() {
		return ((MapActivity) d.top()).getMapView();
	}

	private void zoomTo(int zoom) throws Exception {
		while (mapView().getZoom() != zoom) {
			d.click(mapView().getZoom() > zoom ? "map_zoom_out" : "map_zoom_in");
		}
	}

	/** Drags the map so that the point comes to the middle. */
	private void pan(double lat, double lon) throws Exception {
		OsmandMapTileView v = mapView();
		RotatedTileBox tb = v.getCurrentRotatedTileBox();
		float x = tb.getPixXFromLatLon(lat, lon), y = tb.getPixYFromLatLon(lat, lon);
		d.touch(v, x, y, v.getWidth() / 2f - x, v.getHeight() / 2f - y, 0);
	}

	/** A finger on the map at the point, dy pixels above it. */
	private void tap(double lat, double lon, float dy) throws Exception {
		RotatedTileBox tb = mapView().getCurrentRotatedTileBox();
		d.touch(mapView(), tb.getPixXFromLatLon(lat, lon), tb.getPixYFromLatLon(lat, lon) - dy, 0, 0, 0);
	}

	/** True when the map shows something other than its background at the point. */
	private boolean drawnAt(double lat, double lon) {
		OsmandMapTileView v = mapView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		RotatedTileBox tb = v.getCurrentRotatedTileBox();
		int x = (int) tb.getPixXFromLatLon(lat, lon), y = (int) tb.getPixYFromLatLon(lat, lon);
		int background = b.getPixel(x + 40, y + 40);
		return b.getPixel(x, y - 2) != background;
	}

	private void menu(int id) throws Exception {
		shadowOf(d.top()).clickMenuItem(id);
		d.pump();
	}

	private String text(String id) {
		return ((TextView) d.find(id)).getText().toString();
	}

	private String noteTitle() {
		return ((TextView) ((ViewGroup) d.find("cyprus_audionotes_list")).getChildAt(0)
				.findViewById(R.id.cyprus_audionotes_row_filter_list_txt_title)).getText().toString();
	}

	/** The week's rows of the POI details screen in front, as "Day hours|...". */
	private String hours() {
		LinearLayout days = (LinearLayout) d.top().findViewById(R.id.zoom_poidetails_openinghours_dynamic);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < days.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) days.getChildAt(i);
			s.append(((TextView) row.getChildAt(0)).getText()).append(' ').append(((TextView) row.getChildAt(1)).getText()).append('|');
		}
		return s.toString();
	}

	private static void write(File f, String content) throws Exception {
		try (FileWriter w = new FileWriter(f)) {
			w.write(content);
		}
	}
}
