package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for the Umeng social SDK 4.x: only the members this app calls. */
public class SocializeConfig {
    /** The platforms registered by the handlers, in order, for every service. */
    public static final Set<SHARE_MEDIA> PLATFORMS = new LinkedHashSet<>();

    public void setSsoHandler(UMSsoHandler handler) {
        handler.addToSocialSDK();
    }
}
