/*
 * Sets up process-wide state at startup: helper libraries, then the theme path and default input
 * method, stored in static fields of AppUpdateMonitor, and finally an app scan. The scan runs in
 * AppLoadAsyncTask and reports back through mHandler, which hands the success to the monitor
 * singleton.
 */
package com.mitaren.icebox;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.mitaren.icebox.bean.Constants;
import com.mitaren.icebox.callback.AppUpdateMonitor;
import com.mitaren.icebox.util.AppInfoTool;
import com.mitaren.icebox.util.AppLoadAsyncTask;
import com.mitaren.icebox.util.LogUtil;
import com.mitaren.icebox.util.UmengTool;
import com.mitaren.icebox.util.XUtilsTool;

public class IceBoxApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        XUtilsTool.initXUtils(this);
        UmengTool.initUmeng(this);

        // Read once per process; Settings.System.getString returns null if the setting is absent,
        // so mThemePath can be null.
        AppUpdateMonitor.mThemePath = Settings.System.getString(getContentResolver(), "theme_path");
        LogUtil.d("IceBoxApplication onCreate mThemePath = " + AppUpdateMonitor.mThemePath);

        AppUpdateMonitor.mDefInputMethod = AppInfoTool.getDefaultInputMethod(this);
        LogUtil.d("IceBoxApplication onCreate mDefInputMethod = " + AppUpdateMonitor.mDefInputMethod);

        // The scan result arrives later as MSG_SCAN_APP_SUCCESS on mHandler.
        new AppLoadAsyncTask(this, mHandler, Constants.MSG_SCAN_APP_SUCCESS).execute();
    }

    /**
     * Uses the application context instead of an activity, so a scan result reaches the monitor
     * even when no screen is open.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constants.MSG_SCAN_APP_SUCCESS) {
                LogUtil.d("IceBoxApplication MSG_SCAN_APP_SUCCESS");
                AppUpdateMonitor.getInstance(IceBoxApplication.this).handleScanAppSuccess();
            }
        }
    };
}
