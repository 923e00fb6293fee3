package com.mitaren.icebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitaren.icebox.callback.AppUpdateMonitor;
import com.mitaren.icebox.util.AppInfoTool;
import com.mitaren.icebox.util.DbTool;
import com.mitaren.icebox.util.PriEnableTable;
import com.mitaren.icebox.util.XUtilsTool;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app as Robolectric hosts it, with the stand-in servers up. The app's and xUtils'
 * singletons outlive a test, so each test leaves them as a fresh process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void startApp() throws Exception {
        // Each test starts the test servers before the application scans.
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // IceBoxApplication's own scan comes first, before the test installs its apps.
        waitFor(() -> AppInfoTool.mScanSuccess);
    }

    @After
    public void resetSingletons() throws Exception {
        // Closed first, so the next test's getDb opens the file anew.
        XUtilsTool.getDbManager().close();
        // Cleared so the next test sets xUtils up against its own Application.
        setStatic(x.Ext.class, "app");
        setStatic(AppInfoTool.class, "sInstance");
        setStatic(AppUpdateMonitor.class, "sInstance");
        // Reset so the next startApp waits for a new scan instead of passing at once.
        AppInfoTool.mScanSuccess = false;
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target works only for static fields.
        field.set(null, null);
    }

    /** Installs a user app (or a system app with FLAG_SYSTEM), enabled or frozen. */
    protected void install(String pkg, String label, boolean enabled, int flags) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.nonLocalizedLabel = label;
        // A uid from 10001 to 10199, since % keeps the sign: hash 12345 gives 10100 + 45 = 10145,
        // hash -250 gives 10050.
        info.uid = 10100 + pkg.hashCode() % 100;
        info.flags = flags;
        info.enabled = enabled;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
    }

    /** Records the package as the deeplink does when it auto-freezes it. */
    protected static void record(String pkg) {
        PriEnableTable row = new PriEnableTable();
        row.pkg = pkg;
        new DbTool().save(row);
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Twenty seconds gives background scans and server round trips time to finish.
        long deadline = System.currentTimeMillis() + 20000;
        do {
            // Runs queued main-thread work on each pass, since background results are posted back
            // to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Sleeps so worker threads can make progress between checks.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < deadline);
        throw new AssertionError("timed out");
    }

    /** Waits until the screen's scan has come back and hidden its progress bar. */
    protected static void waitForScan(View progress) throws InterruptedException {
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    protected static MainActivity startMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForScan(main.findViewById(R.id.load_progress));
        return main;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the grid out, which also runs the binds that its adapter's notifications queued. */
    protected static RecyclerView grid(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // A fixed 1080 by 1920 size, so items get laid out; findViewHolderForAdapterPosition
        // returns null for an item that is not laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    protected static View itemView(Activity activity, int position) {
        // Throws NullPointerException when that position has no laid-out holder.
        return grid(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String labels(Activity activity) {
        return labelList(activity).toString();
    }

    private static List<String> labelList(Activity activity) {
        RecyclerView grid = grid(activity);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            labels.add(((TextView) item.findViewById(R.id.label)).getText().toString());
        }
        return labels;
    }

    /** Taps the grid item with that label. */
    protected static void click(Activity activity, String label) {
        // Finds the first item with that label.
        int position = labelList(activity).indexOf(label);
        if (position < 0) {
            throw new AssertionError("no item " + label);
        }
        itemView(activity, position).performClick();
        // Lays out again, so the rebind the tap caused is applied before the next check.
        grid(activity);
    }

    /** Waits until the stand-in stats server has received a report of that type for those packages. */
    protected static void waitForReport(String pkgs, String type) throws InterruptedException {
        waitFor(() -> StandInServer.EVENTS.stream().anyMatch(event -> {
            // Matches substrings of the parameter array's JSON; both values must be in the same
            // event.
            String values = event.getAsJsonArray("parameter").toString();
            return values.contains("\"value\":\"" + pkgs + "\"") && values.contains("\"value\":\"" + type + "\"");
        }));
    }
}
