/*
 * Polls done up to 500 times, each time sleeping 20 ms and then running the main looper's queued
 * work, so it gives up after about 10 s and fails on the last check.
 */
package com.weldato.mycontact;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper's work, as the app's background tasks post their answers there, until done is true.
 */
public class MainLooper {

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
