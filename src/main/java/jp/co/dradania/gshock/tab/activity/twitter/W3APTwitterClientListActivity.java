/*
 * Lists the installed launcher apps in two lists: apps whose package is named in the
 * twitter_client string array, and other apps, which the user can select as the client or launch.
 * On each onResume a background thread scans the apps and swaps the finished lists into the shared
 * static fields. A Handler then posts the adapter binding to the main thread. The volatile
 * isDestroy flag, set in onDestroyExt, stops the scan early and skips the UI update. Selecting a
 * row saves it to preferences and marks it in both lists; launching starts the app's activity in a
 * new task.
 */
package jp.co.dradania.gshock.tab.activity.twitter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.activity.AbstractBaseActivity;
import jp.co.dradania.gshock.tab.adapter.TwitterClientAdapter;
import jp.co.dradania.gshock.tab.data.twitter.ApplicationData;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

/**
 * 
 * Twitterクライアント一覧画面
 */
public class W3APTwitterClientListActivity extends AbstractBaseActivity {

    /**
     * Volatile so the scan thread sees the write made in onDestroyExt on the main thread and
     * stops.
     */
    private volatile boolean isDestroy = false;

    /**
     * Read by the selection listener to redraw rows; onDestroyExt sets both to null.
     */
    static ListView listTwitterClient;
    static ListView listOthers;

    /**
     * Filled only when a scan finishes while the activity is alive; the listener walks them to
     * update selection flags.
     */
    static List<ApplicationData> twitterClientList;
    static List<ApplicationData> othersList;

