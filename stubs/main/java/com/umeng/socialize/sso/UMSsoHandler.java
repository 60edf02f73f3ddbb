package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/** Stand-in for the Umeng social SDK 4.x: only the members this app calls. */
public abstract class UMSsoHandler {
    protected SHARE_MEDIA platform;

    protected UMSsoHandler(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public void addToSocialSDK() {
        SocializeConfig.PLATFORMS.add(platform);
    }
}
