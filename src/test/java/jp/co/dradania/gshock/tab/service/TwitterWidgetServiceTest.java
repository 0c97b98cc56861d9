/*
 * Drives the Twitter widget against the stub server: each test signs in a fresh user through the
 * OAuth steps, posts tweets with twitter4j, sends the provider a broadcast and reads the placed
 * widget's view text. The provider hands its work to TwitterWidgetService by starting it, so
 * deliver() idles the main looper, feeds each recorded start to one service instance, waits for
 * the AsyncTask serial executor and idles again; only after that does the widget show the load's
 * result. Taps run the widget views' click handlers, and the activities they start are read from
 * the application's shadow.
 */
package jp.co.dradania.gshock.tab.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.StubServerProcess;
import jp.co.dradania.gshock.tab.activity.twitter.W3APTwitterClientListActivity;
import jp.co.dradania.gshock.tab.activity.twitter.W3STTwitterSettingActivity;
import jp.co.dradania.gshock.tab.activity.twitter.W3STTwitterSettingActivityTest;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;
import jp.co.dradania.gshock.tab.util.TwitterUtil;
import jp.co.dradania.gshock.tab.widget.twitter.W3WGTwitterWidgetProvider;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

@RunWith(RobolectricTestRunner.class)
public class TwitterWidgetServiceTest {

    /**
     * Runs before any test builds a TwitterFactory, so the twitter4j properties already point at
     * the stub.
     */
    @BeforeClass
    public static void startStub() throws Exception {
        StubServerProcess.ensureStarted();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private ServiceController<TwitterWidgetService> service;
    private int widget;

    @Before
    public void placeWidget() {
        // Each update then recreates the widget's view from the RemoteViews, instead of applying
        // them onto the previous view.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        widget = widgets.createWidget(W3WGTwitterWidgetProvider.class, R.layout.widget_twitter);
    }

    @After
    public void stopService() throws Exception {
        // The profile images load in the background; the service is stopped once they are in.
        awaitBackground();
        // Destroyed only after the background loads finish, so no load runs against a destroyed
        // service.
        if (service != null) {
            service.destroy();
        }
    }

    /** Signs in to the stub as a new user through the OAuth steps and saves its access token. */
    private void signIn(String screenName) throws Exception {
        // A unique screen name from System.nanoTime gives each test a user the running stub has
        // not seen before.
        Twitter t = new TwitterFactory().getInstance();
        t.setOAuthConsumer(app.getString(R.string.twitter_consumer_key), app.getString(R.string.twitter_consumer_secret));
        RequestToken rt = t.getOAuthRequestToken(app.getString(R.string.twitter_auth_callback_url));
        String callback = StubServerProcess.authorize(rt.getAuthorizationURL(), screenName);
        // The verifier is taken from the callback URL the stub redirected to, as the app would
        // receive it.
        AccessToken at = t.getOAuthAccessToken(rt, android.net.Uri.parse(callback).getQueryParameter("oauth_verifier"));
        PreferencesUtil.saveTwitterAccessToken(app, at.getToken(), at.getTokenSecret());
    }

    /** Waits for the work queued so far on the AsyncTask serial executor. */
    private static void awaitBackground() throws InterruptedException {
        // The serial executor runs tasks one after another, so the countdown runs only once every
        // task queued before it is done. Tasks queued later by those tasks are not waited for.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    /**
     * Delivers the broadcasts sent, hands the service each start the provider asked of it, and
     * shows what its timeline load then brings back.
     */
    private void deliver() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the shadow's queue of started services; starts aimed at other services are
        // skipped.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            if (!TwitterWidgetService.class.getName().equals(start.getComponent().getClassName())) {
                continue;
            }
            // One instance is created on the first start and reused for later ones, as a running
            // service receives each new start.
            if (service == null) {
                service = Robolectric.buildService(TwitterWidgetService.class, start).create();
            }
            service.get().onStartCommand(start, 0, 1);
        }
        awaitBackground();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown(int id) {
        return shown(widget, id);
    }

    private String shown(int widgetId, int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        tap(widget, id);
    }

    private void tap(int widgetId, int id) {
        widgets.getViewFor(widgetId).findViewById(id).performClick();
    }

