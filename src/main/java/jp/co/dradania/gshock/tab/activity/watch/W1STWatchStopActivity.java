/*
 * Shows the ringing screen for a stored alarm and drives its sound, vibration, snooze and
 * rescheduling. onCreateExt reads the alarm number from the launching intent. When one is given,
 * it wakes a locked screen, notes whether the ringer is silent or vibrate-only, and calls
 * startAlarm. startAlarm loads the setting, books the next snooze, and starts a looping sound,
 * vibration and a timer that ends the ringing after a set number of seconds. Snooze only silences
 * and closes, because the snooze is already booked; Stop cancels it and books the next regular
 * alarm through setNextAlarm.
 */
package jp.co.dradania.gshock.tab.activity.watch;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.activity.AbstractBaseActivity;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.tab.util.AlarmUtil;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

/**
 * ストップ画面アラーム(タスク削除条件)
 */
public class W1STWatchStopActivity extends AbstractBaseActivity {
	
	/** タイマークラス */
	private Timer timer;
	/** バイブレーションクラス */
	private Vibrator vibrator;
	/** メディアプレイヤー */
	private MediaPlayer mMediaPlayer;

	/** ロックキー */
	PowerManager.WakeLock wakelock;
	static final String POWER_TAG = "gplug_power"; //$NON-NLS-1$
	
	// アラーム設定
	AlarmSettingData setting;


	/*
	 * 
	 * 
	 * Activity Lifecycle
	 * 
	 */
	protected void onStop() {
        super.onStop();
        // Leaving the screen drops the sound, vibration, wake lock and show-when-locked flag; the
        // saved setting and any booked snooze stay as they are.
        stopAlarm();
    }
    @Override
    protected void onDestroyExt() {
    	debugLog("destExt"); //$NON-NLS-1$
        // stopSoundVibrator nulls each field it stops, so running it again after onStop does
        // nothing.
        stopSoundVibrator();
    }

