package com.obterio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;
import com.obterio.android.views.OsmandMapTileView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import net.norlalix.data.RotatedTileBox;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

/**
 * Does the host's part for the app under Robolectric, as a phone would: starts the launcher
 * activity, lets time pass on the main looper, runs the services the app starts, follows the
 * activities it starts (and hands results back), and delivers the pushes the server replacement
 * queued for this device to GCMIntentService; it is the phone's GPS, network, contacts app, media
 * player and web view too. Used by the start (LaunchApp) and the tests.
 */
public class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StubServer server;
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private ActivityController<? extends Activity> focused;

    public AppDriver() throws Exception {
        server = StubServer.start(Integer.getInteger("stub.port", StubServer.PORT));
        network(ConnectivityManager.TYPE_WIFI);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
    }

    /** The phone's GPS reports the position now. */
    public void gps(double lat, double lon) throws Exception {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        pump();
    }

    /** A contact in the phone's contacts app. */
    public void contact(String name, String email) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        v.put(ContactsContract.CommonDataKinds.Email.DATA, email);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI, v);
    }

    /**
     * The phone's contacts app: the rows put in, each its own data row (_id, contact_id and photo_id
     * are its number). Rows put in under Profile are the owner's card; a query with an argument
     * gives the row of that _id, any other query the rows with an e-mail address.
     */
    public static class Contacts extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            boolean profile = uri.getPath().startsWith("/profile");
            for (int n = 1; n <= rows.size(); n++) {
                ContentValues v = rows.get(n - 1);
                if (args != null ? !args[0].equals(String.valueOf(n)) : profile ? !v.containsKey("is_user_profile")
                        : v.get(ContactsContract.CommonDataKinds.Email.DATA) == null) {
                    continue;
                }
                Object[] r = new Object[projection.length];
                for (int i = 0; i < r.length; i++) {
                    r[i] = projection[i].matches("_id|contact_id|photo_id") ? (Object) n : v.get(projection[i]);
                }
                c.addRow(r);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.getPath().startsWith("/profile")) {
                values.put("is_user_profile", 1);
            }
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A file of this computer copied to the phone's app folder (zoomcy/NAME), as a person copies one over USB. */
    public void file(String name, File from) throws Exception {
        File to = new File(Environment.getExternalStorageDirectory(), "zoomcy/" + name);
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        media(to);
    }

    /**
     * The phone's media player reads the file: a 3GP/MP4 file ("ftyp" header) plays for the length its
     * movie header gives ("mvhd", version 0: timescale, then duration); any other file it refuses.
     */
    private static void media(File f) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        String s = new String(b, StandardCharsets.ISO_8859_1);
        int at = s.indexOf("mvhd");
        DataSource source = DataSource.toDataSource(f.getAbsolutePath());
        if (s.startsWith("ftyp", 4) && at > 0 && at + 24 <= b.length) {
            ByteBuffer h = ByteBuffer.wrap(b);
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) (h.getInt(at + 20) * 1000L / h.getInt(at + 16)), 0));
        } else {
            ShadowMediaPlayer.addException(source, new IOException("Prepare failed.: status=0x1"));
        }
    }

    /** The phone's network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
    public void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    public void stop() {
        server.stop();
    }

    /** Starts the launcher activity of the manifest (call pump() to let the app go on). */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name);
        open(main);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        int at = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing()) {
                at = i;
            }
        }
        int flags = intent.getFlags();
        if (at >= 0 && (flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) != 0) {
            ActivityController<? extends Activity> found = stack.get(at);
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (stack.size() > at + 1) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
            } else if (at < stack.size() - 1) {
                stack.get(stack.size() - 1).pause().stop();
                stack.remove(at);
                stack.add(found);
            }
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0 || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                found.newIntent(intent);
                found.restart().resume();
                return;
            }
            stack.remove(at).pause().stop().destroy();
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Lets time pass (about ms milliseconds of app time, real network waits included) until the app is quiet. */
    public void pump(long ms) throws Exception {
        int quiet = 0;
        for (long t = 0; t < ms || quiet < 8; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean busy = step();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(busy ? 5 : 25);
            if (t > ms + 30000) {
                break;
            }
        }
    }

    public void pump() throws Exception {
        pump(400);
    }

    /** One round of the host's work; true when something happened. */
    boolean step() throws Exception {
        boolean busy = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
            busy = true;
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            for (ServiceController<? extends Service> s : new ArrayList<>(services)) {
                if (next.getComponent() != null && s.get().getClass().getName().equals(next.getComponent().getClassName())) {
                    s.destroy();
                    services.remove(s);
                }
            }
        }
        for (ServiceController<? extends Service> s : new ArrayList<>(services)) {
            if (shadowOf(s.get()).isStoppedBySelf()) {
                s.destroy();
                services.remove(s);
            }
        }
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("(leaves the app: " + next + ")");
                continue;
            }
            open(next);
            busy = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                ShadowActivity child = shadowOf(c.get());
                boolean wasTop = i == stack.size() - 1;
                c.pause().stop().destroy();
                stack.remove(i);
                if (i > 0) {
                    Activity parent = stack.get(i - 1).get();
                    ShadowActivity.IntentForResult asked = shadowOf(parent).getNextStartedActivityForResult();
                    if (asked != null) {
                        shadowOf(parent).receiveResult(asked.intent, child.getResultCode(), child.getResultIntent());
                    }
                    if (wasTop) {
                        stack.get(i - 1).restart().resume();
                    }
                }
                busy = true;
            }
        }
        ActivityController<? extends Activity> front = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (front != focused) {
            if (stack.contains(focused)) {
                focused.windowFocusChanged(false);
            }
            if (front != null) {
                front.windowFocusChanged(true);
            }
            focused = front;
        }
        busy |= deliverPushes();
        drawFrame();
        return busy;
    }

    private Canvas frame;

    /** Draws the windows as the screen would, so that scrolls and animations that run while drawing go on. */
    void drawFrame() {
        if (frame == null) {
            frame = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        }
        for (View w : windows()) {
            draw(w, frame);
        }
    }

    /** Draws a window at the animation clock's time, as the screen's frames do. */
    static void draw(View w, Canvas c) {
        Object attached = ReflectionHelpers.getField(w, "mAttachInfo");
        if (attached != null) {
            ReflectionHelpers.setField(attached, "mDrawingTime", AnimationUtils.currentAnimationTimeMillis());
        }
        w.draw(c);
    }

    @SuppressWarnings("unchecked")
    void startService(Intent intent) throws Exception {
        ComponentName c = intent.getComponent();
        if (c == null) {
            return;
        }
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(c.getClassName());
        for (ServiceController<? extends Service> s : services) {
            if (s.get().getClass() == cls && !(s.get() instanceof IntentService)) {
                s.withIntent(intent).startCommand(0, 1);
                return;
            }
        }
        ServiceController<? extends Service> s = Robolectric.buildService(cls, intent).create();
        if (s.get() instanceof IntentService) {
            java.lang.reflect.Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(s.get(), intent);
            s.destroy();
        } else {
            s.startCommand(0, 1);
            services.add(s);
        }
    }

    /** Hands the pushes queued for this device's token to GCMIntentService, as Google's service would. */
    public boolean deliverPushes() throws Exception {
        String token = net.norlalix.plus.OsmandApplication.regId;
        if (token == null) {
            return false;
        }
        List<String> pushes = server.takePushes(token);
        for (String message : pushes) {
            Intent intent = new Intent(app, GCMIntentService.class).putExtra("from", "zoomcyprus").putExtra("message", message);
            ServiceController<GCMIntentService> s = Robolectric.buildService(GCMIntentService.class, intent).create();
            s.startCommand(0, 1);
            s.destroy();
        }
        return !pushes.isEmpty();
    }

    /** A returning user from the start (or the login screen): English, log in with e-mail and password, take the offered map files, on to the dashboard. */
    public Activity signIn(String email, String password) throws Exception {
        if (top() == null) {
            launch();
        }
        pump();
        for (String button : new String[] {"zoom_selectlanguage_popup_english_button", "button_login"}) {
            try {
                click(button);
            } catch (AssertionError notShown) {
                // a later screen: the language is chosen, or the login screen is open
            }
        }
        type("zoom_login_editext_email", email);
        type("zoom_login_editext_password", password);
        click("zoom_login_text_loginbutton");
        pump(1000);
        if (!(top() instanceof com.obterio.android.activities.CyprusDashboardActivity)) {
            click("btndownload");
            pump(2000);
        }
        return top();
    }

    // ---- what a person does ----

    /** The window roots of the front activity and above, topmost last (activity, dialogs, pop-ups, overlays). */
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        int from = top() == null ? 0 : Math.max(0, all.indexOf(top().getWindow().peekDecorView()));
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (v.isShown() && (i >= from || activityOf(v.getContext()) == top())) {
                out.add(v);
            }
        }
        return out;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The shown view with that id name, or that number for views the app numbers itself; ID@LABEL is the one in the row showing LABEL. */
    public View find(String idName) {
        String[] at = idName.split("@", 2);
        int id = at[0].matches("\\d+") ? Integer.parseInt(at[0]) : app.getResources().getIdentifier(at[0], "id", app.getPackageName());
        List<View> w = windows();
        for (int i = w.size() - 1; i >= 0; i--) {
            View row = at.length > 1 ? findText(w.get(i), at[1]) : w.get(i);
            View v = null;
            while (row != null && (v = shown(row, id)) == null) {
                row = row.getParent() instanceof View ? (View) row.getParent() : null;
            }
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no view #" + idName + " on screen:\n" + screen());
    }

    /** The innermost shown view with that id, as a finger on it reaches the view inside a container of the same id. */
    private static View shown(View v, int id) {
        for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = shown(((ViewGroup) v).getChildAt(i), id);
            if (f != null) {
                return f;
            }
        }
        return v.isShown() && v.getId() == id ? v : null;
    }

    public View findText(String text) {
        List<View> w = windows();
        for (int i = w.size() - 1; i >= 0; i--) {
            View v = findText(w.get(i), text);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no \"" + text + "\" on screen:\n" + screen());
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    public void click(String idName) throws Exception {
        tap(find(idName));
    }

    public void clickText(String text) throws Exception {
        tap(findText(text));
    }

    /** Taps a view: a list row is clicked as an item of its list, anything else as itself. */
    void tap(View v) throws Exception {
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            if (row.hasOnClickListeners() || row.isClickable()) {
                break;
            }
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView && !row.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int pos = list.getPositionForView(row);
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        } else {
            row.performClick();
        }
        pump();
    }

    /** A long press: on a list row as an item of its list, else on the view or the nearest one that takes it. */
    public void longPress(View v) throws Exception {
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView) && !row.isLongClickable()) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = row.getParent() instanceof AdapterView ? (AdapterView<?>) row.getParent() : null;
        if (list != null && list.getOnItemLongClickListener() != null) {
            int pos = list.getPositionForView(row);
            list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
        } else {
            row.performLongClick();
        }
        pump();
    }

    /** Types into a field, and lets a list that it filters settle; "dialog" is the field of the dialog in front. */
    public void type(String idName, String text) throws Exception {
        ((EditText) (idName.equals("dialog") ? first(windows().get(windows().size() - 1), EditText.class) : find(idName))).setText(text);
        pump();
    }

    /** Taps an options menu item by its id name, or an action bar item or options menu item by its title. */
    public void menu(String name) throws Exception {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        ArrayList<View> found = new ArrayList<>();
        for (View w : windows()) {
            w.findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        }
        if (id == android.R.id.home) {
            // The action bar's home item carries the bar's title, as on a phone.
            top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id).setTitle(top().getTitle()));
        } else if (id != 0) {
            shadowOf(top()).clickMenuItem(id);
        } else if (!found.isEmpty()) {
            found.get(0).performClick();
        } else {
            Activity a = top();
            Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
            a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
            MenuItem item = null;
            for (int i = 0; i < menu.size(); i++) {
                item = name.contentEquals(menu.getItem(i).getTitle()) ? menu.getItem(i) : item;
            }
            if (item == null) {
                throw new AssertionError("no menu item " + name + " on screen:\n" + screen());
            }
            a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }
        pump();
    }

    /** Types into the action bar's search field and submits it. */
    public void search(String text) throws Exception {
        Menu menu = shadowOf(top()).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).getActionView() instanceof SearchView) {
                menu.getItem(i).expandActionView();
                ((SearchView) menu.getItem(i).getActionView()).setQuery(text, true);
                pump();
                return;
            }
        }
        throw new AssertionError("no search field on screen:\n" + screen());
    }

    /** The back key: it closes the dialog in front, else goes to the screen's own handling. */
    public void back() throws Exception {
        List<View> w = windows();
        for (Dialog g : ShadowDialog.getShownDialogs()) {
            if (g.isShowing() && g.getWindow().peekDecorView() == w.get(w.size() - 1)) {
                g.onBackPressed();
                pump();
                return;
            }
        }
        top().onBackPressed();
        pump();
    }

    /** A finger on the map at the point, held for ms (a long press from 500 ms on). */
    public void mapTouch(double lat, double lon, long ms) throws Exception {
        View map = null;
        for (View w : windows()) {
            map = map == null ? first(w, OsmandMapTileView.class) : map;
        }
        RotatedTileBox tb = ((OsmandMapTileView) map).getCurrentRotatedTileBox();
        touch(map, tb.getPixXFromLatLon(lat, lon), tb.getPixYFromLatLon(lat, lon), 0, 0, ms);
    }

    /** A finger down at x/y on the view, moved by dx/dy, held for ms, up. */
    public void touch(View v, float x, float y, float dx, float dy, long ms) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        if (ms > 0) {
            pump(ms);
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        pump();
    }

    /** The first shown view of the type in the window, or null. */
    public static View first(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = first(((ViewGroup) v).getChildAt(i), type);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The visible text of every window, one view a line. */
    public String screen() {
        StringBuilder s = new StringBuilder();
        for (View w : windows()) {
            dump(w, "", s);
        }
        return s.toString();
    }

    private void dump(View v, String indent, StringBuilder s) {
        // the host's web view lays out at 0x0, so it is shown by what it loaded
        if (v instanceof WebView && v.isShown() && shadowOf((WebView) v).getLastLoadedUrl() != null) {
            s.append(indent).append("WebView: ").append(page(shadowOf((WebView) v).getLastLoadedUrl())).append('\n');
        }
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
        text = v instanceof CompoundButton ? ((((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text).trim() : text;
        String hint = v instanceof EditText && ((EditText) v).getHint() != null ? ((EditText) v).getHint().toString() : "";
        if (!text.isEmpty() || !hint.isEmpty()) {
            String id = "";
            if (v.getId() != View.NO_ID) {
                try {
                    id = " #" + v.getResources().getResourceEntryName(v.getId());
                } catch (Exception e) {
                    id = " #" + v.getId();
                }
            }
            s.append(indent).append(v.getClass().getSimpleName()).append(id).append(": ")
                    .append(text.isEmpty() ? "[" + hint + "]" : text.replace('\n', ' ')).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent, s);
            }
        }
    }

    /** The page a web view shows: its address after redirects and its text, as the phone's web engine loads it. */
    static String page(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = c.getInputStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return c.getURL() + " " + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            }
        } catch (Exception e) {
            return url + " (not loaded: " + e + ")";
        }
    }

    /** Draws the topmost windows into a PNG file. */
    public void png(File out) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View w : windows()) {
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            draw(w, canvas);
            canvas.restore();
        }
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