    @Test
    public void showsTheNewestTweetStepsWrapsAndAdvances() throws Exception {
        String screenName = "w" + System.nanoTime();
        signIn(screenName);
        Twitter twitter = TwitterUtil.createTwitterInstance(app);
        // Posts 21 tweets, from "tweet 0" to "tweet 20"; "tweet 20" is the newest.
        for (int i = 0; i <= 20; i++) {
            twitter.updateStatus("tweet " + i);
        }

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widget}));
        deliver();
        assertEquals("tweet 20", shown(R.id.txtTweet));
        assertEquals("@" + screenName, shown(R.id.txtUserName));
        assertEquals(screenName.toUpperCase(), shown(R.id.txtUserSubName));
        // The time reads as a count of seconds followed by the Japanese "ago", since the tweet was
        // just posted.
        assertTrue(shown(R.id.txtTime), shown(R.id.txtTime).matches("\\d+秒前"));

        // Stepping back from the newest wraps to the oldest loaded tweet. With 20 loaded, that
        // runs from "tweet 20" down to "tweet 1"; "tweet 0" is the 21st and is left out.
        tap(R.id.btnPrev);
        deliver();
        assertEquals("tweet 1", shown(R.id.txtTweet)); // the 20th newest: twitter_max_tweet_count
        tap(R.id.btnNext);
        deliver();
        assertEquals("tweet 20", shown(R.id.txtTweet));

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The refresh repeats every 10 s. Sending its PendingIntent stands for one tick, which
        // moves the widget from "tweet 20" to the next older, "tweet 19".
        assertEquals(10_000, alarm.getIntervalMs());
        alarm.operation.send();
        deliver();
        assertEquals("tweet 19", shown(R.id.txtTweet));
    }

    @Test
    public void tapsOpenTheClientTheClientListAndTheSettings() throws Exception {
        signIn("t" + System.nanoTime());
        TwitterUtil.createTwitterInstance(app).updateStatus("hello");
        app.sendBroadcast(new Intent(W3WGTwitterWidgetProvider.ACTION_UPDATE));
        deliver();

        // With no client saved, tapping the tweet opens the client list; once a client's package
        // and activity are saved, the same tap opens that activity.
        tap(R.id.txtTweet);
        deliver();
        assertEquals(W3APTwitterClientListActivity.class.getName(), startedActivity());
        PreferencesUtil.saveTwitterClientInfo(app, "com.twitter.android", "com.twitter.android.Main");
        tap(R.id.txtTweet);
        deliver();
        assertEquals("com.twitter.android.Main", startedActivity());

        // No deliver() is needed here: the tap itself records the started activity.
        tap(R.id.btnTweet);
        assertEquals(W3APTwitterClientListActivity.class.getName(), startedActivity());
        tap(R.id.btnSetting);
        assertEquals(W3STTwitterSettingActivity.class.getName(), startedActivity());
    }

    @Test
    public void eachWidgetStepsOnItsOwnButtons() throws Exception {
        signIn("m" + System.nanoTime());
        Twitter twitter = TwitterUtil.createTwitterInstance(app);
        twitter.updateStatus("older");
        twitter.updateStatus("newer");
        int second = widgets.createWidget(W3WGTwitterWidgetProvider.class, R.layout.widget_twitter);
        // ACTION_UPDATE carries no widget ids, yet both placed widgets show "newer" afterwards.
        app.sendBroadcast(new Intent(W3WGTwitterWidgetProvider.ACTION_UPDATE));
        deliver();

        // Each widget keeps its own position: stepping the first leaves the second on "newer"
        // until its own button is tapped.
        tap(widget, R.id.btnNext);
        deliver();
        assertEquals("older", shown(widget, R.id.txtTweet));
        assertEquals("newer", shown(second, R.id.txtTweet));
        tap(second, R.id.btnNext);
        deliver();
        assertEquals("older", shown(second, R.id.txtTweet));
        assertEquals("older", shown(widget, R.id.txtTweet));
    }

    @Test
    public void unlinkingOnTheSettingsScreenShowsTheNoLinkText() throws Exception {
        signIn("u" + System.nanoTime());
        TwitterUtil.createTwitterInstance(app).updateStatus("linked");
        app.sendBroadcast(new Intent(W3WGTwitterWidgetProvider.ACTION_UPDATE));
        deliver();
        assertEquals("linked", shown(R.id.txtTweet));

        ActivityController<W3STTwitterSettingActivity> settings =
                Robolectric.buildActivity(W3STTwitterSettingActivity.class).setup();
        // The callback carries "denied" with the request token, so the sign-in is refused and the
        // settings screen shows the unlinked text; after delivery the widget shows the auth error.
        String token = Uri.parse(W3STTwitterSettingActivityTest.connect(settings)).getQueryParameter("oauth_token");
        settings.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(app.getString(R.string.twitter_auth_callback_url) + "?denied=" + token)));
        W3STTwitterSettingActivityTest.authInfo(settings,
                app.getString(R.string.twitter_setting_unauth, app.getString(R.string.app_name_twitter)));
        deliver();
        assertEquals(app.getString(R.string.twitter_error_auth), shown(R.id.txtTweet));
    }

    private String startedActivity() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void errorTexts() throws Exception {
        // With no access token saved, the widget shows the auth error, and tapping the tweet opens
        // the settings screen.
        app.sendBroadcast(new Intent(W3WGTwitterWidgetProvider.ACTION_INITIAL_ACCOUNT));
        deliver();
        assertEquals(app.getString(R.string.twitter_error_auth), shown(R.id.txtTweet));
        tap(R.id.txtTweet);
        assertEquals(W3STTwitterSettingActivity.class.getName(), startedActivity());

        // A token the stub never issued fails authentication: the widget shows the auth error and
        // the stored token is cleared.
        PreferencesUtil.saveTwitterAccessToken(app, "0-not-issued", "secret");
        tap(R.id.btnUpdate);
        deliver();
        assertEquals(app.getString(R.string.twitter_error_auth), shown(R.id.txtTweet));
        assertNull(PreferencesUtil.readTwitterAccessToken(app));

        PreferencesUtil.saveTwitterAccessToken(app, "0-not-issued", "secret");
        String rest = System.getProperty("twitter4j.restBaseURL");
        // Nothing is expected to listen on port 1, so the load fails to connect. The widget then
        // shows the connect error and the token is kept. The finally block puts the stub's URL
        // back even if delivery throws, so later loads reach the stub again.
        System.setProperty("twitter4j.restBaseURL", "http://localhost:1/");
        try {
            tap(R.id.btnUpdate);
            deliver();
        } finally {
            System.setProperty("twitter4j.restBaseURL", rest);
        }
        assertEquals(app.getString(R.string.twitter_error_connect), shown(R.id.txtTweet));
        assertEquals("0-not-issued", PreferencesUtil.readTwitterAccessToken(app));
    }
}
