package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu push SDK: only the members this app calls.
 * onReceive turns the stand-in's broadcast (ACTION, a "method" extra and its values) into the callback.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String TAG = "PushMessageReceiver";
    public static final String ACTION = "com.baidu.android.pushservice.action.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = String.valueOf(intent.getStringExtra("method"));
        String requestId = intent.getStringExtra("requestId");
        // Only these three callbacks are ever dispatched, always with errorCode 0 and no failed
        // tags, and any other or missing method does nothing; the real SDK also delivers messages,
        // unbinds and tag lists, with real error codes.
        switch (method) {
            case "onBind":
                onBind(context, 0, intent.getStringExtra("appid"), intent.getStringExtra("userid"),
                        intent.getStringExtra("channelId"), requestId);
                break;
            case "onSetTags":
                onSetTags(context, 0, intent.getStringArrayListExtra("tags"), new ArrayList<String>(), requestId);
                break;
            case "onNotificationClicked":
                onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                        intent.getStringExtra("customContent"));
                break;
            default:
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContent);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContent);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContent);
}
