/*
 * Debug logging that reaches Logcat only while isDebug, false at first, is set.
 */
package org.xutils.utils;

import android.util.Log;

public class JLog {
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }
}
