package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng social SDK 4.x: only the members this app calls. */
public class UMImage {
    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
