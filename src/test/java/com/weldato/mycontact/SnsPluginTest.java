/*
 * Robolectric tests of SnsPlugin's share, wxLogin and key checks, plus the Weibo share screen,
 * each on a fresh MainActivity. Share takes a title, content, image URL and target URL, shows a
 * platform panel, and sends content shaped for the picked platform to a stub UMeng service that
 * keeps the last sent content. wxLogin answers the profile from a stub sign-in. With an unset key,
 * both goHome and share fail with the same message.
 */
package com.weldato.mycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SnsPluginTest {
    /**
     * The order of arguments is title, content, image URL, target URL, as the WEIXIN assertions
     * show.
     */
    private static final String SHARE = "[\"标题\", \"内容\", \"http://img.example/a.jpg\", \"http://site.example/p\"]";

    private ActivityController<MainActivity> controller;

    /** Launches MainActivity, closing the one launched before. */
    private MainActivity launch() {
        // Closes the previous activity first, so only one MainActivity is live per launch.
        close();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.close();
        }
    }

    private static BaseShareContent shareAndPick(MainActivity activity, String platform) throws Exception {
        PluginCall call = PluginCall.exec(activity, "share", SHARE);
        ShadowAlertDialog panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The item is found by its label; share answers ok once an item is picked.
        panel.clickOnItem(Arrays.asList(panel.getItems()).indexOf(platform));
        assertTrue(call.ok());
        // The stub entity's sent field holds the content last shared.
        return UMServiceFactory.getUMSocialService("com.umeng.share").getEntity().sent;
    }

    @Test
    public void shareSendsThePickedPlatformsContent() throws Exception {
        MainActivity activity = launch();
        // SMS gets one text: the content, a newline, then the target URL; the title and image are
        // dropped.
        assertEquals("内容\nhttp://site.example/p", shareAndPick(activity, "SMS").shareContent);

        BaseShareContent weixin = shareAndPick(activity, "WEIXIN");
        assertTrue(weixin instanceof WeiXinShareContent);
        assertEquals("标题", weixin.title);
        assertEquals("内容", weixin.shareContent);
        assertEquals("http://site.example/p", weixin.targetUrl);
        assertEquals("http://img.example/a.jpg", weixin.shareImage.url);
    }

    @Test
    public void dismissingTheSharePanelAnswersItsCode() throws Exception {
        PluginCall call = PluginCall.exec(launch(), "share", SHARE);
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        panel.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(call.ok());
        // 40000 has no quotes: the code is answered as a number, not a string.
        assertEquals("40000", call.message());
    }

    @Test
    public void wxLoginAnswersTheProfileWithTheFirstStepsToken() throws Exception {
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", "小明");
        profile.put("openid", "o1");
        profile.put("access_token", "from-profile");
        // Seeds the stub sign-in before launch: the first step's token T1 and a profile with its
        // own access_token.
        UMServiceFactory.getUMSocialService("com.umeng.login").signIn("T1", profile);
        MainActivity activity = launch();
        PluginCall call = PluginCall.exec(activity, "wxLogin", "[]");
        assertTrue(call.ok());
        JSONObject user = new JSONObject(call.message());
        assertEquals("小明", user.getString("nickname"));
        assertEquals("o1", user.getString("openid"));
        // The token from the first step wins over the profile's from-profile.
        assertEquals("T1", user.getString("access_token"));

        // With no token or profile, the login is answered as cancelled.
        UMServiceFactory.getUMSocialService("com.umeng.login").signIn(null, null);
        call = PluginCall.exec(activity, "wxLogin", "[]");
        assertEquals("\"取消授权\"", call.message());
    }

    private String setUpError(String key, String value) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo info = pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class),
                PackageManager.GET_META_DATA);
        // Overrides one meta-data value and re-registers the activity, so the next launch reads
        // it.
        info.metaData.putString(key, value);
        shadowOf(pm).addOrUpdateActivity(info);
        MainActivity activity = launch();
        PluginCall goHome = PluginCall.exec(activity, "goHome", "[]");
        // The arguments are empty, yet share fails with the same key error as goHome.
        PluginCall share = PluginCall.exec(activity, "share", "[]");
        assertFalse(goHome.ok());
        assertEquals(goHome.message(), share.message());
        return goHome.message();
    }

    @Test
    public void anUnsetKeyFailsEveryAction() throws Exception {
        // A key whose value is still the descriptive text counts as not set.
        assertEquals("\"未设置微信开放平台APPID\"", setUpError("WX_APPID", "微信开放平台APPID"));
        assertEquals("\"未设置友盟APPKEY\"", setUpError("UMENG_APPKEY", "友盟APPKEY"));
    }

    @Test
    public void weiboShareCallbackScreenOpens() {
        try (ActivityController<WBShareActivity> screen = Robolectric.buildActivity(WBShareActivity.class).setup()) {
            // The screen stays open after setup instead of finishing at once.
            assertFalse(screen.get().isFinishing());
        }
    }
}
