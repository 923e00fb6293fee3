/*
 * Handles a deep link without showing UI: it shrinks its window to a single pixel in the top-left
 * corner, reads the param_pkg query value as a JSON list of PriEnableTable entries, and passes
 * that list to AppInfoTool.setAppEnableds on the model executor. The callback posts a notification
 * whose text toContent builds from the list it receives. The activity finishes right after queuing
 * the work, so the background task still uses it as its Context after it has finished.
 */
package com.mitaren.icebox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.mitaren.icebox.util.AppInfoTool;
import com.mitaren.icebox.util.Executors;
import com.mitaren.icebox.util.GsonUtils;
import com.mitaren.icebox.util.NotificationModel;
import com.mitaren.icebox.util.PriEnableTable;

import java.util.List;

public class OpenDeeplinkEnableAppActivity extends Activity {

    private final static String TAG = "OpenDeeplinkEnableAppAc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the deep link is handled so the window is already one pixel in size.
        hideContent();
        try {
            handleDeeplink(getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideContent() {
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.LEFT);

        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        attributes.y = 0;
        attributes.height = 1;
        attributes.width = 1;

        window.setAttributes(attributes);
    }

    private void handleDeeplink(Intent intent) {
        // finish() runs whether or not a link was present; the background work is queued, not
        // awaited.
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                Executors.MODEL_EXECUTOR.execute(() -> {
                    // Yields the decoded query value, or null when the parameter is absent.
                    String content = data.getQueryParameter("param_pkg");

                    List<PriEnableTable> packageNames = GsonUtils.getObjectList(content);

                    Log.i(TAG, "handleDeeplink: " + content);

                    AppInfoTool.getInstance(this).setAppEnableds(this, packageNames, list -> {
                        NotificationModel.getInstance().showNotification(this, toContent(list));
                    });
                });
            }
        }
        finish();
    }

    /**
     * Builds the notification text: the titles of at most the first two entries, each wrapped in
     * 【】, plus an "and other apps" suffix when there are more than two. For example, entries A, B
     * and C give "【A】【B】" followed by the suffix, while an empty list gives only the fixed
     * sentence with no names.
     */
    public static String toContent(List<PriEnableTable> packageNames) {
        StringBuffer buffer = new StringBuffer();
        StringBuffer names = new StringBuffer();
        boolean isShowEtc = packageNames.size() > 2;
        List<PriEnableTable> copyPackageNames = isShowEtc ? packageNames.subList(0, 2) : packageNames;
        copyPackageNames.forEach((data) -> {
            names.append("【");
            names.append(data.title);
            names.append("】");
        });
        if (isShowEtc) {
            names.append("等应用 ");
        }
        buffer.append("检测到软件 ").append(names).append("可能存在恶意行为，").append("已移入冷藏室。").append("您可以进入“应用市场-我的-设置-冷藏室”进行操作。");
        return buffer.toString();
    }
}
