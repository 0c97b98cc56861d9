/*
 * Tests the Bluetooth hub, opened through the top menu's first entry: its tabs and sub-menus,
 * notification switches and radio groups, preview dialogs and the Find Me ringtone list. Two
 * ringtone types drive two storage paths: with BT, settings go to the device's
 * BluetoothExtAlertNotifSetting, and with PREFS they go to preferences. setUp resets the device
 * settings and tearDown closes the hub. openHub closes any hub already open before building a new
 * one, so reopening it shows what the previous one stored. HostMedia is installed before each test
 * and supplies the ringtone and media URIs that the Find Me tests compare against.
 */
package jp.co.dradania.gshock.tab.activity.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothExtAlertNotifSetting;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.activity.HBTPTopActivity;
import jp.co.dradania.gshock.tab.data.hub.BluetoothSettingData;
import jp.co.dradania.gshock.tab.data.hub.RingtoneData;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class HBBTHubActivityTest {
    /** A type with a default ringtone URI (the device API path) and one without (preferences). */
    private static final String BT = "2", PREFS = "16";
    /**
     * Each array lists one radio group's buttons in display order; radio() returns an index into
     * it.
     */
    private static final int[] CALL = { R.id.btnCallAll, R.id.btnCallRegist, R.id.btnCallDesignation };
    private static final int[] MAIL = { R.id.btnMailAll, R.id.btnMailRegist, R.id.btnMailDesignation };

    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothExtAlertNotifSetting device = new BluetoothExtAlertNotifSetting(context);
    /**
     * The controller of the hub now open, kept so close() can take it through pause, stop and
     * destroy before another hub opens.
     */
    private ActivityController<HBBTHubActivity> open;

    @Before
    public void setUp() {
        HostMedia.install();
        // The device keeps its settings for the whole run: start each test from the device's own.
        device.setIncomingCallNotificationSetting(false);
        // Status 3 is the device value that reads back as radio index 0 for both call and mail.
        device.setIncomingCallNotificationStatus(3);
        device.setIncomingMailNotificationStatus(3);
        device.setMessageNotificationStatus(false);
        device.setAlermNotificationStatus(false);
        device.setSpModeMailNotificationStatus(1);
        device.setSpModeMailNotificationDialogSettings(false);
        // Preview starts off, so tapping a switch opens no preview dialog unless a test turns
        // preview on.
        PreferencesUtil.saveBluetoothSetting(context, BluetoothSettingData.KEY_PREVIEW, false);
    }

    @After
    public void tearDown() {
        close();
    }

    /** Opens the hub as the top menu does. */
    private HBBTHubActivity openHub(String type) {
        // Closing first keeps a single hub alive, so each reopen reads the settings back from
        // storage rather than from a live screen.
        close();
        PreferencesUtil.saveBTLSettingData(context, true, type);
        HBTPTopActivity top = Robolectric.buildActivity(HBTPTopActivity.class).setup().get();
        ListView menu = top.findViewById(R.id.listMenu);
        // Position 0 is the hub entry only when a type is saved; both BT and PREFS are non-null.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent intent = shadowOf(top).getNextStartedActivity();
        open = Robolectric.buildActivity(HBBTHubActivity.class, intent).setup();
        return open.get();
    }

    private void close() {
        if (open != null) {
            open.pause().stop().destroy();
            open = null;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int art(View v) {
        // getCreatedFromResId gives the drawable resource a background was built from; switch, tab
        // and radio states are read this way.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static int icon(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static void click(Object owner, int id) {
        // Views are looked up on a dialog or on the hub; any other owner fails the cast.
        View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((HBBTHubActivity) owner).findViewById(id);
        v.performClick();
    }

    private static String text(HBBTHubActivity hub, int id) {
        return ((TextView) hub.findViewById(id)).getText().toString();
    }

    private static int radio(HBBTHubActivity hub, int[] ids) {
        int checked = -1;
        for (int i = 0; i < ids.length; i++) {
            // A button counts as checked when its background is rad_true. If none is, the result
            // is -1, and if several are, the last one wins.
            if (art(hub.findViewById(ids[i])) == R.drawable.rad_true) {
                checked = i;
            }
        }
        return checked;
    }

    /** Opens the Find Me tab and its list, and waits for the list of the device's sounds. */
    private static ListView ringtones(HBBTHubActivity hub) throws InterruptedException {
        click(hub, R.id.btnFindMe);
        click(hub, R.id.btnFindMeFlipper);
        // The list fills in the background, so shown() waits for it before returning.
        return shown(hub.findViewById(R.id.listRingtone));
    }

    private static ListView shown(ListView list) throws InterruptedException {
        // Polls up to 500 times at 10 ms each, about 5 s, idling the looper so a background load
        // can post its result. It returns either way, and the caller's asserts check the list.
        for (int i = 0; i < 500 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        // One more idle runs anything posted when the list became visible.
        idle();
        return list;
    }

    private static void tap(ListView list, int position) {
        // getChildAt picks the child at that index, which matches the item position only while the
        // first visible row is item 0.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static boolean selected(ListView list, int position) {
        return ((RingtoneData) list.getItemAtPosition(position)).isSelect();
    }

    private static boolean playing(HBBTHubActivity hub) {
        // The hub's private ringtone field is read by reflection to see whether the chosen sound
        // is playing.
        return ((Ringtone) ReflectionHelpers.getField(hub, "ringtone")).isPlaying();
    }

    @Test
    public void tabsSwitchPagesAndRowsOpenTheirSubMenus() {
        HBBTHubActivity hub = openHub(BT);
        ViewFlipper pages = hub.findViewById(R.id.viewFlipper);
        int[] tabs = { R.id.btnAlarmNotification, R.id.btnFindMe, R.id.btnTime };
        for (int t = 0; t < tabs.length; t++) {
            click(hub, tabs[t]);
            // The displayed page index follows tab order: alarm 0, Find Me 1, time 2. Only the
            // current tab has bg_tab_current.
            assertEquals(t, pages.getDisplayedChild());
            for (int other = 0; other < tabs.length; other++) {
                assertEquals(other == t ? R.drawable.bg_tab_current : R.drawable.bg_tab_default,
                        art(hub.findViewById(tabs[other])));
            }
        }
        View sub = hub.findViewById(R.id.groupSubCall);
        // The arrow toggles the call sub-group: the first click shows it with arr_top, and the
        // second hides it with arr_bottom.
        click(hub, R.id.btnCallFlipper);
        assertEquals(View.VISIBLE, sub.getVisibility());
        assertEquals(R.drawable.arr_top, icon(hub.findViewById(R.id.btnCallFlipper)));
        click(hub, R.id.btnCallFlipper);
        assertEquals(View.GONE, sub.getVisibility());
        assertEquals(R.drawable.arr_bottom, icon(hub.findViewById(R.id.btnCallFlipper)));
    }

    @Test
    public void deviceApiPathKeepsSwitchesAndRadios() {
        HBBTHubActivity hub = openHub(BT);
        assertEquals("OFF", text(hub, R.id.btnCallSwitch));
        // Tapping the whole call row turns the switch on, just as the switch would.
        click(hub, R.id.groupCall);
        click(hub, R.id.btnMailerMessageSwitch);
        // Picks the third call radio. After reopening it reads as index 2, and the device stores
        // status 1, so status = 3 - index.
        click(hub, R.id.groupCallDesignation);

        hub = openHub(BT);
        assertEquals("ON", text(hub, R.id.btnCallSwitch));
        assertEquals(R.drawable.chk_true, art(hub.findViewById(R.id.btnMailerMessageSwitch)));
        assertEquals(2, radio(hub, CALL));
        assertEquals(1, device.getIncomingCallNotificationStatus());
    }

    @Test
    public void typeWithoutDefaultUriFallsBackToPreferences() {
        HBBTHubActivity hub = openHub(PREFS);
        // On the preferences path, time sync starts ON.
        assertEquals("ON", text(hub, R.id.btnTimeSyncSwitch));
        click(hub, R.id.groupTimeSync);
        click(hub, R.id.btnCallRegist);

        hub = openHub(PREFS);
        assertEquals("OFF", text(hub, R.id.btnTimeSyncSwitch));
        assertEquals(1, radio(hub, CALL));
        BluetoothSettingData saved = new BluetoothSettingData();
        PreferencesUtil.readBluetoothSetting(context, saved);
        assertFalse(saved.isTimeSyncFlag());
        assertEquals(1, saved.getCallNotificationStatus());
        // The device's call status is still setUp's 3, so the preferences path leaves the device
        // untouched.
        assertEquals(3, device.getIncomingCallNotificationStatus());
    }

    @Test
    public void deviceStatusThreeTwoOneReadsBackAsRadioZeroOneTwo() {
        for (int status = 3; status >= 1; status--) {
            device.setIncomingCallNotificationStatus(status);
            device.setIncomingMailNotificationStatus(status);
            HBBTHubActivity hub = openHub(BT);
            // Worked mapping: device status 3 gives index 0, 2 gives 1, and 1 gives 2, for both
            // groups.
            assertEquals(3 - status, radio(hub, CALL));
            assertEquals(3 - status, radio(hub, MAIL));
        }
    }

    @Test
    public void mailRecipientChoiceAsksFirst() {
        HBBTHubActivity hub = openHub(BT);
        // Choosing the registered-recipient mail radio asks first; No closes the dialog and keeps
        // index 0.
        click(hub, R.id.btnMailRegist);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        click(ask, R.id.btnNo);
        assertFalse(ask.isShowing());
        assertEquals(0, radio(hub, MAIL));

        // Tapping the row asks again; Yes selects index 1, which is still there after reopening.
        click(hub, R.id.groupMailRegist);
        ask = ShadowDialog.getLatestDialog();
        click(ask, R.id.btnYes);
        assertEquals(1, radio(hub, MAIL));
        assertEquals(1, radio(openHub(BT), MAIL));
    }

    @Test
    public void carrierMailAsksFirstWhenTheDeviceSaysSo() {
        // With the device's dialog flag set, the carrier-mail switch asks before turning on.
        // Turning it off opens no new dialog, which is why the latest dialog is noted first.
        device.setSpModeMailNotificationDialogSettings(true);
        HBBTHubActivity hub = openHub(BT);
        assertEquals("ON", text(hub, R.id.btnMailerCarrirMailSwitch));
        click(hub, R.id.groupMailerCarrirMail);
        assertEquals("OFF", text(hub, R.id.btnMailerCarrirMailSwitch));
        Dialog before = ShadowDialog.getLatestDialog();

        click(hub, R.id.btnMailerCarrirMailSwitch);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotSame(before, ask);
        // While the question is open, the switch stays OFF.
        assertEquals("OFF", text(hub, R.id.btnMailerCarrirMailSwitch));
        CheckBox dontAsk = ask.findViewById(R.id.checkConfirm);
        dontAsk.performClick();
        // Ticking the don't-ask box disables No, leaving Yes as the only answer.
        assertFalse(ask.findViewById(R.id.btnNo).isEnabled());
        click(ask, R.id.btnYes);
        assertFalse(ask.isShowing());

        hub = openHub(BT);
        assertEquals("ON", text(hub, R.id.btnMailerCarrirMailSwitch));
        // Yes with the box ticked turns the switch ON after reopening and clears the device's
        // dialog flag.
        assertFalse(device.getSpModeMailNotificationDialogSettings());
    }

    @Test
    public void previewToggleIsSavedAndOpensTheAnimatedPreview() throws InterruptedException {
        HBBTHubActivity hub = openHub(BT);
        assertEquals(R.drawable.btn_preview_ico_off, icon(hub.findViewById(R.id.btnPreviewIcon)));
        // The preview choice is saved to preferences at once, not only when the hub closes.
        click(hub, R.id.btnPreview);
        assertEquals(R.drawable.btn_preview_ico_on, icon(hub.findViewById(R.id.btnPreviewIcon)));
        assertTrue(PreferencesUtil.readBluetoothSettingFlag(context, BluetoothSettingData.KEY_PREVIEW));

        // With preview on, a switch tap shows the preview dialog with that switch's guide text and
        // shows only its own frame flipper.
        click(hub, R.id.btnAlarmSwitch);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertEquals(hub.getString(R.string.hub_guide_alarm),
                ((TextView) preview.findViewById(R.id.txtGuide)).getText().toString());
        ViewFlipper frames = preview.findViewById(R.id.vfAlarm);
        assertEquals(View.VISIBLE, frames.getVisibility());
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.vfCall).getVisibility());
        // Waits up to 200 times 20 ms for the flipper to advance from frame 0, idling the looper
        // so the animation steps run.
        for (int i = 0; i < 200 && frames.getDisplayedChild() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, frames.getDisplayedChild());
        click(preview, R.id.btnOk);
        assertFalse(preview.isShowing());

        // A second switch shows the same dialog again, prepared for its own preview.
        click(hub, R.id.btnCallSwitch);
        // The same dialog object is shown again; HostActivity's shadow prepares it again on each
        // showDialog, so its guide and flippers switch to the call preview.
        assertTrue(preview.isShowing());
        assertEquals(hub.getString(R.string.hub_guide_call),
                ((TextView) preview.findViewById(R.id.txtGuide)).getText().toString());
        assertEquals(View.INVISIBLE, frames.getVisibility());
        ViewFlipper callFrames = preview.findViewById(R.id.vfCall);
        assertEquals(View.VISIBLE, callFrames.getVisibility());
        for (int i = 0; i < 200 && callFrames.getDisplayedChild() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, callFrames.getDisplayedChild());
        click(preview, R.id.btnOk);

        hub = openHub(BT);
        assertEquals(R.drawable.btn_preview_ico_on, icon(hub.findViewById(R.id.btnPreviewIcon)));
        // The alarm switch that the earlier tap turned on is still ON after reopening.
        assertEquals("ON", text(hub, R.id.btnAlarmSwitch));
    }

    @Test
    public void findMeListsRingtonesThenMediaAndKeepsTheChoice() throws InterruptedException {
        // The default sound of type 2 is set to the first media song before the hub opens.
        RingtoneManager.setActualDefaultRingtoneUri(context, 2, HostMedia.media(0));
        HBBTHubActivity hub = openHub(BT);
        ListView list = ringtones(hub);
        // Three rows, with ringtones first and media after, so media(0) is at index 2. The current
        // default is preselected and its title is shown.
        assertEquals(3, list.getCount());
        assertEquals(HostMedia.ringtone(0), ((RingtoneData) list.getItemAtPosition(0)).getRingtoneUri());
        assertEquals(HostMedia.media(0), ((RingtoneData) list.getItemAtPosition(2)).getRingtoneUri());
        assertTrue(selected(list, 2));
        assertEquals("Song", text(hub, R.id.txtFindMe));

        // Tapping another row moves the selection, saves its URI as the type-2 default, and plays
        // it; tapping the same row again stops playback.
        tap(list, 1);
        assertEquals("Chime", text(hub, R.id.txtFindMe));
        assertTrue(selected(list, 1));
        assertFalse(selected(list, 2));
        assertEquals(HostMedia.ringtone(1), RingtoneManager.getActualDefaultRingtoneUri(context, 2));
        assertTrue(playing(hub));
        tap(list, 1);
        assertFalse(playing(hub));

        list = ringtones(openHub(BT));
        // Reopening the hub preselects the saved choice.
        assertTrue(selected(list, 1));
    }

    /** The media store once the device's songs are deleted: its ringtones alone. */
    public static class NoSongs extends HostMedia {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Keeps HostMedia's rows only for URIs under "internal" and returns an empty cursor
            // with the same columns for the rest, so only ringtones remain.
            return uri.getPathSegments().contains("internal")
                    ? super.query(uri, projection, selection, args, sort) : new MatrixCursor(projection);
        }
    }

    @Test
    public void findMeListRebuiltWithoutTheChosenSongStillTakesATap() throws InterruptedException {
        RingtoneManager.setActualDefaultRingtoneUri(context, 2, HostMedia.media(0));
        ListView list = ringtones(openHub(BT));
        open.pause();
        // Swapping the provider between pause and resume makes the hub build its list again
        // without the chosen song; two rows remain and a tap still selects row 0.
        Robolectric.setupContentProvider(NoSongs.class, MediaStore.AUTHORITY);
        open.resume();
        shown(list);
        assertEquals(2, list.getCount());
        tap(list, 0);
        assertTrue(selected(list, 0));
        assertEquals("Bell", text(open.get(), R.id.txtFindMe));
    }

    @Test
    public void findMeOnPreferencesPathKeepsTheChoice() throws InterruptedException {
        ListView list = ringtones(openHub(PREFS));
        // On the preferences path the choice is kept in preferences; after reopening, row 2 is
        // selected and row 0 is not.
        tap(list, 2);
        assertEquals("Song", text(open.get(), R.id.txtFindMe));

        list = ringtones(openHub(PREFS));
        assertTrue(selected(list, 2));
        assertFalse(selected(list, 0));
    }

    @Test
    public void findMeTabShowsTheSilentDialog() {
        RingtoneManager.setActualDefaultRingtoneUri(context, 2, Uri.parse(context.getString(R.string.uri_silent)));
        HBBTHubActivity hub = openHub(BT);
        Dialog topDialog = ShadowDialog.getLatestDialog();
        // The top menu shows its own silent dialog because the type's sound is silent; dismissing
        // it keeps it apart from the hub's dialog.
        topDialog.dismiss();
        click(hub, R.id.btnFindMe);
        Dialog silent = ShadowDialog.getLatestDialog();
        // The Find Me tab shows a new dialog of its own, which carries the don't-show checkbox.
        assertNotSame(topDialog, silent);
        assertTrue(silent.isShowing());
        assertTrue(silent.findViewById(R.id.checkConfirm) instanceof CheckBox);
    }
}
