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
 * click:ID, text:LABEL (tap the view showing it), type:ID=TEXT, menu:ID, back, wait:MS.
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
                    default: throw new IllegalArgumentException("unknown step " + step);
                }
                show(d, step);
            }
        } finally {
            d.stop();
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
