/*
 * Tests the reminder shown when the notification sound of ringtone type 2 is set to silent. The
 * top menu shows a dialog and posts a custom notification every ten minutes, and ticking the
 * dialog's box before Yes ends both. Every test starts from setUp's preferences and silent URI.
 * Time moves only by idling the main looper.
 */
package jp.co.dradania.gshock.tab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class SilentReminderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // The Bluetooth ringtone type 2 (notification sound) is set to the silent URI.
        PreferencesUtil.saveBTLSettingData(context, true, "2");
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION,
                Uri.parse(context.getString(R.string.uri_silent)));
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow manager records posted notifications, so the tests can count them and read
        // them back.
        notifications = shadowOf(manager);
    }

    private HBTPTopActivity topMenu() {
        return Robolectric.buildActivity(HBTPTopActivity.class).setup().get();
    }

    private void tenMinutes() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
    }

    @Test
    public void taskRootPostsTheNotificationEveryTenMinutes() {
        topMenu();
        // After nine minutes nothing has been posted yet, so the first post comes at the tenth
        // minute rather than at start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertEquals(0, notifications.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The notification's id is the app_name resource id, so it is looked up by that id.
        Notification posted = notifications.getNotification(R.string.app_name);
        assertEquals(R.layout.custom_notification, posted.contentView.getLayoutId());
        TextView time = posted.contentView.apply(context, new FrameLayout(context)).findViewById(R.id.timeTextView);
        // The custom view is applied to a throwaway parent so its time text, formatted as h:mm,
        // can be read.
        assertEquals(new SimpleDateFormat("h:mm").format(new Date()), time.getText().toString());

        // Clearing everything first shows that the count of 1 after ten more minutes is a new post
        // and not the earlier one left over.
        manager.cancelAll();
        tenMinutes();
        assertEquals(1, notifications.size());
    }

    @Test
    public void topMenuAsksAndTheTickedBoxEndsTheReminder() {
        topMenu();
        Dialog silent = ShadowDialog.getLatestDialog();
        assertTrue(silent.isShowing());
        CheckBox dontShow = silent.findViewById(R.id.checkConfirm);
        // Ticking the box before Yes stores false for the silent-confirm preference, which ends
        // the reminder.
        dontShow.performClick();
        silent.findViewById(R.id.btnYes).performClick();
        assertFalse(silent.isShowing());
        assertFalse(PreferencesUtil.readBtringtoneSilentConfirm(context));

        // With the reminder ended, ten minutes pass and no notification is posted.
        tenMinutes();
        assertEquals(0, notifications.size());
        topMenu();
        // A new top menu opens no new dialog: the latest one is still the dialog already answered.
        assertSame(silent, ShadowDialog.getLatestDialog());
    }

    @Test
    public void okWithoutTheBoxKeepsTheReminder() {
        topMenu();
        // Yes with the box left unticked keeps the reminder, so a notification still follows after
        // ten minutes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        tenMinutes();
        assertEquals(1, notifications.size());
    }
}
