/*
 * Keeps one shared list of listeners, tells them when an app scan finishes or app states change,
 * and starts an app reload when asked. Listeners are held through weak references, so registering
 * does not keep a listener alive, and collected ones are skipped during dispatch. Registration
 * ignores a listener that is already present, compared by identity. The reload path records the
 * current default input method, clears AppInfoTool's scan-success flag and starts an
 * AppLoadAsyncTask that is given the handler and MSG_SCAN_APP_SUCCESS.
 */
package com.mitaren.icebox.callback;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import com.mitaren.icebox.bean.Constants;
import com.mitaren.icebox.util.AppInfoTool;
import com.mitaren.icebox.util.AppLoadAsyncTask;
import com.mitaren.icebox.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppUpdateMonitor {

    private static final String TAG = "AppUpdateMonitor";

    public static String mThemePath;
    public static String mDefInputMethod;
    private static AppUpdateMonitor sInstance;

    private final CopyOnWriteArrayList<WeakReference<AppUpdateMonitorCallback>> mCallbacks =
        new CopyOnWriteArrayList<WeakReference<AppUpdateMonitorCallback>>();


    public AppUpdateMonitor(Context context) {
    }

    /**
     * Created lazily on first call; the constructor ignores the context, so later calls return the
     * same instance whatever context they pass.
     */
    public static AppUpdateMonitor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppUpdateMonitor(context);
        }
        return sInstance;
    }

    public void registerCallback(AppUpdateMonitorCallback callback) {
        LogUtil.d("register callback for " + callback);
        // Prevent adding duplicate callbacks
        for (int i = 0; i < mCallbacks.size(); i++) {
            if (mCallbacks.get(i).get() == callback) {
                return;
            }
        }
        mCallbacks.add(new WeakReference<AppUpdateMonitorCallback>(callback));
    }

    public void removeCallback(AppUpdateMonitorCallback callback) {
        LogUtil.d("unregister callback for " + callback);
        // Walks backwards so removing an entry does not shift the indices still to be visited.
        for (int i = mCallbacks.size() - 1; i >= 0; i--) {
            if (mCallbacks.get(i).get() == callback) {
                mCallbacks.remove(i);
            }
        }
    }

    public void handleScanAppSuccess() {
        for (int i = 0; i < mCallbacks.size(); i++) {
                    AppUpdateMonitorCallback cb =  mCallbacks.get(i).get();
                    // A null here means the listener was garbage-collected; its entry stays in the
                    // list.
                    if (cb != null) {
               		   cb.updateScanAppSuccess();
                	}
                }
    }


   public void handleUpdateAppStateChanged() {
        for (int i = 0; i < mCallbacks.size(); i++) {
                    AppUpdateMonitorCallback cb =  mCallbacks.get(i).get();
                    if (cb != null) {
                		cb.updateChanged();
                	}
                }
    }

    // Always reloads the app info; returns true since a reload was started
    public boolean checkNeedReloadAppInfo(Context context, Handler handler) {
        String curDefInputMethod = AppInfoTool.getDefaultInputMethod(context);
        // Read for the log line alongside the stored values.
        String curThemePath = Settings.System.getString(context.getContentResolver(), "theme_path");
        LogUtil.d("IceBoxApplication onResume curThemePath = " + curThemePath + " , mThemePath = "+mThemePath);
        LogUtil.d("IceBoxApplication onResume curDefInputMethod = " + curDefInputMethod + " , mDefInputMethod = "+mDefInputMethod);
        LogUtil.d("IceBoxApplication info changed, need reload");
        mDefInputMethod = curDefInputMethod;
        AppInfoTool.mScanSuccess = false;
        new AppLoadAsyncTask(context, handler, Constants.MSG_SCAN_APP_SUCCESS).execute();
        return true;
    }
}
