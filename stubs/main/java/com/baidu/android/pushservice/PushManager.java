package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Baidu push SDK: only the members this app calls.
 * It binds on the spot and reports to the app's PushMessageReceiver through PushMessageReceiver.ACTION.
 */
public class PushManager {
    /** The tags each app package has set. */
    public static final Map<String, List<String>> TAGS = new HashMap<>();

    public static void startWork(Context context, int loginType, String apiKey) {
        // The channel ID is the same on every run and device, because it is a name-based UUID of
        // the package name and API key; the real SDK's channel ID comes from its server.
        String channelId = UUID.nameUUIDFromBytes((context.getPackageName() + apiKey).getBytes(StandardCharsets.UTF_8)).toString();
        context.sendBroadcast(report(context, "onBind")
                .putExtra("appid", apiKey)
                .putExtra("userid", context.getPackageName())
                .putExtra("channelId", channelId));
    }

    public static void setTags(Context context, List<String> tags) {
        ArrayList<String> kept = new ArrayList<>(tags);
        TAGS.put(context.getPackageName(), kept);
        context.sendBroadcast(report(context, "onSetTags").putStringArrayListExtra("tags", kept));
    }

    private static Intent report(Context context, String method) {
        return new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("method", method)
                .putExtra("requestId", UUID.randomUUID().toString());
    }
}