    @Override
    protected void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.twitter_client_list);
        setTitleStr(R.string.title_client);

        // The caption group and the arrow button both toggle the others list in onClicked.
        registOnClickEvent(R.id.groupOthers, R.id.btnOthersFlipper);
        listTwitterClient = (ListView) findViewById(R.id.listTwitterClient);
        listOthers = (ListView) findViewById(R.id.listOthers);

        ((RelativeLayout) findViewById(R.id.groupOthersCaption)).setVisibility(View.GONE);

        // Dismissed on the main thread after the posted update in getClientList.
        showProgressDialog();
        isDestroy = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another app rescans; each call starts its own
        // thread.
        getClientList();
    }

    private void getClientList() {
        final RelativeLayout rl = (RelativeLayout) findViewById(R.id.groupOthersCaption);
        // Created on the main thread during onResume, so posted runnables run on the main thread
        // where views may be touched.
        final Handler handler = new Handler();

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                createApplicationList();

                // 画面更新をメインスレッドに依頼する
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is set on the adapter class itself before either adapter is
                        // built.
                        TwitterClientAdapter.setOnSelectedListener(new OnItemSelectedListener());

                        // After destroy the list views are null, so binding is skipped.
                        if(!isDestroy) {
                            if (twitterClientList != null) {
                                TwitterClientAdapter twitterClientAdapter = new TwitterClientAdapter(W3APTwitterClientListActivity.this,
                                        twitterClientList);
                                listTwitterClient.setAdapter(twitterClientAdapter);
                            }
                            if (othersList != null) {
                                TwitterClientAdapter othersAdapter = new TwitterClientAdapter(W3APTwitterClientListActivity.this, othersList);
                                listOthers.setAdapter(othersAdapter);
                                if (othersList.size() > 0) {
                                    rl.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // Outside the isDestroy check so the dialog opened in onCreateExt is
                        // always closed.
                        dismissProgressDialog();
                    }
                });
            }
        });
        th.start();
    }


    @Override
    protected void onDestroyExt() {
        isDestroy = true;

        if(twitterClientList != null) {
            twitterClientList.clear();
            twitterClientList = null;
        }
        if(othersList != null) {
            othersList.clear();
            othersList = null;
        }
        listTwitterClient = null;
        listOthers = null;
        debugLog("onDestroy finish");
    }


    /**アプリケーション情報の一覧を取得する
     *
     */
    private void createApplicationList() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager pm = getPackageManager();
        // One ResolveInfo per launcher activity, so a package with several launcher activities
        // appears several times.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(mainIntent, 0);
        Resources res = getResources();
        String[] clientArray = res.getStringArray(R.array.twitter_client);
        // May be null when nothing is saved; then no entry is marked selected.
        String savedPackageName = PreferencesUtil.readTwitterClientPackageName(this);

        // 走査ごとに自分のリストに追加し、終わってから共有のリストと差し替える
        List<ApplicationData> clientList = new ArrayList<ApplicationData>();
        List<ApplicationData> otherList = new ArrayList<ApplicationData>();
        // Outer loop walks the defined client packages, inner loop the installed launcher
        // activities. Example: with clientArray {A, B} and activities X, A, B, the pass with i=0
        // puts A into clients and X and B into others; the pass with i=1 adds B to clients and
        // stops. Result: clients [A, B], others [X, B].
        for(int i=0; i < clientArray.length; i++) {
            if(isDestroy) {
                break;
            }

            String clientPackageName = clientArray[i];

            for(int j=0; j < resolveInfoList.size(); j++) {
                if(isDestroy) {
                    break;
                }

                //定義のクライアントアプリの場合はリストに追加する
                ResolveInfo info = resolveInfoList.get(j);
                String packageName = info.activityInfo.packageName;
                boolean isSelected = false;
                if(savedPackageName != null && savedPackageName.equals(packageName)){
                    isSelected = true;
                }

                // With i=0 there is no break, so every launcher activity of the first defined
                // package is added.
                if(clientPackageName.equals(packageName)) {
                    clientList.add(new ApplicationData(info.loadIcon(pm), info.loadLabel(pm).toString()
                            , packageName, info.activityInfo.name, isSelected));

                    //2番目以降の定義は最初に一致したものだけを追加する
                    if(i > 0) {
                        break;
                    }
                } else {
                    // Only the first pass fills the others list, so each non-matching activity is
                    // added once.
                    if(i == 0) {
                        //最初の定義と一致しないアプリはその他リストに追加する
                        otherList.add(new ApplicationData(info.loadIcon(pm), info.loadLabel(pm).toString()
                                , info.activityInfo.packageName, info.activityInfo.name,  isSelected));
                    }
                }
            }
        }
        // Published only when the scan was not cut short by destroy; a partial scan is discarded.
        if(!isDestroy) {
            twitterClientList = clientList;
            othersList = otherList;
        }

    }

    @Override
    protected void onClicked(View v) {
        super.onClicked(v);
        int view_id = v.getId();
        switch (view_id) {
            case R.id.groupOthers:
            case R.id.btnOthersFlipper:
                //タイトル全体とボタンのどちらでもその他リストを開閉する
                ListView listOthers = (ListView)findViewById(R.id.listOthers);
                ImageButton btn = (ImageButton)findViewById(R.id.btnOthersFlipper);
                if(listOthers.getVisibility() == View.VISIBLE) {
                    listOthers.setVisibility(View.GONE);
                    btn.setImageResource(R.drawable.arr_bottom);
                } else {
                    listOthers.setVisibility(View.VISIBLE);
                    btn.setImageResource(R.drawable.arr_top);
                }
                break;
            default:
                break;
        }
    }


    /**
     * ListViewをクリックした時の実装クラス
     */
    private class OnItemSelectedListener implements TwitterClientAdapter.OnSelectedListener {

        @Override
        public void onSelectedItem(String packageName, String activityName) {
            // Matching needs both package and activity, so only the exact activity chosen is
            // marked selected and every other row in both lists is cleared.
            if(packageName != null && activityName != null) {
                //選択済みのアプリケーションをプリファレンスに保存
                PreferencesUtil.saveTwitterClientInfo(getApplicationContext(), packageName, activityName);

                if (twitterClientList != null) {
                    for (ApplicationData data : twitterClientList) {
                        if(packageName.equals(data.getPackageName())
                                && activityName.equals(data.getActivityName())) {
                            data.setSelected(true);
                        } else {
                            data.setSelected(false);
                        }
                    }
                }
                if (othersList != null) {
                    for (ApplicationData data : othersList) {
                        if(packageName.equals(data.getPackageName())
                                && activityName.equals(data.getActivityName())) {
                            data.setSelected(true);
                        } else {
                            data.setSelected(false);
                        }
                    }
                }
                // invalidateViews redraws the visible rows so the adapters show the new selection
                // flags.
                listTwitterClient.invalidateViews();
                listOthers.invalidateViews();
            }
        }

        @Override
        public void onBootApplication(String packageName, String activityName) {
            // The confirmation sound plays only when isMannerMode is false.
            if (!isMannerMode) {
                // 決定音
                mediaPlayer.start();
            }
            if(packageName != null && activityName != null) {
                // アプリ起動
                Intent i = new Intent();
                i.setAction(Intent.ACTION_MAIN);
                i.setClassName(packageName, activityName);
                // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the
                // application context, not on an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
            }
        }
    }
}
