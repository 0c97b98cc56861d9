/*
 * Edits one alarm, whose number arrives in the PARAM_ALARM_NO extra, or 0 if it is absent.
 * onCreateExt loads the stored values into the field setting, and restoreSetting copies them into
 * radio buttons, spinners, the time text and a day-of-week dialog. The time dialog writes hour and
 * minute straight into setting, while readSetting builds a fresh copy from the widget state when
 * the user confirms or the screen rotates. Confirming schedules or cancels the alarm through
 * AlarmUtil, saves it, refreshes the widget and finishes; rotation re-inflates the layout but
 * keeps the edits. In landscape a timer redraws the watch each second.
 */
package jp.co.dradania.gshock.tab.activity.watch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.tab.util.AlarmUtil;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

/**
 * アラーム設定画面
 * 
 */
public class W1A2AlarmSettingActivity extends WatchBaseActivity {
	
	// 選択されたアラームID
	public static final String PARAM_ALARM_NO = "param_alarm_number";
	
	/**
	 * Set by initView so the first onItemSelected call after each layout, which comes from
	 * restoreSetting's programmatic selection, plays no preview.
	 */
	private boolean isFirst;
	
	// アラーム設定データ
	private AlarmSettingData setting;
	
	// 曜日選択ダイアログ
	private Dialog dayOfWeekDialog;

	/**
	 * Preview player for the sound spinner; each new pick stops and releases the previous one, and
	 * onDestroyExt releases the last.
	 */
	private MediaPlayer myMediaPlayer;
	
	// 時計表示更新用タイマー
	Timer timer;
	
	/**
	 * アラーム設定データを取得する
	 * @return　アラーム設定データ
	 */
	private AlarmSettingData readSetting(){
		
		// Hour, minute and other fields with no widget on this screen are not set below, so they
		// keep whatever the copy of setting holds.
		AlarmSettingData setting = this.setting.copy(getApplicationContext());
		
		// 鳴動
		RadioButton btnAlarm = (RadioButton) findViewById(R.id.btnAlarmOn);
		setting.setAlarmEffectiveFlag(btnAlarm.isChecked());
		
		// アラーム音
		Spinner spinnerSound = (Spinner) findViewById(R.id.spinnerSound);
		// Sound and snooze types are stored as spinner positions, so they follow the order of the
		// spinner entries.
		setting.setSoundType(spinnerSound.getSelectedItemPosition());

		// バイブ
		RadioButton btnVibration = (RadioButton) findViewById(R.id.btnVibrationOn);
		setting.setVibrationFlag(btnVibration.isChecked());
		
		// スヌーズ
		Spinner spinnerSnooze = (Spinner) findViewById(R.id.spinnerSnooze);
		setting.setSnoozeType(spinnerSnooze.getSelectedItemPosition());
		
		// ラジオボタン"繰り返し"の取得
		RadioGroup rg = (RadioGroup)findViewById(R.id.radioRepeat);
		int id = rg.getCheckedRadioButtonId();
		// Repeat codes are 1 for daily and 2 for chosen days; any other id, including -1 when no
		// button is checked, gives 0.
		if(id == R.id.btnRepeatDaily) {
			setting.setRepeatType(1);
		} else if(id == R.id.btnRepeatSelect) {

			setting.setRepeatType(2);
		} else {
			setting.setRepeatType(0);
		}
		
		return setting;
	}
	
	/**
	 * アラーム設定データを保存する。
	 */
	private void saveSetting(){

		// スヌーズ回数設定値初期化
		setting.resetSnoozeTimes();
		
		// Writes the field setting, so setting() assigns it from readSetting before calling this.
		PreferencesUtil.saveAlarmSetting(this,setting);
	}

