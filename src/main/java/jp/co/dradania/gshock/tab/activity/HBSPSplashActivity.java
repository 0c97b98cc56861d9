/*
 * Splash screen that cycles a view flipper while it downloads a per-model setting table and stores
 * the ringtone type for this device, then opens the top screen. A daemon Timer ticks every second,
 * starting one second in. Each tick fetches the table on the timer thread, then posts a step to
 * the main thread that either flips to the next view or, once three seconds have passed and
 * isSetting is true, moves on. The Back key, nextActivity and onDestroyExt each cancel the timer,
 * so no late tick acts on a closed screen.
 */
package jp.co.dradania.gshock.tab.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ViewFlipper;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.util.HttpUtil;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

public class HBSPSplashActivity extends AbstractBaseActivity {

    // constant for Splash 

    private static final int SPLASH_SHOW_TIME = 3000;
    private static final int SPLASH_ANIMATION_INTERSPACE = 1000;

    // member variables
    Timer timer;
    private boolean isSetting = false;

    @Override
    protected void onDestroyExt() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onCreateExt(Bundle savedInstanceState) {
        // set content view and layout

        setContentView(R.layout.splash);

        // set viewflipper
        final ViewFlipper vf = (ViewFlipper) findViewById(R.id.viewFlipper);

        // set timer
        final long startTime = System.currentTimeMillis();
        timer = new Timer(true);
        final Handler handler = new Handler();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getBluetoothLowEnergySetting();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each tick's fetch runs before its post, and every exit from the fetch
                        // sets isSetting, so the first post at 3000 ms or later moves on. With a
                        // quick fetch, the 1 s and 2 s ticks flip the view and the 3 s tick opens
                        // the top screen.
                        if ((System.currentTimeMillis() - startTime >= SPLASH_SHOW_TIME)
                                && isSetting) {
                            nextActivity();
                        } else {
                            vf.showNext();
                        }
                    }
                });
            }
        }, SPLASH_ANIMATION_INTERSPACE, SPLASH_ANIMATION_INTERSPACE);
    }

    // Overridden Options menu to finish activity when selecting menu.    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        // Finishes the splash after the menu action, e.g. once a web page has been opened.
        this.finish();
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {

        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Cancelling on key down stops the timer before Back closes the screen, so no tick
            // opens the top screen afterwards.
            if (e.getAction() == KeyEvent.ACTION_DOWN) {

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        }

        return super.dispatchKeyEvent(e);
    }

    // move to top activity
    private void nextActivity() {
        // Cancelled here, not only in onDestroy, so no later tick opens the top screen again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Closes any open options menu before leaving.
        this.closeOptionsMenu();
        Intent intent = new Intent(this, HBTPTopActivity.class);
        startActivity(intent);
        this.finish();
    }

    private void getBluetoothLowEnergySetting() {

        try {

            byte[] byteArray = null;
            // isDebug picks the debug URL or the regular one.
            if (!isDebug)
                byteArray = HttpUtil.getByteArrayFromURL(new URL(getString(R.string.url_btl_setting)));
            else
                byteArray = HttpUtil.getByteArrayFromURL(new URL(getString(R.string.url_btl_setting_debug)));

            // A null body marks the fetch as finished but stores nothing, so any setting saved
            // earlier stays.
            if (byteArray == null) {
                isSetting = true;
                return;
            }

            isSetting = true;

            // The body is decoded as Shift_JIS and read as lines of "model,type".
            String str = new String(byteArray, "SJIS");

            String[] rows = str.split("\n");
            for (int i = 0; i < rows.length; i++) {
                String s = rows[i];
                if (s == null || s.length() <= 0)
                    continue;

                String[] strInfo = s.split(",");
                if (strInfo.length < 2)
                    continue;

                String strModelName = strInfo[0];
                if (strModelName == null || strModelName.length() <= 0)
                    continue;

                strModelName = strModelName.trim();

                debugLog("device modelName=>" + Build.MODEL + " setting modelName=>" + strModelName);

                // Only a row whose trimmed model equals Build.MODEL counts: a row "ABC , 2" gives
                // the model "ABC" and the type "2".
                if (!strModelName.equals(Build.MODEL)) {
                    debugLog("not equal device name");
                    continue;
                }

                if (strInfo[1] == null || strInfo[1].length() <= 0) {
                    debugLog("btringtone type is null");
                    continue;
                }

                String strTypeBtRingtone = strInfo[1].trim();

                try {
                    // The first matching row whose type parses as an int is saved and ends the
                    // search; rows with a non-numeric type are skipped.
                    Integer.parseInt(strTypeBtRingtone);
                    PreferencesUtil.saveBTLSettingData(this, true, strTypeBtRingtone);
                    debugLog("setting finished");
                    return;
                } catch (Exception e) {
                }
            }
            // When no row is usable, the fetched flag is saved with a null type, which makes the
            // next onCreate set isSupportBTL to false.
            PreferencesUtil.saveBTLSettingData(this, true, null);
        } catch (Exception e) {
        }

        // Reached after a full scan or any exception, so isSetting ends true on every path and the
        // splash can move on.
        isSetting = true;
    }

}
