package jp.co.dradania.gshock.tab.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.dradania.gshock.tab.R;

/***************************************************************************************************
 * 基底抽象ウィジェットクラス
 **************************************************************************************************/
public abstract class AbstractBaseWidgetProvider extends AppWidgetProvider {
	
	/** リソースから読み込むデバッグフラグ */
	private static boolean isDebug = false;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onEnabled(Context context) {
		//リソースよりデバッグ変数をロード
		isDebug = context.getResources().getBoolean(R.bool.is_debug);		
		// isDebug is static, so the value loaded here is shared by every provider subclass. The
		// subclass hook runs after it is loaded.
		onEnabledExt(context);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		onUpdateExt(context, appWidgetManager, appWidgetIds);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		onDeletedExt(context, appWidgetIds);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDisabled(Context context) {
		onDisabledExt(context);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive dispatches lifecycle broadcasts to onUpdate, onDeleted, onEnabled and
		// onDisabled first. onReceiveExt then sees every broadcast, including those lifecycle
		// ones.
		super.onReceive(context, intent);
		onReceiveExt(context, intent);
	}
	
	/**
	 * onEnabledの拡張実装
	 * @param context アプリケーションコンテキスト
	 * @see android.appwidget.AppWidgetProvider#onEnabled
	 */
	protected void onEnabledExt(Context context){};
	
	/**
	 * onUpdateの拡張実装
	 * @param context アプリケーションコンテキスト
	 * @param appWidgetManager AppWidgetManager
	 * @param appWidgetIds AppWidgetId
	 * @see android.appwidget.AppWidgetProvider#onUpdate
	 */
	protected void onUpdateExt(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){};
	
	/**
	 * onDeletedの拡張実装
	 * @param context アプリケーションコンテキスト
	 * @param appWidgetIds AppWidgetId
	 * @see android.appwidget.AppWidgetProvider#onDeleted
	 */
	protected void onDeletedExt(Context context, int[] appWidgetIds){};
	
	/**
	 * onDisabledの拡張実装
	 * @param context アプリケーションコンテキスト
	 * @see android.appwidget.AppWidgetProvider#onDisabled
	 */
	protected void onDisabledExt(Context context){};
	
	/**
	 * onReceiveの拡張実装
	 * @param context アプリケーションコンテキスト
	 * @param intent Intent
	 * @see android.appwidget.AppWidgetProvider#onReceive
	 */
	protected void onReceiveExt(Context context, Intent intent){};
	
	/**
	 * デバッグログ出力
	 * @param msg デバッグログメッセージ
	 */
	protected void debugLog(String msg){
		// The log tag is the runtime subclass name, so each provider logs under its own class.
		Log.d(getClass().getName(), msg);
	}
}
