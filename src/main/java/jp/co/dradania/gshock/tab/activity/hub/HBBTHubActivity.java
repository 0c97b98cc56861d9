/*
 * Runs a three-tab settings screen for alert notifications, a Find Me ringtone and time sync, and
 * keeps each value in the BluetoothSettingData held in setting. Each toggle in onClicked updates
 * that object and then writes the value to one store: BluetoothExtAlertNotifSetting or
 * BluetoothExtTimeSetting when isUseBluetooth is set, PreferencesUtil otherwise.
 * initBluetoothSetting reads from the same store and fills the widgets. onCreateExt must parse
 * typeBtRingtone before initBluetoothSetting, which uses it as a RingtoneManager type. Each resume
 * rebuilds the ringtone list on a worker thread, and the preview dialog plays a timed ViewFlipper
 * animation for a switch just turned on.
 */
package jp.co.dradania.gshock.tab.activity.hub;

import android.app.Dialog;
import android.bluetooth.BluetoothExtAlertNotifSetting;
import android.bluetooth.BluetoothExtTimeSetting;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.activity.AbstractBaseActivity;
import jp.co.dradania.gshock.tab.adapter.RingtoneListAdapter;
import jp.co.dradania.gshock.tab.data.hub.BluetoothSettingData;
import jp.co.dradania.gshock.tab.data.hub.RingtoneData;
import jp.co.dradania.gshock.tab.util.ComponentUtil;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

/** TOP->Hub Activity */
public class HBBTHubActivity extends AbstractBaseActivity {
	/** 【定数】メインタブ のViewIDの配列 */
	private static final int[]	tabIds					= { R.id.btnAlarmNotification, R.id.btnFindMe, R.id.btnTime };
	/** 【定数】着信設定ラジオボタン のViewIDの配列 */
	private static final int[]	callStatusIds			= { R.id.btnCallAll, R.id.btnCallRegist, R.id.btnCallDesignation };
	/** 【定数】メール設定ラジオボタン のViewIDの配列 */
	private static final int[]	mailStatusIds			= { R.id.btnMailAll, R.id.btnMailRegist, R.id.btnMailDesignation };
	/** 【定数】プレビュー画面のアニメーション切り替えスピード（FPS） */
	private static final int	PREVIEW_FPS				= 8;
	/** 【定数】プレビュー画面アニメーション時間（秒） */
	private static final int	PREVIEW_ANIME_SEC		= 2;
	/** 【定数】プレビュー画面アニメーション休み時間（秒） */
	private static final int	PREVIEW_REST_SEC		= 2;
	/** 携帯キャリア識別用定数 - docomo */
	private static final int	CARRIR_ID_DOCOMO		= 1;
	/** 携帯キャリア識別用定数 - AU */
	private static final int	CARRIR_ID_AU			= 2;
	/** 携帯キャリア識別用定数 - SoftBank */
	private static final int	CARRIR_ID_SOFTBANK		= 3;
	/** 携帯キャリア識別用文字列 - docomo */
	private static final String	SIM_OPERATOR_DOCOMO		= "NTT DOCOMO";
	/** 携帯キャリア識別用文字列 - au */
	private static final String	SIM_OPERATOR_AU			= "KDDI";
	/** 携帯キャリア識別用文字列 - SoftBank */
	private static final String	SIM_OPERATOR_SOFTBANK	= "SOFTBANK";
	/** 【変数】呼び出し音リスト */
	private List<RingtoneData>	ringtoneList			= new ArrayList<RingtoneData>();
	/** 直前に選択した呼び出し音のListViewインデックス */
	private int					prevRingtoneIndex		= 0;
	/** 【変数】プレビューダイアログのガイド文言ID */
	private int					guideId;
	/** 【変数】プレビュー用のViewFlipper（ダイアログViewFlipperのID） */
	private int					viewFlipperId;
	/** 【変数】Hub設定クラス */
	private BluetoothSettingData	setting;
	/** 呼び出し音の名前（Find Me設定に表示する名前用） */
	private String				ringtoneName			= "";
	/** プレビューするか否か */
	private boolean				isPreview				= false;
	/** Bluetooth機能を使用するか否か */
	private boolean				isUseBluetooth			= false;
	/** Bluetooth機能のSDK使用時のBluetooth呼び出し音タイプ */
	private int					typeBtRingtone			= 0;
	/** 最後に選択したメインタブID（Configuration変更時に必要） */
	private int					lastTabId;
	/** 携帯キャリア識別用変数 */
	private int					carrirId				= 0;
	/** 再生用の呼び出し音 */
	private Ringtone			ringtone;
	/** Find Meタブを表示中か否か */
	private boolean				isFindMe				= false;
	/** プレビュー表示時のカウンタ */
	private int					cntPreview				= 0;
	/** プレビュー画面アニメ表示/休み切り替え用フラグ */
	private boolean				isPreviewAnimation		= true;

	/**
	 * リソース解放
	 */
	@Override
	protected void onDestroyExt() {
		// Does nothing unless initBluetoothSetting has created setting; the Ringtone reference is
		// dropped here without being stopped, since stopping is done in onPauseExt.
		if (null != setting) {
			if (ringtone != null) {
				ringtone = null;
			}
			if (ringtoneList != null) {
				ringtoneList.clear();
				ringtoneList = null;
			}
		}
	}

	/** Acyivity初期処理 */
	@Override
	protected void onCreateExt(Bundle savedInstanceState) {

		// The layout must be set before initView and initBluetoothSetting, because both look up
		// its views by ID.
		setContentView(R.layout.hub);

		// SIMのキャリア名から携帯キャリアを判別
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The operator name is upper-cased so the match against the SIM_OPERATOR_ constants
		// ignores case; a name matching none of them leaves carrirId at 0.
		String carrirName = telephonyManager.getSimOperatorName().toUpperCase();
		debugLog("carrirName=>" + carrirName);
		if (SIM_OPERATOR_DOCOMO.equals(carrirName)) {
			carrirId = CARRIR_ID_DOCOMO;
		}
		else if (SIM_OPERATOR_AU.equals(carrirName)) {
			carrirId = CARRIR_ID_AU;
		}
		else if (SIM_OPERATOR_SOFTBANK.equals(carrirName)) {
			carrirId = CARRIR_ID_SOFTBANK;
		}

		// A stored type that is missing or not a number throws from parseInt and finishes the
		// screen; finish() does not leave this method, so the setup below still runs with
		// typeBtRingtone at 0.
		try {
			// 呼び出し音タイプが取得できない場合は画面を終了
			typeBtRingtone = Integer.parseInt(PreferencesUtil.readTypeBtRingtone(HBBTHubActivity.this));
			debugLog("typeBtRingtone->" + typeBtRingtone);
		}
		catch (Exception e) {
			finish();
		}

		// The alarm and notification tab is the starting tab; initView hands lastTabId to
		// changeTab, and onConfigurationChanged reuses whatever tab was chosen last.
		lastTabId = R.id.btnAlarmNotification;
		initView();

		((ImageButton) findViewById(R.id.btnAlarmNotification)).setBackgroundResource(R.drawable.bg_tab_current);
		// Runs after initView so the switches it fills are wired, and after typeBtRingtone is
		// known, because it tests that type's default URI.
		initBluetoothSetting();
	}

