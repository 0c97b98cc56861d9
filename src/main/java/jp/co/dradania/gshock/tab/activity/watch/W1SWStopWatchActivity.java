/*
 * Runs a stopwatch that also shows the current time, using digit images from WatchBaseActivity.
 * Elapsed time is keepTime, the milliseconds banked by earlier runs, plus the time since startTime
 * while isActionTimer is set. It is drawn as minutes, seconds and hundredths in the large digits,
 * while the small digits carry the clock's hour and minute. startTimer keeps a single Timer that
 * posts updateWatch to the UI thread. stopStopWatch banks the elapsed time, reloadWatch draws that
 * frozen value, and Reset clears it only while stopped, since its button is disabled during a run.
 */
package jp.co.dradania.gshock.tab.activity.watch;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.gshock.tab.R;

/**
 * ストップウオッチ画面
 */
public class W1SWStopWatchActivity extends WatchBaseActivity {

    /** タイマーオン/オフ */
    private boolean isActionTimer = false;
    /** タイマー処理 */
    private Timer timer;
    /** スタート時間(ミリ秒) */
    long startTime;
    /** 前回の秒 */
    int prevSecond = 0;
    /** 保存時間(ミリ秒) */
    long keepTime = 0;

    /*
     * 
     * 
     * Activity Lifecycle
     * 
     */
    protected void onPauseExt() {
    	debugLog("onPauseExt"); //$NON-NLS-1$
		// Refreshing stops while the screen is paused; onResumeExt calls startWatch, which
		// schedules a new timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
    }
	
	protected void onStop() {
        super.onStop();
        // Leaving the screen stops the stopwatch and banks the elapsed time, so it does not keep
        // counting while unseen and restarts only on Start.
        stopStopWatch();
    }
	
    @Override
    protected void onDestroyExt() {
    }

