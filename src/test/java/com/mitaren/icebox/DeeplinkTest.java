/*
 * Tests the freeze deeplink. OpenDeeplinkEnableAppActivity takes a JSON array of package names in
 * param_pkg, finishes at once, and hands the batch to the single-thread model executor. After
 * openDeeplink has waited for that executor, the test checks which apps were disabled, recorded
 * and reported. It also checks the notification that names the frozen apps, and that opening
 * MainActivity clears that notification. Further tests cover how the text shortens a long list of
 * apps and that a parameter that isn't JSON changes nothing.
 */
package com.mitaren.icebox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.mitaren.icebox.util.DbTool;
import com.mitaren.icebox.util.Executors;
import com.mitaren.icebox.util.PriEnableTable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

public class DeeplinkTest extends AppTestBase {

    private void openDeeplink(String pkgs) throws Exception {
        // Uri.encode keeps the brackets, quotes and commas together as one query value.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("icebox://freeze?param_pkg=" + Uri.encode(pkgs)));
        OpenDeeplinkEnableAppActivity activity =
                Robolectric.buildActivity(OpenDeeplinkEnableAppActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        // The worker is one thread, so this returns once the deeplink's batch is done.
        Executors.MODEL_EXECUTOR.submit(() -> { }).get();
    }

    @Test
    public void deeplinkFreezesRiskyAppsRecordsReportsAndNotifies() throws Exception {
        // The cases are two apps that can be frozen, one already disabled, one already recorded,
        // one whose uninstall is blocked, and com.risk.gone, which is never installed.
        install("com.risk.one", "One", true, 0);
        install("com.risk.two", "Two", true, 0);
        install("com.risk.frozen", "Frozen", false, 0);
        install("com.risk.recorded", "Recorded", true, 0);
        install("com.risk.blocked", "Blocked", true, 0);
        record("com.risk.recorded");
        // Uninstall blocking needs an active admin, so the shadow makes one active before the
        // block is set.
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(app, MainActivity.class);
        shadowOf(dpm).setActiveAdmin(admin);
        dpm.setUninstallBlocked(admin, "com.risk.blocked", true);

        openDeeplink("[\"com.risk.one\",\"com.risk.frozen\",\"com.risk.gone\",\"com.risk.recorded\","
                + "\"com.risk.blocked\",\"com.risk.two\"]");

        PackageManager pm = app.getPackageManager();
        assertFalse(pm.getApplicationInfo("com.risk.one", 0).enabled);
        assertFalse(pm.getApplicationInfo("com.risk.two", 0).enabled);
        // The app recorded beforehand is left enabled.
        assertTrue(pm.getApplicationInfo("com.risk.recorded", 0).enabled);
        // The app whose uninstall is blocked is left enabled.
        assertTrue(pm.getApplicationInfo("com.risk.blocked", 0).enabled);
        assertTrue(new DbTool().isContainerBlacklist("com.risk.two"));
        // A single type-3 report lists both frozen packages comma-joined in deeplink order. The
        // already-disabled app is reported as type 4 and the missing package as type 8.
        waitForReport("com.risk.one,com.risk.two", "3");
        waitForReport("com.risk.frozen", "4");
        waitForReport("com.risk.gone", "8");

        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        Notification notification = notifications.getAllNotifications().get(0);
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The text puts each frozen app's title in brackets; the whole text is passed as the
        // assertion message so that a failure prints it.
        assertTrue(text, text.startsWith("检测到软件 【One】【Two】可能存在恶意行为"));
        startMain();
        // Opening the main screen has cleared the notification.
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void contentNamesTwoAppsAtMost() {
        List<PriEnableTable> rows = new ArrayList<>();
        for (String title : new String[] {"A", "B", "C"}) {
            PriEnableTable row = new PriEnableTable();
            row.title = title;
            rows.add(row);
        }
        // With three rows, only the first two titles are named, followed by a suffix for the rest.
        assertTrue(OpenDeeplinkEnableAppActivity.toContent(rows).startsWith("检测到软件 【A】【B】等应用 可能"));
    }

    @Test
    public void badJsonFreezesNothing() throws Exception {
        install("com.risk.one", "One", true, 0);
        // A bare name instead of a JSON array is rejected as a whole, so nothing is disabled and
        // nothing is posted.
        openDeeplink("com.risk.one");
        assertTrue(app.getPackageManager().getApplicationInfo("com.risk.one", 0).enabled);
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
