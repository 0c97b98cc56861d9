/*
 * Links a Twitter account to the app through OAuth with twitter4j and shows whether a link exists.
 * Tapping btnConnect runs doOAuth, which gets a request token on a worker thread, saves it to
 * preferences and opens the authorization URL. The callback URL brings the user back through
 * onNewIntent, which rebuilds the request token from preferences, exchanges it and the verifier
 * for an access token, saves that and rebuilds the client. onResumeExt builds the client from
 * saved tokens and setTwitterText checks it over the network. Network work runs on threads and
 * view updates are posted through a Handler made on the main thread.
 */
package jp.co.dradania.gshock.tab.activity.twitter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.activity.AbstractBaseActivity;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;
import jp.co.dradania.gshock.tab.util.TwitterUtil;
import jp.co.dradania.gshock.tab.widget.twitter.W3WGTwitterWidgetProvider;

import twitter4j.HttpResponseCode;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter連携設定画面
 * 
 */
public class W3STTwitterSettingActivity extends AbstractBaseActivity {

    /**
     * Built in onResumeExt and replaced from the callback thread after a new access token is
     * obtained; null is shown as unlinked.
     */
    private Twitter twitter;
    /**
     * -1 means no error, 1 a Twitter connection failure, 2 no activity to open the URL; written on
     * the worker thread and read in the posted runnable.
     */
    private int errorCode;

