package com.umeng.socialize.media;

import android.app.Activity;

/** Stand-in for the Umeng social SDK 4.x: only the members this app calls. */
public class WBShareCallBackActivity extends Activity {
}
