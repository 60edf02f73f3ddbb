/*
 * Sets up the whole process at startup: crash reporting starts first, with verbose output only in
 * debug builds, and then the xUtils library starts with its debug logging turned off.
 */
package com.weldato.mycontact;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

import org.xutils.x;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", BuildConfig.DEBUG);

        x.Ext.init(this);
        x.Ext.setDebug(false); // 不输出debug日志
    }
}
