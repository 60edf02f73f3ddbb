/*
 * Robolectric tests of the Baidu push wiring against a stubbed push service. Launching
 * MainActivity must leave a channel id saved in the app preferences and broadcast under
 * CHANNEL_ACTION, while an empty id is dropped. A notification-click broadcast must start
 * MainActivity in a new task, passing the url from the custom JSON as EXTRA_URL. setToken must
 * store the token and tag the device with it.
 */
package com.weldato.mycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.weldato.mycontact.receiver.PushReceiver;
import com.zalretix.cordova.SnsPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String CHANNEL_ACTION = "com.weldato.mycontact.Qunyou.BACTION_PUSH_INFO";

    private final Application app = RuntimeEnvironment.getApplication();

    private String savedChannelId() {
        // Mode 0 is MODE_PRIVATE; null means nothing was saved.
        return app.getSharedPreferences("app", 0).getString("pushChannelId", null);
    }

    @Test
    public void launchBindsPushAndSavesTheChannel() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Runs what the launch queued on the main looper before the channel is read.
            shadowOf(Looper.getMainLooper()).idle();
            String channelId = savedChannelId();
            assertNotNull(channelId);
            Intent sent = shadowOf(app).getBroadcastIntents().stream()
                    .filter(intent -> CHANNEL_ACTION.equals(intent.getAction())).findFirst().get();
            assertEquals(channelId, sent.getStringExtra("EXTRA_CHANNEL_ID"));
        }
    }

    @Test
    public void anEmptyChannelIsNeitherSavedNorSent() {
        // The arguments are the context, error code 0, app id, user id, an empty channel id and
        // request id.
        new PushReceiver().onBind(app, 0, "app", "user", "", "request");
        assertNull(savedChannelId());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    private Intent clickNotification(String customContent) {
        // The package limits the broadcast to this app's receivers; the method extra picks
        // onNotificationClicked.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("method", "onNotificationClicked").putExtra("title", "新消息")
                .putExtra("description", "摘要").putExtra("customContent", customContent));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    @Test
    public void notificationClickOpensItsUrl() {
        assertEquals("http://site.example/news/1",
                clickNotification("{\"url\": \"http://site.example/news/1\"}").getStringExtra("EXTRA_URL"));
        // Custom content that is not JSON starts MainActivity with no URL, so it opens launchUrl.
        assertFalse(clickNotification("not json").hasExtra("EXTRA_URL"));
    }

    @Test
    public void setTokenBindsTheUserToPush() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            PluginCall call = PluginCall.exec(controller.get(), "setToken", "[\"U123\"]");
            assertEquals("\"ok\"", call.message());
            assertEquals("U123", SnsPlugin.token);
            // The stub keeps tags per package name.
            assertEquals(Collections.singletonList("U123"), PushManager.TAGS.get(app.getPackageName()));
        }
    }
}
