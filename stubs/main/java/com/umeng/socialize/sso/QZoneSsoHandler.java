package com.umeng.socialize.sso;

import android.content.Context;
import com.umeng.socialize.bean.SHARE_MEDIA;

/** Stand-in for the Umeng social SDK 4.x: only the members this app calls. */
public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Context context, String appId, String appKey) {
        // appId and appKey are ignored, whereas the real handler uses them for sign-in.
        super(SHARE_MEDIA.QZONE);
    }
}
