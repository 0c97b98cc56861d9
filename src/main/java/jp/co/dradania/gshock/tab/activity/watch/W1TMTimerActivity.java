/*
 * Runs a countdown timer screen that keeps counting while the screen is away by saving its end
 * moment as an alarm setting. The set duration lives in hour, minute and second; Start checks that
 * it is not all zero, setTimer schedules the alarm and stores the end date and time, and
 * startTimer rebuilds endTime from that stored setting and calls updateWatch once a second on the
 * UI thread. Each call redraws the wall clock and, while isAction is true, the time left until
 * endTime, resetting the timer once that time is reached. Pause keeps the time left as the new
 * duration and Reset clears it; both save the setting with its effective flag off. On resume,
 * startWatch reads the setting back and carries on counting when that flag is on.
 */
package jp.co.dradania.gshock.tab.activity.watch;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.tab.data.watch.TimerSettingData;
import jp.co.dradania.gshock.tab.util.AlarmUtil;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

public class W1TMTimerActivity extends WatchBaseActivity {

    /** Alarm number for timer. */
    private int alarmNumber = 0;

    /** Hour at which the timer was set. */
    private int hour = 0;

    /** Minute at which the timer was set. */
    private int minute = 0;

    /** Second at which the timer was set. */
    private int second = 0;

    /** Timer hour remaining */
    private int restHour = 0;

    /** Timer minute remaining */
    private int restMinute = 0;

    /** Timer second remaining */
    private int restSecond = 0;

    /** Operation type (timer operation or not) */
    private boolean isAction = false;

    /** Timer End Time */
    long endTime = 0;

    /** Timer class */
    private Timer timer;

    /** Timer alarm setting */
    private AlarmSettingData setting;

    /** Media player for playback sound */
    private MediaPlayer myMediaPlayer;

    /** True until the spinner's initial selection event has been skipped */
    private boolean isFirst;

    /**
     * Only the once-a-second updates stop here; the scheduled alarm and the saved setting stay, so
     * onResumeExt can pick the countdown up again from them.
     */
    @Override
    protected void onPauseExt() {
        debugLog("onPauseExt");
        stopTimer();
    }

    /**
     * Frees the sound preview player, stopping it first if it is still sounding, and drops the
     * setting reference.
     */
    @Override
    protected void onDestroyExt() {
        debugLog("destExt");
        setting = null;
        if (myMediaPlayer != null) {
            if (myMediaPlayer.isPlaying()) {
                myMediaPlayer.stop();
            }
            myMediaPlayer.release();
            myMediaPlayer = null;
        }
    }

