package jp.co.dradania.gshock.tab;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;

import org.robolectric.shadows.ShadowSystem;

/**
 * The device's clock under Robolectric, read and moved forward as app code sees it
 * (System.currentTimeMillis in app code follows the main looper's clock).
 */
public final class HostClock {

    private HostClock() {
    }

    public static Calendar now() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(ShadowSystem.currentTimeMillis());
        return now;
    }

    /** Moves the clock forward to the next hour:minute:second.000 and returns that time. */
    public static Calendar setTo(int hour, int minute, int second) {
        Calendar now = now();
        Calendar time = at(now, 0, hour, minute);
        time.set(Calendar.SECOND, second);
        if (!time.after(now)) {
            time.add(Calendar.DATE, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(time.getTimeInMillis() - now.getTimeInMillis()));
        return time;
    }

    /** The given day's hour:minute:00.000, days after the day of {@code day}. */
    public static Calendar at(Calendar day, int days, int hour, int minute) {
        Calendar time = (Calendar) day.clone();
        time.add(Calendar.DATE, days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }
}