	/** 呼出し音リスト取得 */
	private void getMusicList() {
		((TextView) findViewById(R.id.txtFindMe)).setText(R.string.hub_find_me);
		// 音楽リストの取得処理は重いのでローディング的にプログレスバーを表示
		((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.VISIBLE);
		// With Bluetooth in use the stored ringtone type selects the default URI, otherwise the
		// phone ringtone type; the resulting Ringtone is the object onItemClicked and the tab
		// handler query with isPlaying.
		Uri uri = null;
		if (isUseBluetooth) {
			uri = RingtoneManager.getDefaultUri(this.typeBtRingtone);
		}
		else {
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}

		ringtone = RingtoneManager.getRingtone(this, uri);

		// リスト作成が終わるまでListViewは非表示にしておく
		final ListView listRingtone = (ListView) findViewById(R.id.listRingtone);
		// Hidden so a list from an earlier build cannot be tapped while createMusicList runs; the
		// posted runnable shows it again.
		listRingtone.setVisibility(View.GONE);

		// Created on the UI thread, so the runnable posted from the worker runs there and may
		// touch views.
		final Handler handler = new Handler();
		// createMusicList runs on this worker thread, fills a list of its own and writes
		// ringtoneName and prevRingtoneIndex. That list replaces ringtoneList and is set on the
		// adapter only in the posted runnable, on the thread that created the Handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread because createMusicList walks every system ringtone and
				// every external audio row.
				final List<RingtoneData> list = createMusicList();

				handler.post(new Runnable() {
					@Override
					public void run() {
						ringtoneList = list;
						// After a rotation the list is the one in the new layout.
						ListView listRingtone = (ListView) findViewById(R.id.listRingtone);
						// 現在設定されている呼出し音のタイトルをラベルに表示
						TextView txtFindMe = (TextView) findViewById(R.id.txtFindMe);
						txtFindMe.setText(ringtoneName);

						// A new adapter is built for each rebuild, and the item click listener is
						// registered again on the list view found just above.
						listRingtone.setAdapter(new RingtoneListAdapter(HBBTHubActivity.this, ringtoneList));
						registOnItemClickEvent(listRingtone);

						// インジケータを非表示 ＆ リストを表示
						((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.GONE);
						listRingtone.setVisibility(View.VISIBLE);
					}
				});
			}
		}).start();
	}

	/** View初期化 */
	private void initView() {
		// initView only wires views and tab state; setting values are applied separately by
		// initBluetoothSetting, so both are called after each setContentView.
		setTitleStr(R.string.top_menu_hub);

		// メインタブボタン
		registOnClickEvent(R.id.btnAlarmNotification, R.id.btnFindMe, R.id.btnTime);
		// プレビュー
		registOnClickEvent(R.id.btnPreview);

		// 着信アラーム関連
		registOnClickEvent(R.id.groupCall, R.id.btnCallSwitch, R.id.btnCallFlipper);
		// Both the radio buttons and their row layouts are registered, and onClicked handles each
		// pair in one case, so a tap anywhere on a row selects its option.
		registOnClickEvent(R.id.btnCallAll, R.id.btnCallRegist, R.id.btnCallDesignation);
		registOnClickEvent(R.id.groupCallAll, R.id.groupCallRegist, R.id.groupCallDesignation);
		// メールアラーム関連
		registOnClickEvent(R.id.groupMail, R.id.btnMailSwitch, R.id.btnMailFlipper);
		registOnClickEvent(R.id.btnMailAll, R.id.btnMailRegist, R.id.btnMailDesignation);
		registOnClickEvent(R.id.groupMailAll, R.id.groupMailRegist, R.id.groupMailDesignation);
		// Mailerアラーム関連
		registOnClickEvent(R.id.btnMailerEmailSwitch, R.id.btnMailerGmailSwitch, R.id.btnMailerMessageSwitch, R.id.btnMailerCarrirMailSwitch);
		registOnClickEvent(R.id.groupMailerEmail, R.id.groupMailerGmail, R.id.groupMailerMessage, R.id.groupMailerCarrirMail);
		// アラーム＆スケジュールアラーム関連
		registOnClickEvent(R.id.groupAlarm, R.id.groupSchedule);
		registOnClickEvent(R.id.btnAlarmSwitch, R.id.btnScheduleSwitch);
		// Find Me関連
		registOnClickEvent(R.id.groupFindMe, R.id.btnFindMeFlipper);
		// 時刻修正関連
		registOnClickEvent(R.id.groupTimeSync, R.id.btnTimeSyncSwitch);

		// タブ選択時の表示部分切り替え
		changeTab(lastTabId);
	}

	/** 画面切り替え時のView再構築 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The activity handles configuration changes itself, so the layout is inflated again here
		// to pick up resources for the new configuration, and every view must then be rewired and
		// refilled.
		setContentView(getLayoutInflater().inflate(R.layout.hub, null));
		initView();
		// Settings are read again from their store into a new setting object rather than kept from
		// before the change.
		initBluetoothSetting();
		// The Find Me label and list are restored from the last build instead of calling
		// getMusicList again; if that build is still running, its posted runnable replaces them
		// later.
		TextView txtFindMe = (TextView) findViewById(R.id.txtFindMe);
		txtFindMe.setText(this.ringtoneName);

		ListView listRingtone = (ListView) findViewById(R.id.listRingtone);
		listRingtone.setAdapter(new RingtoneListAdapter(HBBTHubActivity.this, this.ringtoneList));
		registOnItemClickEvent(listRingtone);
		listRingtone.setVisibility(View.VISIBLE);

		ComponentUtil.reopenSubMenu(this);
	}

	/**
	 * 呼び出し音リスト作成（端末の呼び出し音とSDカードの音楽）
	 */
	private List<RingtoneData> createMusicList() {
		// Builds a new list whose positions match the values written to prevRingtoneIndex: system
		// ringtones first, then external audio.
		List<RingtoneData> ringtoneList = new ArrayList<RingtoneData>();
		RingtoneManager rm = new RingtoneManager(this);
		// 呼び出し音取得
		Cursor cursor = rm.getCursor();
		// The stored Find Me URI marks which entry starts selected; a null URI selects nothing.
		String strUri = setting.getFindMeRingtoneUri();
		String uriSilent = getResources().getString(R.string.uri_silent);
		int musicCnt = 0;
		// Both fields are reset before the scan so a previous match does not survive; if no entry
		// matches, ringtoneName stays null and prevRingtoneIndex stays 0, the first row.
		ringtoneName = null;
		prevRingtoneIndex = 0;
		// 音楽選択一覧
		for (int i = 0; i < cursor.getCount(); i++) {
			// Stops early when the activity is finishing and returns an empty list, which the
			// posted runnable still installs.
			if (isFinishing()) {
				ringtoneList.clear();
				return ringtoneList;
			}
			Ringtone r = rm.getRingtone(i);
			Uri ringtoneUri = rm.getRingtoneUri(i);
			RingtoneData data = new RingtoneData(ringtoneUri, r.getTitle(this));
			// A stored URI equal to the silent URI resource never selects a system ringtone.
			// Example: a stored URI matching the third row sets prevRingtoneIndex to 2 and
			// ringtoneName to that row's title.
			if (strUri != null && !strUri.equals(uriSilent) && ringtoneUri.toString().equals(strUri)) {
				data.setSelect(true);
				ringtoneName = data.getTitle();
				prevRingtoneIndex = i;
			}
			ringtoneList.add(data);
			// musicCnt counts every row added so far, so after this loop it equals the number of
			// system ringtones and is the list index of the first external track.
			musicCnt++;
		}
		// SDカードの音楽取得
		Cursor sdCursor = null;
		try {
			ContentResolver cr = this.getApplicationContext().getContentResolver();
			// Only the ID and title columns are read; the playable URI is rebuilt from the
			// external content URI plus the row ID.
			sdCursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.TITLE }, null, null, null);
			if (sdCursor != null) {
				// On an empty result getString throws after moveToFirst, and the catch below
				// leaves only the system ringtones in the list.
				sdCursor.moveToFirst();
				do {
					String title = sdCursor.getString(sdCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
					// Example: row ID 42 gives the external audio content URI followed by /42, and
					// that string is compared with the stored Find Me URI.
					String strMediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "/" + sdCursor.getString(sdCursor.getColumnIndex(MediaStore.Audio.Media._ID));
					RingtoneData data = new RingtoneData(Uri.parse(strMediaUri), title);
					ringtoneList.add(data);
					// This match has no silent-URI test, and musicCnt is the index the add above
					// just used. Example: 10 system ringtones and a match on the third external
					// row give prevRingtoneIndex 12.
					if (strUri != null && strMediaUri.equals(strUri)) {
						data.setSelect(true);
						ringtoneName = data.getTitle();
						prevRingtoneIndex = musicCnt;
					}
					musicCnt++;
				} while (sdCursor.moveToNext());
			}
		}
		catch (Exception e) {}
		finally {
			// The external cursor is closed on both the normal and the exception path.
			if (sdCursor != null) {
				sdCursor.close();
			}
		}
		return ringtoneList;
	}

	/** Hub設定値を画面に反映 */
	private void initBluetoothSetting() {
		// Bluetooth通知有効設定
		this.isUseBluetooth = getResources().getBoolean(R.bool.is_use_bluetooth);
		// Bluetooth呼び出し音のURIが取得できない場合はBT非使用へ切替
		if (RingtoneManager.getDefaultUri(this.typeBtRingtone) == null) {
			// The resource flag alone is not enough: Bluetooth use also needs a default URI for
			// typeBtRingtone, so a type with none falls back to preferences.
			this.isUseBluetooth = false;
		}

		// This overwrites the carrier detected from the SIM in onCreateExt, and it runs after that
		// detection and on each configuration change, so the carrier branches below, in
		// readBluetoothSetting and in onClicked all see CARRIR_ID_DOCOMO.
		carrirId = CARRIR_ID_DOCOMO;

		// Hub設定値取得
		this.setting = new BluetoothSettingData();
		// The new setting object is filled from the same store that onClicked later writes to.
		if (this.isUseBluetooth) {
			readBluetoothSetting(this.setting);
		}
		else {
			PreferencesUtil.readBluetoothSetting(this, this.setting);
		}
		// 着信設定
		ComponentUtil.setCheckBox(this, R.id.btnCallSwitch, this.setting.isCallFlag());
		// Status 0, 1 and 2 select callStatusIds in order: all callers, registered contacts,
		// designated contacts, the same order readBluetoothSetting maps the NCMC constants to.
		ComponentUtil.setRadioButton(this, callStatusIds, this.setting.getCallNotificationStatus());
		// メール設定
		ComponentUtil.setCheckBox(this, R.id.btnMailSwitch, this.setting.isMailFlag());
		ComponentUtil.setRadioButton(this, mailStatusIds, this.setting.getMailNotificationStatus());
		// Mailer通知設定
		if (carrirId == CARRIR_ID_DOCOMO) {

			ComponentUtil.setCheckBox(this, R.id.btnMailerEmailSwitch, this.setting.isEmailFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerGmailSwitch, this.setting.isGmailFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerMessageSwitch, this.setting.isMessageFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerCarrirMailSwitch, this.setting.isCarrierMailFlag());
		}
		else if (carrirId == CARRIR_ID_AU) {

			// 文言変更
			((TextView) findViewById(R.id.txtMailerEmail)).setText("PCメール");
			((TextView) findViewById(R.id.txtMailerMessage)).setText("Cメール");
			((TextView) findViewById(R.id.txtMailerCarrirMail)).setText("Eメール");

			// This branch, like the two below it, relabels or hides rows of the freshly inflated
			// layout, so it has to run after every setContentView.
			ComponentUtil.setCheckBox(this, R.id.btnMailerEmailSwitch, this.setting.isEmailFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerGmailSwitch, this.setting.isGmailFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerMessageSwitch, this.setting.isMessageFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerCarrirMailSwitch, this.setting.isCarrierMailFlag());
		}
		else if (carrirId == CARRIR_ID_SOFTBANK) {

			// 文言変更
			((TextView) findViewById(R.id.txtMailerCarrirMail)).setText("SoftBankメール");
			// SoftBankの場合はメッセージ設定を非表示
			((RelativeLayout) findViewById(R.id.groupMailerMessage)).setVisibility(View.GONE);

			// The message row is hidden in this branch and its switch is left unset.
			ComponentUtil.setCheckBox(this, R.id.btnMailerEmailSwitch, this.setting.isEmailFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerGmailSwitch, this.setting.isGmailFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerCarrirMailSwitch, this.setting.isCarrierMailFlag());
		}
		else {
			// Here only btnMailerEmailSwitch and btnMailerGmailSwitch are filled; the message and
			// carrier mail rows are hidden and the Gmail row gets bg_child_b.
			ComponentUtil.setCheckBox(this, R.id.btnMailerEmailSwitch, this.setting.isEmailFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerGmailSwitch, this.setting.isGmailFlag());
			ComponentUtil.setCheckBox(this, R.id.btnMailerGmailSwitch, this.setting.isGmailFlag());

			((RelativeLayout) findViewById(R.id.groupMailerGmail)).setBackgroundResource(R.drawable.bg_child_b);
			((RelativeLayout) findViewById(R.id.groupMailerMessage)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.groupMailerCarrirMail)).setVisibility(View.GONE);
		}

		// アラーム／スケジュールアラーム設定
		ComponentUtil.setCheckBox(this, R.id.btnAlarmSwitch, this.setting.isAlarmFlag());
		ComponentUtil.setCheckBox(this, R.id.btnScheduleSwitch, this.setting.isScheduleFlag());
		// 時刻修正設定
		ComponentUtil.setCheckBox(this, R.id.btnTimeSyncSwitch, this.setting.isTimeSyncFlag());
		// プレビュー設定
		this.isPreview = PreferencesUtil.readBluetoothSettingFlag(this, BluetoothSettingData.KEY_PREVIEW);
		togglePreviewButtonIcon();

	}

	/** プレビューアイコン表示切替 */
	private void togglePreviewButtonIcon() {
		// Called from initBluetoothSetting, the preview button case in onClicked and the dialog's
		// switch, so the icon follows isPreview whichever of the three changed it.
		ImageView icon = (ImageView) findViewById(R.id.btnPreviewIcon);
		if (this.isPreview) {
			icon.setImageResource(R.drawable.btn_preview_ico_on);
		}
		else {
			icon.setImageResource(R.drawable.btn_preview_ico_off);
		}
	}

	/** クリック処理 */
	@Override
	protected void onClicked(View v) {
		super.onClicked(v);
		// These locals shadow the viewFlipperId and guideId fields; they stay -1 unless a switch
		// was just turned on, and only then does the end of this method open the preview.
		int viewFlipperId = -1;
		int guideId = -1;
		switch (v.getId()) {
			// メインタブボタン
			case R.id.btnAlarmNotification:// アラーム＆通知
			case R.id.btnFindMe:// Find Me
			case R.id.btnTime:// 時刻
				// 再生中の呼び出し音を停止
				if (this.ringtone != null && this.ringtone.isPlaying()) {
					stopRingtone();
				}

				changeTab(v.getId());
				return;
			// The Find Me row uses break, but its preview IDs stay -1, so no dialog follows.
			case R.id.groupFindMe:// Find Meレイアウト
			case R.id.btnFindMeFlipper:// Find Meヘッダ(サブメニュの表示/非表示)
				ComponentUtil.setVisibilitySubMenu(this, R.id.btnFindMeFlipper, R.id.groupRingtone);
				break;
			case R.id.btnPreview:// プレビュー設定有効/無効スイッチ&アイコン
				// Toggled and saved to preferences at once in either store mode; the method
				// returns without a preview.
				this.isPreview = !this.isPreview;
				PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_PREVIEW, this.isPreview);
				// プレビューアイコン切替
				togglePreviewButtonIcon();
				return;
			// 着信設定切替(レイアウトタップ or slideswitch押下で有効無効切替)
			case R.id.groupCall:// 着信レイアウト
			case R.id.btnCallSwitch:// 着信設定スイッチ
				// changeCheckBox gets the current flag and its result becomes the new flag, so
				// model and switch change together; every switch case uses this pattern.
				this.setting.setCallFlag(ComponentUtil.changeCheckBox(this, R.id.btnCallSwitch, this.setting.isCallFlag()));

				// Each setting is written to only one store: the Bluetooth class when
				// isUseBluetooth is set, preferences otherwise.
				if (this.isUseBluetooth) {
					BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);
					alertNotifSetting.setIncomingCallNotificationSetting(this.setting.isCallFlag());
				}
				else {
					PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_CALL_FLAG, this.setting.isCallFlag());
				}

				// Only turning the switch on chooses a preview; turning it off leaves the IDs at
				// -1.
				if (this.setting.isCallFlag()) {
					viewFlipperId = R.id.vfCall;
					guideId = R.string.hub_guide_call;
				}
				break;
			case R.id.btnCallFlipper:// 着信ヘッダ(サブメニュの表示/非表示)
				ComponentUtil.setVisibilitySubMenu(this, R.id.btnCallFlipper, R.id.groupSubCall);
				return;
			// ヘッダメニュー項目クリック時のレイアウトタップ時、該当ラジオボタンタップと同様に処理
			case R.id.groupCallAll:// 着信時-すべての相手からの着信時にお知らせレイアウト
			case R.id.btnCallAll:// 着信時-すべての相手からの着信時にお知らせ
				// changeRadioButton returns the index chosen within callStatusIds; in Bluetooth
				// mode the matching NCMC constant is written instead of that index.
				this.setting.setCallNotificationStatus(ComponentUtil.changeRadioButton(this, callStatusIds, R.id.btnCallAll));

				if (this.isUseBluetooth) {
					BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);
					alertNotifSetting.setIncomingCallNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_ALL);
				}
				else {
					PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_CALL_NOTIFICATION, this.setting.getCallNotificationStatus());
				}

				break;
			case R.id.groupCallRegist:// 着信時-登録している相手からの着信時にお知らせレイアウト
			case R.id.btnCallRegist:// 着信時-登録している相手からの着信時にお知らせ
				this.setting.setCallNotificationStatus(ComponentUtil.changeRadioButton(this, callStatusIds, R.id.btnCallRegist));

				if (this.isUseBluetooth) {
					BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);
					alertNotifSetting.setIncomingCallNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_CONTACTS_ONLY);
				}
				else {
					PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_CALL_NOTIFICATION, this.setting.getCallNotificationStatus());
				}
				break;
			case R.id.groupCallDesignation:// 着信時-指定している相手からの着信時にお知らせレイアウト
			case R.id.btnCallDesignation:// 着信時-指定している相手からの着信時にお知らせ

				this.setting.setCallNotificationStatus(ComponentUtil.changeRadioButton(this, callStatusIds, R.id.btnCallDesignation));

				if (this.isUseBluetooth) {
					BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);
					alertNotifSetting.setIncomingCallNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SELECT_ONLY);
					// In Bluetooth mode, choosing designated callers also opens the contacts
					// multi-select screen for phone use; in preference mode only the index is
					// saved.
					toContact(true);
				}
				else {
					PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_CALL_NOTIFICATION, this.setting.getCallNotificationStatus());
				}

				break;
			// メール設定切替(レイアウトタップ or slideswitch押下で有効無効切替)
			case R.id.groupMail:// メールレイアウト
			case R.id.btnMailSwitch:// メール設定スイッチ
				this.setting.setMailFlag(ComponentUtil.changeCheckBox(this, R.id.btnMailSwitch, this.setting.isMailFlag()));

				if (this.isUseBluetooth) {
					BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);
					alertNotifSetting.setIncomingMailNotificationSettings(this.setting.isMailFlag());
				}
				else {
					PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_MAIL_FLAG, this.setting.isMailFlag());
				}

				if (this.setting.isMailFlag()) {
					viewFlipperId = R.id.vfMail;
					guideId = R.string.hub_guide_mail;
				}
				break;
			case R.id.btnMailFlipper:// メールヘッダ(サブメニュの表示/非表示)
				ComponentUtil.setVisibilitySubMenu(this, R.id.btnMailFlipper, R.id.groupSubMail);
				return;
			case R.id.groupMailAll:// メール通知-すべての相手からの着信時にお知らせレイアウト
			case R.id.btnMailAll:// メール通知-すべての相手からの着信時にお知らせ
				this.setting.setMailNotificationStatus(ComponentUtil.changeRadioButton(this, mailStatusIds, R.id.btnMailAll));

				if (this.isUseBluetooth) {
					BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);
					alertNotifSetting.setIncomingMailNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_ALL);
				}
				else {
					PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_MAIL_NOTIFICATION, this.setting.getMailNotificationStatus());
				}
				break;
			case R.id.groupMailRegist:// メール通知-登録している相手からの着信時にお知らせレイアウト
			case R.id.btnMailRegist: {// メール通知-登録している相手からの着信時にお知らせ
				BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);
				// The stored status is read from the store in use: the Bluetooth setting (3 is the
				// value written for "all") or the preferences (radio index 0). While it is "all",
				// the change waits for the confirmation dialog.
				if (this.isUseBluetooth ? alertNotifSetting.getIncomingMailNotificationStatus() == BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_ALL : this.setting.getMailNotificationStatus() == 0) {
					// The radio button is not changed here; showMailNotificationConfirm applies
					// the change only when its Yes button is tapped, so No keeps the previous
					// status.
					showMailNotificationConfirm(R.id.btnMailRegist, BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_CONTACTS_ONLY);
				}
				else {
					// Moving between the registered and designated options needs no confirmation,
					// since neither is the all status.
					this.setting.setMailNotificationStatus(ComponentUtil.changeRadioButton(this, mailStatusIds, R.id.btnMailRegist));
					if (this.isUseBluetooth) {
						alertNotifSetting.setIncomingMailNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_CONTACTS_ONLY);
					}
					else {
						PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_MAIL_NOTIFICATION, this.setting.getMailNotificationStatus());
					}
				}
			}
				break;
			case R.id.groupMailDesignation:// メール通知-指定している相手からの着信時にお知らせレイアウト
			case R.id.btnMailDesignation: {// メール通知-指定している相手からの着信時にお知らせ
				BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);
				// Same test as the registered case, so only a change away from all is confirmed.
				if (this.isUseBluetooth ? alertNotifSetting.getIncomingMailNotificationStatus() == BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_ALL : this.setting.getMailNotificationStatus() == 0) {
					showMailNotificationConfirm(R.id.btnMailDesignation, BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SELECT_ONLY);
				}
				else {
					this.setting.setMailNotificationStatus(ComponentUtil.changeRadioButton(this, mailStatusIds, R.id.btnMailDesignation));
					if (this.isUseBluetooth) {
						alertNotifSetting.setIncomingMailNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SELECT_ONLY);
						// toContact(false) opens the multi-select screen for mail use, in
						// Bluetooth mode only.
						toContact(false);
					}
					else {
						PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_MAIL_NOTIFICATION, this.setting.getMailNotificationStatus());
					}
				}
			}
				break;
			// Mailerアラーム設定(レイアウトタップ or slideswitch押下で有効無効切替)
			case R.id.groupMailerEmail:// Eメール受信時にお知らせレイアウト
			case R.id.btnMailerEmailSwitch:// Eメール受信時にお知らせ
				this.setting.setEmailFlag(ComponentUtil.changeCheckBox(this, R.id.btnMailerEmailSwitch, this.setting.isEmailFlag()));

				if (this.isUseBluetooth) {
					BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);
					alertNotifSetting.setEmailNotificationStatus(this.setting.isEmailFlag());
				}
				else {
					PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_MAIL_MAILER_EMAIL, this.setting.isEmailFlag());
				}

				break;
			case R.id.groupMailerGmail:// Gmail受信時にお知らせレイアウト
			case R.id.btnMailerGmailSwitch:// Gmail受信時にお知らせ
				this.setting.setGmailFlag(ComponentUtil.changeCheckBox(this, R.id.btnMailerGmailSwitch, this.setting.isGmailFlag()));

				if (this.isUseBluetooth) {
					BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);
					alertNotifSetting.setGmailNotificationStatus(this.setting.isGmailFlag());
				}
				else {
					PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_MAIL_MAILER_GMAIL, this.setting.isGmailFlag());
				}

				break;
			case R.id.groupMailerMessage:// +message受信時にお知らせレイアウト
			case R.id.btnMailerMessageSwitch:// +message受信時にお知らせ
				this.setting.setMessageFlag(ComponentUtil.changeCheckBox(this, R.id.btnMailerMessageSwitch, this.setting.isMessageFlag()));

				if (this.isUseBluetooth) {
					BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);

					// In Bluetooth mode this shared switch writes the message setting for
					// CARRIR_ID_DOCOMO and setCmailNotificationStatus for CARRIR_ID_AU; for any
					// other carrier only the model changes.
					if (carrirId == CARRIR_ID_DOCOMO) {
						alertNotifSetting.setMessageNotificationStatus(this.setting.isMessageFlag());
					}
					else if (carrirId == CARRIR_ID_AU) {

						alertNotifSetting.setCmailNotificationStatus(this.setting.isMessageFlag());
					}
				}
				else {
					PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_MAIL_MAILER_MESSAGE, this.setting.isMessageFlag());
				}

				break;
			case R.id.groupMailerCarrirMail:// +carrirMail受信時にお知らせレイアウト
			case R.id.btnMailerCarrirMailSwitch:// +carrirMail受信時にお知らせ

				// Turning carrier mail on for CARRIR_ID_DOCOMO may need confirmation, and
				// getSpModeMailNotificationDialogSettings is asked in either store mode.
				if (carrirId == CARRIR_ID_DOCOMO) { // Docomo
					if (!this.setting.isCarrierMailFlag()) {

						// BT機能情報取得
						BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);

						// 確認ダイアログ表示要否
						if (alertNotifSetting.getSpModeMailNotificationDialogSettings()) { // true:表示
							// This break leaves the whole switch statement, so the flag, the
							// switch and the stored value stay unchanged until the dialog is
							// answered, and no preview follows.
							showSpmodeMailConfirm();
							break;
						}

						this.setting.setCarrierMailFlag(ComponentUtil.changeCheckBox(this, R.id.btnMailerCarrirMailSwitch, this.setting.isCarrierMailFlag()));

						if (this.isUseBluetooth) {
							// With no confirmation asked, turning on writes
							// NCMC_ALERT_NOTIF_TYPE_SP_ALL_ACCEPT directly.
							alertNotifSetting.setSpModeMailNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SP_ALL_ACCEPT);
						}
						else {
							PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_MAIL_MAILER_CARRIERMAIL, this.setting.isCarrierMailFlag());
						}
						break;
					}

					// Reached only when the flag was on, so this toggle turns it off; in Bluetooth
					// mode NCMC_ALERT_NOTIF_TYPE_SP_OFF is then written.
					this.setting.setCarrierMailFlag(ComponentUtil.changeCheckBox(this, R.id.btnMailerCarrirMailSwitch, this.setting.isCarrierMailFlag()));

					if (this.isUseBluetooth) {
						if (!this.setting.isCarrierMailFlag()) {
							BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);
							alertNotifSetting.setSpModeMailNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SP_OFF);
						}
					}
					else {
						PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_MAIL_MAILER_CARRIERMAIL, this.setting.isCarrierMailFlag());
					}
				}
				else if (carrirId == CARRIR_ID_AU) { // AU

					// The other carriers toggle without confirmation and write through
					// setAtMailNotificationStatus or setSmailMmsNotificationStatus.
					this.setting.setCarrierMailFlag(ComponentUtil.changeCheckBox(this, R.id.btnMailerCarrirMailSwitch, this.setting.isCarrierMailFlag()));

					if (this.isUseBluetooth) {
						BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);
						alertNotifSetting.setAtMailNotificationStatus(this.setting.isCarrierMailFlag());
				}
					else {
						PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_MAIL_MAILER_CARRIERMAIL, this.setting.isCarrierMailFlag());
				}
				}
				else if (carrirId == CARRIR_ID_SOFTBANK) { // SoftBank

					this.setting.setCarrierMailFlag(ComponentUtil.changeCheckBox(this, R.id.btnMailerCarrirMailSwitch, this.setting.isCarrierMailFlag()));

					if (this.isUseBluetooth) {
						BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);
						alertNotifSetting.setSmailMmsNotificationStatus(this.setting.isCarrierMailFlag());

				}
					else {
						PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_MAIL_MAILER_CARRIERMAIL, this.setting.isCarrierMailFlag());
					}
				}
				break;
			// アラーム＆通知設定(レイアウトタップ or slideswitch押下で有効無効切替)
			case R.id.groupAlarm:// アラームアラームレイアウト
			case R.id.btnAlarmSwitch:// アラーム
				this.setting.setAlarmFlag(ComponentUtil.changeCheckBox(this, R.id.btnAlarmSwitch, this.setting.isAlarmFlag()));

				if (this.isUseBluetooth) {
					BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);
					alertNotifSetting.setAlermNotificationStatus(this.setting.isAlarmFlag());
				}
				else {
					PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_ALARM_FLAG, this.setting.isAlarmFlag());
				}

				// Call, mail, alarm, schedule and time sync are the switches here that can open
				// the preview, each with its own flipper and guide text.
				if (this.setting.isAlarmFlag()) {
					viewFlipperId = R.id.vfAlarm;
					guideId = R.string.hub_guide_alarm;
				}
				break;
			case R.id.groupSchedule:// アラーム＆通知-スケジュールアラームレイアウト
			case R.id.btnScheduleSwitch:// アラーム＆通知-スケジュールアラーム
				this.setting.setScheduleFlag(ComponentUtil.changeCheckBox(this, R.id.btnScheduleSwitch, this.setting.isScheduleFlag()));

				if (this.isUseBluetooth) {
					BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);
					alertNotifSetting.setScheduleNotificationStatus(this.setting.isScheduleFlag());
				}
				else {
					PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_SCHEDULE_FLAG, this.setting.isScheduleFlag());
				}

				if (this.setting.isScheduleFlag()) {
					viewFlipperId = R.id.vfSchedule;
					guideId = R.string.hub_guide_schedule;
				}
				break;
			// 時刻修正設定(レイアウトタップ or slideswitch押下で有効無効切替)
			case R.id.groupTimeSync:// 時刻補正レイアウト
			case R.id.btnTimeSyncSwitch:// 時刻補正
				this.setting.setTimeSyncFlag(ComponentUtil.changeCheckBox(this, R.id.btnTimeSyncSwitch, this.setting.isTimeSyncFlag()));

				if (this.isUseBluetooth) {
					// Time sync is stored through BluetoothExtTimeSetting rather than the alert
					// notification class.
					BluetoothExtTimeSetting timeSetting = new BluetoothExtTimeSetting(this);
					timeSetting.setTimeSyncStatus(this.setting.isTimeSyncFlag());
				}
				else {
					PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_TIME_SYNC_FLAG, this.setting.isTimeSyncFlag());
				}

				if (this.setting.isTimeSyncFlag()) {
					viewFlipperId = R.id.vfTime;
					guideId = R.string.hub_guide_time;
				}
				break;
			// 以降処理なし
			default:
				// Unhandled IDs return before the preview check.
				return;
		}

		// The preview opens only when preview is enabled and the case set both IDs.
		if (isPreview) {
			if (viewFlipperId >= 0 && guideId >= 0) {
				showPreviewDialog(viewFlipperId, guideId);
			}
		}
	}

	/** 呼び出し音クリックイベント */
	@Override
	protected void onItemClicked(AdapterView<?> adapter, View view, int position, long id) {
		super.onItemClicked(adapter, view, position, id);
		// position indexes ringtoneList directly, so the adapter must show this same list;
		// getMusicList and onConfigurationChanged both build it from ringtoneList.
		RingtoneData data = ringtoneList.get(position);
		// prevRingtoneIndex indexes the current ringtoneList. createMusicList resets it to 0 with
		// each rebuild and sets it on a match.
		RingtoneData prevData = ringtoneList.get(prevRingtoneIndex);
		debugLog("ringtoneList count->" + ringtoneList.size());
		// isStop records whether this tap stopped playback, which decides below whether the tap
		// only stops or also selects.
		boolean isStop = false;
		if (ringtone.isPlaying()) {
			isStop = true;
			stopRingtone();
		}

		// 再生中の同じ音をクリックして停止した場合以外は
		// 前回指定呼び出し音を非活性にして新しい呼び出し音を指定状態に変更
		if (prevRingtoneIndex != position || !isStop) {
			// Reached unless the tap stopped the row already selected. Example: with
			// prevRingtoneIndex 2, tapping row 2 while it plays only stops it; tapping row 2 while
			// silent, or any other row, selects and plays that row.
			data.setSelect(true);
			TextView txtFindMe = (TextView) findViewById(R.id.txtFindMe);
			txtFindMe.setText(data.getTitle());
			if (prevData != null) {
				// When the tapped row is the previous one, data and prevData are the same object,
				// so comparing URIs keeps it from being deselected right after being selected.
				if (!data.getRingtoneUri().equals(prevData.getRingtoneUri())) {
					prevData.setSelect(false);
				}
			}

			// The choice is stored at once: as the system default for typeBtRingtone in Bluetooth
			// mode, otherwise as a preference string.
			if (this.isUseBluetooth) {
				RingtoneManager.setActualDefaultRingtoneUri(this, this.typeBtRingtone, data.getRingtoneUri());
			}
			else {
				PreferencesUtil.saveBluetoothSetting(this, BluetoothSettingData.KEY_FIND_ME, data.getRingtoneUri().toString());
			}

			if (this.isPreview) {
				showPreviewDialog(R.id.vfFindMe, R.string.hub_guide_find_me);
			}

			// Updating these fields keeps the label after a rotation and makes the next tap
			// compare against this row.
			ringtoneName = data.getTitle();
			prevRingtoneIndex = position;

			((ListView) view.getParent()).invalidateViews();

			// 選択した呼び出し音を再生
			ringtone = RingtoneManager.getRingtone(HBBTHubActivity.this, data.getRingtoneUri());
			// A new Ringtone for the chosen URI replaces the field, so stopRingtone and the
			// dismiss listener act on the one now playing; playRingtone skips playback when
			// isMannerMode is set.
			playRingtone();
		}
	}

	/**
	 * TAB切替時に表示部分切替
	 * 
	 * @param id 選択されたタブボタンのViewID
	 */
	private void changeTab(int id) {
		// Index i of tabIds is also the ViewFlipper child shown, so tabIds must stay in the same
		// order as the flipper's children.
		ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		for (int i = 0; i < tabIds.length; i++) {
			ImageButton btn = (ImageButton) findViewById(tabIds[i]);
			if (id == tabIds[i]) {
				btn.setBackgroundResource(R.drawable.bg_tab_current);
				viewFlipper.setDisplayedChild(i);
				// Entering the Find Me tab calls setSilentDialog and sets isFindMe, which
				// onResumeExt checks to call it again on return.
				if (id == R.id.btnFindMe) {
					setSilentDialog(this);
					isFindMe = true;
				}
				else {
					isFindMe = false;
				}
			}
			else {
				btn.setBackgroundResource(R.drawable.bg_tab_default);
			}
		}

		// Stored so initView can restore this tab after onConfigurationChanged inflates a fresh
		// layout.
		lastTabId = id;
	}

	/**
	 * プレビューダイアログ表示
	 * 
	 * @param viewFlipperId ダイアログViewFlipperのID
	 * @param guideId ガイダンステキストの文言ID
	 */
	private void showPreviewDialog(int viewFlipperId, int guideId) {
		// The IDs go into fields because showDialog takes only the dialog ID; onPrepareDialog
		// reads them each time the dialog is shown.
		this.viewFlipperId = viewFlipperId;
		this.guideId = guideId;
		showDialog(DIALOG_PREVIEW);
	}

	/** ダイアログ生成 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			// As an activity-managed dialog, the preview dialog is built here once; everything
			// that varies per showing is set in onPrepareDialog.
			case DIALOG_PREVIEW:
				dialog = new Dialog(this);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// requestWindowFeature has to come before setContentView on the dialog.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.hub_preview_dialog);

				final Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
				final Button btnPreview = (Button) dialog.findViewById(R.id.btnPreviewSwitch);
				final Dialog previewDialog = dialog;

				btnOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						previewDialog.dismiss();
					}
				});

				btnPreview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog's switch flips the same isPreview flag as the screen's
						// preview button, updates that button's icon and saves the flag, so
						// turning it off stops later previews without closing this one.
						isPreview = ComponentUtil.changeCheckBox(previewDialog, R.id.btnPreviewSwitch, isPreview);
						// プレビューアイコン切替
						togglePreviewButtonIcon();
						PreferencesUtil.saveBluetoothSetting(HBBTHubActivity.this, BluetoothSettingData.KEY_PREVIEW, isPreview);
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/** ダイアログ表示パターン初期化処理 */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		switch (id) {
			case DIALOG_PREVIEW:
				RelativeLayout groupWatch = (RelativeLayout) dialog.findViewById(R.id.groupWatch);
				final ViewFlipper vfEl = (ViewFlipper) dialog.findViewById(R.id.vfEl);
				// viewFlipperId is the field set by showPreviewDialog, so vf is the flipper for
				// the switch or ringtone that triggered this showing.
				final ViewFlipper vf = (ViewFlipper) dialog.findViewById(viewFlipperId);
				TextView txtGuide = (TextView) dialog.findViewById(R.id.txtGuide);

				// The dialog is reused across showDialog(DIALOG_PREVIEW) calls, so the switch state,
				// background, guide text and visible flipper are all reset here on each showing.
				ComponentUtil.setCheckBox(dialog, R.id.btnPreviewSwitch, this.isPreview);

				// vfCall and vfTime each get their own background; every other flipper uses
				// bg_pre.
				if (viewFlipperId == R.id.vfCall) {
					groupWatch.setBackgroundResource(R.drawable.bg_pre2);
				}
				else if (viewFlipperId == R.id.vfTime) {
					groupWatch.setBackgroundResource(R.drawable.bg_pre3);
				}
				else {
					groupWatch.setBackgroundResource(R.drawable.bg_pre);
				}
				txtGuide.setText(guideId);

				((ViewFlipper) dialog.findViewById(R.id.vfAlarm)).setVisibility(View.INVISIBLE);
				((ViewFlipper) dialog.findViewById(R.id.vfCall)).setVisibility(View.INVISIBLE);
				((ViewFlipper) dialog.findViewById(R.id.vfFindMe)).setVisibility(View.INVISIBLE);
				((ViewFlipper) dialog.findViewById(R.id.vfMail)).setVisibility(View.INVISIBLE);
				((ViewFlipper) dialog.findViewById(R.id.vfSchedule)).setVisibility(View.INVISIBLE);
				((ViewFlipper) dialog.findViewById(R.id.vfTime)).setVisibility(View.INVISIBLE);

				// After all six flippers are hidden, only the requested one and vfEl are shown.
				vf.setVisibility(View.VISIBLE);
				vfEl.setVisibility(View.VISIBLE);

				// The counter and phase restart for each showing, beginning in the animation phase
				// at the first frame.
				isPreviewAnimation = true;
				cntPreview = 0;
				vfEl.setDisplayedChild(0);
				vf.setDisplayedChild(0);

				// PREVIEW_FPS of 8 gives a 125 ms tick; the time preview instead ticks once a
				// second and hides vfEl.
				int period = 1000 / PREVIEW_FPS;
				if (viewFlipperId == R.id.vfTime) {
					period = 1000;
					vfEl.setVisibility(View.INVISIBLE);
				}

				// The Timer runs a daemon thread off the UI thread, so each tick posts to the
				// Handler made here on the UI thread before touching views.
				final Timer timer = new Timer(true);
				final Handler handler = new Handler();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								debugLog("preview showing");
								if (viewFlipperId == R.id.vfTime) {
									// The time preview only blinks its flipper, switching
									// visibility on each 1 s tick.
									int visibility = vf.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
									vf.setVisibility(visibility);
								}
								else {
									// max stays 14 outside the animation phase, so the rest phase
									// lasts as long as a normal animation phase.
									int max = 14;
									if (isPreviewAnimation) {
										if (viewFlipperId == R.id.vfFindMe) {
											// For Find Me the cycle length follows the child
											// count: with 4 children max is 12, vf advances at
											// counts 4, 8 and 12 to reach the last child, and the
											// reset comes on the next tick.
											max = (vf.getChildCount() - 1) * 2 * 2;
										}
										else {
											max = 14;
										}
									}

									// Example for other flippers at 125 ms: counts 0 to 14 take 15
									// ticks and the reset one more, 16 ticks or 2 s; the rest
									// phase then runs the same 16 ticks with both flippers gone.
									if (max < cntPreview) {
										// Find Me never enters the rest phase; its animation loops
										// without a pause.
										if (viewFlipperId != R.id.vfFindMe) {
											isPreviewAnimation = !isPreviewAnimation;
										}
										cntPreview = 0;
										vfEl.setDisplayedChild(0);
										vf.setDisplayedChild(0);
										int visibility = isPreviewAnimation ? View.VISIBLE : View.GONE;
										vfEl.setVisibility(visibility);
										vf.setVisibility(visibility);
									}
									else {
										if (isPreviewAnimation) {
											vfEl.showNext();
											if (viewFlipperId == R.id.vfFindMe) {
												if (cntPreview != 0 && cntPreview % 4 == 0) {
													vf.showNext();
												}
											}
											else {
												vf.showNext();
											}
										}
										cntPreview++;
									}
								}
							}
						});
					}
				}, period, period);

				// Each showing sets a new dismiss listener, which cancels the timer made for that
				// showing and stops any ringtone started by a Find Me selection.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (timer != null) {
							timer.cancel();
						}
						stopRingtone();
					}
				});

				break;
			default:
				super.onPrepareDialog(id, dialog);
				break;
		}
	}

	/**
	 * spモードメール通知を有効にする際の確認ダイアログ
	 */
	private void showSpmodeMailConfirm() {
		// Built anew on every call rather than through showDialog; it is reached only when turning
		// carrier mail on for CARRIR_ID_DOCOMO, with the flag still off.
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.hub_confirm_dialog_title));
		dialog.setContentView(R.layout.hub_spmode_mail_confirm_dialog);

		Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
		final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
		final CheckBox checkConfirm = (CheckBox) dialog.findViewById(R.id.checkConfirm);

		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BluetoothSettingData setting = HBBTHubActivity.this.setting;
				// Yes turns the still-off flag on, and its switch with it.
				setting.setCarrierMailFlag(ComponentUtil.changeCheckBox(HBBTHubActivity.this, R.id.btnMailerCarrirMailSwitch, setting.isCarrierMailFlag()));

				if (isUseBluetooth) {
					BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(HBBTHubActivity.this);

					// A checked box stores false for the dialog setting, so onClicked skips this
					// dialog next time; unchecked keeps asking.
					if (checkConfirm.isChecked()) {
						alertNotifSetting.setSpModeMailNotificationDialogSettings(false);
						debugLog("sp mail is all");
					}
					else {
						alertNotifSetting.setSpModeMailNotificationDialogSettings(true);
						debugLog("sp mail is only");
					}
					alertNotifSetting.setSpModeMailNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SP_ALL_ACCEPT);
				}
				else {
					// In preference mode the checkbox only changes the log line; only the carrier
					// mail flag is saved.
					if (checkConfirm.isChecked()) {
						debugLog("[debug]sp mail is all");
					}
					else {
						debugLog("[debug]sp mail is only");
					}
					PreferencesUtil.saveBluetoothSetting(HBBTHubActivity.this, BluetoothSettingData.KEY_MAIL_MAILER_CARRIERMAIL, setting.isCarrierMailFlag());
				}
				dialog.dismiss();
		}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BluetoothSettingData setting = HBBTHubActivity.this.setting;
				// No leaves the flag and its switch off; Bluetooth mode writes
				// NCMC_ALERT_NOTIF_TYPE_SP_OFF, and preference mode saves the unchanged false
				// flag.
				if (isUseBluetooth) {
					BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(HBBTHubActivity.this);
					alertNotifSetting.setSpModeMailNotificationStatus(BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SP_OFF);
				}
				else {
					PreferencesUtil.saveBluetoothSetting(HBBTHubActivity.this, BluetoothSettingData.KEY_MAIL_MAILER_CARRIERMAIL, setting.isCarrierMailFlag());
				}
				debugLog("sp mail is off");
				dialog.dismiss();
		}
		});

		checkConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box disables No, so once not asking again is chosen, the dialog can
				// only be confirmed.
				if (isChecked) {
					btnNo.setEnabled(false);
		}
				else {
					btnNo.setEnabled(true);
		}
			}
		});

		dialog.show();
	}

	/**
	 * 全て通知 => 登録、指定している相手からの着信時にお知らせに変化した際のメッセージダイアログ
	 * @param btnId
	 * @param ncmcAlertNotifType
	 */
	private void showMailNotificationConfirm(final int btnId, final int ncmcAlertNotifType) {
		// Also built per call; btnId is the radio button to select and ncmcAlertNotifType the NCMC
		// constant to write in Bluetooth mode.
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.hub_confirm_dialog_title);
		dialog.setContentView(R.layout.hub_mail_notification_confirm_dialog);

		Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
		Button btnNo = (Button) dialog.findViewById(R.id.btnNo);

		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(HBBTHubActivity.this);
				// The radio change, the model update and the store write all wait for Yes; No only
				// dismisses.
				HBBTHubActivity.this.setting.setMailNotificationStatus(ComponentUtil.changeRadioButton(HBBTHubActivity.this, mailStatusIds, btnId));
					if (HBBTHubActivity.this.isUseBluetooth) {
						alertNotifSetting.setIncomingMailNotificationStatus(ncmcAlertNotifType);

							// As in the direct path, choosing designated contacts in Bluetooth
							// mode also opens the multi-select screen for mail.
							if (btnId == R.id.btnMailDesignation) {
								HBBTHubActivity.this.toContact(false);
							}
						}
					else {

					PreferencesUtil.saveBluetoothSetting(HBBTHubActivity.this, BluetoothSettingData.KEY_MAIL_NOTIFICATION, HBBTHubActivity.this.setting.getMailNotificationStatus());
						}

					dialog.dismiss();
				}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 連絡先の複数選択画面を表示
	 *
	 * @param isPhone true:着信用 false:メール用
	 */
	private void toContact(boolean isPhone) {
		// Targets a contacts multi-select activity by explicit package and class name; the two
		// branches differ only in the SETTING_KIND extra.
		try {
			if (isPhone) {
				Intent intent = new Intent();
				// FLAG_ACTIVITY_REORDER_TO_FRONT brings an instance of that activity already in
				// the task forward instead of starting another.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClassName("com.android.contacts", "com.android.contacts.ContactsListMultiSelectActivity");
				intent.putExtra("com.android.contacts.extra.SETTING_KIND", "SETTING_KIND_PHONE");
				startActivity(intent);
			}
			else {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClassName("com.android.contacts", "com.android.contacts.ContactsListMultiSelectActivity");
				intent.putExtra("com.android.contacts.extra.SETTING_KIND", "SETTING_KIND_MAIL");
				startActivity(intent);
			}
		}
		catch (ActivityNotFoundException e) {
			showContacsDisabledToast();
		}
		catch (Exception e) {
			showContacsDisabledToast();
		}
	}

	/**
	 * アプリが存在しない時のメッセージ
	 */
	protected void showContacsDisabledToast() {
		Toast.makeText(getApplicationContext(), R.string.contacs_is_disabled, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 再生中でなく、マナーモードOFFの場合のみ鳴動
	 */
	private void playRingtone() {
		if (ringtone != null) {
			// Play is skipped when already playing or when isMannerMode is set; playback uses the
			// music stream, so the media volume applies.
			if (!ringtone.isPlaying() && !isMannerMode) {
				ringtone.setStreamType(AudioManager.STREAM_MUSIC);
				ringtone.play();
			}
		}
	}

	/**
	 * 再生中の呼び出し音を停止
	 */
	private void stopRingtone() {
		// Accepts a null or idle ringtone, so onPauseExt and the preview dismiss listener call it
		// with no check of their own.
		if (ringtone != null && ringtone.isPlaying()) {
			ringtone.stop();
		}
	}

	/**
	 * Hub各種設定取得
	 * 
	 * @param setting
	 */
	private void readBluetoothSetting(BluetoothSettingData setting) {
		BluetoothExtAlertNotifSetting alertNotifSetting = new BluetoothExtAlertNotifSetting(this);

		setting.setCallFlag(alertNotifSetting.getIncomingCallNotificationSetting());
		// NCMC status constants become radio indexes 0, 1 and 2 in callStatusIds and mailStatusIds
		// order; any other status leaves the index as BluetoothSettingData starts it.
		if (BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_ALL == alertNotifSetting.getIncomingCallNotificationStatus()) {
			setting.setCallNotificationStatus(0);
		}
		else if (BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_CONTACTS_ONLY == alertNotifSetting.getIncomingCallNotificationStatus()) {
			setting.setCallNotificationStatus(1);
		}
		else if (BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SELECT_ONLY == alertNotifSetting.getIncomingCallNotificationStatus()) {
			setting.setCallNotificationStatus(2);
		}

		setting.setMailFlag(alertNotifSetting.getIncomingMailNotificationSetting());
		if (BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_ALL == alertNotifSetting.getIncomingMailNotificationStatus()) {
			setting.setMailNotificationStatus(0);
		}
		else if (BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_CONTACTS_ONLY == alertNotifSetting.getIncomingMailNotificationStatus()) {
			setting.setMailNotificationStatus(1);
		}
		else if (BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SELECT_ONLY == alertNotifSetting.getIncomingMailNotificationStatus()) {
			setting.setMailNotificationStatus(2);
		}

		if (carrirId == CARRIR_ID_DOCOMO) { // Docomo
			setting.setEmailFlag(alertNotifSetting.getEmailNotificationStatus());
			setting.setGmailFlag(alertNotifSetting.getGmailNotificationStatus());
			setting.setMessageFlag(alertNotifSetting.getMessageNotificationStatus());

			int spModeMailNotificationStatus = alertNotifSetting.getSpModeMailNotificationStatus();
			// Any status other than NCMC_ALERT_NOTIF_TYPE_SP_OFF shows as on.
			if (spModeMailNotificationStatus != BluetoothExtAlertNotifSetting.NCMC_ALERT_NOTIF_TYPE_SP_OFF) {
			setting.setCarrierMailFlag(true);
			}
			else {
			setting.setCarrierMailFlag(false);
		}
	}
		else if (carrirId == CARRIR_ID_AU) { // AU

			setting.setEmailFlag(alertNotifSetting.getEmailNotificationStatus());
			setting.setGmailFlag(alertNotifSetting.getGmailNotificationStatus());
			// For CARRIR_ID_AU the message switch mirrors getCmailNotificationStatus and the
			// carrier mail switch mirrors getAtMailNotificationStatus.
			setting.setMessageFlag(alertNotifSetting.getCmailNotificationStatus());
			setting.setCarrierMailFlag(alertNotifSetting.getAtMailNotificationStatus());
		}
		else if (carrirId == CARRIR_ID_SOFTBANK) { // SoftBank
			setting.setEmailFlag(alertNotifSetting.getEmailNotificationStatus());
			setting.setGmailFlag(alertNotifSetting.getGmailNotificationStatus());
			// No message flag is read for this carrier, in line with the message row
			// initBluetoothSetting hides for it.
			setting.setCarrierMailFlag(alertNotifSetting.getSmailMmsNotificationStatus());
		}
		else { // Unknown
			setting.setEmailFlag(alertNotifSetting.getEmailNotificationStatus());
			setting.setGmailFlag(alertNotifSetting.getGmailNotificationStatus());
		}

		setting.setAlarmFlag(alertNotifSetting.getAlermNotificationStatus());

		setting.setScheduleFlag(alertNotifSetting.getScheduleNotificationStatus());

		setting.setPedometerFlag(alertNotifSetting.getPedometerNotificationStatus());

		// The Find Me URI is the actual default for typeBtRingtone, falling back to that type's
		// default URI; this method runs only when that default URI is non-null, so the fallback
		// has a value.
		Uri actualRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, this.typeBtRingtone);
		String ringtoneUri = (actualRingtoneUri != null) ? actualRingtoneUri.toString() : null;
		if (null == ringtoneUri) {
			ringtoneUri = RingtoneManager.getDefaultUri(this.typeBtRingtone).toString();
		}
		setting.setFindMeRingtoneUri(ringtoneUri);

		BluetoothExtTimeSetting timeSetting = new BluetoothExtTimeSetting(this);
		setting.setTimeSyncFlag(timeSetting.getTimeSyncStatus());

	}

	/**
	 * 再開
	 */
	@Override
	protected void onResumeExt() {
		// The list is rebuilt on every resume; createMusicList reads setting, which
		// initBluetoothSetting created during onCreateExt.
		getMusicList();
		// Returning to the Find Me tab calls setSilentDialog again, as changeTab does on entering
		// it.
		if (isFindMe) {
			setSilentDialog(this);
		}
	}

	/**
	 * 呼び出し音停止
	 */
	@Override
	protected void onPauseExt() {
		// Leaving the screen stops any ringtone played from the list.
		stopRingtone();
	}

}
