/*
 * Drives the Twitter settings screen through linking against a stub server process started once
 * for the class. connect presses Connect and returns the URL sent to the browser.
 * StubServerProcess.authorize turns that URL into a callback URL, which goes back to the screen as
 * a new ACTION_VIEW intent, as the browser would send it. The screen works in the background, so
 * authInfo and dialogAfter poll the main looper for up to about 5 s for the status text or a new
 * dialog. The tests cover a link followed by a reused verifier, an unknown verifier, a denied
 * callback after linking, and a stored token the server refuses, checking widget broadcasts where
 * a widget was created.
 */
package jp.co.dradania.gshock.tab.activity.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.StubServerProcess;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;
import jp.co.dradania.gshock.tab.widget.twitter.W3WGTwitterWidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class W3STTwitterSettingActivityTest {

    /**
     * Started before any test in the class runs, because the tests rely on it to issue tokens and
     * to accept or refuse them.
     */
    @BeforeClass
    public static void startStub() throws Exception {
        StubServerProcess.ensureStarted();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /** Presses Connect and returns the URL the screen opens in the browser. */
    public static String connect(ActivityController<W3STTwitterSettingActivity> controller) throws Exception {
        // The click starts background work, and the browser intent appears only once that work has
        // finished, hence the polling below.
        controller.get().findViewById(R.id.btnConnect).performClick();
        Intent browser = null;
        // Tries at most 100 times, 50 ms apart. Each try runs posted main-looper work, then takes
        // the next activity the screen has started.
        for (int i = 0; i < 100 && browser == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            browser = shadowOf(controller.get()).getNextStartedActivity();
        }
        assertNotNull("no browser opened", browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The URL the browser would open, in the form StubServerProcess.authorize takes.
        return browser.getDataString();
    }

    /** The status text, once the screen's background work shows the one expected (at most 5 s). */
    public static String authInfo(ActivityController<W3STTwitterSettingActivity> controller, String expected)
            throws Exception {
        String shown = null;
        // Stops as soon as the text equals the expected one. Otherwise it returns the last text
        // seen after about 5 s, so the caller's assertEquals reports what was actually shown.
        for (int i = 0; i < 100 && !expected.equals(shown); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ((TextView) controller.get().findViewById(R.id.txtAuthInfo)).getText().toString();
        }
        return shown;
    }

    /** The dialog shown after the given one, once the screen's background work shows it (at most 5 s). */
    private static AlertDialog dialogAfter(Dialog before) throws Exception {
        // Compares identity: waits until the latest dialog is a different object from the given
        // one. If none appears in about 5 s, the dialog returned is still the given one.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void connectLinksThroughTheBrowserCallback() throws Exception {
        ActivityController<W3STTwitterSettingActivity> controller =
                Robolectric.buildActivity(W3STTwitterSettingActivity.class).setup();
        // The unlinked text is the unauth string with the app name formatted in. Nothing is stored
        // yet, so this must be the text shown after setup.
        String unlinked = context.getString(R.string.twitter_setting_unauth, context.getString(R.string.app_name_twitter));
        assertEquals(unlinked, authInfo(controller, unlinked));

        // The stub authorizes the URL from connect and returns a callback URL, which must start
        // with the app's callback URL.
        String callback = StubServerProcess.authorize(connect(controller), "linker");
        assertTrue(callback, callback.startsWith(context.getString(R.string.twitter_auth_callback_url)));
        // newIntent delivers the callback to the screen already open, as when the browser returns
        // to it.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));

        String linked = context.getString(R.string.twitter_setting_auth);
        assertEquals(linked, authInfo(controller, linked));
        // A successful exchange leaves an access token stored.
        assertNotNull(PreferencesUtil.readTwitterAccessToken(context));

        // The same verifier again: the server refuses it and the screen says so.
        Dialog progress = ShadowDialog.getLatestDialog();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        // Waits for a dialog other than the one that was latest before the resend, that is the
        // failure dialog.
        AlertDialog dialog = dialogAfter(progress);
        assertTrue(dialog.isShowing());
        // The failure dialog's message must equal the screen's failure text.
        assertEquals("連携に失敗しました。", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aRefusedVerifierLeavesTheScreenUnlinked() throws Exception {
        ActivityController<W3STTwitterSettingActivity> controller =
                Robolectric.buildActivity(W3STTwitterSettingActivity.class).setup();
        String callback = StubServerProcess.authorize(connect(controller), "refused");
        // Recorded so that dialogAfter can tell the failure dialog apart from a dialog already
        // shown.
        Dialog progress = ShadowDialog.getLatestDialog();
        // A verifier the server did not issue: the exchange fails, and nothing was linked before.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback + "x")));
        // After the failed exchange the status must still be the unlinked text.
        assertEquals("連携に失敗しました。", shadowOf(dialogAfter(progress)).getMessage().toString());
        String unlinked = context.getString(R.string.twitter_setting_unauth, context.getString(R.string.app_name_twitter));
        assertEquals(unlinked, authInfo(controller, unlinked));
    }

    @Test
    public void callbackWithoutVerifierUnlinks() throws Exception {
        // Creates a Twitter widget before the screen opens, so that the test can later check the
        // broadcast sent to its provider.
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(W3WGTwitterWidgetProvider.class, R.layout.widget_twitter);
        ActivityController<W3STTwitterSettingActivity> controller =
                Robolectric.buildActivity(W3STTwitterSettingActivity.class).setup();
        // A full link first, so that there is a stored token for the cancel to remove.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(StubServerProcess.authorize(connect(controller), "canceller"))));
        String linked = context.getString(R.string.twitter_setting_auth);
        assertEquals(linked, authInfo(controller, linked));

        // Connect again and cancel in the browser, with a token that the server still accepts: the
        // screen comes back as Android brings back a singleTask activity.
        String token = Uri.parse(connect(controller)).getQueryParameter("oauth_token");
        // The count of broadcasts so far, so the first broadcast sent after the cancel is found at
        // this index.
        int told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        // Pause, stop, restart, new intent, then resume, as Android brings back a singleTask
        // screen. The callback carries denied= with the token and no verifier.
        controller.pause().stop().restart().newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.twitter_auth_callback_url) + "?denied=" + token))).resume();
        // The stored token is gone as soon as the screen has resumed.
        assertNull(PreferencesUtil.readTwitterAccessToken(context));

        // Waits its full 5 s for a linked text from the checks that the cancel and the resume start:
        // none may come.
        String unlinked = context.getString(R.string.twitter_setting_unauth, context.getString(R.string.app_name_twitter));
        // Linked is passed as the expected text on purpose, so authInfo waits its whole 5 s, and
        // the text left must still be the unlinked one.
        assertEquals(unlinked, authInfo(controller, linked));
        // The first broadcast after the cancel must be the Twitter widget's
        // ACTION_INITIAL_ACCOUNT.
        assertEquals(W3WGTwitterWidgetProvider.ACTION_INITIAL_ACCOUNT,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(told).getAction());
    }

    @Test
    public void aRefusedTokenIsRemovedOnResumeAndTheWidgetTold() throws Exception {
        // A Twitter widget is created before the screen opens, so that the screen's notice to it
        // can be checked.
        int widget = shadowOf(AppWidgetManager.getInstance(context))
                .createWidget(W3WGTwitterWidgetProvider.class, R.layout.widget_twitter);
        // Stores a token that the stub server never issued, before the screen opens, so the
        // screen's check finds it at once.
        PreferencesUtil.saveTwitterAccessToken(context, "0-not-issued", "secret");
        ActivityController<W3STTwitterSettingActivity> controller =
                Robolectric.buildActivity(W3STTwitterSettingActivity.class).setup();

        String unlinked = context.getString(R.string.twitter_setting_unauth, context.getString(R.string.app_name_twitter));
        // Waits for the refused token to turn the status to the unlinked text.
        assertEquals(unlinked, authInfo(controller, unlinked));
        assertNull(PreferencesUtil.readTwitterAccessToken(context));
        // The first broadcast recorded in this test must be the widget's ACTION_INITIAL_ACCOUNT.
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(W3WGTwitterWidgetProvider.ACTION_INITIAL_ACCOUNT, told.getAction());
    }
}
