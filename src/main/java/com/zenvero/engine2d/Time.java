package com.zenvero.engine2d;

import android.os.SystemClock;
import android.util.Log;

/**
 * Frame timing kept in static state, so all callers share one clock; Reset must run before the
 * first StartFrame.
 */
public class Time {
    private static long now, last;
    private static int numFrames;
    private static long accumFramesTime;

    public static void Reset() {
        now = SystemClock.elapsedRealtime();
        last = now - 33; // Start as if the previous frame took 33 ms (about 30 FPS).
        numFrames = 0;
        accumFramesTime = 0;
    }

    public static float StartFrame() {
        now = SystemClock.elapsedRealtime();
        // SystemClock.elapsedRealtime is in milliseconds, so a 16 ms frame returns 0.016 seconds.
        long elapsed = now - last;
        last = now;
        accumFramesTime += elapsed;
        ++numFrames;

        return (elapsed > 0 ? (elapsed / 1000f) : 0.033f); // Never return 0 when no time has elapsed.
    }

    public static void ShowFPS() {
        if (accumFramesTime >= 1000) { // Show this every second approx.
            // numFrames is at least 1 here because accumFramesTime only grows in StartFrame.
            float aveFrameTime = (float)accumFramesTime / numFrames;
            Log.i("FPS", "Average FPS: " + (1000f/aveFrameTime) + " \tAverage frame time: " + aveFrameTime);
            numFrames = 0;
            accumFramesTime = 0;
        }
    }
}