    /*
     * 
     * 
     * Init View
     * 
     */
    public void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.watch_stop_watch);
        initView();
    }
    private void initView(){
        // Run again after each inflate, because new views have no click handlers.
        registOnClickEvent(R.id.btnStartStop, R.id.btnReset);
        setTitleStr(R.string.title_stopwat);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    setContentView(getLayoutInflater().inflate(R.layout.watch_stop_watch, null));
	    initView();
	    // New views show layout defaults, so a running state's labels are restored. startWatch
	    // then restarts refreshing, and a nonzero banked time is redrawn because initialWatch
	    // draws zeros only when keepTime <= 0.
	    if(isActionTimer){
	    	((Button) findViewById(R.id.btnStartStop)).setText(R.string.btn_stop);
	    	((Button) findViewById(R.id.btnReset)).setEnabled(false);				
	    }
	    startWatch();
	    if (keepTime != 0) {
	    	reloadWatch();
	    }
	}

    /**
     * 再読み込み
     */
    private void reloadWatch() {
    	imgDayOfWeek.setImageResource(R.drawable.clk_wdgt_l_lcd_day_st);
    	imgDateHiphen.setVisibility(View.INVISIBLE);
    	// For keepTime 125430: minutes 2, then 5430 ms leaves seconds 5, then 430 ms gives
    	// hundredths 43, drawn as 02 05 43.
    	int pastMinute = (int) (keepTime / 60000);
		int pastSecond = (int) ((keepTime - (60000 * pastMinute)) / 1000);
		int pastMilliSecond = (int) ((keepTime - (60000 * pastMinute) - (pastSecond * 1000)) / 10);
		// From 100 minutes on, the display pins at 99 59 99. The stopStopWatch call here does
		// nothing when the stopwatch is already stopped.
		if (100 <= pastMinute) {
			stopStopWatch();
			imgHour10.setImageResource(IMG_TIME_10H[9]);
			imgHour1.setImageResource(IMG_TIME[9]);
			imgMinute10.setImageResource(IMG_TIME[5]);
			imgMinute1.setImageResource(IMG_TIME[9]);
			imgSecond10.setImageResource(IMG_TIME_SEC[9]);
			imgSecond1.setImageResource(IMG_TIME_SEC[9]);
			img1quot.setVisibility(View.VISIBLE);
			img2quot.setVisibility(View.VISIBLE);
		} else {
			// 時・分
			int pastMinute10 = pastMinute / 10;
			int pastMinute1 = pastMinute % 10;
			imgHour10.setImageResource(IMG_TIME_10H[pastMinute10]);
			imgHour1.setImageResource(IMG_TIME[pastMinute1]);
			// 分・秒
			int pastSecond10 = pastSecond / 10;
			int pastSecond1 = pastSecond % 10;
			imgMinute10.setImageResource(IMG_TIME[pastSecond10]);
			imgMinute1.setImageResource(IMG_TIME[pastSecond1]);
			// 秒
			int pastMilliSecond10 = pastMilliSecond / 10;
			int pastMilliSecond1 = pastMilliSecond % 10;

			imgSecond10.setImageResource(IMG_TIME_SEC[pastMilliSecond10]);
			imgSecond1.setImageResource(IMG_TIME_SEC[pastMilliSecond1]);
			// reloadWatch does not update prevSecond, so this toggles the colons only when the
			// banked second differs from the last running one.
			if (prevSecond != pastSecond) {
				if (img1quot.getVisibility() == View.VISIBLE) {
					img1quot.setVisibility(View.INVISIBLE);
					img2quot.setVisibility(View.INVISIBLE);
				} else {
					img1quot.setVisibility(View.VISIBLE);
					img2quot.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/* (非 Javadoc)
     * @see jp.co.dradania.gshock.tab.activity.AbstractBaseActivity#onResumeExt()
     */
    @Override
    protected void onResumeExt() {
        debugLog("resume ext:"); //$NON-NLS-1$
        startWatch();
    }

	/**
	 * 画面更新<BR>
	 * 画面更新タイマースタート
	 */
	private void startWatch() {
		//表示更新
		initialWatch();
		//タイマー始動
		if (isActionTimer) {
			// While running, the first refresh comes at once and then every 70 ms, so the
			// hundredths digits move visibly.
			startTimer(0, 70);
		} else {
			// Aligns clock refreshes to second boundaries; if now ends in 250 ms, the delay is 750
			// ms, then 1000 ms each time.
			long delay = 1000 - System.currentTimeMillis() % 1000;
			startTimer(delay, 1000);
		}
    }

    /* (非 Javadoc)
     * @see jp.co.dradania.gshock.tab.activity.watch.WatchBaseActivity#initialWatch()
     */
    @Override
    protected void initialWatch() {
    	super.initialWatch();
		// A banked, stopped value is not wiped here, so resuming keeps the frozen digits.
		if (keepTime <= 0) {
    		imgDateHiphen.setVisibility(View.INVISIBLE);
    		imgDayOfWeek.setImageResource(R.drawable.clk_wdgt_l_lcd_day_st);
    		imgHour10.setImageResource(IMG_TIME_10H[0]);
			imgHour1.setImageResource(IMG_TIME[0]);
			imgMinute10.setImageResource(IMG_TIME[0]);
			imgMinute1.setImageResource(IMG_TIME[0]);
			imgSecond10.setImageResource(IMG_TIME_SEC[0]);
			imgSecond1.setImageResource(IMG_TIME_SEC[0]);
		}
		updateWatch();
    }

    /*
     * 
     * 
     * On Click
     * 
     */
    @Override
    protected void onClicked(View v) {
        super.onClicked(v);
        int id = v.getId();
        switch (id) {
            case R.id.btnStartStop:
            	if(isActionTimer){
            		//停止
            		stopStopWatch();
            	}else{
            		//動作
            		startStopWatch();
            	}
            	break;
            case R.id.btnReset:
            	//各値除去
            	keepTime = 0;
            	// Clearing keepTime first makes initialWatch draw all zeros.
            	initialWatch();
            	break;
        }
    }

    /**
     * タイマースタート
     * @param delay
     * @param interspace
     */
    private void startTimer(long delay, int interspace){
    	// Cancelling first keeps at most one timer posting updates.
    	if(timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer(true);
        final Handler handler = new Handler();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread may not touch views, so each tick is posted through a Handler
                // created on the thread that called startTimer.
                handler.post(new Runnable() {
                    public void run() {
                    	updateWatch();
                    }
                });
            }
        }, delay, interspace);
    }

    /* (非 Javadoc)
     * @see jp.co.dradania.gshock.tab.activity.watch.WatchBaseActivity#updateWatch()
     */
    @Override
    protected void updateWatch() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// 現在の時刻
		int ampm = cal.get(Calendar.AM_PM);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// HOUR_OF_DAY gives 0–23, and HOUR gives 0–11 for the 12-hour display, whose 0 shows as 12.
		if (isClockDisplay12) {
			// HOUR runs 0–11, so midnight and noon map to 12; 00:30 shows 12:30 and 13:05 shows
			// 1:05 with the PM mark.
			hour = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
		}
		int minute = cal.get(Calendar.MINUTE);
		// 時
		int hour10 = hour / 10;
		int hour1 = hour % 10;
		// 0表示ロジック
		if (hour10 <= 0) {
			// A leading zero hour is hidden, so 9 shows as a blank and 9.
			imgMonth10.setVisibility(View.INVISIBLE);
		} else {
			imgMonth10.setImageResource(IMG_DATE[hour10]);
			imgMonth10.setVisibility(View.VISIBLE);
		}
		imgMonth1.setImageResource(IMG_DATE[hour1]);
		// 分
		int minute10 = minute / 10;
		int minute1 = minute % 10;
		imgDay10.setImageResource(IMG_DATE[minute10]);
		imgDay1.setImageResource(IMG_DATE[minute1]);
		// 午後
		if (isClockDisplay12 && ampm == Calendar.PM) {
			imgPm.setVisibility(View.VISIBLE);
		} else {
			imgPm.setVisibility(View.INVISIBLE);
		}
		if (isActionTimer) {
			// With 3000 ms banked and a start 2500 ms ago, pastTime is 5500, drawn as 00 05 50.
			long pastTime = keepTime + System.currentTimeMillis() - startTime;
			int pastMinute = (int) (pastTime / 60000);
			int pastSecond = (int) ((pastTime - (60000 * pastMinute)) / 1000);
			int pastMilliSecond = (int) ((pastTime - (60000 * pastMinute) - (pastSecond * 1000)) / 10);
			if (100 <= pastMinute) {
				// stopStopWatch banks the time and calls reloadWatch, which draws the same capped
				// digits. Its own stopStopWatch call returns at once because isActionTimer is
				// already false.
				stopStopWatch();
				imgHour10.setImageResource(IMG_TIME_10H[9]);
				imgHour1.setImageResource(IMG_TIME[9]);
				imgMinute10.setImageResource(IMG_TIME[5]);
				imgMinute1.setImageResource(IMG_TIME[9]);
				imgSecond10.setImageResource(IMG_TIME_SEC[9]);
				imgSecond1.setImageResource(IMG_TIME_SEC[9]);
				img1quot.setVisibility(View.VISIBLE);
				img2quot.setVisibility(View.VISIBLE);
			} else {
				// 時・分
				int pastMinute10 = pastMinute / 10;
				int pastMinute1 = pastMinute % 10;
				imgHour10.setImageResource(IMG_TIME_10H[pastMinute10]);
				imgHour1.setImageResource(IMG_TIME[pastMinute1]);
				// 分・秒
				int pastSecond10 = pastSecond / 10;
				int pastSecond1 = pastSecond % 10;
				imgMinute10.setImageResource(IMG_TIME[pastSecond10]);
				imgMinute1.setImageResource(IMG_TIME[pastSecond1]);
				// 秒
				int pastMilliSecond10 = pastMilliSecond / 10;
				int pastMilliSecond1 = pastMilliSecond % 10;

				imgSecond10.setImageResource(IMG_TIME_SEC[pastMilliSecond10]);
				imgSecond1.setImageResource(IMG_TIME_SEC[pastMilliSecond1]);
				if (prevSecond != pastSecond) {
					debugLog("pastTime->" + pastTime); //$NON-NLS-1$
					if (img1quot.getVisibility() == View.VISIBLE) {
						img1quot.setVisibility(View.INVISIBLE);
						img2quot.setVisibility(View.INVISIBLE);
					} else {
						img1quot.setVisibility(View.VISIBLE);
						img2quot.setVisibility(View.VISIBLE);
					}
				}
				// Recording the second makes the colons toggle once per change of second, a full
				// blink every two seconds.
				prevSecond = pastSecond;
			}
		}
    }

	/*
     * 
     * 
     * On Clicked Method
     * 
     */
    /**タイマースタート処理*/
    private void startStopWatch(){
    	Button button = (Button) findViewById(R.id.btnStartStop);
		button.setText(R.string.btn_stop);
		Button btnReset = (Button) findViewById(R.id.btnReset);
		btnReset.setEnabled(false);
		isActionTimer = true;
		// keepTime is left as it is, so a restart continues from the banked total.
		startTime = System.currentTimeMillis();

		startTimer(0, 70);
    }
    /**タイマーストップ処理*/
    private void stopStopWatch(){
    	debugLog("stopAlarm"); //$NON-NLS-1$
		// The guard keeps a second call, such as onStop after the Stop button, from banking the
		// same run twice.
		if (isActionTimer) {
			//ボタン表示を変更
			Button button = (Button) findViewById(R.id.btnStartStop);
			button.setText(R.string.btn_start);
			Button btnReset = (Button) findViewById(R.id.btnReset);
			btnReset.setEnabled(true);

			// With 3000 ms banked and a run of 2500 ms, keepTime becomes 5500.
			keepTime = keepTime + System.currentTimeMillis() - startTime;
			isActionTimer = false;
			
			reloadWatch();
		}
    }
}
