package org.xutils;

import android.app.Application;

/**
 * The project's entry to xUtils, which keeps its own HTTP manager in Ext.
 */
public class X {

    public static Application app() {
        return x.app();
    }

    public static class Ext {
        /**
         * Null until HttpManagerImplement.registerInstance fills it.
         */
        public static HttpManager httpManager;
    }
}
