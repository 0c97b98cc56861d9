package jp.co.dradania.gshock.tab;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start under Robolectric (README): the manifest's MAIN/LAUNCHER activity is started as
 * a launcher would, the splash runs until it opens the next screen, and the top menu is printed.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServerProcess.ensureStarted();
        Intent next = launchUntilNext();
        Activity top = Robolectric.buildActivity(loadClass(next.getComponent().getClassName()), next)
                .setup().get();
        ListView list = top.findViewById(R.id.listMenu);
        ListAdapter adapter = list.getAdapter();
        System.out.println("Top menu (" + top.getClass().getSimpleName() + "):");
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.txtMenuName)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.txtMenuExplain)).getText());
        }
    }

    /**
     * Starts the launcher activity and runs it until it starts the next activity; returns that
     * activity's intent. The splash, finished then, is destroyed as a device does.
     */
    public static Intent launchUntilNext() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        Class<? extends Activity> cls = loadClass(launchers.get(0).activityInfo.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, main).setup();
        Activity splash = controller.get();
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash opened no screen", next);
        if (splash.isFinishing()) {
            controller.pause().stop().destroy();
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name);
    }
}
