/*
 * All calls share one activity, page and module instance, so views and ids made by earlier lines
 * remain for later ones. Each line gets its own context, whose results are printed rather than
 * checked, and a call that throws ends the run.
 */
package com.dorrobex.modulequbianad;

import android.app.Activity;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Does the engine's part: opens a page, creates the module that module.json names, and calls
 * jsmethod_<name> for each line "<name> <json arguments>" of the file given as -Dcalls.
 * Run: mvn -q test -Dtest=ModuleExample -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UZWebView webView = new UZWebView(activity);
        activity.setContentView(webView);
        // module.json is read relative to the working directory. Its "class" value must name a
        // class with a public constructor taking a UZWebView, or the run stops with an exception.
        String descriptor = new String(Files.readAllBytes(Paths.get("module.json")), StandardCharsets.UTF_8);
        Object module = Class.forName(new JSONObject(descriptor).getString("class"))
                .getConstructor(UZWebView.class).newInstance(webView);
        // Without -Dcalls, getProperty gives null and Paths.get throws.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // The limit of 2 keeps spaces inside the JSON: ad_banner {"adId": "b1"} splits into
            // ad_banner and the whole object, and a bare name gets {}.
            String[] call = line.trim().split("\\s+", 2);
            System.out.println(line.trim());
            module.getClass().getMethod("jsmethod_" + call[0], UZModuleContext.class)
                    .invoke(module, new UZModuleContext(new JSONObject(call.length > 1 ? call[1] : "{}")));
        }
    }
}
