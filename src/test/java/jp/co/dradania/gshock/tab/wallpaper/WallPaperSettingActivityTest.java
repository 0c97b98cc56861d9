package jp.co.dradania.gshock.tab.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import jp.co.dradania.gshock.tab.HostWallpaperManager;
import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.activity.HBTPTopActivity;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class WallPaperSettingActivityTest {

    /** Opens the wallpaper picker from the top menu's wallpaper entry. */
    private ActivityController<WallPaperSettingActivity> openFromTopMenu() {
        PreferencesUtil.saveBTLSettingData(RuntimeEnvironment.getApplication(), true, null);
        HBTPTopActivity top = Robolectric.buildActivity(HBTPTopActivity.class).setup().get();
        ListView list = top.findViewById(R.id.listMenu);
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(top).getNextStartedActivity();
        return Robolectric.buildActivity(WallPaperSettingActivity.class, intent).setup();
    }

    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theChosenThumbnailsWallpaperIsSet() throws Exception {
        WallPaperSettingActivity activity = openFromTopMenu().get();
        Gallery gallery = activity.findViewById(R.id.gallery);
        assertEquals(3, gallery.getAdapter().getCount());
        assertEquals(R.drawable.wal_thmb_600x480_hibi,
                resId((ImageView) gallery.getAdapter().getView(1, null, gallery)));

        gallery.setSelection(1);
        activity.findViewById(R.id.wallpaper_select_button).performClick();
        for (int i = 0; i < 100 && !shadowOf(activity).isTaskMovedToBack(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals(R.drawable.s_hibi_h, HostWallpaperManager.getWallpaperResId());
    }

    /** A wallpaper service that fails to write the wallpaper. */
    @Implements(WallpaperManager.class)
    public static class FailingWallpaperManager {
        @Implementation
        protected int setResource(int resid, int which) throws IOException {
            throw new IOException("write failed");
        }
    }

    @Test
    @Config(shadows = FailingWallpaperManager.class)
    public void aFailedSetClosesTheProgressDialog() throws Exception {
        WallPaperSettingActivity activity = openFromTopMenu().get();
        activity.findViewById(R.id.wallpaper_select_button).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void turningTheTabletSwitchesTheBackground() {
        ActivityController<WallPaperSettingActivity> controller = openFromTopMenu();
        View mainView = controller.get().findViewById(R.id.mainView);
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());

        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertEquals(R.drawable.bg_tablet3_p, shadowOf(mainView.getBackground()).getCreatedFromResId());

        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        assertEquals(R.drawable.bg_tablet3, shadowOf(mainView.getBackground()).getCreatedFromResId());
    }
}
