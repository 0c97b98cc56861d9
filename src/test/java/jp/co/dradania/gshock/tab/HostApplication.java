package jp.co.dradania.gshock.tab;

import android.app.Application;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * The host's part under Robolectric (robolectric.properties): a device's media player plays any
 * sound it is given, so the app's click, alarm and ringtone sounds play in runs and tests.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
    }
}
