package com.mitaren.icebox.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The system calls that IceBox, as a system app, makes for other users and for all users.
 */
public class SysReflect {
    private final Context mContext;
    private final PackageManager mPm;

    public SysReflect(Context context, PackageManager pm) {
        mContext = context;
        mPm = pm;
    }

    /**
     * The uid carries the user; with the usual range of 100000 uids per user, uid 1010123 gives
     * user 10.
     */
    public static int getUserId(int uid) {
        return UserHandle.getUserId(uid);
    }

    /**
     * Returns null when the package is absent for that user.
     */
    public ApplicationInfo getApplicationInfoAsUser(String pkg, int flags, int userId) {
        try {
            return mPm.getApplicationInfoAsUser(pkg, flags, userId);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Goes through the given user's package manager, which passes this app as the calling package.
     */
    public void setApplicationEnabledSetting(String pkg, int state, int flags, int userId,
            String callingPackage) {
        userContext(userId).getPackageManager().setApplicationEnabledSetting(pkg, state, flags);
    }

    public void registerReceiverForAllUsers(Context context, BroadcastReceiver receiver,
            IntentFilter filter) {
        // A null permission lets any sender's broadcast through; a null scheduler runs onReceive
        // on the main thread.
        context.registerReceiverForAllUsers(receiver, filter, null, null);
    }

    /**
     * The current user's clone profile, or null when there is none.
     */
    public UserInfo getCloneUserInfo() {
        UserManager um = mContext.getSystemService(UserManager.class);
        // Searches only the calling user's profiles and returns the first clone profile found.
        for (UserInfo user : um.getProfiles(UserHandle.myUserId())) {
            if (user.isCloneProfile()) {
                return user;
            }
        }
        return null;
    }

    /**
     * The clone user's own installed apps that AppInfoTool shows; empty when there is no clone user.
     */
    public List<ApplicationInfo> getCloneApplication(UserInfo cloneUser, ArrayList<String> inputMethods) {
        List<ApplicationInfo> apps = new ArrayList<>();
        if (cloneUser == null) {
            return apps;
        }
        for (ApplicationInfo app : userContext(cloneUser.id).getPackageManager().getInstalledApplications(0)) {
            // Keeps only apps whose uid belongs to the clone user, and only those AppInfoTool
            // would show.
            if (getUserId(app.uid) == cloneUser.id && AppInfoTool.shouldShow(app, inputMethods)) {
                apps.add(app);
            }
        }
        return apps;
    }

    private Context userContext(int userId) {
        // A context bound to that user; its package manager then acts for that user.
        return mContext.createContextAsUser(UserHandle.of(userId), 0);
    }
}