    @Override
    protected void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.twitter_setting);
        setTitleStr(R.string.title_setting);

        registOnClickEvent(R.id.btnConnect);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new views have no click listener or status text, so both are set again.
        setContentView(getLayoutInflater().inflate(R.layout.twitter_setting, null));
        setTitleStr(R.string.title_setting);
        registOnClickEvent(R.id.btnConnect);
        setTwitterText();
    }

    @Override
    protected void onResumeExt() {
        // Rebuilt on every resume so tokens saved by onNewIntent are picked up.
        twitter = TwitterUtil.createTwitterInstance(this);
        setTwitterText();
    }

    /**
     * ツイッターのアカウント情報を取得し画面にセットする
     */
    private void setTwitterText() {
        // Copying the field keeps this check on the client current at the call, even if the field
        // is replaced meanwhile.
        final Twitter mTwitter = twitter;
        final Handler handler = new Handler();
        // 確認は通信なので別スレッドで行い、表示はメインスレッドに依頼する
        new Thread(new Runnable() {
            @Override
            public void run() {
                String authStr;
                if(mTwitter == null) {
                    // No client means no network call; the unlinked text is shown directly.
                    authStr = getString(R.string.twitter_setting_unauth, getString(R.string.app_name_twitter));
                } else {
                    try {
                        // This call checks the stored token. Any TwitterException shows the account as
                        // unlinked; only a refused token (HTTP 401) deletes the saved access token and
                        // tells the widget to reset.
                        mTwitter.getAccountSettings();
                        authStr = getString(R.string.twitter_setting_auth);
                    } catch (TwitterException e) {
                        authStr = getString(R.string.twitter_setting_unauth, getString(R.string.app_name_twitter));
                        if (e.getStatusCode() == HttpResponseCode.UNAUTHORIZED) {
                            PreferencesUtil.removeTwitterAccessToken(W3STTwitterSettingActivity.this);
                            TwitterUtil.updateWidget(W3STTwitterSettingActivity.this, W3WGTwitterWidgetProvider.ACTION_INITIAL_ACCOUNT);
                        }
                    }
                }
                final String text = authStr;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TextView txt = (TextView) findViewById(R.id.txtAuthInfo);
                        txt.setText(text);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        debugLog("onNewIntent");
        Uri uri = intent.getData();
        // Only intents carrying the callback URL are handled; any other intent is ignored.
        if (uri != null && uri.toString().startsWith(getString(R.string.twitter_auth_callback_url))) {

            // A fresh client holding only the consumer key and secret, since the access token does
            // not exist yet.
            final Twitter mTwitter = new TwitterFactory().getInstance();
            mTwitter.setOAuthConsumer(getString(R.string.twitter_consumer_key)
                    , getString(R.string.twitter_consumer_secret));
            // A missing verifier is handled as a cancel: the saved access token is removed here, before
            // onResume builds the client from it, and the unlinked text is shown.
            final String verifier = uri.getQueryParameter("oauth_verifier");
            if (verifier == null) {
                PreferencesUtil.removeTwitterAccessToken(this);
            }
            // Saved by doOAuth before the browser opened; the pair must match the token Twitter
            // issued for this verifier.
            String rToken = PreferencesUtil.readTwitterRequestToken(this);
            String rTokenSecret = PreferencesUtil.readTwitterRequestTokenSecret(this);
            final RequestToken rt = new RequestToken(rToken, rTokenSecret);

            final Handler handler = new Handler();
            // アクセストークンの取得は通信なので別スレッドで行い、画面更新はメインスレッドに依頼する
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Starts as linked and changes only on a cancel or on a failure with no
                    // existing client.
                    String authStr = getString(R.string.twitter_setting_auth);
                    if(rt != null && verifier != null) {
                        try {
                            AccessToken accessToken = mTwitter.getOAuthAccessToken(rt, verifier);
                            String aToken = accessToken.getToken();
                            String aTokenSecret = accessToken.getTokenSecret();

                            PreferencesUtil.saveTwitterAccessToken(W3STTwitterSettingActivity.this, aToken, aTokenSecret);
                            //取得したアクセストークンでTwitterインスタンスを作り直す
                            twitter = TwitterUtil.createTwitterInstance(W3STTwitterSettingActivity.this, aToken, aTokenSecret);

                        } catch (TwitterException e) {
                            // If an earlier link is still held, the text stays linked and only the
                            // error dialog appears.
                            if (twitter == null) {
                                // 保存済みの連携もなければ未連携と表示する
                                authStr = getString(R.string.twitter_setting_unauth, getString(R.string.app_name_twitter));
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorDialog("連携に失敗しました。");
                                }
                            });
                        }
                    } else {
                        debugLog("認証取り消し");
                        authStr = getString(R.string.twitter_setting_unauth, getString(R.string.app_name_twitter));
                    }

                    final String text = authStr;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            TextView txt = (TextView) findViewById(R.id.txtAuthInfo);
                            txt.setText(text);
                            // The widget is told to reset after every callback, on success,
                            // failure and cancel alike.
                            TwitterUtil.updateWidget(W3STTwitterSettingActivity.this, W3WGTwitterWidgetProvider.ACTION_INITIAL_ACCOUNT);
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected void onDestroyExt() {
        twitter = null;
    }

    /**
     * Twitter連携させるためにOAuth認証を行う
     * @throws Exception
     */
    private void doOAuth() throws Exception {
        // Shown on the main thread before the worker starts; closed in the posted runnable.
        showProgressDialog();
        // Reset so a failure from an earlier attempt is not reported again.
        errorCode = -1;

        final Handler handler = new Handler();
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                Twitter mTwitter = new TwitterFactory().getInstance();
                mTwitter.setOAuthConsumer(getString(R.string.twitter_consumer_key)
                        , getString(R.string.twitter_consumer_secret));

                try {
                    // The callback URL is where Twitter sends the user after authorizing, which
                    // returns them through onNewIntent.
                    RequestToken requestToken = mTwitter.getOAuthRequestToken(getString(R.string.twitter_auth_callback_url));
                    // Stored because onNewIntent runs later and rebuilds the token from
                    // preferences.
                    PreferencesUtil.saveTwitterRequestToken(W3STTwitterSettingActivity.this, requestToken.getToken(), requestToken.getTokenSecret());
                    // If no activity can open the URL, ActivityNotFoundException sets errorCode to
                    // 2.
                    webTo(requestToken.getAuthorizationURL(), false);
                } catch (TwitterException e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                    // Twitter接続エラー
                    errorCode = 1;
                } catch (ActivityNotFoundException e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                    // ブラウザ起動エラー
                    errorCode = 2;
                }
                // Posted on every path so the dialog is closed and any error is reported on the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Codes 1 and 2 each show their own message; -1 shows nothing.
                        if(errorCode > 0) {
                            if(errorCode == 1) {
                                showErrorDialog(getString(R.string.twitter_error_connection_failed));
                            } else if (errorCode == 2){
                                showBrowserDisabledToast();
                            }
                        }
                    }
                });
            }
        });
        th.start();
    }

    @Override
    protected void onClicked(View v) {
        super.onClicked(v);
        int view_id = v.getId();
        switch (view_id) {
            case R.id.btnConnect:
                // Any exception from doOAuth is only printed; the screen keeps its current state.
                try {
                    doOAuth();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