    @Override
    public void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.watch_timer);
        // Looks up the clock's views (initialWatch), which initView draws on.
        super.onCreateExt(savedInstanceState);

        initView();

    }

    /**
     * Initialize the view.
     */
    private void initView() {

        // Makes the listener below ignore the first selection event the spinner fires after it is
        // attached, so opening or rotating the screen plays no sound; only later choices are
        // previewed.
        isFirst = true;

        setTitleStr(R.string.title_timer);

        // Click events
        registOnClickEvent(R.id.watch, R.id.btnStartStop, R.id.btnSetting, R.id.btnReset);

        // Sound list
        Spinner spinner = (Spinner) findViewById(R.id.spinnerSound);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    // Attempt to play the selected sound
                    try {
                        // The previous preview is stopped and released before a new player is
                        // made, so two sounds do not overlap and no player is left unreleased.
                        if (myMediaPlayer != null) {
                            if (myMediaPlayer.isPlaying()) {
                                myMediaPlayer.stop();
                            }
                            myMediaPlayer.release();
                        }
                        myMediaPlayer = new MediaPlayer();
                        // The sound is picked by list position, so the spinner entries must be in
                        // the same order as AlarmSettingData.SOUND.
                        Uri myURI = Uri.parse("android.resource://" + getPackageName() + "/"
                                + AlarmSettingData.SOUND[position]);

                        myMediaPlayer.setDataSource(W1TMTimerActivity.this, myURI);
                        myMediaPlayer.setLooping(false);
                        myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // prepare blocks until the resource is loaded, so start can follow it
                        // directly; in manner mode the sound is loaded but never started.
                        myMediaPlayer.prepare();
                        if (!isMannerMode) {
                            myMediaPlayer.start();
                        }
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
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // TIME IMAGE
        // Timer hours
        int hour10 = hour / 10;
        // Each two-digit value is split into a tens index and a units index into the digit image
        // tables, e.g. 7 gives 0 and 7; the hour tens digit and the seconds each use their own
        // table.
        int hour1 = hour % 10;
        this.imgHour10.setImageResource(IMG_TIME_10H[hour10]);
        this.imgHour1.setImageResource(IMG_TIME[hour1]);

        // Timer minutes
        int minute10 = minute / 10;
        int minute1 = minute % 10;
        this.imgMinute10.setImageResource(IMG_TIME[minute10]);
        this.imgMinute1.setImageResource(IMG_TIME[minute1]);

        // Timer seconds
        int second10 = second / 10;
        int second1 = second % 10;
        this.imgSecond10.setImageResource(IMG_TIME_SEC[second10]);
        this.imgSecond1.setImageResource(IMG_TIME_SEC[second1]);
    }

    /**
     * Replaces the layout for the new configuration, so every view and listener is made again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The chosen sound is read before the layout is replaced so the new spinner can be set
        // back to it.
        int soundType = ((Spinner) findViewById(R.id.spinnerSound)).getSelectedItemPosition();

        this.setContentView(getLayoutInflater().inflate(R.layout.watch_timer, null));

        ((Spinner) findViewById(R.id.spinnerSound)).setSelection(soundType);

        // startWatch runs initialWatch on the new layout and restarts the updates; initView then
        // registers clicks and the spinner listener again with isFirst set, so the restored
        // selection plays no sound.
        startWatch();
        initView();

    }

    @Override
    protected void onResumeExt() {
        debugLog("resume ext:");
        // startWatch resumes a running countdown from the saved setting; restoreTimerDisp then
        // draws the rest fields, which hold the paused time left when stopped and are zero for a
        // running countdown until the next update draws the real time left.
        startWatch();

        restoreTimerDisp();
    }

    /**
     * Draws the time left with the same tens and units split as initView, e.g. restMinute 42 gives
     * 4 and 2.
     */
    private void restoreTimerDisp() {
        int restHour10 = restHour / 10;
        int restHour1 = restHour % 10;
        imgHour10.setImageResource(IMG_TIME_10H[restHour10]);
        imgHour1.setImageResource(IMG_TIME[restHour1]);

        int restMinute10 = restMinute / 10;
        int restMinute1 = restMinute % 10;
        imgMinute10.setImageResource(IMG_TIME[restMinute10]);
        imgMinute1.setImageResource(IMG_TIME[restMinute1]);

        int restSecond10 = restSecond / 10;
        int restSecond1 = restSecond % 10;
        debugLog("restSecond10 " + restSecond10 + " restSecond1 " + restSecond1);
        imgSecond10.setImageResource(IMG_TIME_SEC[restSecond10]);
        imgSecond1.setImageResource(IMG_TIME_SEC[restSecond1]);
    }

    private void startWatch() {
        initialWatch();

        // Uses the first timer alarm slot; the same number is given to scheduleAlarm in setTimer
        // and cancelAlarm in pauseTimer.
        alarmNumber = TimerSettingData.TIMER_NUMBER[0];
        setting = PreferencesUtil.readAlarmSetting(this, alarmNumber);
        // setTimer turns the flag on; pauseTimer and resetTimer save it off.
        if (setting.isAlarmEffectiveFlag()) {
            // The stored hour, minute and second are the end time of day written by setTimer;
            // startTimer, called next with isAction true, rebuilds endTime from the setting and
            // clears all six fields again.
            restHour = hour = setting.getHour();
            restMinute = minute = setting.getMinute();
            restSecond = second = setting.getSecond();
            isAction = true;
            setComponent(isAction);
        }
        startTimer();
    }

    @Override
    protected void onClicked(View v) {
        super.onClicked(v);
        switch (v.getId()) {
        // Tapping the watch face also opens the duration dialog, which does nothing while the
        // timer runs.
        case R.id.watch:
        case R.id.btnSetting:
            showTimeInputDialog();
            break;
        case R.id.btnReset:
            resetTimer();
            break;
        case R.id.btnStartStop:
            if (!isAction) {
                // Valid input check
                if (hour <= 0 && minute <= 0 && second <= 0) {
                    showToast(R.string.watch_timer_validate_time);
                    return;
                }

                isAction = true;
                setComponent(isAction);
                // setTimer must come before startTimer: it saves the end date and time into
                // setting, which startTimer reads to compute endTime.
                setTimer();
                startTimer();
            } else {
                // Stop
                pauseTimer();
            }
            break;
        }
    }

    /**
     * After the base setup, hides the date hyphen, blanks the day of week and zeroes the six
     * countdown digits, then draws the wall clock at once instead of waiting up to a second for
     * the first update.
     */
    @Override
    protected void initialWatch() {
        super.initialWatch();
        // Set the display to zero
        this.imgDateHiphen.setVisibility(View.INVISIBLE);
        this.imgDayOfWeek.setImageResource(R.drawable.clk_wdgt_l_lcd_day_tr);
        this.imgHour10.setImageResource(IMG_TIME_10H[0]);
        this.imgHour1.setImageResource(IMG_TIME[0]);
        this.imgMinute10.setImageResource(IMG_TIME[0]);
        this.imgMinute1.setImageResource(IMG_TIME[0]);
        this.imgSecond10.setImageResource(IMG_TIME_SEC[0]);
        this.imgSecond1.setImageResource(IMG_TIME_SEC[0]);

        updateWatch();
    }

    /**
     * Input dialog of hour, minute, second
     */
    private void showTimeInputDialog() {

        // Invalid
        if (isAction) {
            // The Setting button is disabled while running, but the watch face still reaches this
            // method, so the check is needed.
            return;
        }

        final Dialog dialog = new Dialog(this);

        // View settings
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.watch_timer_input_time_dialog);

        // Set text boxes
        final EditText txtHour = (EditText) dialog.findViewById(R.id.txtHour);
        final EditText txtMinute = (EditText) dialog.findViewById(R.id.txtMinute);
        final EditText txtSecond = (EditText) dialog.findViewById(R.id.txtSecond);
        // hour
        txtHour.setText(String.format("%02d", hour));
        // minute
        txtMinute.setText(String.format("%02d", minute));
        // second
        txtSecond.setText(String.format("%02d", second));

        // Each field gets its own listener; it puts "00" into a field left empty.
        txtHour.setOnFocusChangeListener(new TimeSelectDialogOnFocusChangeListener());
        txtMinute.setOnFocusChangeListener(new TimeSelectDialogOnFocusChangeListener());
        txtSecond.setOnFocusChangeListener(new TimeSelectDialogOnFocusChangeListener());

        // Decision button
        final Button btnDecision = (Button) dialog.findViewById(R.id.btnDecision);
        btnDecision.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A field that does not parse, such as an empty one, counts as 0; its text is set
                // back to "00" and the matching set value is cleared at once, even if a later
                // check rejects the input.
                int inputHour = 0;
                int inputMinute = 0;
                int inputSecond = 0;

                // hour
                try {
                    inputHour = Integer.parseInt(txtHour.getText().toString());
                } catch (Exception e) {
                    hour = 0;
                    txtHour.setText("00");
                }

                // minute
                try {
                    inputMinute = Integer.parseInt(txtMinute.getText().toString());
                } catch (Exception e) {
                    minute = 0;
                    txtMinute.setText("00");
                }

                // second
                try {
                    inputSecond = Integer.parseInt(txtSecond.getText().toString());
                } catch (Exception e) {
                    second = 0;
                    txtSecond.setText("00");
                }

                // Check digits
                if (59 < inputMinute) {
                    showToast(R.string.watch_timer_validate_minute);
                    return;
                }
                if (59 < inputSecond) {
                    showToast(R.string.watch_timer_validate_second);
                    return;
                }

                // Set and left values become equal, so restoreTimerDisp and a later Start both use
                // the new duration in full.
                hour = inputHour;
                restHour = inputHour;
                minute = inputMinute;
                restMinute = inputMinute;
                second = inputSecond;
                restSecond = inputSecond;

                // Draw
                // hour
                int hour10 = hour / 10;
                int hour1 = hour % 10;
                imgHour10.setImageResource(IMG_TIME_10H[hour10]);
                imgHour1.setImageResource(IMG_TIME[hour1]);

                // minute
                int minute10 = minute / 10;
                int minute1 = minute % 10;
                imgMinute10.setImageResource(IMG_TIME[minute10]);
                imgMinute1.setImageResource(IMG_TIME[minute1]);

                // second
                int second10 = second / 10;
                int second1 = second % 10;
                imgSecond10.setImageResource(IMG_TIME_SEC[second10]);
                imgSecond1.setImageResource(IMG_TIME_SEC[second1]);
                dialog.dismiss();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            public void onShow(DialogInterface dialog) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Opens the soft keyboard on the hour field once the dialog is on screen.
                inputMethodManager.showSoftInput(txtHour, 0);
            }
        });
        dialog.show();
    }

    /**
     * TimerTask thread start
     */
    private void startTimer() {
        // Cancels any earlier Timer so only one is ever updating the screen; startTimer runs on
        // each resume, each Start and each rotation.
        stopTimer();

        // time calculation
        final Calendar calendar = Calendar.getInstance();
        // When stopped, calendar stays at the current time; updateWatch reads endTime only while
        // isAction is true.
        if (isAction) {
            debugLog("re setting");

            // MONTH was saved by setTimer as Calendar's own zero-based value, so it goes back
            // unchanged; milliseconds are 0, matching setTimer.
            calendar.set(Calendar.YEAR, setting.getYear());
            calendar.set(Calendar.MONTH, setting.getMonth());
            calendar.set(Calendar.DATE, setting.getDate());
            calendar.set(Calendar.HOUR_OF_DAY, setting.getHour());
            calendar.set(Calendar.MINUTE, setting.getMinute());
            calendar.set(Calendar.SECOND, setting.getSecond());
            calendar.set(Calendar.MILLISECOND, 0);

            // While running, updateWatch fills the rest fields from endTime on each update, and
            // pauseTimer copies them back into the set values.
            second = 0;
            minute = 0;
            hour = 0;
            restSecond = 0;
            restMinute = 0;
            restHour = 0;
        }

        // Recognize the time of updating it for every second
        long startTime = 1000 - System.currentTimeMillis() % 1000;
        endTime = calendar.getTimeInMillis();

        // A daemon Timer thread does not keep the process alive on its own.
        timer = new Timer(true);
        // The Handler binds to the calling thread, the UI thread here, so each update posted from
        // the Timer thread changes views on the UI thread.
        final Handler handler = new Handler();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    public void run() {
                        updateWatch();
                    }
                });
            }
        }, startTime, 1000);
    }

    /**
     * Refresh timer screen
     */
    @Override
    protected void updateWatch() {
        // Draws the wall clock into the date digit images: the hour into the month pair and the
        // minute into the day pair.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        int ampm = cal.get(Calendar.AM_PM);
        int clockHour = cal.get(Calendar.HOUR_OF_DAY);
        if (isClockDisplay12) {
            // HOUR runs 0 to 11; its 0 (noon and midnight) shows as 12.
            clockHour = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
        }
        int clockMinute = cal.get(Calendar.MINUTE);

        // hour
        int digit10 = clockHour / 10;
        int digit1 = clockHour % 10;
        // A leading zero in the hour is hidden, e.g. 9:05 shows as 9 and 05.
        if (digit10 <= 0) {
            imgMonth10.setVisibility(View.INVISIBLE);
        } else {
            imgMonth10.setImageResource(IMG_DATE[digit10]);
            imgMonth10.setVisibility(View.VISIBLE);
        }
        imgMonth1.setImageResource(IMG_DATE[digit1]);

        // minute
        digit10 = clockMinute / 10;
        digit1 = clockMinute % 10;
        imgDay10.setImageResource(IMG_DATE[digit10]);
        imgDay1.setImageResource(IMG_DATE[digit1]);

        // AM PM
        if (isClockDisplay12) {
            if (ampm == Calendar.PM) {
                imgPm.setVisibility(View.VISIBLE);
            } else {
                imgPm.setVisibility(View.INVISIBLE);
            }
        } else {
            imgPm.setVisibility(View.INVISIBLE);
        }

        if (isAction) {

            long time = System.currentTimeMillis();
            // Once endTime is reached, resetTimer stops the updates and saves the flag off, and
            // the countdown is drawn as zero with both separators shown.
            if (endTime - time <= 0) {
                // Reached
                resetTimer();
                imgHour10.setImageResource(IMG_TIME_10H[0]);
                imgHour1.setImageResource(IMG_TIME[0]);
                imgMinute10.setImageResource(IMG_TIME[0]);
                imgMinute1.setImageResource(IMG_TIME[0]);
                imgSecond10.setImageResource(IMG_TIME_SEC[0]);
                imgSecond1.setImageResource(IMG_TIME_SEC[0]);
                img1quot.setVisibility(View.VISIBLE);
                img2quot.setVisibility(View.VISIBLE);
            } else {
                // The cast to int comes before the division by 1000; e.g. 61000 ms gives 61 s,
                // split as 0 h, 1 min, 1 s.
                int totalRestSeconds = (int) (endTime - time) / 1000;
                restHour = totalRestSeconds / 3600;
                restMinute = (totalRestSeconds - (restHour * 3600)) / 60;
                restSecond = totalRestSeconds - (restHour * 3600) - (restMinute * 60);

                long restMilliSecond = (endTime - time) - (restHour * 3600000) - (restMinute * 60000)
                        - (restSecond * 1000);
                // A part second left rounds the shown second up, so 3725.4 s left shows 01:02:06
                // and 3725.0 s shows 01:02:05.
                if (0 < restMilliSecond) {
                    restSecond++;
                }

                // Rounding up can reach 60 and must carry, e.g. 3599.5 s left gives 0:59:59 plus
                // 500 ms, then 0:59:60, 1:00:00.
                if (restSecond == 60) {
                    restSecond = 0;
                    restMinute++;
                }
                if (restMinute == 60) {
                    restMinute = 0;
                    restHour++;
                }

                // hour draw
                digit10 = restHour / 10;
                digit1 = restHour % 10;
                imgHour10.setImageResource(IMG_TIME_10H[digit10]);
                imgHour1.setImageResource(IMG_TIME[digit1]);

                // minute
                digit10 = restMinute / 10;
                digit1 = restMinute % 10;
                imgMinute10.setImageResource(IMG_TIME[digit10]);
                imgMinute1.setImageResource(IMG_TIME[digit1]);

                // second
                digit10 = restSecond / 10;
                digit1 = restSecond % 10;
                debugLog("restSecond10 " + digit10 + " restSecond1 " + digit1);
                imgSecond10.setImageResource(IMG_TIME_SEC[digit10]);
                imgSecond1.setImageResource(IMG_TIME_SEC[digit1]);

                // Blink the separators
                debugLog("call by minutes::>>" + totalRestSeconds);
                // The separators toggle on each update, so they are shown one second and hidden
                // the next.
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

    /**
     * Timer start processing
     */
    private void setTimer() {

        debugLog("first setting");
        // time calculation
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // The duration in seconds, e.g. 1 h 2 min 5 s gives 3725.
        int addSecond = (this.hour * 3600) + (this.minute * 60) + this.second;
        calendar.add(Calendar.SECOND, addSecond);
        // Zeroing milliseconds puts the end on a whole second, up to 999 ms earlier than now plus
        // the duration, e.g. 5 s started at 12:00:00.300 ends at 12:00:05.000; the alarm and the
        // saved end use this same moment.
        calendar.set(Calendar.MILLISECOND, 0);

        // Set timer
        AlarmUtil.scheduleAlarm(this, alarmNumber, calendar);

        // Retained
        setting.setAlarmEffectiveFlag(true); // EffectiveFlag
        // The sound chosen at Start is saved with the setting; the spinner stays disabled while
        // running.
        Spinner sp = (Spinner) findViewById(R.id.spinnerSound);
        setting.setSoundType(sp.getSelectedItemPosition()); // SoundType
        setting.setVibrationFlag(true); // VibrationFlag
        // The end date and time saved here are what startTimer and startWatch read back to rebuild
        // endTime.
        setting.setYear(calendar.get(Calendar.YEAR)); // Year
        setting.setMonth(calendar.get(Calendar.MONTH)); // Month
        setting.setDate(calendar.get(Calendar.DATE)); // Date
        setting.setHour(calendar.get(Calendar.HOUR_OF_DAY)); // Hour
        setting.setMinute(calendar.get(Calendar.MINUTE)); // Minute
        setting.setSecond(calendar.get(Calendar.SECOND));
        setting.setRepeatType(0); // RepeatType
        setting.setSnoozeType(0); // SnoozeType
        setting.resetSnoozeTimes();
        PreferencesUtil.saveAlarmSetting(this, setting); // Save
    }

    /**
     * Screen control
     * 
     * @param flg
     */
    private void setComponent(boolean flg) {

        Button btnStartStop = (Button) findViewById(R.id.btnStartStop);
        Button btnSetting = (Button) findViewById(R.id.btnSetting);
        Button btnReset = (Button) findViewById(R.id.btnReset);
        Spinner sp = (Spinner) findViewById(R.id.spinnerSound);

        // Timer on operation
        if (flg) {

            btnStartStop.setText(R.string.btn_stop);
            btnSetting.setEnabled(false);
            btnReset.setEnabled(false);
            sp.setEnabled(false);

        } else { // Timer off the operation

            btnStartStop.setText(R.string.btn_start);
            btnSetting.setEnabled(true);
            btnReset.setEnabled(true);
            sp.setEnabled(true);

        }
    }

    /**
     * Pause
     */
    private void pauseTimer() {

        // Pausing cancels the alarm and keeps the time left as the new set time, so Start resumes
        // from there. The flag is saved off, so startWatch will not resume it by itself.
        // updateWatch first works out the time left from endTime, also before the first tick.
        updateWatch();
        isAction = false;
        setComponent(this.isAction); // Screen control

        // Cancels the alarm scheduled in setTimer, under the same alarmNumber.
        AlarmUtil.cancelAlarm(W1TMTimerActivity.this, alarmNumber);

        // Set the Alarm information-off and save it
        hour = restHour;
        minute = restMinute;
        second = restSecond;
        setting.setAlarmEffectiveFlag(false);
        PreferencesUtil.saveAlarmSetting(this, setting);

        stopTimer();

    }

    /**
     * Reset
     */
    private void resetTimer() {

        // Runs for the Reset button and from updateWatch when the countdown reaches its end.
        isAction = false;
        setComponent(isAction); // Screen control

        // Information hour, minute, sec reset
        second = 0;
        minute = 0;
        hour = 0;
        restSecond = 0;
        restMinute = 0;
        restHour = 0;

        // Set the Alarm information-off and save it
        setting.setAlarmEffectiveFlag(false);
        PreferencesUtil.saveAlarmSetting(this, setting);

        // isAction is already false, so the updateWatch inside initialWatch draws only the wall
        // clock over the zeroed countdown.
        initialWatch();

        stopTimer();

    }

    /**
     * Thread stop
     */
    private void stopTimer() {
        // Nulls the field so a second call does nothing; a cancelled java.util.Timer cannot
        // schedule again, which is why startTimer makes a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Handles focus for the hour, minute and second fields of the duration dialog and ignores any
     * other view.
     */
    class TimeSelectDialogOnFocusChangeListener implements View.OnFocusChangeListener {

        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
            // hour, minute, second
            case R.id.txtHour:
            case R.id.txtMinute:
            case R.id.txtSecond:
                EditText et = (EditText) v;
                // Leaving a field empty fills it with "00", so it parses as 0 on Decision.
                if (!hasFocus && (et.getText() == null || et.length() == 0)) {
                    et.setText("00");
                } else if (hasFocus) {
                    // On focus the cursor goes after at most the first two characters, e.g. at the
                    // end of "05" or of "7".
                    et.setSelection(Math.min(2, et.length()));
                }
                break;
            }
        }

    }

}
