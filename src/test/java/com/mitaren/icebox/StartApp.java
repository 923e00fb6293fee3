package com.mitaren.icebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.mitaren.icebox.util.Executors;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

/**
 * The start, run only when named: the host's part of starting the app, with Robolectric as the host.
 *   mvn test -Dtest=StartApp -Dapps=pkg:Label[:disabled],... [-Duri=icebox://freeze?param_pkg=...]
 * It installs the named apps, then launches the manifest's launcher activity, or delivers a VIEW
 * intent with the uri as another app would, and prints what the screen shows and any notification.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // With no apps property the empty string yields one empty entry, which the length check
        // skips; an entry needs at least pkg:Label to be installed.
        for (String device : System.getProperty("apps", "").split(",")) {
            String[] parts = device.split(":");
            if (parts.length > 1) {
                // An app is installed enabled unless its third field is exactly "disabled".
                install(parts[0], parts[1], !(parts.length > 2 && "disabled".equals(parts[2])), 0);
            }
        }
        String uri = System.getProperty("uri");
        PackageManager pm = app.getPackageManager();
        Intent intent = uri == null ? pm.getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Whatever activity the intent resolves to is the one built, so a deep link runs its real
        // target; an intent that matches nothing fails here.
        Class<? extends Activity> target = Class.forName(pm.resolveActivity(intent, 0).activityInfo.name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(target, intent).setup().get();
        if (uri == null) {
            waitForScan(activity.findViewById(R.id.load_progress));
            System.out.println("title: " + text(activity, R.id.title));
            if (activity.findViewById(R.id.empty_freeze_view).getVisibility() == View.VISIBLE) {
                System.out.println("shows: " + activity.getString(R.string.empty_freeze_text));
            } else {
                System.out.println("tip: " + text(activity, R.id.select_tip));
                System.out.println("grid: " + labels(activity));
            }
        } else {
            System.out.println(target.getSimpleName() + " finished: " + activity.isFinishing());
            // Waits on an empty task so MODEL_EXECUTOR gets a turn before polling for a report.
            Executors.MODEL_EXECUTOR.submit(() -> { }).get();
            // A waitFor that gives up throws AssertionError; here that only means no event
            // arrived, so it is printed rather than failing the run.
            try {
                waitFor(() -> !StandInServer.EVENTS.isEmpty());
            } catch (AssertionError nothingReported) {
                System.out.println("no risk report was sent");
            }
        }
        // Notifications are listed on both paths, after the screen or the report.
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
