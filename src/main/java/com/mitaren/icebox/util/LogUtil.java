/*
 * Routes debug, info and warning messages to the platform log under one tag, and the DEBUG
 * constant gates every call.
 */
package com.mitaren.icebox.util;

import android.util.Log;

/**
 * @brief This class for all logging functions
 *
 */
public class LogUtil {
    private static final String TAG = "PrizeIceBox";

    /**
     * Since this is true, every method logs; with false, every method here would log nothing.
     */
    private static final boolean DEBUG = true;

    public static void d(final String arg) {
        if (DEBUG) {
            Log.d(TAG, arg);
        }
    }

    public static void i(final String arg) {
        if (DEBUG) {
            Log.i(TAG, arg);
        }
    }

    public static void w(final String arg) {
        if (DEBUG) {
            Log.w(TAG, arg);
        }
    }

    public static void w(final String arg, final Throwable t) {
        if (DEBUG) {
            Log.w(TAG, arg, t);
        }
    }
}
