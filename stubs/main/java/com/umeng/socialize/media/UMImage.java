package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng social SDK 4.x (not served by any registry): only the members this app calls. */
public class UMImage {
    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
