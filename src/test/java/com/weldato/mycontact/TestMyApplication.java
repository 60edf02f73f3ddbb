/*
 * Wraps the parent's startup so the JVM's default uncaught-exception handler ends up as it began.
 */
package com.weldato.mycontact;

/**
 * Robolectric's application for the tests: Bugly's crash handler would end the test JVM when a background
 * thread throws, so the previous handler is put back.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        // This must be read before super.onCreate(); read afterward, it would already be the
        // handler that call installed.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }
}
