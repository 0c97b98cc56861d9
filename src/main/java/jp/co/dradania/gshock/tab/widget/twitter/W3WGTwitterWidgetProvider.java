/*
 * Declares the action and extra-key strings used by the Twitter widget. The provider hands every
 * broadcast it receives to TwitterWidgetService after the base class has run its own handling. The
 * same intent is reused, so its action and extras reach the service as they are. Each lifecycle
 * hook here is empty, so updates, deletion and disabling produce no work in the provider itself.
 * What happens for each action is up to the service.
 */
package jp.co.dradania.gshock.tab.widget.twitter;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import jp.co.dradania.gshock.tab.service.TwitterWidgetService;
import jp.co.dradania.gshock.tab.widget.AbstractBaseWidgetProvider;

/***************************************************************************************************
 * TwitterWidgetProvider　W3WG_Twitter
 *
 **************************************************************************************************/
public class W3WGTwitterWidgetProvider extends AbstractBaseWidgetProvider {
	
	/** Action： アプリを起動*/
	public static final String ACTION_BOOT_TWITTER_CLIENT = "jp.co.dradania.widget.action.boot_twitter_client";
	/** Action::　アカウントの初期化*/
	public static final String ACTION_INITIAL_ACCOUNT = "jp.co.dradania.widget.action.initial_acount";
	/** Action:　ツイート更新*/
	public static final String ACTION_UPDATE = "jp.co.dradania.widget.action.update";
	/** Action: 次のツイート表示*/
	public static final String ACTION_NEXT = "jp.co.dradania.widget.action.next";
	/** Action: 前のツイート表示*/
	public static final String ACTION_PREV = "jp.co.dradania.widget.action.prev";
	/** Action: 自動送り*/
	public static final String ACTION_AUTO_NEXT = "jp.co.dradania.widget.action.auto_next";
	/** Action: 画像ロード */
	public static final String ACTION_LOAD_IMAGE = "jp.co.dradania.widget.action.load_image";
	/** パラメーター：イメージURL */
	public static final String PARAM_IMAGE_URL = "param_image_url";
	/** パラメーター：ツイートのインデックス */
	public static final String PARAM_TWEET_INDEX = "param_tweet_index";

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDeletedExt(Context context, int[] appWidgetIds) {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDisabledExt(Context context) {
	}
	
	/**
	 * {@inheritDoc}
	 * @see #onReceive(Context, Intent)
	 */
	@Override
	protected void onReceiveExt(Context context, Intent intent) {
		// setClass keeps the action and extras but makes the intent explicit. System widget
		// broadcasts such as updates are therefore also delivered to the service.
		intent.setClass(context, TwitterWidgetService.class);
		context.startService(intent);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.dradania.gshock.tab.widget.AbstractBaseWidgetProvider#onEnabledExt(android.content.Context)
	 */
	@Override
	public void onEnabledExt(Context context) {
		
	}
	
	/* (non-Javadoc)
	 * @see jp.co.dradania.gshock.tab.widget.AbstractBaseWidgetProvider#onUpdateExt(android.content.Context, android.appwidget.AppWidgetManager, int[])
	 */
	@Override
	public void onUpdateExt(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
	}
	
}
