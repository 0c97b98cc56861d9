package jp.co.dradania.gshock.tab.activity.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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

    @BeforeClass
    public static void startStub() throws Exception {
        StubServerProcess.ensureStarted();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /** Presses Connect and returns the URL the screen opens in the browser. */
    public static String connect(ActivityController<W3STTwitterSettingActivity> controller) throws Exception {
        controller.get().findViewById(R.id.btnConnect).performClick();
        Intent browser = null;
        for (int i = 0; i < 100 && browser == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            browser = shadowOf(controller.get()).getNextStartedActivity();
        }
        assertNotNull("no browser opened", browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getDataString();
    }

    private String authInfo(ActivityController<W3STTwitterSettingActivity> controller) {
        return ((TextView) controller.get().findViewById(R.id.txtAuthInfo)).getText().toString();
    }

    @Test
    public void connectLinksThroughTheBrowserCallback() throws Exception {
        ActivityController<W3STTwitterSettingActivity> controller =
                Robolectric.buildActivity(W3STTwitterSettingActivity.class).setup();
        String unlinked = context.getString(R.string.twitter_setting_unauth, context.getString(R.string.app_name_twitter));
        assertEquals(unlinked, authInfo(controller));

        String callback = StubServerProcess.authorize(connect(controller), "linker");
        assertTrue(callback, callback.startsWith(context.getString(R.string.twitter_auth_callback_url)));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));

        assertEquals(context.getString(R.string.twitter_setting_auth), authInfo(controller));
        assertNotNull(PreferencesUtil.readTwitterAccessToken(context));

        // The same verifier again: the server refuses it and the screen says so.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("連携に失敗しました。", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void callbackWithoutVerifierUnlinks() throws Exception {
        PreferencesUtil.saveTwitterAccessToken(context, "a", "b");
        ActivityController<W3STTwitterSettingActivity> controller =
                Robolectric.buildActivity(W3STTwitterSettingActivity.class).setup();
        String token = Uri.parse(connect(controller)).getQueryParameter("oauth_token");
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.twitter_auth_callback_url) + "?denied=" + token)));

        assertNull(PreferencesUtil.readTwitterAccessToken(context));
        String unlinked = context.getString(R.string.twitter_setting_unauth, context.getString(R.string.app_name_twitter));
        assertEquals(unlinked, authInfo(controller));
    }

    @Test
    public void aRefusedTokenIsRemovedOnResumeAndTheWidgetTold() {
        int widget = shadowOf(AppWidgetManager.getInstance(context))
                .createWidget(W3WGTwitterWidgetProvider.class, R.layout.widget_twitter);
        PreferencesUtil.saveTwitterAccessToken(context, "0-not-issued", "secret");
        ActivityController<W3STTwitterSettingActivity> controller =
                Robolectric.buildActivity(W3STTwitterSettingActivity.class).setup();

        assertNull(PreferencesUtil.readTwitterAccessToken(context));
        String unlinked = context.getString(R.string.twitter_setting_unauth, context.getString(R.string.app_name_twitter));
        assertEquals(unlinked, authInfo(controller));
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(W3WGTwitterWidgetProvider.ACTION_INITIAL_ACCOUNT, told.getAction());
    }
}
