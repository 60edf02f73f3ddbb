package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK 4.x: only the members this app calls.
 * The share panel is a list dialog of the registered platforms; sign-in knows only the profile that signIn gave.
 */
public class UMSocialService {
    public static final int CANCELED = 40000;

    private final SocializeConfig config = new SocializeConfig();
    private final SocializeEntity entity = new SocializeEntity();
    private final Map<SHARE_MEDIA, BaseShareContent> platformContents = new EnumMap<>(SHARE_MEDIA.class);
    private String shareText;
    private UMImage shareImage;
    private String accessToken;
    private Map<String, Object> profile;

    public SocializeConfig getConfig() {
        return config;
    }

    public SocializeEntity getEntity() {
        return entity;
    }

    public void setShareContent(String text) {
        shareText = text;
    }

    public void setShareMedia(UMImage image) {
        shareImage = image;
    }

    public void setShareMedia(BaseShareContent content) {
        platformContents.put(content.platform, content);
    }

    public void openShare(Activity activity, final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        final SHARE_MEDIA[] platforms = SocializeConfig.PLATFORMS.toArray(new SHARE_MEDIA[0]);
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].name();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseShareContent content = platformContents.get(platforms[which]);
                        if (content == null) {
                            content = new BaseShareContent(platforms[which]);
                            content.setShareContent(shareText);
                            content.setShareImage(shareImage);
                        }
                        entity.sent = content;
                        // Status 200 is reported at once and nothing is posted, while the real SDK
                        // sends the content to the platform before it reports.
                        listener.onComplete(platforms[which], 200, entity);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onComplete(null, CANCELED, entity);
                    }
                })
                .show();
    }

    /** The user signs in on the platform; only a test's own call does this. */
    public void signIn(String accessToken, Map<String, Object> profile) {
        this.accessToken = accessToken;
        this.profile = profile;
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        // Without a prior signIn this cancels; the real SDK opens the platform's authorization
        // screen instead.
        if (profile == null) {
            listener.onCancel(platform);
            return;
        }
        Bundle value = new Bundle();
        value.putString("access_token", accessToken);
        value.putString("uid", String.valueOf(profile.get("openid")));
        listener.onComplete(value, platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        if (profile == null) {
            listener.onComplete(CANCELED, null);
        } else {
            listener.onComplete(200, new HashMap<>(profile));
        }
    }
}
