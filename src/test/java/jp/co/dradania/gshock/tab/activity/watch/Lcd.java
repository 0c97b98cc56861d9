package jp.co.dradania.gshock.tab.activity.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import jp.co.dradania.gshock.tab.R;

/** Reads the LCD clock block as text and sets the device clock, for the watch screens' tests. */
final class Lcd {

    private Lcd() {
    }

    /**
     * Sets the device clock to the given local time (month 1-12), milliseconds 0. The clock only
     * moves forward, and starts at the machine's time: use a date well ahead of it. Returns the time
     * set. Frames are drawn at once, so a redraw does not move the clock on by a frame's time.
     */
    static long setClock(int year, int month, int day, int hour, int minute, int second) {
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, second);
        assertTrue(SystemClock.setCurrentTimeMillis(cal.getTimeInMillis()));
        return cal.getTimeInMillis();
    }

    /** Moves the device clock on, running what falls due on the main looper. */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the watch top as the top menu does, clicks one of its buttons, opens what it starts. */
    static <T extends Activity> ActivityController<T> openFromWatchTop(Class<T> screen, int button) {
        W1TPWatchTopActivity top = Robolectric.buildActivity(W1TPWatchTopActivity.class).setup().get();
        top.findViewById(button).performClick();
        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** The digits the given ImageViews show, ' ' for a hidden one and '?' for other art. */
    static String read(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            ImageView v = a.findViewById(id);
            sb.append(v.getVisibility() == View.VISIBLE ? digit(shadowOf(v.getDrawable()).getCreatedFromResId()) : ' ');
        }
        return sb.toString();
    }

    /** Large digits: hours, minutes, seconds ("hh:mm:ss"). */
    static String time(Activity a) {
        return read(a, R.id.imgHour10, R.id.imgHour1) + ":" + read(a, R.id.imgMinute10, R.id.imgMinute1)
                + ":" + read(a, R.id.imgSecond10, R.id.imgSecond1);
    }

    /** Small digits: month/day on the clock, the clock's hour:minute on the stopwatch and timer. */
    static String small(Activity a) {
        return read(a, R.id.imgMonth10, R.id.imgMonth1) + "/" + read(a, R.id.imgDay10, R.id.imgDay1);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int art(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Waits up to 5 s of real time (the screens tick on a java.util.Timer, which keeps the real
     * clock) until a posted tick has drawn the given time.
     */
    static void waitForTick(Activity a, String expectedTime) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (time(a).equals(expectedTime)) {
                return;
            }
            Thread.sleep(20);
        }
        fail("no tick showed " + expectedTime + ", still " + time(a));
    }

    private static char digit(int resId) {
        int[][] sets = {WatchBaseActivity.IMG_TIME_10H, WatchBaseActivity.IMG_TIME,
                WatchBaseActivity.IMG_TIME_SEC, WatchBaseActivity.IMG_DATE};
        for (int[] set : sets) {
            for (int i = 0; i < set.length; i++) {
                if (set[i] == resId) {
                    return (char) ('0' + i);
                }
            }
        }
        return '?';
    }
}