	/**
	 * アラーム設定データを表示する
	 * @param setting アラーム設定データ
	 */
	private void restoreSetting(AlarmSettingData setting){
		
		// 鳴動
		if(setting.isAlarmEffectiveFlag()){
			((RadioButton) findViewById(R.id.btnAlarmOn)).setChecked(true);
		} else {
			((RadioButton) findViewById(R.id.btnAlarmOff)).setChecked(true);
		}

		// 時間
		TextView txtTime = (TextView) findViewById(R.id.txtTime);
		txtTime.setText(setting.getTime());
		
		// アラーム音
		final Spinner spinnerSound = (Spinner) findViewById(R.id.spinnerSound);
		// A stored index at or past the item count falls back to 0: sound type 5 on a four-entry
		// spinner selects the first entry.
		if(setting.getSoundType()<spinnerSound.getCount()){
			spinnerSound.setSelection(setting.getSoundType());
		} else {
			spinnerSound.setSelection(0);
		}
		//選択時再生
		spinnerSound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//画面回転時は再生しない
				if(isFirst){
					isFirst = false;
				} else {
					try {
						if (myMediaPlayer != null) {
							if (myMediaPlayer.isPlaying()) {
								myMediaPlayer.stop();
							}
							myMediaPlayer.release();
						}

						myMediaPlayer = new MediaPlayer();

						// Builds a resource URI from this package and the SOUND entry at the
						// picked position, so SOUND must match the spinner order.
						Uri uri = Uri.parse("android.resource://"
								+ getPackageName() + "/"
								+ AlarmSettingData.SOUND[position]);

						myMediaPlayer.setDataSource(W1A2AlarmSettingActivity.this, uri);
						myMediaPlayer.setLooping(false);
						myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

						myMediaPlayer.prepare();
						// In manner mode the sound is prepared but not started.
						if (!isMannerMode) myMediaPlayer.start();

					} catch (IllegalArgumentException ignore) {
						// Any failure only prints a stack trace; the selection still changes and
						// no sound plays.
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

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		
		// バイブ
		if(setting.isVibrationFlag()){
			((RadioButton) findViewById(R.id.btnVibrationOn)).setChecked(true);
		} else {
			((RadioButton) findViewById(R.id.btnVibrationOff)).setChecked(true);
		}
		
		// スヌーズ
		Spinner spinnerSnooze = (Spinner) findViewById(R.id.spinnerSnooze);
		if(setting.getSnoozeType()<spinnerSnooze.getCount()){
			spinnerSnooze.setSelection(setting.getSnoozeType());
		} else {
			spinnerSnooze.setSelection(0);
		}
		

		// 繰り返し
		if(setting.getRepeatType() == 1){
			// Exactly one of the three repeat buttons is checked, mirroring readSetting's codes.
			RadioButton btnRepeat = (RadioButton) findViewById(R.id.btnRepeatDaily);
			btnRepeat.setChecked(true);
		} else if(setting.getRepeatType() == 2){
			RadioButton btnRepeat = (RadioButton) findViewById(R.id.btnRepeatSelect);
			btnRepeat.setChecked(true);
		} else {
			RadioButton btnRepeat = (RadioButton) findViewById(R.id.btnRepeatOnce);
			btnRepeat.setChecked(true);
		}

		// ダイアログ生成
		createDayOfWeekDialog();
	}
	
	
	@Override
	public void onCreateExt(Bundle savedInstanceState) {

		setContentView(R.layout.alarm_setting);

		initView();

		//タイマーの開始
		if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			// The watch starts before the alarm data is loaded; it does not depend on it.
			startWatch();
		}
		
		// アラーム番号を取得
		Intent intent = getIntent();
		// A missing extra falls back to alarm number 0.
		int alarmNum = intent.getIntExtra(PARAM_ALARM_NO, 0);
		
		// アラーム設定データを生成する
		setting = new AlarmSettingData(getApplicationContext());
		setting.setAlarmNumber(alarmNum);

		// アラーム設定データを表示する
		PreferencesUtil.readAlarmSetting(this, setting);
		// Runs after the preferences read so the widgets show stored values, and creates the
		// day-of-week dialog from them.
		restoreSetting(setting);

	}

	private void initView(){
		// Titleの設定
		setTitleStr(R.string.title_alarm);
		//ボタンにリスナーを登録
		registOnClickEvent(R.id.btnTimeSelect,R.id.btnRepeatSelect,R.id.btnSetting,R.id.btnCancel);
		registOnClickEvent(R.id.btnAlarmOn,R.id.btnAlarmOff);
		registOnClickEvent(R.id.btnVibrationOn,R.id.btnVibrationOff);
		registOnClickEvent(R.id.btnRepeatOnce,R.id.btnRepeatDaily,R.id.btnRepeatSelect);
		// Reset on every layout, including after rotation, so restored selections never start a
		// preview.
		isFirst=true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// アラーム設定データを取得する
		AlarmSettingData newSetting = readSetting();
		// The time dialog writes only to setting, so hour and minute are copied from it rather
		// than from the widgets.
		newSetting.setHour(setting.getHour());
		newSetting.setMinute(setting.getMinute());
		
		// レイアウト構成の更新
		setContentView(getLayoutInflater().inflate(R.layout.alarm_setting, null));

		// 画面の初期化
		initView();
		
		// アラーム設定データを表示する
		restoreSetting(newSetting);
		
		//タイマーの再設定
		if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			// Same rule as in onCreateExt, checked against the new orientation.
			startWatch();
		}
		else if( timer != null ) {
			timer.cancel();
		}
	}

