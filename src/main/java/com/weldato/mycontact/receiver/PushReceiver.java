/*
 * Handles callbacks from the Baidu push service. When binding succeeds, the channel id is saved in
 * the "app" preferences and announced in a broadcast so other components can pick it up. When a
 * notification is tapped, MainActivity opens, with the url taken from the custom JSON content when
 * there is one. All other callbacks do nothing.
 */
package com.weldato.mycontact.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.weldato.mycontact.MainActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userid, String channelId, String requestid) {
        // A null or empty channel id means nothing is saved or broadcast; errorCode is not
        // checked.
        if (!TextUtils.isEmpty(channelId)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("pushChannelId", channelId);
            // apply writes the value in the background, so the broadcast below may go out before
            // the write reaches disk.
            editor.apply();

            // Only receivers that filter on this exact action get it, and they read the id from
            // EXTRA_CHANNEL_ID.
            Intent intent = new Intent("com.weldato.mycontact.Qunyou.BACTION_PUSH_INFO");
            intent.putExtra("EXTRA_CHANNEL_ID", channelId);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestid) {

    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {

    }

    @Override
    public void onMessage(Context context, String message, String customContent) {

    }

    @Override
    public void onNotificationClicked(Context context, String title, String summary, String customContent) {
        String url = null;
        Log.d("QunyouApp", "push: " + title + "\n" + summary + "\n" + customContent);
        try {
            JSONObject extra = new JSONObject(customContent);
            // Content that is not valid JSON, or JSON without a url key, leaves url null, and
            // MainActivity is still opened.
            url = extra.getString("url");
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), MainActivity.class);
        // Needed because the activity is started from a receiver context, which is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An empty url is treated the same as a missing one, and no EXTRA_URL is added.
        if (url != null && !url.isEmpty()) {
            intent.putExtra("EXTRA_URL", url);
        }
        context.startActivity(intent);
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContent) {

    }
}
