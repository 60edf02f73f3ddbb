package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Stand-in for the Umeng social SDK 4.x: only the members this app calls. */
public class EmailHandler extends UMSsoHandler {
    public EmailHandler() {
        super(SHARE_MEDIA.EMAIL);
    }
}