	/** ロックキー有効化 */
	private void wakeup() {
		debugLog("wakeup"); //$NON-NLS-1$
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// A wake lock is taken only while the keyguard is up; otherwise wakelock stays null, which
		// stopAlarm checks before releasing.
		if (!km.inKeyguardRestrictedInputMode()) {
			//ロックされていない
			debugLog("ロックされていない"); //$NON-NLS-1$
		} else {
			//ロックされている
			PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
			// The screen is turned on at acquire and kept bright; ON_AFTER_RELEASE keeps it lit
			// briefly after stopAlarm releases it. The lock has no timeout, so stopAlarm is what
			// ends it.
			wakelock = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, POWER_TAG);
			wakelock.acquire();
		}
	}
	 
	/* (非 Javadoc)
     * @see jp.co.dradania.gshock.tab.activity.AbstractBaseActivity#onCreateExt(android.os.Bundle)
     */
    @Override
    public void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.watch_stop);
        initView();
       	// The result is -1 when the extra is absent. Then nothing rings, setting stays null, and
       	// the Stop button only closes the screen.
       	int alarmNumber = getIntent().getIntExtra(AlarmSettingData.PARAM_ALARM_NUMBER, -1);

       	Window win = this.getWindow();
        if (alarmNumber >= 0) {
        	wakeup();
        	// Lets this window appear over the lock screen; stopAlarm clears the flag again.
        	win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        	AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        	// Vibrate-only also counts as manner mode, so no sound plays. startAlarm still
        	// vibrates in that mode, because it blocks vibration only for silent.
        	if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT
        		||am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
        		//サウンドOFFの場合
        		isMannerMode = true;
        	} else {
        		//サウンドONの場合
        		isMannerMode = false;
        	}
        	debugLog("isMannerMode" + isMannerMode); //$NON-NLS-1$
            startAlarm(alarmNumber);
        }
		// サウンド効果無視
		setVolumeControlStream(AudioManager.STREAM_ALARM);
    }

     @Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    // Inflating again replaces every view, so initView must run to re-register the click
	    // handlers and redo the snooze button; the player, vibrator and timer fields are untouched
	    // and keep going.
	    setContentView(getLayoutInflater().inflate(R.layout.watch_stop, null));
	    initView();
	}


     /**
      * 画面初期表示
      */
     private void initView() {
         // In onCreateExt this runs before startAlarm, while setting is still null, so the snooze
         // button starts hidden and startAlarm then sets its visibility.
         registOnClickEvent(R.id.btnSnooze, R.id.btnStop);
         setTitleStr(R.string.title_wat);

         // After a rotation `setting` is loaded. startAlarm leaves the snooze count above 0 only
         // while a snooze is scheduled; setNextAlarm resets it after the last one.
         if (setting != null && setting.getSnoozeMinutes() > 0 && setting.getSnoozeTimes() > 0) {
        	 findViewById(R.id.btnSnooze).setVisibility(View.VISIBLE);
         } else {
        	 findViewById(R.id.btnSnooze).setVisibility(View.GONE);
         }
     }

     /* (非 Javadoc)
      * @see jp.co.dradania.gshock.tab.activity.AbstractBaseActivity#onResumeExt()
      */
    @Override
    protected void onResumeExt() {
        debugLog("resume ext:"); //$NON-NLS-1$
    }


    /**
     * 選択時動作
     * @see jp.co.dradania.gshock.tab.activity.AbstractBaseActivity#onClicked(android.view.View)
     */
    @Override
    protected void onClicked(View v) {
        super.onClicked(v);
        int id = v.getId();
        switch (id) {
	        case R.id.btnSnooze :
	        	debugLog("snooze"); //$NON-NLS-1$
	        	// setSnooze already booked and saved the snooze while startAlarm ran, so only the
	        	// ringing is stopped here.
	        	stopSoundVibrator();
	        	finish();
	        	break;
	        case R.id.btnStop:
	        	debugLog("snooze off"); //$NON-NLS-1$
	        	// Stop cancels the pending snooze for this alarm number. setNextAlarm then resets
	        	// the count and arranges the next regular alarm. Without an alarm number there is
	        	// no setting and only the screen closes.
	        	if (setting != null) {
	        		AlarmUtil.cancelAlarm(W1STWatchStopActivity.this, setting.getAlarmNumber());
	        		setNextAlarm(setting);
	        	}
	        	stopSoundVibrator();
	        	finish();
	        	break;
	        default :
        }
    }

	/**アラーム処理開始
	 */
	private void startAlarm(int alarmNumber) {
		debugLog("==============processAlarm=============="); //$NON-NLS-1$

		// When no setting is read, nothing rings and the screen only offers its buttons.
		setting = PreferencesUtil.readAlarmSetting(W1STWatchStopActivity.this, alarmNumber);
		if (setting != null) {
			debugLog(setting.toString());

			//snooze設定
			setSnooze(setting);

			// 初期処理
			Resources res = getResources();
			//アラーム時間
			int time = res.getInteger(R.integer.watch_alarm_time_second);
			// The check below repeats setSnooze's test on the count it has just updated. So the
			// snooze button shows exactly when a snooze was booked, and otherwise setNextAlarm
			// runs at once.
			int snoozeAppliSettingTimes = res.getInteger(R.integer.watch_alarm_snooze_times);

			//サウンド処理
			//===================================================================
			mMediaPlayer = new MediaPlayer();
			// サウンド効果無視
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

			try {
				// An android.resource URI with the package name and a numeric resource id from the
				// setting plays that bundled sound.
				Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + setting.getSoundResId()); //$NON-NLS-1$ //$NON-NLS-2$
				//設定
				mMediaPlayer.setDataSource(this, soundUri);
				//リピート設定
				mMediaPlayer.setLooping(true);
				//準備
				mMediaPlayer.prepare();
				// In manner mode the player is prepared but never started, and the timer below
				// still runs so stopAlarm still happens.
				if(isMannerMode){
					//マナーモードの場合はサウンド再生なし
				}else{
					//再生
					mMediaPlayer.start();
				}
				//タイマースタート
				timer(time);
			} catch (IllegalArgumentException ignore) {
				// A failure in any player step is printed and skips timer(time), so the ringing
				// has no automatic stop; vibration and the snooze decision below still run.
				ignore.printStackTrace();
			} catch (SecurityException ignore) {
				ignore.printStackTrace();
			} catch (IllegalStateException ignore) {
				ignore.printStackTrace();
			} catch (IOException ignore) {
				ignore.printStackTrace();
			}

			// バイブレータ
			//===================================================================
			AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			//バイブレータ設定
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			//長さ、繰り返し指定
			if(setting.isVibrationFlag() && am.getRingerMode() != AudioManager.RINGER_MODE_SILENT){
				//振動ONの場合
				debugLog("start vibrator"); //$NON-NLS-1$
				// The pattern waits 1000 ms and then vibrates 1000 ms; repeat index 0 loops it
				// until stopSoundVibrator cancels it.
				vibrator.vibrate(new long[]{1000, 1000}, 0);
			}


			//次アラームが存在する場合
			if(setting.getSnoozeMinutes() > 0
					&& setting.getSnoozeTimes() < snoozeAppliSettingTimes) {
				findViewById(R.id.btnSnooze).setVisibility(View.VISIBLE);

			} else {
				findViewById(R.id.btnSnooze).setVisibility(View.GONE);
				//次アラーム
				setNextAlarm(setting);
			}
		}
		//===================================================================
	}

	/**
	 * 次のアラームを設定する
	 */
	private void setNextAlarm(AlarmSettingData setting) {
		debugLog("next alarm"); //$NON-NLS-1$

		// Clearing the count lets the next regular firing start a fresh snooze series.
		setting.resetSnoozeTimes();
		// Repeat type 0 is a one-shot alarm, which is switched off instead of rescheduled.
		if (setting.getRepeatType() == 0) {
			// 1回のみの場合はアラーム,
			// アラーム設定有効を無効
			setting.setAlarmEffectiveFlag(false);
		} else {
			// 繰り返しのあり場合は次のアラームを算出
			AlarmUtil.scheduleAlarm(W1STWatchStopActivity.this,
					setting, false);
		}
		// Saved in both cases, so the reset count and either the cleared flag or the new schedule
		// persist.
		PreferencesUtil.saveAlarmSetting(W1STWatchStopActivity.this, setting);

		AlarmUtil.updateWidget(this);
	}

	/**
	 * スヌーズ設定
	 * @param setting
	 */
	private void setSnooze(AlarmSettingData setting) {
		if(setting != null){
			//スヌーズ条件更新
			setting.countSnoozeTimes();
	
			// The offset is taken from the stored alarm time, not from now. For a 7:00 alarm with
			// 5-minute snoozes and a count of 2 after counting, 10 minutes are added, giving 7:10.
			int nextTime = setting.getSnoozeMinutes() * setting.getSnoozeTimes();
			int snoozeAppliSettingTimes = getResources().getInteger(R.integer.watch_alarm_snooze_times);
			//次スヌーズの設定判定
			if(setting.getSnoozeMinutes() > 0
					&& snoozeAppliSettingTimes > setting.getSnoozeTimes()){
				// アラーム時間を算出
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, setting.getYear());
				calendar.set(Calendar.MONTH, setting.getMonth());
				calendar.set(Calendar.DATE, setting.getDate());
				calendar.set(Calendar.HOUR_OF_DAY, setting.getHour());
				calendar.set(Calendar.MINUTE, setting.getMinute());
				calendar.set(Calendar.SECOND, 0);
				// add rolls over hours, days and months; 23:55 plus 10 minutes becomes 00:05 on
				// the next day.
				calendar.add(Calendar.MINUTE, nextTime);
				calendar.set(Calendar.MILLISECOND, 0);
				debugLog("**next snooze" + //$NON-NLS-1$
						calendar.get(Calendar.YEAR) + "/" + //$NON-NLS-1$
						calendar.get(Calendar.MONTH) + "/" + //$NON-NLS-1$
						calendar.get(Calendar.DATE) + " " + //$NON-NLS-1$
						calendar.get(Calendar.HOUR_OF_DAY) + ":" + //$NON-NLS-1$
						calendar.get(Calendar.MINUTE) + ":" + //$NON-NLS-1$
						calendar.get(Calendar.SECOND));
				//スヌーズ設定
				AlarmUtil.scheduleAlarm(this,
						setting.getAlarmNumber() ,
						calendar);
				// Saving keeps the incremented count, so the next readAlarmSetting sees it.
				PreferencesUtil.saveAlarmSetting(this, setting);
			}
		}
	}

	/**
	 * アラーム発動Timer
	 * @param second
	 */
	private void timer(int second){
		// A daemon timer thread, so it does not keep the process alive.
		timer = new Timer(true);

		final Handler handler = new Handler();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the timer thread. The Handler was created on the thread that
				// called timer, the UI thread in startAlarm, so stopAlarm touches the window
				// there.
				handler.post(new Runnable() {
					public void run() {
						debugLog("call by minutes"); //$NON-NLS-1$
						//処理停止
						stopAlarm();
					}
				});
			}
		};
		// A single run after the delay in milliseconds; for example, 30 seconds becomes 30000.
		timer.schedule(timerTask, (1000 * second));
	}

	/**
	 * アラーム停止処理<BR>
	 * ロック開放<BR>
	 */
	private void stopAlarm(){
		stopSoundVibrator();
		// isHeld guards against a second release when stopAlarm runs again, for example from the
		// timer and then onStop.
		if(wakelock != null && wakelock.isHeld()){
			debugLog("wake lock stop"); //$NON-NLS-1$
			wakelock.release();
		}
		// Clearing the flag lets the lock screen cover the window again.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
	
	/**
	 * 鳴動ストップ
	 */
	private void stopSoundVibrator(){
    	//バイブレータ停止
        if(vibrator != null){
            vibrator.cancel();
            vibrator = null;
        }
        //スピーカー
        if(mMediaPlayer != null){
        	mMediaPlayer.stop();
        	mMediaPlayer.release();
        	mMediaPlayer = null;
        }
		// Cancelling the timer keeps a pending automatic stop from firing after the user has
		// already stopped or snoozed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