	private void startWatch(){
		
		//初期表示
		initialWatch();
		
		//既存のタイマーを停止
		if( timer != null ) {
			timer.cancel();
		}
		
		//タイマーの開始
		timer = new Timer(true);

		final Handler handler = new Handler();

		// 時計の動作は、次の秒の境目に合わせる
		long startTime = 1000 - (System.currentTimeMillis() % 1000);
		// startTime is the delay to the next whole second: at a reading ending in 250 ms the first
		// tick comes 750 ms later, then every 1000 ms.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The task runs on the timer thread; the Handler created in startWatch moves the
				// redraw to the UI thread.
				handler.post(new Runnable() {
					@Override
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
		//コロン非表示
		imgDateColon.setVisibility(View.INVISIBLE);
		//アポストロフィ非表示
		img1quot.setVisibility(View.INVISIBLE);
		img2quot.setVisibility(View.INVISIBLE);

		updateWatch();
	}
	
	@Override
	protected void onDestroyExt() {
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(myMediaPlayer != null){
			if(myMediaPlayer.isPlaying()){
				myMediaPlayer.stop();
			}
			myMediaPlayer.release();
			myMediaPlayer = null;
		}
	}

	@Override
	protected void onClicked(View v) {
		super.onClicked(v);
		
		// ボタンタップ時の処理
		int id = v.getId();
		// The on/off and repeat radio buttons are registered too but have no case here, so only
		// super.onClicked runs for them.
		switch(id){
		case R.id.btnTimeSelect:	// 「時間選択」ボタン
			showTimeSelectDialog();
			break;
		case R.id.btnRepeatSelect:	// 「曜日選択」ボタン
			// The dialog exists before any click, since onCreateExt creates it through
			// restoreSetting.
			dayOfWeekDialog.show();
			break;
		case R.id.btnSetting:		// 「設定する」ボタン
			setting();
			break;
		case R.id.btnCancel:		// 「キャンセル」ボタン
			finish();
			break;
		}
	}
	
	/**
	 * 　「時刻選択」ボタン タップ時の処理
	 */
	private void showTimeSelectDialog(){

		// ダイアログ生成
		final Dialog dialog = new Dialog(this);
		// A new dialog is built on each tap, so it always starts from the current hour and minute
		// in setting.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alarm_setting_input_time_dialog);

		final EditText txtHour = (EditText) dialog.findViewById(R.id.txtHour);
		final EditText txtMinute = (EditText) dialog.findViewById(R.id.txtMinute);
		
		// 時間の再設定
		txtHour.setText(String.format("%02d", setting.getHour()));
		txtMinute.setText(String.format("%02d", setting.getMinute()));

		// フォーカス変更時の入力補正
		txtHour.setOnFocusChangeListener(new TimeSelectDialogOnFocusChangeListener());
		txtMinute.setOnFocusChangeListener(new TimeSelectDialogOnFocusChangeListener());
		
		// 「決定」ボタン
		Button btnDecision = (Button) dialog.findViewById(R.id.btnDecision);
		btnDecision.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// テキストを数値に変換
				int hour = 0;
				// Text that does not parse leaves the value at 0 and resets the field to "00".
				try {
					hour = Integer.parseInt(txtHour.getText().toString());
				} catch(Exception e){
					txtHour.setText("00");
				}
				int min = 0;
				try {
					min = Integer.parseInt(txtMinute.getText().toString());
				} catch(Exception e){
					txtMinute.setText("00");
				}
				
				// バリデート
				if(23 < hour) {
					// Hour above 23 or minute above 59 shows a toast and keeps the dialog open
					// with nothing stored; the hour is checked first.
					showToast(R.string.watch_alarm_validate_hour);
					return;
				} else if(59 < min) {
					showToast(R.string.watch_alarm_validate_minute);
					return;
				}
				setting.setHour(hour);
				setting.setMinute(min);
				
				// メインの時刻表示部分を更新
				TextView txtTime = (TextView) findViewById(R.id.txtTime);
				// Same format as the fields, e.g. 7 and 5 give "07:05".
				txtTime.setText(String.format("%02d:%02d",setting.getHour(),setting.getMinute()));
				
				dialog.dismiss();
			}
		});
		
