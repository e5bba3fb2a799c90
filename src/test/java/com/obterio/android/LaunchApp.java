package com.obterio.android;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test: plain "mvn test" skips it). Runs the server replacement, starts the
 * launcher activity under Robolectric, and prints each screen's visible text and saves a PNG of it
 * to target/start/. A person's steps can be given as -Dsteps="a;b;..." with
 * click:ID, text:LABEL (tap the view showing it), type:ID=TEXT, menu:ID, back, wait:MS, signin:EMAIL=PASSWORD,
 * and the server's operator actions op:earthquake=MAG, op:promo=TITLE, op:flash=DEALID, op:link=COMPANY,
 * op:answer=STATUS, op:write=TEXT, op:close (the last three on the newest emergency call).
 * Run: mvn -q test -Dtest=LaunchApp [-Dsteps=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    private int shot;

    @Test
    public void launch() throws Exception {
        AppDriver d = new AppDriver();
        try {
            d.launch();
            show(d, "start");
            d.pump();
            show(d, "the app settled");
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                String[] kv = step.split(":", 2);
                String arg = kv.length > 1 ? kv[1] : "";
                switch (kv[0]) {
                    case "click": d.click(arg); break;
                    case "text": d.clickText(arg); break;
                    case "type": d.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                    case "menu": d.menu(arg); break;
                    case "back": d.back(); break;
                    case "wait": d.pump(Long.parseLong(arg)); break;
                    case "signin": d.signIn(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                    case "op": operator(d, arg); d.pump(); break;
                    default: throw new IllegalArgumentException("unknown step " + step);
                }
                show(d, step);
            }
        } finally {
            d.stop();
        }
    }

    /** The server replacement's operator side: what a company, an advertiser or the service does. */
    private void operator(AppDriver d, String op) {
        String[] kv = op.split("=", 2);
        String arg = kv.length > 1 ? kv[1] : "";
        int user = Integer.parseInt(d.app.getSharedPreferences(d.app.getString(R.string.pref_key_user_id), 0)
                .getString(d.app.getString(R.string.pref_user_id), "0"));
        int call = d.server.emergency.calls.isEmpty() ? 0 : java.util.Collections.max(d.server.emergency.calls.keySet());
        switch (kv[0]) {
            case "earthquake": d.server.social.earthquake(Double.parseDouble(arg), 34.8, 33.1, "Earthquake near Limassol"); break;
            case "promo": d.server.social.promo(user, 1, arg, "A message from Zoom Cyprus", null, null, "", "0", null); break;
            case "flash": d.server.offers.flashAd(user, Integer.parseInt(arg)); break;
            case "link": d.server.accounts.companyRequestsLink(user, arg); break;
            case "answer": d.server.emergency.companyAnswers(call, Integer.parseInt(arg), null, ""); break;
            case "write": d.server.emergency.companyWrites(call, arg); break;
            case "close": d.server.emergency.closeCall(call); break;
            default: throw new IllegalArgumentException("unknown operator action " + op);
        }
    }

    private void show(AppDriver d, String step) throws Exception {
        String name = d.top().getClass().getSimpleName();
        File png = new File("target/start/" + String.format("%02d", shot++) + "-" + name + ".png");
        d.png(png);
        System.out.println("== after " + step + ": " + name + " (" + png + ")");
        System.out.print(d.screen());
    }
}
