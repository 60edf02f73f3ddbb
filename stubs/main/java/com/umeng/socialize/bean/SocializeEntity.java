package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseShareContent;

/** Stand-in for the Umeng social SDK 4.x: only the members this app calls. */
public class SocializeEntity {
    /** What the last share sent, or null when nothing was sent. */
    public BaseShareContent sent;
}
