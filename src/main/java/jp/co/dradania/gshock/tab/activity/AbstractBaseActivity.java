/*
 * Gives each screen shared behaviour: a click sound that is muted in silent or vibrate ringer
 * mode, an options menu of web links, error and silent-ringtone dialogs, and a repeating
 * silent-ringtone notification. Subclasses hook in through onCreateExt, onResumeExt, onPauseExt
 * and onDestroyExt, which the lifecycle methods here call. They register views through
 * registOnClickEvent and registOnItemClickEvent, which route events to onClicked and
 * onItemClicked, whose base versions play the sound. The static fields isDebug, isSupportBTL and
 * nextSilentNotificationTime are shared by every screen, so the notification timer keeps one
 * cadence across screen changes. onCreate must run before the timer methods are used, because it
 * builds the runnable they post.
 */
package jp.co.dradania.gshock.tab.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.activity.twitter.W3APTwitterClientListActivity;
import jp.co.dradania.gshock.tab.activity.twitter.W3STTwitterSettingActivity;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

/**
 * Activity Base
 */
public abstract class AbstractBaseActivity extends Activity {

    /**
     * Ten minutes in milliseconds (1000 * 60 * 10 = 600,000), the gap between silent
     * notifications.
     */
    private final long REPEAT_INTERVAL = 1000 * 60 * 10;

    // Instances.

    protected static boolean isDebug = false;
    /**
     * Static, so the value set in one screen's onCreate holds for all screens; it picks the menu
     * and the app-info link, and it gates whether isSilent can return true.
     */
    protected static boolean isSupportBTL = false;
    private String errorMsg;
    /**
     * Wall-clock time in milliseconds at which the next silent notification is due; 0 means no
     * time is held. Being static, it survives moving between screens.
     */
    private static long nextSilentNotificationTime = 0;

    // Resources.

    protected MediaPlayer mediaPlayer;
    protected ProgressDialog progressDialog;

    // State holders.

    protected boolean isMannerMode = false;
    protected boolean isCreated = false;
    /**
     * Hears ringer mode changes while the activity exists; registered in onCreate and unregistered
     * in onDestroy.
     */
    private EventReceiver receiver;

    // Values.

    private Handler silentNotificationHandler = new Handler();
    /**
     * Built in onCreate; it posts a notification and reschedules itself, and it stays null until
     * onCreate runs.
     */
    private Runnable silentNotificationRunnable;
    /**
     * Held around each clear-then-set of the timer, so the remove and the repost happen as one
     * step.
     */
    private Object lockObj = new Object();

