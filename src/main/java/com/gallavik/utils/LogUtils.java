/*
 * Sends library messages to Android's log under one shared tag; e(show, msg) logs only when show
 * is true.
 */
package com.gallavik.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "gallavik";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(boolean show, String msg) {
        if (show) {
            e(msg);
        }
    }
}
