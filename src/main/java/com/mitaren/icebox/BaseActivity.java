/*
 * Shared base for screens: it fetches the AppUpdateMonitor singleton, colors the system bars, and
 * owns a main-looper handler that forwards scan-complete messages to the monitor. Subclasses pass
 * mHandler to the monitor so scan results are handled on the UI thread.
 */
package com.mitaren.icebox;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.mitaren.icebox.bean.Constants;
import com.mitaren.icebox.callback.AppUpdateMonitor;

public class BaseActivity extends Activity {

    public AppUpdateMonitor mAppUpdateMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppUpdateMonitor = AppUpdateMonitor.getInstance(this);
        setStatusBarBgColor(-1);
    }

    /**
     * -1 selects the default look: both bars take drag_view_bg_color. Any other value makes both
     * bars transparent and clears only the light-status-bar flag, keeping every other visibility
     * flag from the decor view.
     */
    public void setStatusBarBgColor(int color) {
        if (-1 == color) {
            getWindow().setStatusBarColor(getColor(R.color.drag_view_bg_color));
            getWindow().setNavigationBarColor(getColor(R.color.drag_view_bg_color));
            // Only in day mode are the light-bar flags set; in night mode the existing flags are
            // left unchanged.
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_NO) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            int oldFlags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            int newFlags = oldFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(newFlags);
        }
    }

    /**
     * Only MSG_SCAN_APP_SUCCESS is acted on; other messages are ignored.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constants.MSG_SCAN_APP_SUCCESS) {
                mAppUpdateMonitor.handleScanAppSuccess();
            }
        }
    };
}
