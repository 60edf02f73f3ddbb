/*
 * Launches MainActivity from the launcher intent, with and without EXTRA_URL, and checks which
 * page the web view loaded. Each launch also checks that the application is MyApplication as
 * xUtils sees it, and that the plugin's hideNavigationBar and goHome actions answer ok.
 */
package com.weldato.mycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String launch(Intent intent) throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup()) {
            MainActivity activity = controller.get();
            assertTrue(x.app() instanceof MyApplication);
            assertEquals("\"ok\"", PluginCall.exec(activity, "hideNavigationBar", "[]").message());
            PluginCall call = PluginCall.exec(activity, "goHome", "[]");
            assertTrue(call.ok());
            assertEquals("\"ok\"", call.message());
            // 100 is the id under which the Cordova web view is found, as in PluginCall.plugin.
            WebView webView = activity.findViewById(100);
            return shadowOf(webView).getLastLoadedUrl();
        }
    }

    @Test
    public void launcherStartsTheAppWithItsStartPageAndPlugin() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.weldato.mycontact");
        // Without the extra, the start page from launchUrl is loaded.
        assertEquals("file:///android_asset/www/index.html", launch(launcher));
        // A copy of the launcher intent, so only the extra differs.
        Intent page = new Intent(launcher).putExtra("EXTRA_URL", "http://site.example/p/1");
        assertEquals("http://site.example/p/1", launch(page));
    }
}
