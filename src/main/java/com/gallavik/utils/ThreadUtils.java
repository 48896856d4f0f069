/*
 * Runs a task on the main looper after delayMillis; each call makes a new Handler and returns
 * nothing to cancel the task with.
 */
package com.gallavik.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
