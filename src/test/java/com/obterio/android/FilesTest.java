package com.obterio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.obterio.android.activities.CyprusDashboardActivity;
import com.obterio.android.activities.CyprusDownloadFilesFragment;
import com.obterio.android.activities.CyprusPharmaciesMain;
import com.obterio.android.activities.CyprusSettingsActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import net.norlalix.plus.OsmandApplication;
import net.norlalix.plus.activities.MapActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import stubserver.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilesTest {
    private static final String[] LISTED = {"Cyprus_map.obf", "World_basemap.obf", "Cyprus_poi.txt", "voice/en_voice.zip"};
    private final TimeZone zone = TimeZone.getDefault();
    private AppDriver d;

    @Before
    public void start() throws Exception {
        newProcess();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        d = new AppDriver();
    }

    @After
    public void stop() {
        TimeZone.setDefault(zone);
        d.stop();
    }

    private static void newProcess() {
        CyprusDownloadFilesFragment.downloadIndexesThread = null;
        OsmandApplication.downloadIndexesThread = null;
    }

    private File file(String name) {
        return new File(((OsmandApplication) d.app).getAppPath(""), name);
    }

    private String text(String name) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    private void openSettingsDownloads() throws Exception {
        d.menu("settings");
        d.clickText("Download map files");
        d.pump(1000);
    }

    /** The welcome flow downloads every listed file into the app folder, then goes on to the dashboard. */
    @Test
    public void firstRunDownloadsListedFiles() throws Exception {
        assertTrue(d.signIn("maria@example.com", "maria123") instanceof CyprusDashboardActivity);
        for (String name : LISTED) {
            assertTrue(name, file(name).isFile());
        }
        assertTrue(text("Cyprus_poi.txt").contains("Nicolaou"));
    }

    /** A second run finds nothing to update (a file dated under ten minutes newer included); a file dated hours ahead is the only one fetched. */
    @Test
    public void secondRunUpdatesOnlyNewerFiles() throws Exception {
        d.signIn("maria@example.com", "maria123");
        long map = file("Cyprus_map.obf").lastModified();
        d.server.downloads.publishNewMapFile("Cyprus_map.obf", serverDate(LocalDateTime.now().plusMinutes(5)));
        restart();
        openSettingsDownloads();
        assertTrue(d.top() instanceof CyprusSettingsActivity);
        String later = serverDate(LocalDateTime.now().plusHours(6));
        d.server.downloads.publishNewMapFile("Cyprus_poi.txt", later);
        restart();
        openSettingsDownloads();
        d.findText("New map files are available.");
        d.click("btndownload");
        d.pump(2000);
        assertTrue(d.top() instanceof CyprusSettingsActivity);
        assertTrue(text("Cyprus_poi.txt").contains(later));
        assertEquals(map, file("Cyprus_map.obf").lastModified());
    }

    private static String serverDate(LocalDateTime t) {
        return t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A new run of the app: its activities and static state gone, then the launcher again. */
    private void restart() throws Exception {
        for (ActivityController<? extends Activity> c : d.stack) {
            c.get().finish();
        }
        d.pump();
        newProcess();
        d.launch();
        d.pump(1000);
    }

    /** On mobile data the download asks first; "No" downloads nothing and stays on the download screen. */
    @Test
    public void refusingMobileDataStopsDownload() throws Exception {
        d.network(ConnectivityManager.TYPE_MOBILE);
        d.signIn("maria@example.com", "maria123");
        d.findText("Wi-Fi is off. Download using mobile data?");
        d.clickText("No");
        d.pump(1000);
        for (String name : LISTED) {
            assertFalse(name, file(name).exists());
        }
        d.find("btndownload");
    }

    /** By day the pharmacies panel shows the three nearest of the downloaded POI file, nearest first; one shows on the map. */
    @Test
    public void dayPharmaciesComeFromPoiFileNearestFirst() throws Exception {
        openPharmacies(9, 11);
        assertFalse(d.screen().contains("Night shift"));
        assertEquals("Nicolaou", shownPharmacy());
        d.click("right_button");
        assertEquals("Petrou", shownPharmacy());
        d.click("right_button");
        assertEquals("Konstantinou", shownPharmacy());
        d.click("map_button");
        assertTrue(d.top() instanceof MapActivity);
        assertTrue(((TextView) d.find("map_popup_text")).getText().toString().startsWith("Konstantinou Pharmacy"));
    }

    /** By night the nearest pharmacy on duty (the server's shifts), and a district's lists by day. */
    @Test
    public void nightPharmaciesAndDistrictLists() throws Exception {
        openPharmacies(20, 22);
        d.findText("Night shift");
        LocalDate today = LocalDate.now();
        assertEquals(onDuty(2, today).name, shownPharmacy());
        d.clickText("By district");
        drawFrames();
        d.click("districts_spinner");
        d.clickText("Larnaca");
        assertEquals(Collections.singletonList(onDuty(4, today).name), listed());
        tapTab("Tomorrow");
        assertEquals(Collections.singletonList(onDuty(4, today.plusDays(1)).name), listed());
    }

    /** The pharmacies of the list on screen. */
    private List<String> listed() {
        List<String> names = new ArrayList<>();
        for (String line : d.screen().split("\n")) {
            if (line.startsWith("TextView #pharmacist: ")) {
                names.add(line.substring("TextView #pharmacist: ".length()));
            }
        }
        return names;
    }

    /** Draws the screen while app time passes, so that slides and scrolls (which move as frames are drawn) finish. */
    private void drawFrames() throws Exception {
        View root = d.top().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        d.pump();
    }

    /** A touch on a tab title of a PagerTabStrip (it handles touches, not clicks). */
    private void tapTab(String title) throws Exception {
        View tab = d.findText(title);
        float x = tab.getLeft() + tab.getWidth() / 2f;
        float y = tab.getTop() + tab.getHeight() / 2f;
        d.touch((View) tab.getParent(), x, y, 0, 0, 0);
        drawFrames();
    }

    private String shownPharmacy() {
        return ((TextView) d.find("pharmacistName")).getText().toString();
    }

    /** Signs in (the welcome flow downloads the files), sets the local time to fromHour..toHour, opens Pharmacies in Limassol. */
    private void openPharmacies(int fromHour, int toHour) throws Exception {
        d.signIn("maria@example.com", "maria123");
        setLocalHour(fromHour, toHour);
        d.gps(34.6791, 33.0441);
        d.click("dashboard_pharmacies");
        d.pump(1000);
        assertTrue(d.top() instanceof CyprusPharmaciesMain);
    }

    /** Picks a time zone in which it is now between fromHour and toHour:59 on a day other than Sunday. */
    private void setLocalHour(int fromHour, int toHour) {
        for (int h = -18; h <= 18; h++) {
            TimeZone tz = TimeZone.getTimeZone(String.format("GMT%+03d:00", h));
            Calendar c = Calendar.getInstance(tz);
            if (c.get(Calendar.HOUR_OF_DAY) >= fromHour && c.get(Calendar.HOUR_OF_DAY) <= toHour
                    && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                TimeZone.setDefault(tz);
                return;
            }
        }
        throw new AssertionError("no zone at " + fromHour);
    }

    /** The server's pharmacy of the district on duty on day: the i-th of n when (day + i) % n == 0. */
    private Files.Pharmacy onDuty(int district, LocalDate day) {
        List<Files.Pharmacy> list = new ArrayList<>();
        for (Files.Pharmacy p : d.server.downloads.pharmacies) {
            if (p.district == district) {
                list.add(p);
            }
        }
        return list.get((int) ((list.size() - day.toEpochDay() % list.size()) % list.size()));
    }
}
