/*
 * Shows the watch top screen: the wall clock, redrawn once a second while the screen is in front,
 * and four buttons that open the settings, alarm list, stopwatch and timer screens. onResumeExt
 * starts the updates and onPauseExt cancels them.
 */
package jp.co.dradania.gshock.tab.activity.watch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.gshock.tab.R;

public class W1TPWatchTopActivity extends WatchBaseActivity {

    /** Timer class */
    private Timer timer;

    @Override
    public void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.watch_top);

        // Click events
        registOnClickEvent(R.id.btnAlarm, R.id.btnStopWatch, R.id.btnTimer, R.id.btnSetting);

        // Set title
        setTitleStr(R.string.title_wat);

    }

    @Override
    protected void onPauseExt() {
        debugLog("onPauseExt");
        // The field is set to null because a cancelled Timer cannot schedule again; startWatch
        // makes a fresh one on each resume.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onResumeExt() {
        startWatch();
    }

    private void startWatch() {
        initialWatch();

        timer = new Timer(true);
        final Handler handler = new Handler();
        // Delay to the next whole second, e.g. 750 ms when the clock reads .250, so minute changes
        // show on time.
        long startTime = 1000 - System.currentTimeMillis() % 1000;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The Timer thread cannot touch views, so each update is posted to the Handler
                // made on the UI thread.
                handler.post(new Runnable() {

                    public void run() {
                        updateWatch();
                    }
                });
            }
        }, startTime, 1000);
    }

    @Override
    protected void initialWatch() {
        super.initialWatch();
        // Hide the date colon and the quote marks
        this.imgDateColon.setVisibility(View.INVISIBLE);
        this.img1quot.setVisibility(View.INVISIBLE);
        this.img2quot.setVisibility(View.INVISIBLE);

        updateWatch();
    }

    @Override
    protected void onClicked(View v) {
        super.onClicked(v);

        switch (v.getId()) {
        // Settings
        case R.id.btnSetting:
            Intent i = new Intent(this, W1TSWatchSettingActivity.class);
            this.startActivity(i);
            break;
        // Alarm List
        case R.id.btnAlarm:
            i = new Intent(this, W1A1AlarmListActivity.class);
            this.startActivity(i);
            break;
        // Stop watch
        case R.id.btnStopWatch:
            i = new Intent(this, W1SWStopWatchActivity.class);
            this.startActivity(i);
            break;
        // Timer
        case R.id.btnTimer:
            i = new Intent(this, W1TMTimerActivity.class);
            this.startActivity(i);
            break;
        }
    }

}
