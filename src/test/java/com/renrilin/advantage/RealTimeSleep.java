package com.renrilin.advantage;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep taking real time, as on a device, so that while the setup sender waits for
 * the controller's reply the main looper, kept in step with real time by AppTest.run, delivers it.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealTimeSleep extends ShadowPausedSystemClock {

    /**
     * Replaces the paused clock's sleep with Thread.sleep, so the wait takes real time.
     */
    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag that Thread.sleep cleared, so the caller can still see
            // it.
            Thread.currentThread().interrupt();
        }
    }
}
