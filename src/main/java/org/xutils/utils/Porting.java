package org.xutils.utils;

import android.os.SystemProperties;

public class Porting {

    /**
     * The system property's value, or def when it is unset or empty.
     */
    public static String readProperty(String key, String def) {
        // Reads the property on every call, so later changes to it are seen.
        return SystemProperties.get(key, def);
    }
}
