/*
 * Adds nothing of its own; all behaviour comes from the library share-callback activity it
 * extends.
 */
package com.weldato.mycontact;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
