/*
 * Starts the Cordova web app on the page from the EXTRA_URL extra, or on launchUrl when there is
 * none, then starts Baidu push with PUSH_API_KEY. The application context is kept in a static
 * field so that the static SetPush can later tag this device with SnsPlugin.token; SetPush relies
 * on onCreate having run first.
 */
package com.weldato.mycontact;

import android.content.Context;
import android.os.Bundle;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.zalretix.cordova.SnsPlugin;

import org.apache.cordova.CordovaActivity;

import java.util.Collections;

public class MainActivity extends CordovaActivity {
    private static final String PUSH_API_KEY = "YOUR_PUSH_API_KEY";

    private static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        // 推送通知点击时打开指定页面，否则打开首页
        String url = getIntent().getStringExtra("EXTRA_URL");
        loadUrl(url != null ? url : launchUrl);

        PushManager.startWork(appContext, PushConstants.LOGIN_TYPE_API_KEY, PUSH_API_KEY);
    }

    /**
     * 将当前用户token设为推送标签，绑定用户与推送。
     */
    public static void SetPush() {
        PushManager.setTags(appContext, Collections.singletonList(SnsPlugin.token));
    }
}
