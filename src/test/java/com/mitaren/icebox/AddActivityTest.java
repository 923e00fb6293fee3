/*
 * Runs the add-to-freezer flow from end to end. MainActivity opens AddActivity for a result, the
 * user picks enabled user apps, and the returned result makes MainActivity disable them. The test
 * holds AsyncTask's serial executor to catch the screen while it is still loading. It then checks
 * the selection count and when the freeze button is enabled, and finally that only the chosen app
 * was disabled and reported.
 */
package com.mitaren.icebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.CountDownLatch;

public class AddActivityTest extends AppTestBase {

    @Test
    public void freezeReturnsTheSelectionAndMainDisablesIt() throws Exception {
        // The two enabled user apps are the only candidates: the disabled app is already in the
        // freezer list and the system app is filtered out.
        install("com.example.recorded", "Recorded", true, 0);
        install("com.example.other", "Other", true, 0);
        install("com.example.frozen", "Frozen", false, 0);
        install("com.example.system", "System", true, ApplicationInfo.FLAG_SYSTEM);
        // The test expects freezing this recorded package to produce a report of type 7.
        record("com.example.recorded");
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        waitForScan(main.findViewById(R.id.load_progress));

        main.findViewById(R.id.add_app_btn).performClick();
        // Robolectric doesn't launch the requested activity, so the test takes the request and
        // builds AddActivity from its intent.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The scan waits behind this task, so the screen is seen while its reload is pending.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        AddActivity add = Robolectric.buildActivity(AddActivity.class, request.intent).setup().get();
        // The scan is stuck behind the held task, so the progress bar is still showing.
        assertEquals(View.VISIBLE, add.findViewById(R.id.load_progress).getVisibility());
        hold.countDown();
        waitForScan(add.findViewById(R.id.load_progress));
        assertTrue(labels(add).contains("Recorded") && labels(add).contains("Other"));
        assertEquals(2, grid(add).getAdapter().getItemCount());
        View freeze = add.findViewById(R.id.freeze_btn);
        // With nothing selected the freeze button stays disabled.
        assertFalse(freeze.isEnabled());
        click(add, "Other");
        click(add, "Recorded");
        assertEquals("已选择 2 个应用", text(add, R.id.select_tip));
        // Tapping a selected item again deselects it, so the count drops from 2 to 1.
        click(add, "Other");
        assertEquals("已选择 1 个应用", text(add, R.id.select_tip));
        assertTrue(freeze.isEnabled());

        freeze.performClick();
        assertTrue(add.isFinishing());
        // AddActivity finishes with MainActivity.REQUEST_CODE as its result code.
        assertEquals(MainActivity.REQUEST_CODE, shadowOf(add).getResultCode());
        // Results aren't routed between activities here, so the test delivers the result to main
        // by hand; pause and resume then make main rescan.
        shadowOf(main).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        mainController.pause().resume();
        waitForScan(main.findViewById(R.id.load_progress));
        // The freezer list now holds the app that was frozen before and the one just chosen.
        assertEquals("[Frozen, Recorded]", labels(main));
        assertEquals("已冷藏 2 个应用", text(main, R.id.select_tip));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getApplicationEnabledSetting("com.example.recorded"));
        // Other was deselected before freezing, so it stays enabled.
        assertTrue(app.getPackageManager().getApplicationInfo("com.example.other", 0).enabled);
        waitForReport("com.example.recorded", "7");
    }
}
