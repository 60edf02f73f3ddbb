package com.umeng.socialize.bean;

/** Stand-in for the Umeng social SDK 4.x: only the members this app calls. */
public enum SHARE_MEDIA {
    SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SMS, EMAIL
}