		// キーボードの表示設定
		dialog.setOnShowListener( new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager inputMethodManager = 
						(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is requested once the dialog is shown, when the hour field can take
				// input.
				inputMethodManager.showSoftInput(txtHour, 0);
			}
		});
		
		// ダイアログの表示
		dialog.show();
	}

	/**
	 * 曜日選択ダイアログを生成
	 */
	private void createDayOfWeekDialog() {
		
		// 生成済みなら何もしない
		if(dayOfWeekDialog == null) {

			// ダイアログ生成
			dayOfWeekDialog = new Dialog(this);
			// Built once per activity; later calls keep the existing dialog and its checkbox
			// states.
			final Dialog dialog = dayOfWeekDialog;
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alarm_setting_dayofweek_dialog);
			
			final boolean isCheck[] = setting.getRepeatDayOfWeek();
			final LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.groupDayOfWeek);
			// Takes the first seven children of groupDayOfWeek as checkboxes, in the same order as
			// the flag array.
			for(int i=0; i<7; i++){
				CheckBox chk = (CheckBox) ll.getChildAt(i);
				chk.setChecked(isCheck[i]);
			}
			
			// 「設定する」ボタン
			View btnDecision = dialog.findViewById(R.id.btnSetting);
			btnDecision.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stays open with a toast when no day is checked.
					boolean isSelected = settingDayOfWeek(ll, isCheck);
					if(isSelected) {
						dayOfWeekDialog.dismiss();
					} else {
						showToast(R.string.watch_alarm_validate_dayofweek);
					}
				}
			});
			
			// バックキー押下時の設定
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
					boolean result = true;

					// Back key release runs checkDayOfWeek and returns false so the dialog handles
					// the key as usual; other key events return true and are consumed.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						switch (event.getAction()) {
						case KeyEvent.ACTION_UP:
							checkDayOfWeek(ll, isCheck);
							result = false;
							break;
						}
					}
					return result;
				}

			});
		}
	}

	/**
	 * 選択されたチェックボックスを反映させる
	 * @param ll 曜日選択部分のリニアレイアウト
	 * @param isCheck 選択されているかどうか
	 */
	private void checkDayOfWeek(LinearLayout ll, boolean isCheck[]) {
		// If no day is checked, an alert is shown instead of closing the dialog.
		boolean isSelected = settingDayOfWeek(ll, isCheck);
		if(isSelected) {
			dayOfWeekDialog.dismiss();
		} else {
			// AlertDialog
			AlertDialog.Builder builder = new AlertDialog.Builder(W1A2AlarmSettingActivity.this);
			builder.setMessage(R.string.watch_alarm_validate_dayofweek);
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// Not cancelable, so only its OK button closes it.
			builder.setCancelable(false);
			builder.create().show();
		}
	}

	/**
	 * 選択されたチェックボックスを反映させる
	 * @param ll 曜日選択部分のリニアレイアウト
	 * @param isCheck 選択されているかどうか
	 * @return 曜日が選択されているか　true：選択されている　false:選択されていない
	 */
	private boolean settingDayOfWeek(LinearLayout ll, boolean isCheck[]){
		
		boolean isSelected = false;
		
		for(int i=0;i<7;i++){
			CheckBox chk = (CheckBox)ll.getChildAt(i);
			// All seven flags are overwritten before the result is known, so a false return leaves
			// every flag false.
			isCheck[i] = chk.isChecked();
			if(isCheck[i]) {
				debugLog("checked:" + isCheck[i]);
				isSelected = true;
			}
		}
		return isSelected;
	}
	
	/**
	 * 設定を反映させる
	 */
	private void setting() {
		// Replaces setting with the widget state; hour, minute and day flags come through the copy
		// readSetting starts from.
		setting = readSetting();

		// アラームを設定する
		debugLog("setting " + setting.isAlarmEffectiveFlag());
		// Only an enabled alarm is scheduled; a disabled one is cancelled by its number.
		if(setting.isAlarmEffectiveFlag()){
			AlarmUtil.scheduleAlarm(this, setting, false);
		} else {
			debugLog("alarm cancel");
			AlarmUtil.cancelAlarm(this, setting.getAlarmNumber());
		}
		
		// アラーム設定データを保存する
		saveSetting();
		showToast(R.string.watch_alarm_setting);
		
		// Widget更新
		AlarmUtil.updateWidget(this);	
		finish();
	}

	/**
	 * Shared by both time fields and acts only on their two ids.
	 */
	class TimeSelectDialogOnFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int id = v.getId();
			switch(id) {
			case R.id.txtHour:
			case R.id.txtMinute:
				EditText et = (EditText) v;
				// An empty field becomes "00" when focus leaves it; on focus the cursor goes after
				// at most the first two characters, the end of a value such as "07" or "7".
				if(!hasFocus && (et.getText()==null || et.length()==0)){
					et.setText("00");
				} else if(hasFocus){
					et.setSelection(Math.min(2, et.length()));
				}
				break;
			}
		}
	}
}
