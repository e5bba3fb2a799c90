package com.obterio.android;

import android.net.ConnectivityManager;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (not a test: plain "mvn test" skips it). Runs the server replacement, starts the
 * launcher activity under Robolectric, and prints each screen's visible text and saves a PNG of it
 * to target/start/. A person's steps can be given as -Dsteps="a;b;..." with
 * click:ID (click:ID@LABEL in the row showing LABEL), text:LABEL (tap the view showing it), long:ID, longtext:LABEL, type:ID=TEXT (type:dialog=TEXT),
 * menu:ID or menu:TITLE, search:TEXT, back, wait:MS, signin:EMAIL=PASSWORD, what the phone gives: gps:LAT,LON,
 * net:wifi|mobile|none, contact:NAME=EMAIL, file:NAME=PATH (a file copied to the app folder zoomcy/NAME), on the map maptap:LAT,LON and maplong:LAT,LON,
 * and the server's operator actions op:earthquake=MAG, op:promo=TITLE[|URL], op:flash=DEALID, op:link=COMPANY,
 * op:answer=STATUS, op:write=TEXT[|LAT,LON], op:close (the last three on the newest emergency call).
 * Run: mvn -q test -Dtest=LaunchApp [-Dsteps=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    private int shot, toasts;

    @Test
    public void launch() throws Exception {
        AppDriver d = new AppDriver();
        try {
            d.launch();
            show(d, "start");
            String steps = System.getProperty("steps", "");
            for (String step : ("the app settled;" + steps).split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                String[] kv = step.split(":", 2);
                String arg = kv.length > 1 ? kv[1] : "";
                String[] at = arg.split(",");
                switch (kv[0]) {
                    case "the app settled": d.pump(); break;
                    case "click": d.click(arg); break;
                    case "text": d.clickText(arg); break;
                    case "long": d.longPress(d.find(arg)); break;
                    case "longtext": d.longPress(d.findText(arg)); break;
                    case "search": d.search(arg); break;
                    case "gps": d.gps(Double.parseDouble(at[0]), Double.parseDouble(at[1])); break;
                    case "net": d.network(arg.equals("wifi") ? ConnectivityManager.TYPE_WIFI : arg.equals("mobile") ? ConnectivityManager.TYPE_MOBILE : -1); d.pump(); break;
                    case "file": d.file(arg.substring(0, arg.indexOf('=')), new File(arg.substring(arg.indexOf('=') + 1))); break;
                    case "contact": d.contact(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                    case "maptap": d.mapTouch(Double.parseDouble(at[0]), Double.parseDouble(at[1]), 0); break;
                    case "maplong": d.mapTouch(Double.parseDouble(at[0]), Double.parseDouble(at[1]), 800); break;
                    case "type": d.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                    case "menu": d.menu(arg); break;
                    case "back": d.back(); break;
                    case "wait": d.pump(Long.parseLong(arg)); break;
                    case "signin": d.signIn(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                    case "op": operator(d, arg); d.pump(); break;
                    default: throw new IllegalArgumentException("unknown step " + step);
                }
                if (!show(d, step)) {
                    break;
                }
            }
        } finally {
            d.stop();
        }
    }

    /** The server replacement's operator side: what a company, an advertiser or the service does. */
    private void operator(AppDriver d, String op) {
        String[] kv = op.split("=", 2);
        String arg = kv.length > 1 ? kv[1] : "";
        String[] bar = arg.split("\\|", 2);
        int user = Integer.parseInt(d.app.getSharedPreferences(d.app.getString(R.string.pref_key_user_id), 0)
                .getString(d.app.getString(R.string.pref_user_id), "0"));
        int call = d.server.emergency.calls.isEmpty() ? 0 : java.util.Collections.max(d.server.emergency.calls.keySet());
        switch (kv[0]) {
            case "earthquake": d.server.social.earthquake(Double.parseDouble(arg), 34.8, 33.1, "Earthquake near Limassol"); break;
            case "promo": d.server.social.promo(user, 1, bar[0], "A message from Zoom Cyprus", bar.length > 1 ? bar[1] : null, null, "", "0", null); break;
            case "flash": d.server.offers.flashAd(user, Integer.parseInt(arg)); break;
            case "link": d.server.accounts.companyRequestsLink(user, arg); break;
            case "answer": d.server.emergency.companyAnswers(call, Integer.parseInt(arg), null, ""); break;
            case "write": d.server.emergency.companyWrites(call, bar[0], bar.length > 1 ? bar[1] : ""); break;
            case "close": d.server.emergency.closeCall(call); break;
            default: throw new IllegalArgumentException("unknown operator action " + op);
        }
    }

    /** Prints the screen after a step and saves its PNG; false when the app has closed its last screen. */
    private boolean show(AppDriver d, String step) throws Exception {
        if (d.top() == null) {
            System.out.println("== after " + step + ": the app closed its last screen; the start ends");
            return false;
        }
        String name = d.top().getClass().getSimpleName();
        File png = new File("target/start/" + String.format("%02d", shot++) + "-" + name + ".png");
        d.png(png);
        System.out.println("== after " + step + ": " + name + " (" + png + ")");
        System.out.print(d.screen());
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        return true;
    }
}