    /**
     * Shared listener handed out by registOnClickEvent, so every registered view goes through the
     * overridable onClicked.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClicked(v);
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            onItemClicked(adapter, view, position, id);
        }
    };

    //-------------------------------------------
    // Overridden. For Options menu.
    //-------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Uses the second menu resource while isSupportBTL is false.
        if (isSupportBTL) {
            inflater.inflate(R.menu.options_menu, menu);
        } else {
            inflater.inflate(R.menu.options_menu_no_support_btl, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuWebSite:
                webTo(getString(R.string.url_menu_web_site));
                break;

            case R.id.menuAppInfo:
                if (isSupportBTL) {
                    webTo(getString(R.string.url_menu_app_info));
                } else {
                    webTo(getString(R.string.url_menu_app_info_no_support_btl));
                }
                break;

            case R.id.menuBluetooth:
                webTo(getString(R.string.url_menu_introduce));
                break;
        }

        // Returns true for every item, including ids not matched above.
        return true;
    }

    //-------------------------------------------
    // Protected. For Super classes.
    //-------------------------------------------
    protected void registOnClickEvent(int... idList) {
        // Ids with no view in the current layout are skipped rather than failing.
        for (int id : idList) {
            View v = findViewById(id);
            if (v != null) {
                v.setOnClickListener(clickListener);
            }
        }
    }

    protected void registOnItemClickEvent(ListView lv) {
        if (lv != null) {
            lv.setOnItemClickListener(itemClickListener);
        }
    }

    protected void onClicked(View v) {
        // isMannerMode is true in silent or vibrate ringer mode, so the click sound plays only
        // when the ringer is normal.
        if (!isMannerMode) {
            mediaPlayer.start();
        }
    }

    protected void onItemClicked(AdapterView<?> adapter, View view, int position, long id) {
        if (!isMannerMode) {
            mediaPlayer.start();
        }
    }

    protected void showToast(int id) {
        showToast(getString(id));
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void setTitleStr(int strId) {
        // Only layouts that contain R.id.txtTitle get a title; other layouts are left unchanged.
        TextView tv = (TextView) findViewById(R.id.txtTitle);
        if (tv != null) {
            tv.setText(strId);
        }
    }

    protected void webTo(String url) {
    	webTo(url, true);
    }

    /**
     * A null url does nothing. With handleError true, a missing browser shows a toast; with false,
     * the ActivityNotFoundException goes to the caller.
     */
    protected void webTo(String url, boolean handleError) {
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
            	startActivity(intent);
            } catch (ActivityNotFoundException e) {
            	if (handleError) {
            		showBrowserDisabledToast();
            	} else {
            		throw e;
            	}
            }
        }
    }
    
    protected void showBrowserDisabledToast() {
    	Toast.makeText(getApplicationContext(), R.string.browser_is_disabled, Toast.LENGTH_SHORT).show();
    }
    

    protected void debugLog(String mes) {
        if (isDebug) {
            Log.d(getClass().getSimpleName(), mes);
        }
    }

    //-------------------------------------------
    // Overridden. Activity life cycle
    //-------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debugLog("onCreate");
        isCreated = true;

        // Debug mode.
        isDebug = getResources().getBoolean(R.bool.is_debug);

        // BTL support is decided only once the splash screen has stored the fetched setting. The
        // stored ringtone type must be non-empty and accepted by Integer.parseInt: "2" gives true,
        // while "" or "abc" gives false. Until then, isSupportBTL keeps its previous value.
        if (PreferencesUtil.isGetBTLSettingData(this)) {
            final String type = PreferencesUtil.readTypeBtRingtone(this);
            boolean supported = true;
            if (type != null && type.length() > 0) {
                try {
                    Integer.parseInt(type);
                } catch (Exception e) {
                    supported = false;
                }
            } else {
                supported = false;
            }
            isSupportBTL = supported;
        }

        // Hears only later ringer changes; the mode at start is read in onResume.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        receiver = new EventReceiver();
        registerReceiver(receiver, filter);

        // Init sound stuffs.
        setSound();

        // Abstract life cycle method
        try {
            // Exceptions from subclass setup are only printed, so the activity still finishes
            // creating and the timer below is still set up.
            onCreateExt(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Init silent notification stuffs
        silentNotificationRunnable = new Runnable() {
            // Runs on silentNotificationHandler. It posts the notification, removes any copy of
            // itself still queued, then queues itself again, which gives the repeating ten-minute
            // cycle.
            @Override
            public void run() {
                synchronized (lockObj) {
                    setSilentNotification();
                    clearTimerForSilentNotification(this);
                    setTimerForSilentNotification(this);
                }
            }
        };
        // First scheduling; onResume, which follows, clears and schedules again after resetting
        // the due time.
        synchronized (lockObj) {
            // Initialize
            clearTimerForSilentNotification(silentNotificationRunnable);
            setTimerForSilentNotification(silentNotificationRunnable);
        }
    }

    protected void setTimerForSilentNotification(Runnable runnable) {
        // Nothing is scheduled unless the ringtone is the silent one and this activity is the root
        // of its task.
        if (isSilent(this) && this.isTaskRoot()) {
            long nowTime = System.currentTimeMillis();

            long interval = REPEAT_INTERVAL;
            // An earlier due time is kept: with nextSilentNotificationTime at 1,200,000 and now at
            // 1,000,000, the delay is 200,000 ms. Once the due time has passed, a new one is set
            // 600,000 ms ahead, and that full interval becomes the delay.
            if (nextSilentNotificationTime > nowTime) {
                interval = nextSilentNotificationTime - nowTime;
            } else {
                nextSilentNotificationTime = nowTime + REPEAT_INTERVAL;
            }
            silentNotificationHandler.postDelayed(silentNotificationRunnable, interval);
        }
    }

    protected void clearTimerForSilentNotification(Runnable runnable) {
        silentNotificationHandler.removeCallbacks(runnable);
    }

    protected void setSilentNotification() {
        // isSilent is checked again when the runnable fires, so a notification is shown only if
        // the ringtone is still the silent one.
        if (isSilent(this)) {
            try {
                // "h:mm" gives 12-hour time without AM/PM, e.g. 3:05.
                SimpleDateFormat sdf = new SimpleDateFormat("h:mm");
                Date date = new Date();

                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notification = new Notification(R.drawable.ico_72x72_a,
                        getString(R.string.notification), System.currentTimeMillis());
                RemoteViews contentView = new RemoteViews(getPackageName(),
                        R.layout.custom_notification);
                contentView.setTextViewText(R.id.timeTextView, sdf.format(date));
                notification.contentView = contentView;
                notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
                // The fixed id R.string.app_name makes each new notification replace the previous
                // one rather than add another.
                nm.notify(R.string.app_name, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void clearSilentNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, not just the silent one.
        nm.cancelAll();
    }

    protected void setSound() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        int soundId = R.raw.se_watch;
        // These three screens use the se_sound clip; every other screen uses se_watch.
        if (this instanceof HBTPTopActivity || this instanceof W3STTwitterSettingActivity
                || this instanceof W3APTwitterClientListActivity) {
            soundId = R.raw.se_sound;
        }
        try {
            // An android.resource URI built from the package name and the raw resource id, so the
            // clip is read from the app's own resources.
            Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + soundId);

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, soundUri);
            mediaPlayer.setLooping(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Prepared synchronously here so that later mediaPlayer.start calls in onClicked play
            // without waiting; any failure is only printed.
            mediaPlayer.prepare();
        } catch (IllegalArgumentException ignore) {
            ignore.printStackTrace();
        } catch (SecurityException ignore) {
            ignore.printStackTrace();
        } catch (IllegalStateException ignore) {
            ignore.printStackTrace();
        } catch (IOException ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        debugLog("onResume");
        super.onResume();

        try {
            // Unlike onCreateExt, a failure here is shown to the user through the error dialog.
            onResumeExt();
        } catch (Exception e) {
            showErrorDialog(e.toString());
        }

        // Need to check current manner-mode when Activity created.
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The receiver hears only later changes, so the current ringer mode is read on each resume
        // to set isMannerMode.
        if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            this.isMannerMode = true;
        } else {
            this.isMannerMode = false;
        }

        // Silent notification stuffs
        synchronized (lockObj) {
            // isCreated is true only on the first resume after onCreate. Clearing the due time
            // then makes setTimerForSilentNotification start a fresh 600,000 ms wait, while later
            // resumes keep the time left from the earlier schedule.
            if (isCreated) {
                // Forcing...
                nextSilentNotificationTime = 0;
            }
            clearTimerForSilentNotification(silentNotificationRunnable);
            setTimerForSilentNotification(silentNotificationRunnable);
        }

        this.isCreated = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseExt();
    }

    @Override
    protected void onDestroy() {
        debugLog("onDestroy");
        super.onDestroy();

        onDestroyExt();

        // Stops and releases the player to free its resources; nulling it keeps this block from
        // running twice.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Undoes the registerReceiver done in onCreate.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onStop() {
        debugLog("onStop");
        super.onStop();

        // Silent notification stuffs
        synchronized (lockObj) {
            // Removes the queued runnable so no notifications are posted while the screen is
            // stopped; onResume schedules again.
            clearTimerForSilentNotification(silentNotificationRunnable);
        }
    }

    @Override
    protected void onRestart() {
        debugLog("onRestart");
        super.onRestart();
    }

    //-------------------------------------------
    // Protected. Activity life cycle(Extended)
    //-------------------------------------------
    protected void onCreateExt(Bundle savedInstanceState) {}

    protected void onResumeExt() {}

    protected void onPauseExt() {}

    protected void onDestroyExt() {}

    //-------------------------------------------
    // Protected. Common methods
    //-------------------------------------------
    protected void showProgressDialog() {
        // Each call makes a new dialog and replaces the reference, so dismissProgressDialog closes
        // only the latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected boolean isSilent(Context ctx) {
        boolean ret = false;
        try {
            // True only when BTL is supported, the silent confirmation preference is still on, and
            // the default ringtone for the stored type (parsed as an int) has the URI in
            // R.string.uri_silent. Any exception, such as a type that fails to parse, leaves the
            // result false.
            if (isSupportBTL && PreferencesUtil.readBtringtoneSilentConfirm(ctx)) {
                String uriSilent = getResources().getString(R.string.uri_silent);
                if (uriSilent != null) {
                    Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this,
                            Integer.parseInt(PreferencesUtil.readTypeBtRingtone(this)));
                    if (uri != null && uri.toString().equals(uriSilent)) {
                        ret = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    protected void setSilentDialog(Context ctx) {
        try {
            // Shows the silent confirmation only when isSilent holds; exceptions from showDialog
            // are ignored.
            if (isSilent(ctx))
                showDialog(DIALOG_SILENT);
        } catch (Exception e) {
        }
    }

    //-------------------------------------------
    // Overridden. For Dialog life cycle.
    //-------------------------------------------
    protected final int DIALOG_ERROR = 1;
    protected final int DIALOG_SILENT = 2;
    protected final int DIALOG_PREVIEW = 3;

    protected void showErrorDialog(String msg) {
        // The message is stored first because onPrepareDialog copies it into the dialog when it is
        // shown.
        this.errorMsg = msg;
        showDialog(DIALOG_ERROR);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ERROR:
                // Built with an empty message; the real text is set in onPrepareDialog on each
                // showing, since a managed dialog is created once and reused.
                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                dlg.setTitle("ERROR");
                dlg.setMessage("");
                dialog = dlg.create();
                break;
            case DIALOG_SILENT:
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.hub_silent_confirm_dialog);
                final CheckBox checkConfirm = (CheckBox) dialog.findViewById(R.id.checkConfirm);
                final Dialog confirmDialog = dialog;
                Button btnOk = (Button) dialog.findViewById(R.id.btnYes);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Ticking the box turns off the silent confirmation preference, which
                        // makes isSilent false from then on; it also stops the timer and removes
                        // posted notifications. Without the tick, OK only closes the dialog.
                        if (checkConfirm.isChecked()) {
                            PreferencesUtil.saveBtringtoneSilentConfirm(getApplicationContext(),
                                    false);
                            synchronized (lockObj) {
                                clearTimerForSilentNotification(silentNotificationRunnable);
                                clearSilentNotification();
                            }
                        }
                        confirmDialog.dismiss();
                    }
                });
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_ERROR:
                // Runs on every showing, so a reused error dialog shows the latest errorMsg.
                if (this.errorMsg != null) {
                    ((AlertDialog) dialog).setMessage(errorMsg);
                }
                break;
        }
    }

    //-------------------------------------------
    // For Broadcast receiver
    //-------------------------------------------
    protected void changeMannerMode(boolean isMannerMode) {
    }

    public class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                // A missing extra gives -1, which counts as normal ringer mode.
                int mode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
                if (mode == AudioManager.RINGER_MODE_SILENT
                        || mode == AudioManager.RINGER_MODE_VIBRATE) {
                    isMannerMode = true;
                } else {
                    isMannerMode = false;
                }
                // Hook for subclasses; the base version does nothing.
                changeMannerMode(isMannerMode);
            }
        }
    }
}
