/*
 * Runs a Twitter home-timeline home-screen widget as a started service, acting on widget actions
 * that onStartCommand dispatches by name. A reload (onUpdate, then updateTimeline on a worker
 * thread) fetches the timeline into a static list, draws its first tweet on every widget, and
 * starts DownloadTask to fill the static profile image cache. Each widget then has its own index
 * in tweetIndexMap and a repeating alarm whose auto-next action makes setTweet show the next
 * tweet. The alarms stop while the screen is off and restart when it turns on. Failures go through
 * setError, which stops that widget's alarm, drops the cached Twitter client and shows a message.
 */
package jp.co.dradania.gshock.tab.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.activity.twitter.W3APTwitterClientListActivity;
import jp.co.dradania.gshock.tab.activity.twitter.W3STTwitterSettingActivity;
import jp.co.dradania.gshock.tab.util.HttpUtil;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;
import jp.co.dradania.gshock.tab.util.TwitterUtil;
import jp.co.dradania.gshock.tab.widget.twitter.W3WGTwitterWidgetProvider;

import twitter4j.HttpResponseCode;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterWidgetService extends Service {

    /**
     * Widget id to the index in timeline that the widget currently shows. Its keys are also the
     * widgets whose alarms are stopped on screen off and restarted on screen on. A missing key for
     * a widget makes recovery reload everything.
     */
    private static HashMap<Integer, Integer> tweetIndexMap;
    /**
     * Profile images cache, filled by DownloadTask on a background thread and cleared on every
     * timeline refresh, so it is synchronized. Keys compare through URL.equals.
     */
    private static Map<URL,Bitmap> profileImageMap;
    /**
     * Latest image download task, replaced on each reload; onDisabled cancels it.
     */
    private DownloadTask task;
    /**
     * Latest reload task, kept so onDisabled can cancel it before its result is applied.
     */
    private AsyncTask<Void, Void, Integer> updateTask;
    /**
     * Made lazily by updateTimeline and reused across reloads. setError, an account change and
     * onDestroy reset it to null so the next reload builds a new one.
     */
    private static Twitter twitter = null;
    /**
     * Last fetched timeline, shared by all widgets; every value in tweetIndexMap indexes into it.
     * It stays null until a fetch succeeds and is kept as it was when a fetch throws.
     */
    private static List<Status> timeline = null;
    /**
     * Read from a boolean resource in onCreate; gates debugLog.
     */
    private static boolean isDebug = false;

    /**
     * Screen receivers, registered once in registScreenReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver screenOffReceiver;
    private BroadcastReceiver screenOnReceiver;


    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        debugLog("onCreate");
        // Each service instance starts with empty shared maps, replacing any left in the static
        // fields.
        tweetIndexMap = new HashMap<Integer, Integer>();
        profileImageMap = Collections.synchronizedMap(new HashMap<URL, Bitmap>());
        Context context = getApplicationContext();
        isDebug = context.getResources().getBoolean(R.bool.is_debug);

        // Registration must be done in code, since screen on and off broadcasts only go to
        // receivers registered at run time.
        registScreenReceiver(context);

        // The screen-off broadcast only arrives on a change, so a start with the screen already
        // off calls the same handler directly.
        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        if(!pm.isScreenOn()) {
            debugLog("スクリーンオフ");
            onScreenOff(context);
        }
    }

    @Override
    public void onDestroy(){
        debugLog("service destoy");


        // Static state is released so nothing from this instance lingers in the process; clear()
        // empties the list and maps themselves, not just the references.
        if (tweetIndexMap != null) {
            tweetIndexMap.clear();
            tweetIndexMap = null;
        }

        if (profileImageMap != null) {
            profileImageMap.clear();
            profileImageMap = null;
        }

        if (timeline != null) {
            timeline.clear();
            timeline = null;
        }
        twitter = null;
        Context context = getApplicationContext();
        // Unregistered on the application context, the same context they were registered on.
        if (screenOffReceiver != null) {
            context.getApplicationContext().unregisterReceiver(screenOffReceiver);
        }
        if (screenOnReceiver != null) {
            context.getApplicationContext().unregisterReceiver(screenOnReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system may pass when it restarts a sticky service, is ignored.
        if(intent != null){
            String actionName = intent.getAction();
            Context context = getApplicationContext();
            // A missing extra gives INVALID_APPWIDGET_ID rather than null. Such an id has no index
            // entry, so the step actions below treat it as lost state and reload.
            Integer appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            debugLog("action name->" + actionName);
            if (W3WGTwitterWidgetProvider.ACTION_INITIAL_ACCOUNT.equals(actionName)) {
                // 連携アカウントが変わったので、保持しているTwitterを破棄して保存中のトークンから作り直す
                twitter = null;
            }
            // All three actions lead to a full reload of every widget, not just the sender.
            if (W3WGTwitterWidgetProvider.ACTION_INITIAL_ACCOUNT.equals(actionName) ||
                    AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(actionName) ||
                    W3WGTwitterWidgetProvider.ACTION_UPDATE.equals(actionName)) {
                onUpdate(context);

            } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(actionName)) {
                onDeleted(context, intent);

            } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(actionName)) {
                onDisabled(context);

            } else if ( W3WGTwitterWidgetProvider.ACTION_NEXT.equals(actionName)) {
                // Manual next and prev re-arm the repeating alarm, unless lost state is being
                // rebuilt. Re-arming gives the full interval before the next automatic advance after
                // a tap.
                if (!recovery(context, appWidgetId)) {
                    setAlarmNextTweet( context, appWidgetId);
                    // Unboxing is safe here, since recovery returned false only because an index
                    // exists. With 20 tweets, index 19 becomes 20, and setTweet wraps it to 0.
                    setTweet(context, appWidgetId, tweetIndexMap.get(appWidgetId) + 1);
                }

            } else if ( W3WGTwitterWidgetProvider.ACTION_PREV.equals(actionName)) {
                if (!recovery(context, appWidgetId)) {
                    setAlarmNextTweet( context, appWidgetId);
                    // From index 0 this passes -1, which setTweet wraps to the last tweet.
                    setTweet(context, appWidgetId, tweetIndexMap.get(appWidgetId) - 1);
                }

                //自動送りのアラームから呼ばれた場合（強制アップデートなし）
            }else if ( W3WGTwitterWidgetProvider.ACTION_AUTO_NEXT.equals(actionName)) {
                if (!recovery(context, appWidgetId)) {
                    // No re-arming here: the repeating alarm that sent this action keeps firing by
                    // itself.
                    setTweet(context, appWidgetId, tweetIndexMap.get(appWidgetId) + 1);
                }

                //画像ダウンロード完了の通知は何もしない
            } else if ( W3WGTwitterWidgetProvider.ACTION_LOAD_IMAGE.equals(actionName)) {

            } else if (W3WGTwitterWidgetProvider.ACTION_BOOT_TWITTER_CLIENT.equals(actionName)) {
                bootTwitterClient(context);
            }
        }
        // Asks the system to restart the service after a kill. The static state is gone by then,
        // which recovery detects on the next step action.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Reloads the timeline for all widgets of this provider. The timeline is read off the main
     * thread, and the code comes back to it. A negative code means success, so each widget
     * starts its auto-advance alarm. Otherwise the code is an error string resource id. Resource
     * ids are positive, so they cannot clash with -1.
     */
    private void onUpdate(final Context context) {
        updateTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Runs on a worker thread. updateTimeline also pushes widget views from there and
                // returns -1 or an error string id.
                return updateTimeline(context);
            }

            @Override
            protected void onPostExecute(Integer code) {
                ComponentName thisWidget = new ComponentName(context,W3WGTwitterWidgetProvider.class);
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);
                for (int i=0; i<appWidgetIds.length; i++) {
                    debugLog("upwidgetID -> " + appWidgetIds[i]);
                    // Every index goes back to 0 to match the first tweet that updateTimeline drew
                    // on all widgets. This also happens on error, so later next or prev taps still
                    // find an index.
                    tweetIndexMap.put(appWidgetIds[i], 0);
                    if (code<0) {
                        // Only the alarm is set on success, since the first tweet is already on
                        // screen.
                        setAlarmNextTweet(context, appWidgetIds[i]);
                    }else{
                        setError(context, appWidgetIds[i], code);
                    }
                }
            }
        }.execute();
    }

    private void onDeleted(Context context, Intent intent) {
        // Both the single-id extra and the id-array extra are handled. Removing an id that has no
        // entry does nothing.
        int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        cancelAlarmNextTweet(context, id);
        // With its entry gone, screen-on no longer re-arms an alarm for this widget.
        tweetIndexMap.remove(id);
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if(appWidgetIds != null) {
            for (int widgetId : appWidgetIds) {
                debugLog("appWidgetIds : " + widgetId);
                cancelAlarmNextTweet(context, widgetId);
                tweetIndexMap.remove(widgetId);
            }
        }
    }

    private void onDisabled(Context context) {
        // Alarms are cancelled for the ids in the index map and again for the ids the manager
        // reports, so an id known to only one of them is still covered.
        Iterator <Map.Entry<Integer, Integer>> iterator = tweetIndexMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Integer,Integer> entry = iterator.next();

            Integer key = entry.getKey();
            cancelAlarmNextTweet(context, key);
        }


        ComponentName thisWidget = new ComponentName(context,W3WGTwitterWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);
        for (int i=0; i<appWidgetIds.length; i++) {
            cancelAlarmNextTweet(context, appWidgetIds[i]);
        }
        if (task != null ) {
            // The task is cancelled and cleared only if it is not already cancelled.
            if(!task.isCancelled()){
                debugLog("download cancel");
                task.cancel(true);
                task = null;
            }
        }
        if (updateTask != null) {
            // 破棄後のサービスに更新結果を反映しない
            updateTask.cancel(true);
        }



        // Stopping the service leads to onDestroy, which releases all shared state and the
        // receivers.
        stopSelf();
    }

    /**
     * Sets the widget's click targets on the given view. Each PendingIntent uses the widget id as
     * its request code, because with flags 0 an existing PendingIntent that matches in action and
     * request code is reused with its old extras; the widget id keeps each widget's intents apart.
     * With isAuthError, the tweet text opens settings and next and prev do nothing useful.
     */
    private void setEvent(Context context, RemoteViews view, int appWidgetId, boolean isAuthError){
        if(isAuthError){
            Intent intent = new Intent(context, W3STTwitterSettingActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(context, appWidgetId, intent, 0);
            view.setOnClickPendingIntent(R.id.txtTweet, pIntent);
        }else{
            Intent intent =  new Intent(W3WGTwitterWidgetProvider.ACTION_BOOT_TWITTER_CLIENT);
            PendingIntent pIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
            view.setOnClickPendingIntent(R.id.txtTweet, pIntent);
        }
        Intent intent = new Intent(context, W3STTwitterSettingActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, appWidgetId, intent, 0);
        view.setOnClickPendingIntent(R.id.btnSetting, pIntent);

        intent = new Intent(context, W3APTwitterClientListActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from outside an activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pIntent = PendingIntent.getActivity(context, appWidgetId, intent, 0);
        view.setOnClickPendingIntent(R.id.btnTweet, pIntent);

        intent = new Intent(W3WGTwitterWidgetProvider.ACTION_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        pIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
        view.setOnClickPendingIntent(R.id.btnUpdate, pIntent);

        Intent intent_prev = null;
        Intent intent_next = null;
        if(isAuthError){
            // These intents have no action, so they match none of the action branches in
            // onStartCommand.
            intent_next = new Intent();
            intent_prev = new Intent();
        }else{
            intent_next =  new Intent(W3WGTwitterWidgetProvider.ACTION_NEXT);
            intent_prev =  new Intent(W3WGTwitterWidgetProvider.ACTION_PREV);
        }

        intent_next.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent_prev.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        PendingIntent pIntent_next = PendingIntent.getBroadcast(context, appWidgetId, intent_next, 0);
        PendingIntent pIntent_prev = PendingIntent.getBroadcast(context, appWidgetId, intent_prev, 0);
        view.setOnClickPendingIntent(R.id.btnNext,pIntent_next);
        view.setOnClickPendingIntent(R.id.btnPrev,pIntent_prev);
    }

    /**
     * Arms a repeating alarm on elapsed time that does not wake the device. It first fires one
     * interval from now and then every interval. For example, a resource value of 10 gives 10000
     * ms. Setting an alarm for an equal PendingIntent replaces the earlier one, so each call
     * restarts the countdown.
     */
    private void setAlarmNextTweet(Context context ,int appWidgetId) {
        debugLog("setAlarmNextTweet appWidgetId->" + appWidgetId);
        Intent intent = new Intent(W3WGTwitterWidgetProvider.ACTION_AUTO_NEXT);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pAlarmIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int nextTweetTime = context.getResources().getInteger(R.integer.twitter_next_tweet_time);
        long startTime = SystemClock.elapsedRealtime();
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, startTime + nextTweetTime*1000, nextTweetTime*1000, pAlarmIntent);
    }

    private void cancelAlarmNextTweet(Context context ,int appWidgetId) {
        // This builds the same action and request code as setAlarmNextTweet. Extras are not part
        // of PendingIntent matching, so the cancel hits that alarm.
        Intent intent = new Intent(W3WGTwitterWidgetProvider.ACTION_AUTO_NEXT);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pAlarmIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pAlarmIntent);
    }

    private void onScreenOff (Context context) {
        // Only widgets that have an index entry lose their alarm. The entries stay, so onScreenOn
        // can restore them.
        Iterator <Map.Entry<Integer, Integer>> iterator = tweetIndexMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Integer,Integer> entry = iterator.next();
            Integer key = entry.getKey();
            cancelAlarmNextTweet(context, key);
            debugLog("screenOff key ->" + key);
        }
    }

    private void onScreenOn(Context context) {
        // Every widget with an index entry gets a fresh alarm, starting a full interval from now.
        Iterator <Map.Entry<Integer, Integer>> iterator = tweetIndexMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Integer,Integer> entry = iterator.next();
            Integer key = entry.getKey();
            debugLog("screenOn key ->" + key);
            setAlarmNextTweet(context, key);
        }
    }

    /**
     * A missing index means the static state was lost with the process. The whole timeline is
     * reloaded in the background, every widget's index goes back to 0, and true is returned, so
     * the caller leaves the step to the reload.
     */
    private boolean recovery(Context context, Integer appWidgetId) {
        if (appWidgetId != null) {
            // An invalid id from a missing extra also has no entry, so it reloads too.
            Integer index = tweetIndexMap.get(appWidgetId);
            if (index == null) {
                debugLog("!!!!!!!!!!!!!process died!!!!!!!!!!!!!");
                onUpdate(context);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on a worker thread. It shows a loading state on every widget, clears the image cache,
     * and makes the client if needed. It then fetches up to the configured count of tweets, draws
     * the first one on each widget, and starts the image download. It returns -1 on success or an
     * error string id for onPostExecute.
     */
    private int updateTimeline(Context context) {
        debugLog("update timeline start");
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_twitter);
        view.setViewVisibility(R.id.imgProfile, View.GONE);
        view.setTextViewText(R.id.txtUserName, "");
        view.setTextViewText(R.id.txtUserSubName, "");
        view.setTextViewText(R.id.txtTweet, "");
        view.setTextViewText(R.id.txtTime, "");
        view.setViewVisibility(R.id.progressbar, View.VISIBLE);

        //Timlineの更新中という意味でProgressBarを表示。イメージは消す

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context,W3WGTwitterWidgetProvider.class);
        // An update through the ComponentName goes to every widget of this provider at once.
        manager.updateAppWidget(thisWidget, view );
        // Cleared before the fetch so that each reload downloads the images again for the new
        // timeline.
        profileImageMap.clear();

        // The Twitter instance is created once and kept until setError or an account change
        // (initial_acount) clears it. Failure with stored tokens counts as a connection error;
        // without tokens it counts as an auth error.
        if (twitter == null) {
            twitter = TwitterUtil.createTwitterInstance(context);
            if (twitter == null) {
                debugLog("update timeline twitter object is null");
                if (PreferencesUtil.readTwitterAccessToken(context) != null
                        && PreferencesUtil.readTwitterAccessTokenSecret(context) != null) {
                    // Tokens are present but no client could be made, so this counts as a
                    // connection error. The token is kept, because setError removes it only for
                    // the auth error.
                    return R.string.twitter_error_connect;
                }
                return R.string.twitter_error_auth;

            }
        }
        try {
            int maxTweetCount = context.getResources().getInteger(R.integer.twitter_max_tweet_count);
            // If this throws, the previous timeline stays in place. The widgets keep the loading
            // view until onPostExecute draws the error.
            timeline = TwitterUtil.getHomeTimeLine(twitter, maxTweetCount);
        } catch (TwitterException e) {
            // HTTP 401 maps to the auth error, which makes setError delete the stored token. Any
            // other status maps to the connection error.
            return e.getStatusCode()==HttpResponseCode.UNAUTHORIZED?R.string.twitter_error_auth:R.string.twitter_error_connect;
        }
        //ProgressBarを非表示に、イメージのデータを表示に設定
        view.setViewVisibility(R.id.imgProfile, View.VISIBLE);
        view.setViewVisibility(R.id.progressbar, View.GONE);

        if (timeline != null && timeline.size() > 0 ) {
            Status status = timeline.get(0);
            view.setTextViewText(R.id.txtUserName, "@" + status.getUser().getScreenName());
            view.setTextViewText(R.id.txtUserSubName, status.getUser().getName());
            view.setTextViewText(R.id.txtTweet, status.getText());
            view.setTextViewText(R.id.txtTime, getTime(status.getCreatedAt()));
            int appWidgetIds[] = manager.getAppWidgetIds(thisWidget);
            // A single view is reused. Each setEvent call overwrites the click targets with this
            // widget's intents, so the update has to be sent inside the loop.
            for(int appWidgetId : appWidgetIds){
                setEvent(context,view,appWidgetId, false);
                manager.updateAppWidget( appWidgetId, view );
            }

        } else {
            // An empty or null timeline leaves all text blank with the progress bar hidden. No
            // click targets are set here.
            manager.updateAppWidget(thisWidget, view );
        }

        debugLog("update timeline before download image");
        if (timeline != null) {
            // Slot i holds tweet i's image URL, so the task can report the tweet index with each
            // image.
            URL[] params = new URL[timeline.size()];

            for (int i=0; i<timeline.size(); i++) {
                Status status = timeline.get(i);
                String imageUrl = status.getUser().getProfileImageURL();
                try {
                    params[i] = new URL(imageUrl);

                } catch (MalformedURLException e) {
                    debugLog("Invalid image url:" + imageUrl);
                    // A null slot is skipped by DownloadTask.
                    params[i] = null;
                }
            }
            task = new DownloadTask(context);
            task.execute(params);
        }
        debugLog("update timeline end");
        // -1 is the success value tested as code<0 in onPostExecute.
        return -1;
    }

    /**
     * Shows the tweet at the wrapped index and stores that index. With 20 tweets, -1 becomes 19,
     * 20 becomes 0 and 5 stays 5. Any negative index goes to the last tweet, and any index past
     * the end goes to the first. With no timeline, the no-tweet error is shown instead, which also
     * stops this widget's alarm.
     */
    private void setTweet(Context context, int appWidgetId, int index) {
        debugLog("setTweet");
        if (timeline == null || timeline.size() == 0) {
            setError(context, appWidgetId, R.string.twitter_error_no_tweet);
            return;
        }

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_twitter);

        if (index<0) {
            tweetIndexMap.put(appWidgetId, timeline.size()-1);
        } else {
            if(timeline.size() <= index){
                tweetIndexMap.put(appWidgetId, 0);
            }else{
                tweetIndexMap.put(appWidgetId, index);
            }
        }
        int currentTweetIndex = tweetIndexMap.get(appWidgetId);
        Status status = timeline.get(currentTweetIndex);
        debugLog("setTweet:" + status.getUser().getScreenName());
        debugLog("setTweet:" + status.getText());
        view.setTextViewText(R.id.txtUserName, "@" + status.getUser().getScreenName());
        view.setTextViewText(R.id.txtUserSubName, status.getUser().getName());
        view.setTextViewText(R.id.txtTweet, status.getText());
        view.setTextViewText(R.id.txtTime, getTime(status.getCreatedAt()));

        // An image that has not been downloaded yet, or failed, shows the placeholder. A later
        // redraw of this tweet picks it up from the cache.
        Bitmap image = getThumbnail(status.getUser().getProfileImageURL());
        if(image != null){
            view.setImageViewBitmap(R.id.imgProfile,image);
        }else{
            view.setImageViewResource(R.id.imgProfile, R.drawable.img_noimage);
        }
        setEvent(context,view,appWidgetId, false);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget( appWidgetId, view);
    }

    /**
     * Formats the age by integer division into seconds, minutes, hours, days or 30-day months. For
     * example, 90000 ms is under 3600000, so it gives 1 minute; 65 days gives 2 months. A creation
     * time in the future gives a negative number of seconds.
     */
    private String getTime(Date createDate) {
        long currentTime = System.currentTimeMillis();
        long createTime = createDate.getTime();
        long time = currentTime - createTime;
        return time<60000L ? (time / 1000L + "秒前") :
            time<3600000L ? (time / 60000L + "分前") :
                    time<86400000L ? (time / 3600000L + "時間前") :
                            time<2592000000L ? (time / 86400000L + "日前") :
                                    (time / 2592000000L + "ヶ月前");
    }

    /**
     * Stops this widget's auto-advance and drops the client so the next reload builds a new one.
     * On an auth error it also deletes the stored access token. The view gets the auth-error click
     * targets whatever the error, so the tweet text opens settings.
     */
    private void setError(Context context, int appWidgetId, int resource) {
        cancelAlarmNextTweet(context, appWidgetId);
        twitter = null;
        boolean isAuthError = resource==R.string.twitter_error_auth;
        if ( isAuthError ) {
            debugLog("!!!auth error!!! remove token");
            PreferencesUtil.removeTwitterAccessToken(context);
        }
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_twitter);
        setEvent(context, view, appWidgetId, true);
        String errorMessage = context.getString(resource);
        debugLog("errorMessage :" + errorMessage);
        view.setViewVisibility(R.id.imgProfile, View.GONE);
        view.setTextViewText(R.id.txtTweet, errorMessage);
        view.setTextViewText(R.id.txtUserName, "");
        view.setTextViewText(R.id.txtUserSubName, "");
        view.setViewVisibility(R.id.progressbar, View.GONE);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget( appWidgetId, view );
    }

    /**
     * Launches the saved client activity with ACTION_MAIN. If no client is saved, or the launch
     * throws (for example, when no matching activity exists), the client list activity opens
     * instead.
     */
    private void bootTwitterClient(Context context){
        String packageName = PreferencesUtil.readTwitterClientPackageName(context);
        String activityName = PreferencesUtil.readTwitterClientActivityName(context);
        if (packageName == null || activityName == null){
            Intent intent = new Intent(context, W3APTwitterClientListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }else{
            try{
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.setClassName(packageName, activityName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }catch(Exception e){
                Intent intent = new Intent(context, W3APTwitterClientListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Redraws the widget only when its current tweet's profile URL equals imageUrl and that image
     * is in the cache. It needs timeline to be non-null whenever the widget has an index.
     */
    private void loadImage(Context context, int appWidgetId, String imageUrl) {
        Integer index = tweetIndexMap.get(appWidgetId);
        if (index != null) {
            Status status = timeline.get(index);
            String url = status.getUser().getProfileImageURL().toString();
            if (url != null && url.equals(imageUrl)) {
                Bitmap image = getThumbnail(status.getUser().getProfileImageURL());
                if(image != null){
                    RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_twitter);
                    setEvent(context,view,appWidgetId, false);
                    view.setImageViewBitmap(R.id.imgProfile,image);
                    view.setTextViewText(R.id.txtUserName, "@" + status.getUser().getScreenName());
                    view.setTextViewText(R.id.txtUserSubName, status.getUser().getName());
                    view.setTextViewText(R.id.txtTweet, status.getText());
                    view.setTextViewText(R.id.txtTime, getTime(status.getCreatedAt()));
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    manager.updateAppWidget( appWidgetId, view);
                }
            }
        }
    }

    /**
     * Parses the string so the lookup uses URL keys like DownloadTask's. It returns null for a
     * null or malformed string, an uncached URL, or a cached null from a failed download.
     */
    private Bitmap getThumbnail(String imageUrlString){
        Bitmap image = null;
        URL imageUrl = null;
        if (imageUrlString != null) {
            try {
                imageUrl = new URL(imageUrlString);
            } catch (MalformedURLException e) {
                debugLog("Invalid image url:" + imageUrlString);
                return image;
            }
            if (profileImageMap.containsKey(imageUrl)) {
                image = profileImageMap.get(imageUrl);
            }
        }
        return image;
    }

    /**
     * Static so the task does not hold the service. It writes into the static image cache as it was
     * when the task was made.
     */
    private static class DownloadTask extends AsyncTask<URL, Void, Void> {

        /**
         * Used to send the load-image broadcasts; released when the task finishes.
         */
        Context context;
        /** Kept, so onDestroy setting the field to null stops no download; null if made after it. */
        Map<URL, Bitmap> imageMap = profileImageMap;

        private DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(URL... params) {
            // Nothing is done with no URLs or when the cache was already null when the task was
            // made.
            if (params != null && params.length > 0 && imageMap != null) {
                for (int i=0; i<params.length; i++) {
                    // URLs that repeat in the timeline are downloaded only once, and a null slot (a
                    // malformed URL) is skipped. A failed download stores null, so it is tried again
                    // on the next run.
                    Bitmap image = imageMap.get(params[i]);
                    if (image != null || params[i] == null) {
                        continue;
                    }
                    image = getImage(params[i]);
                    imageMap.put(params[i], image);

                    // Sent for each URL fetched, even when the download failed and null was
                    // stored; i is the tweet index from updateTimeline.
                    Intent intent = new Intent(W3WGTwitterWidgetProvider.ACTION_LOAD_IMAGE);
                    intent.putExtra(W3WGTwitterWidgetProvider.PARAM_IMAGE_URL, params[i].toString());
                    intent.putExtra(W3WGTwitterWidgetProvider.PARAM_TWEET_INDEX, i);
                    context.sendBroadcast(intent);
                }
            }
            return null;
        }

        /**
         * Returns null when the fetch gives no bytes. BitmapFactory also returns null for bytes it
         * cannot decode.
         */
        private Bitmap getImage(URL url) {
            byte[] array = HttpUtil.getByteArrayFromURL(url);
            if (array != null) {
                return BitmapFactory.decodeByteArray(array, 0, array.length);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Drops the context once the run ends, so the finished task no longer holds it.
            context = null;
        }
    }

    /**
     * The null checks stop a second registration of either receiver. Both are registered on the
     * application context, to match the unregister calls in onDestroy.
     */
    private void registScreenReceiver(Context context) {

        if (screenOffReceiver == null) {
            final IntentFilter filterScreenOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            screenOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onScreenOff(context);
                }
            };
            context.getApplicationContext().registerReceiver(screenOffReceiver, filterScreenOff);


        }

        if (screenOnReceiver == null) {
            final IntentFilter filterScreenOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
            screenOnReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onScreenOn(context);
                }
            };
            context.getApplicationContext().registerReceiver(screenOnReceiver, filterScreenOn);
        }
    }

    /**
     * Logs under the class name, only when the debug resource was true at onCreate.
     */
    private void debugLog(String msg) {
        if (isDebug) {
            Log.d(getClass().getName(), msg);
        }
    }


}
