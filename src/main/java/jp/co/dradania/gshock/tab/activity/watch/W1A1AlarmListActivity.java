/*
 * Shows one row per entry of AlarmSettingData.ALARM_NUMBER, each read back from preferences, and
 * opens the alarm setting screen with the alarm number of the tapped row. The list and its adapter
 * are rebuilt on every resume, so values saved on the setting screen appear on return. In
 * landscape a daemon timer redraws the watch display each second on the UI thread. onDestroyExt
 * cancels the timer and releases the list, adapter and view.
 */
package jp.co.dradania.gshock.tab.activity.watch;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.adapter.AlarmListAdapter;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

public class W1A1AlarmListActivity extends WatchBaseActivity {
	
	/**
	 * Filled in ALARM_NUMBER order by setMenu, so a row position is also an index into
	 * ALARM_NUMBER.
	 */
	private List<AlarmSettingData> alarmList;
	private ListView listAlarm;
	private AlarmListAdapter adapter;
	
	// 時計表示更新用タイマー
	Timer timer;
	
	
	@Override
	protected void onItemClicked(
			AdapterView<?> parent, View view, int position, long id) {
		
		super.onItemClicked(parent, view, position, id);

		// アラーム設定Activityを生成
		Intent i = new Intent(this, W1A2AlarmSettingActivity.class);
		
		// 選択されたアラーム番号を代入
		i.putExtra(W1A2AlarmSettingActivity.PARAM_ALARM_NO,
				AlarmSettingData.ALARM_NUMBER[position]);
			
		startActivity(i);
	}

	
	@Override
	public void onCreateExt(Bundle savedInstanceState) {

		setContentView(R.layout.alarm_list);
		setTitleStr(R.string.title_alarm);
	}
	
	@Override
	protected void onResumeExt() { //オーバーライド

		//動的にメニュー項目を設定
		setMenu();
		
		//タイマーの開始
		if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			// Only landscape shows the watch; in portrait a timer left from an earlier resume is
			// cancelled instead.
			startWatch();
		}
		else if( timer != null ){
			timer.cancel();
		}
		
	}

	private void startWatch(){
		
		//初期表示
		initialWatch();
		
		//既存のタイマーを停止
		if( timer != null ){
			timer.cancel();
		}
		
		//タイマーの開始
		timer = new Timer(true);

		// The Handler binds to the thread calling startWatch, the UI thread here, so posted
		// updates can touch views.
		final Handler handler = new Handler();

		// 時計の動作は、次の秒の境目に合わせる
		long startTime = 1000 - (System.currentTimeMillis() % 1000);
		// startTime is the delay to the next whole second: at a clock reading ending in 300 ms the
		// first tick comes 700 ms later, then every 1000 ms.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the redraw is handed to the UI
				// thread instead of run here.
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
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(alarmList!=null){
			alarmList.clear();
			alarmList = null;
		}
		if(adapter!=null){
			adapter.clear();
			adapter = null;
		}
		if(listAlarm!=null){
			listAlarm.removeAllViewsInLayout();
			listAlarm = null;
		}
	}
	/**
	 * 動的にメニュー項目を設定
	 */
	private void setMenu(){

		// On later resumes the same list is emptied and refilled rather than replaced.
		if(alarmList!=null){
			alarmList.clear();
		} else {
			alarmList = new ArrayList<AlarmSettingData>();
		}

		for(int i=0;i<AlarmSettingData.ALARM_NUMBER.length; i++){
			alarmList.add(PreferencesUtil.readAlarmSetting(this, AlarmSettingData.ALARM_NUMBER[i]));
		}

		//リスト作成
		listAlarm = (ListView) findViewById(R.id.listAlarm);
		// Rebuilt with the current isMannerMode; later changes arrive through changeMannerMode.
		adapter = new AlarmListAdapter(this, alarmList, isMannerMode);

		listAlarm.setAdapter(adapter);
		registOnItemClickEvent(listAlarm);
	}

	@Override
	protected void changeMannerMode(boolean isMannerMode) {
		// The adapter is null until setMenu has run, and after onDestroyExt.
		if(adapter!=null)adapter.setMannerMode(isMannerMode);
	}
}
