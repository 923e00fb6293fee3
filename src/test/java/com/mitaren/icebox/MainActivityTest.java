/*
 * Covers MainActivity's freezer screen. The tests check which disabled apps it lists and the edit
 * mode used for unfreezing. They also check leaving edit mode through the back button or the back
 * key, and how package broadcasts move apps between AppInfoTool's frozen and third-party lists.
 * Each test installs shadow packages, opens the screen through startMain, which waits for the
 * scan, and reads the grid through the base class's helpers. Unfreezing and removal also touch the
 * record table and the reports.
 */
package com.mitaren.icebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.mitaren.icebox.util.AppInfoTool;
import com.mitaren.icebox.util.DbTool;

import org.junit.Test;

import java.time.Duration;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsOnlyFrozenUserAppsOrTheEmptyView() throws Exception {
        // An enabled app isn't frozen, so the first screen shows only the empty view.
        install("com.example.running", "Running", true, 0);
        MainActivity empty = startMain();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_freeze_view).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.freeze_view).getVisibility());

        // The default input method is set before the installs, so the next scan sees
        // com.example.ime as that input method.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.example.ime/.Ime");
        // Of these four disabled apps only Frozen is listed; the system app, com.prize.webgame and
        // the input method are left out.
        install("com.example.frozen", "Frozen", false, 0);
        install("com.example.system", "System", false, ApplicationInfo.FLAG_SYSTEM);
        install("com.prize.webgame", "Filtered", false, 0);
        install("com.example.ime", "Ime", false, 0);
        // A new activity runs a fresh scan, so it sees the apps installed since the first screen.
        MainActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.empty_freeze_view).getVisibility());
        assertEquals("[Frozen]", labels(main));
        assertEquals("已冷藏 1 个应用", text(main, R.id.select_tip));
    }

    @Test
    public void unfreezeEnablesTheSelectedAppsAndReportsRecordedOnes() throws Exception {
        // Both apps start disabled, but only Recorded is in the record table, so only Recorded
        // should be reported once it is unfrozen.
        install("com.example.recorded", "Recorded", false, 0);
        install("com.example.kept", "Kept", false, 0);
        record("com.example.recorded");
        MainActivity main = startMain();

        // A long press enters edit mode, which changes the title and shows the unfreeze button,
        // disabled until an app is picked.
        itemView(main, 0).performLongClick();
        assertEquals("解冻应用", text(main, R.id.title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.unfreeze_btn).getVisibility());
        assertFalse(main.findViewById(R.id.unfreeze_btn).isEnabled());
        click(main, "Recorded");
        assertTrue(main.findViewById(R.id.unfreeze_btn).isEnabled());
        assertEquals("已选择 1 个应用", text(main, R.id.select_tip));

        // Unfreezing enables Recorded, removes it from the grid and puts it first in the
        // third-party list, marked as not disabled.
        main.findViewById(R.id.unfreeze_btn).performClick();
        assertEquals("[Kept]", labels(main));
        assertFalse(AppInfoTool.getInstance(app).getThirdApps().get(0).disabled);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getApplicationEnabledSetting("com.example.recorded"));
        // The recorded package is reported with type 6.
        waitForReport("com.example.recorded", "6");
    }

    @Test
    public void backButtonAndBackKeyLeaveEditModeWithoutUnfreezing() throws Exception {
        install("com.example.frozen", "Frozen", false, 0);
        MainActivity main = startMain();

        // The unfreeze button also enters edit mode; the back button leaves it and restores the
        // title and the add button.
        main.findViewById(R.id.unfreeze_app_btn).performClick();
        click(main, "Frozen");
        main.findViewById(R.id.back).performClick();
        assertEquals("冷藏室", text(main, R.id.title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_app_btn).getVisibility());

        main.findViewById(R.id.unfreeze_app_btn).performClick();
        click(main, "Frozen");
        // onKeyDown returns true, so in edit mode the back key is consumed instead of closing the
        // screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("冷藏室", text(main, R.id.title));
        assertEquals("[Frozen]", labels(main));
        // Edit mode opens again with nothing selected, and the app's setting is still DEFAULT, so
        // leaving edit mode never wrote it.
        main.findViewById(R.id.unfreeze_app_btn).performClick();
        assertFalse(main.findViewById(R.id.unfreeze_btn).isEnabled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                app.getPackageManager().getApplicationEnabledSetting("com.example.frozen"));
    }

    @Test
    public void packageBroadcastsMoveAppsBetweenTheLists() throws Exception {
        MainActivity main = startMain();
        AppInfoTool tool = AppInfoTool.getInstance(app);

        install("com.example.new", "New", true, 0);
        // ADDED puts the new enabled app into the third-party list.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.new");
        assertEquals("New", tool.getThirdApps().get(0).label);

        // Once the app is disabled, CHANGED moves it out of the third-party list and into the
        // frozen grid.
        app.getPackageManager().setApplicationEnabledSetting("com.example.new",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        broadcast(Intent.ACTION_PACKAGE_CHANGED, "com.example.new");
        assertTrue(tool.getThirdApps().isEmpty());
        assertEquals("[New]", labels(main));

        // The app is recorded and then deleted; REMOVED takes it out of the lists, brings back the
        // empty view and deletes its record.
        record("com.example.new");
        shadowOf(app.getPackageManager()).deletePackage("com.example.new");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.new");
        assertTrue(tool.getFreezeApps().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_freeze_view).getVisibility());
        assertFalse(new DbTool().isContainerBlacklist("com.example.new"));
    }

    private void broadcast(String action, String pkg) {
        // The package name goes in as the URI's scheme-specific part; uid 10123 divided by the
        // per-user range of 100000 gives user 0.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_UID, 10123));
        // Idles the main looper for 300 ms of virtual time, so that work the receivers posted up
        // to then runs before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
