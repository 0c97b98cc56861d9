/*
 * Builds a twitter4j client from OAuth access tokens, either stored or passed in, combined with
 * consumer credentials taken from string resources. It fetches the home timeline with a count
 * limit. It also sends an action broadcast toward the Twitter app widget, but only when at least
 * one instance of that widget is placed.
 */
package jp.co.dradania.gshock.tab.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.widget.twitter.W3WGTwitterWidgetProvider;

import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitterユーティリティークラス<br>
 *
 */
public class TwitterUtil {
    
    /**
     * Twitterインスタンス取得<br>
     * 
     * @param context コンテキスト
     * @return Twitterインスタンス
     */
    public static Twitter createTwitterInstance(Context context) {
        // Reads the stored access token pair through PreferencesUtil. If either half is missing,
        // the overload below returns null, so callers must check for null before using the result.
        return TwitterUtil.createTwitterInstance(context, PreferencesUtil.readTwitterAccessToken(context),
                PreferencesUtil.readTwitterAccessTokenSecret(context));
    }

    /**
     * アクセストークン、アクセストークン(Secret)からTwitterインスタンス取得<br>
     * 
     * @param context コンテキスト
     * @param accessToken アクセストークン
     * @param accessTokenSecret アクセストークン(Secret)
     * @return Twitterインスタンス
     */
    public static Twitter createTwitterInstance(Context context, String accessToken, String accessTokenSecret) {
        Twitter instance = null;
        
        // Without both tokens no client is built and null is returned. The consumer key and secret
        // are read from string resources on each call.
        if (accessToken != null && accessTokenSecret != null) {
            ConfigurationBuilder cbuilder = new ConfigurationBuilder();
            cbuilder.setOAuthConsumerKey(context.getString(R.string.twitter_consumer_key));
            cbuilder.setOAuthConsumerSecret(context.getString(R.string.twitter_consumer_secret));
            cbuilder.setOAuthAccessToken(accessToken);
            cbuilder.setOAuthAccessTokenSecret(accessTokenSecret);
            Configuration conf = cbuilder.build();
            TwitterFactory twitterFactory = new TwitterFactory(conf);
            instance = twitterFactory.getInstance();
        }
        
        return instance;
    }
    
    /**
     * タイムラインTweet取得<br>
     * 
     * @param twitter Twitterインスタンス
     * @param maxCount MAX取得数
     * @return 取得結果
     * @exception TwitterException 取得失敗時
     */
    public static ResponseList<Status> getHomeTimeLine(Twitter twitter, int maxCount) throws TwitterException {
        Paging paging = new Paging();
        // setCount limits how many statuses one page of the home timeline returns. A failed
        // request reaches the caller as TwitterException.
        paging.setCount(maxCount);
        return twitter.getHomeTimeline(paging);
    }
    
    /**
     * アプリウィジェットが表示されているかどうか。<br>
     * @param context コンテキスト
     * @return true=表示中
     */
    private static boolean isShowingWidget(Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, W3WGTwitterWidgetProvider.class);
        int[] ids = awm.getAppWidgetIds(cn);
        // A provider with no placed widgets yields an empty array, so both null and zero length
        // mean the widget is not showing.
        return ids != null && ids.length > 0;
    }

    /**
     * アプリウィジェットへの要求をsendBroadcastで送信します。<br>
     * ＜手順＞<br>
     * ・アプリウィジェットが表示されているかどうか。<br>
     * ・指定アクションの要求をsendBroadcastで送信<br>
     * @param context コンテキスト
     * @param actionName アクション名
     */
    public static void updateWidget(Context context, String actionName) {
        if (isShowingWidget(context)) {
            // The broadcast carries only the action name, with no extras and no explicit
            // component.
            context.sendBroadcast(new Intent(actionName));
        }
    }
}
