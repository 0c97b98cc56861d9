package jp.co.dradania.gshock.tab;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The host's wallpaper service under Robolectric (robolectric.properties): it keeps the resource
 * last set as the wallpaper. Robolectric 4.18.1's own shadow of WallpaperManager names a class that
 * Android 15 lacks, so it can't load on the sdk these tests run.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager {

    private static int wallpaperResId;

    @Implementation
    protected int setResource(int resid, int which) {
        wallpaperResId = resid;
        return 1;
    }

    /** The resource last set as the wallpaper, or 0. */
    public static int getWallpaperResId() {
        return wallpaperResId;
    }

    @Resetter
    public static void reset() {
        wallpaperResId = 0;
    }
}
