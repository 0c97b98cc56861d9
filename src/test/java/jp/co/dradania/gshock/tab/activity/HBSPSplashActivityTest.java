/*
 * Tests how the splash screen handles the BTL support list served by the stub server. Each test
 * replaces the list, runs the launcher activity until it starts the top menu, and then checks the
 * saved ringtone type and the menu's entries. The rows whose model reads "robolectric" are the
 * ones that match this run, and any other model name counts as a miss.
 */
package jp.co.dradania.gshock.tab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.dradania.gshock.tab.AppStart;
import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.StubServerProcess;
import jp.co.dradania.gshock.tab.data.MenuData;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class HBSPSplashActivityTest {

    @BeforeClass
    public static void startStub() throws Exception {
        // The stub server is a separate process; ensureStarted launches it only if its port does
        // not answer, so every test class shares one server.
        StubServerProcess.ensureStarted();
    }

    @After
    public void restoreList() throws Exception {
        // The server keeps its list between tests, so each test ends by restoring a single
        // matching row with type 2 for the tests that follow.
        StubServerProcess.putBtlList("robolectric,2\n");
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the splash from the launcher and opens the screen it starts; returns its menu. */
    private ListView splashToTopMenu() throws Exception {
        Intent next = AppStart.launchUntilNext();
        // The splash must hand over to the top menu in every case, including when the list cannot
        // be fetched.
        assertEquals(HBTPTopActivity.class.getName(), next.getComponent().getClassName());
        HBTPTopActivity top = Robolectric.buildActivity(HBTPTopActivity.class, next).setup().get();
        return top.findViewById(R.id.listMenu);
    }

    @Test
    public void modelInTheListSavesItsTypeAndTheMenuOffersTheHub() throws Exception {
        StubServerProcess.putBtlList("OTHER-MODEL,5\nrobolectric,2\n");
        ListView menu = splashToTopMenu();
        // Only the matching row's type is saved; the "OTHER-MODEL,5" row is passed over.
        assertEquals("2", PreferencesUtil.readTypeBtRingtone(context));
        assertEquals(4, menu.getCount());
        assertEquals(R.string.top_menu_hub, ((MenuData) menu.getItemAtPosition(0)).getNameId());
    }

    @Test
    public void modelNotInTheListLeavesTheHubOut() throws Exception {
        // "Robolectric" differs only in case and still counts as no match, so the model comparison
        // is case-sensitive.
        StubServerProcess.putBtlList("OTHER-MODEL,2\nRobolectric,2\n");
        ListView menu = splashToTopMenu();
        assertTrue(PreferencesUtil.isGetBTLSettingData(context));
        assertNull(PreferencesUtil.readTypeBtRingtone(context));
        // Without support the hub entry is dropped: 3 entries instead of 4, with home moved up to
        // first.
        assertEquals(3, menu.getCount());
        assertEquals(R.string.top_menu_home, ((MenuData) menu.getItemAtPosition(0)).getNameId());
    }

    @Test
    public void unreachableListStillOpensTheMenuAndSavesNothing() throws Exception {
        // Deleting the list makes the fetch fail; the flag stays false, showing that nothing was
        // saved.
        StubServerProcess.request("DELETE", "/btl/setting.csv", null);
        splashToTopMenu();
        assertFalse(PreferencesUtil.isGetBTLSettingData(context));
    }

    @Test
    public void linesWithoutATypeOrWithANonNumberTypeAreSkipped() throws Exception {
        // Worked case: the first line has no comma, the second has "abc", and the third's " 7 "
        // with CRLF is trimmed to "7", which is the value saved.
        StubServerProcess.putBtlList("robolectric\nrobolectric,abc\r\nrobolectric, 7 \r\n");
        splashToTopMenu();
        assertEquals("7", PreferencesUtil.readTypeBtRingtone(context));
    }

    @Test
    public void onlyANonNumberTypeCountsAsUnsupported() throws Exception {
        // A list whose only matching line has an unusable type leaves the type null, the same as
        // no match.
        StubServerProcess.putBtlList("robolectric,abc\n");
        ListView menu = splashToTopMenu();
        assertNull(PreferencesUtil.readTypeBtRingtone(context));
        assertEquals(3, menu.getCount());
    }
}
