/*
 * Ties WatchWidgetService to the widget's lifetime. The service starts when the first instance is
 * enabled and stops when the last one is disabled. The other received actions are forwarded to the
 * service in a new intent that carries only the action name.
 */
package jp.co.dradania.gshock.tab.widget.watch;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import jp.co.dradania.gshock.tab.service.WatchWidgetService;
import jp.co.dradania.gshock.tab.widget.AbstractBaseWidgetProvider;

/***************************************************************************************************
 * WatchWidgetProvider　W1WG WatchWidget
 **************************************************************************************************/
public class W1WGWatchWidgetProvider extends AbstractBaseWidgetProvider {
	
	/** Action: 更新 */
	public static final String ACTION_UPDATE = "jp.co.dradania.widget.watch.action.update";
	/** Action: 初回 */
	public static final String ACTION_INITIAL= "jp.co.dradania.widget.watch.action.initial";
	
	/**
	 * {@inheritDoc}
	 * @see #onEnabled(Context)
	 */
	@Override
	public void onEnabledExt(Context context) {
		  // This runs after the base onEnabled has loaded the debug flag.
		  Intent intent = new Intent(context, WatchWidgetService.class);
		  context.startService(intent);
	}
	
	/**
	 * {@inheritDoc}
	 * @see #onUpdate(Context, AppWidgetManager, int[])
	 */
	@Override
	public void onUpdateExt(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Only the first widget id is logged.
		debugLog("appWidgetIds=>" + appWidgetIds[0]);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDeletedExt(Context context, int[] appWidgetIds) {
		debugLog("onDeleted");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDisabledExt(Context context) {
		debugLog("onDisabled");
		Intent intent = new Intent(context, WatchWidgetService.class);
		// Stopping the service here ends its work once no watch widget instance remains.
		context.stopService(intent);
	}
	
	/**
	 * {@inheritDoc}
	 * @see #onReceive(Context, Intent)
	 */
	@Override
	protected void onReceiveExt(Context context, Intent intent) {
		// 無効化以外のアクションはサービスへ転送する
		String actionName = intent.getAction();
		// The base onReceive calls super.onReceive first, so onDisabled has already stopped the
		// service. Skipping the disabled action keeps it from being started again immediately.
		if(!AppWidgetManager.ACTION_APPWIDGET_DISABLED.endsWith(actionName)){
			Intent svcIntent = new Intent(context, WatchWidgetService.class);
			// Only the action is copied, so extras on the broadcast do not reach the service.
			svcIntent.setAction(actionName);
			context.startService(svcIntent);
		}
	}

}
