/*
 * Checks the Twitter client chooser screen against a faked package manager. Two launcher apps are
 * registered, then the test waits for the screen's background loading to give the client list its
 * adapter. It checks that the Twitter package is the only entry in the client list and that the
 * other app is in the second list. It then opens that second group and selects the other app by
 * its row button, checking that the choice is saved and drawn as selected while the client entry
 * is not. Last, tapping the client's name must start that client's launcher activity.
 */
package jp.co.dradania.gshock.tab.activity.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.data.twitter.ApplicationData;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class W3APTwitterClientListActivityTest {

    /**
     * The application whose package manager shadow takes the fake launcher entries and whose
     * shadow records the activities started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Makes one fake app resolve the MAIN/LAUNCHER intent so the screen's package query finds it.
     * The activity name is the package plus ".Main", which the last assertion of the test checks.
     */
    private void install(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /**
     * Returns the adapter position whose ApplicationData name equals the label, searching the
     * given list only, and fails the test if no entry has that name.
     */
    private int row(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(((ApplicationData) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(label + " not listed");
    }

    @Test
    public void listsClientsAndOthersChoosesOneAndStartsIt() throws Exception {
        install("com.twitter.android", "Client");
        install("com.example.notes", "Notes");
        W3APTwitterClientListActivity screen =
                Robolectric.buildActivity(W3APTwitterClientListActivity.class).setup().get();
        ListView clients = screen.findViewById(R.id.listTwitterClient);
        ListView others = screen.findViewById(R.id.listOthers);
        // Polls at most 100 times, 50 ms apart (about 5 s), running posted main-looper work each
        // time, until the client list has an adapter.
        for (int i = 0; i < 100 && clients.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the list was not filled", clients.getAdapter());
        // The client list must hold exactly one entry, the Twitter package. "Notes" must appear in
        // the others list, or row throws.
        assertEquals(1, clients.getAdapter().getCount());
        assertEquals(0, row(clients, "Client"));
        int notes = row(others, "Notes");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.groupOthersCaption).getVisibility());

        // Clicking the group header must make the others list visible.
        screen.findViewById(R.id.groupOthers).performClick();
        assertEquals(View.VISIBLE, others.getVisibility());

        // Builds a fresh row view for Notes so that its button can be clicked without a laid-out
        // list.
        View notesRow = others.getAdapter().getView(notes, null, others);
        notesRow.findViewById(R.id.btnSelected).performClick();
        assertEquals("com.example.notes", PreferencesUtil.readTwitterClientPackageName(app));
        // Passing the clicked row back as convertView rebinds it, so its background shows the
        // selection after the click.
        assertEquals(R.drawable.rad_true, shadowOf(others.getAdapter().getView(notes, notesRow, others)
                .findViewById(R.id.btnSelected).getBackground()).getCreatedFromResId());
        // Choosing an entry in the others list leaves the client entry unselected.
        assertFalse(((ApplicationData) clients.getAdapter().getItem(0)).isSelected());

        View clientRow = clients.getAdapter().getView(0, null, clients);
        ((TextView) clientRow.findViewById(R.id.txtTwitterClientName)).performClick();
        // The next activity recorded as started on the application, expected to be the client's
        // ".Main" activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.twitter.android.Main", started.getComponent().getClassName());
    }
}
