package com.mitaren.icebox.util;

import android.app.admin.DevicePolicyManager;

import org.xutils.x;

public class UninstallCheck {

    /**
     * True when a device policy blocks uninstalling the package.
     */
    public static boolean isAppUninstallable(String pkg) {
        DevicePolicyManager dpm = x.app().getSystemService(DevicePolicyManager.class);
        // A null admin asks as a caller that is not a device admin; with no policy service the
        // answer is false.
        return dpm != null && dpm.isUninstallBlocked(null, pkg);
    }
}
