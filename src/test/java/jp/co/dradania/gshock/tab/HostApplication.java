package jp.co.dradania.gshock.tab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * The host's part under Robolectric (robolectric.properties): a tablet without a SIM card whose
 * media player plays any sound it is given at the device's default music volume, so the app's
 * click, alarm and ringtone sounds play in runs and tests.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
        shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setSimOperatorName("");
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    }
}
