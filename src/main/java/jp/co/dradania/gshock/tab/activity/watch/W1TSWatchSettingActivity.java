/*
 * Lets the user choose 12-hour or 24-hour display and, in landscape, shows a live LCD clock drawn
 * by the inherited initialWatch and updateWatch. onCreateExt preselects the radio button that
 * matches the stored setting. onResumeExt starts a once-a-second Timer in landscape, and each tick
 * is passed to the main thread through a Handler; onPauseExt cancels that Timer. Pressing the
 * setting button stores the choice only when it changed, refreshes the widget and closes the
 * screen.
 */
package jp.co.dradania.gshock.tab.activity.watch;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.util.AlarmUtil;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

/**
 * 腕時計設定画面Activityクラス.
 */
public class W1TSWatchSettingActivity extends WatchBaseActivity {

    /** 12時間表示時の表示用フラグ. */
    private boolean isClockDisplay12 = true;
    
    /**
     * Set by startWatch and reset to null by onPauseExt, so a non-null value means a clock Timer
     * was created and not yet released by a pause.
     */
    Timer timer;

    @Override
    public void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.watch_setting);

        setTitleStr(R.string.title_wat);
        registOnClickEvent(R.id.btnSetting);
        registOnClickEvent(R.id.btnClockDisplay12, R.id.btnClockDisplay24);

        // 前回の設定値を呼出
        isClockDisplay12 = PreferencesUtil.readClockDisplay(this);
        // This field is this class's own and separate from the base class isClockDisplay12; it
        // keeps the value read when the screen opened, and setting() compares the new choice
        // against it.
        if (isClockDisplay12) {
            RadioButton rb = (RadioButton) findViewById(R.id.btnClockDisplay12);
            rb.setChecked(true);

        } else {
            RadioButton rb = (RadioButton) findViewById(R.id.btnClockDisplay24);
            rb.setChecked(true);
        }
        
        
    }


    @Override
    protected void onPauseExt() {
        // 時計の更新を止める（横画面ではonResumeExtで再開する）
        if (timer != null) {
            timer.cancel();
            // A cancelled java.util.Timer cannot schedule tasks again, so it is dropped here and
            // startWatch builds a new one on the next landscape resume.
            timer = null;
        }
    }

    @Override
    protected void onResumeExt() {
        // The clock only ticks in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
        	// 横画面
        	startWatch();
        	
        } else {
        	// 縦画面
        	if ( timer != null ) {
        		timer.cancel();
        	}
        }
    }
    
    private void startWatch() {
        // 時計を初期化する
        initialWatch();

        // A daemon Timer thread does not keep the process alive by itself.
        timer = new Timer(true);
        // The Handler binds to the thread that calls startWatch, which is the main thread when
        // reached from onResumeExt, so updateWatch changes the views on the UI thread.
        final Handler handler = new Handler();

        // This is the delay to the next whole second; if the current time ends in 250 ms, the
        // first tick comes after 750 ms, so updates line up with the second changing.
        long startTime = (1000L - (System.currentTimeMillis() % 1000L));

        // スケジュールを設定
        timer.schedule(
            new TimerTask() {
                @Override
                public void run() {
                    // イベントを制御する
                    // timer の動作では別スレッドのためそのままではUIのコントロールが出来ない
                    handler.post(new Runnable() {
                        public void run() {
                            // 描画処理
                            updateWatch();
                        }
                    });
                }
            },
            startTime,
            1000L
        );
    }

    
    
    @Override
    protected void initialWatch() {
        // super binds the image fields and sets the alarm and 24h markers; the hiding below uses
        // those fields.
        super.initialWatch();
        // 日付コロンなどを非表示にする
        imgDateColon.setVisibility(ImageView.INVISIBLE);
        img1quot.setVisibility(ImageView.INVISIBLE);
        img2quot.setVisibility(ImageView.INVISIBLE);

        // 時計を更新する
        updateWatch();
    }

    @Override
    protected void onClicked(View view) {
        super.onClicked(view);
        switch (view.getId()) {
        // Only the setting button acts here; radio button clicks fall to default, and the chosen
        // option is read from the group when saving.
        case R.id.btnSetting:
            // 設定を変更する
        	setting();
            break;
        default:
            break;
        }
    }

    /**
     * 設定変更を行う.
     */
    private void setting() {
        RadioGroup rg = (RadioGroup) findViewById(R.id.radioClockDisplay);
        boolean is12Hour = rg.getCheckedRadioButtonId() == R.id.btnClockDisplay12;

        // 時計情報の保存
        if (isClockDisplay12 != is12Hour) {
            // The preference is written and the widget refreshed only when the choice differs from
            // the value loaded in onCreateExt; the toast and finish run either way.
            PreferencesUtil.saveClockDisplay(this, is12Hour);
            AlarmUtil.updateWidget(this);
        }
        showToast(R.string.watch_alarm_setting);
        finish();
    }
}
