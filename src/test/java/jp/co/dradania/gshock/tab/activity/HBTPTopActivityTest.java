/*
 * Tests the top menu's list and options menu for a model with BTL support and one without. Support
 * is set by saving the BTL setting before the activity is built. Each click is checked through the
 * intent that the activity starts next.
 */
package jp.co.dradania.gshock.tab.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.activity.hub.HBBTHubActivity;
import jp.co.dradania.gshock.tab.activity.twitter.W3STTwitterSettingActivity;
import jp.co.dradania.gshock.tab.activity.watch.W1TPWatchTopActivity;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;
import jp.co.dradania.gshock.tab.wallpaper.WallPaperSettingActivity;

@RunWith(RobolectricTestRunner.class)
public class HBTPTopActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private HBTPTopActivity topMenu(String typeBtRingtone) {
        // true marks the list as fetched, and a null type stands for a model without support.
        PreferencesUtil.saveBTLSettingData(context, true, typeBtRingtone);
        return Robolectric.buildActivity(HBTPTopActivity.class).setup().get();
    }

    private String opened(HBTPTopActivity top, int position) {
        ListView list = top.findViewById(R.id.listMenu);
        // The click goes through a fresh row from the adapter, and the position is passed as both
        // the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Started intents are taken in order, so each call reads the start caused by the click
        // just before it.
        return shadowOf(top).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        HBTPTopActivity top = topMenu("2");
        assertEquals(HBBTHubActivity.class.getName(), opened(top, 0));
        assertEquals(WallPaperSettingActivity.class.getName(), opened(top, 1));
        assertEquals(W3STTwitterSettingActivity.class.getName(), opened(top, 2));
        assertEquals(W1TPWatchTopActivity.class.getName(), opened(top, 3));
    }

    @Test
    public void withoutBtlTheEntriesMoveUpOne() {
        HBTPTopActivity top = topMenu(null);
        // Without the hub entry, wallpaper moves to position 0 and the watch screen from 3 to 2;
        // Twitter, now at 1, is not checked here.
        assertEquals(WallPaperSettingActivity.class.getName(), opened(top, 0));
        assertEquals(W1TPWatchTopActivity.class.getName(), opened(top, 2));
    }

    private String browsed(HBTPTopActivity top, int itemId) {
        shadowOf(top).clickMenuItem(itemId);
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void optionsMenuOpensItsUrls() {
        HBTPTopActivity top = topMenu("2");
        // The options menu is built into a RoboMenu so its item count can be read; clickMenuItem
        // then runs the activity's item handling.
        Menu menu = new RoboMenu(top);
        top.onCreateOptionsMenu(menu);
        // With support there are three items: web site, app info and the Bluetooth introduction.
        assertEquals(3, menu.size());
        assertEquals(top.getString(R.string.url_menu_web_site), browsed(top, R.id.menuWebSite));
        assertEquals(top.getString(R.string.url_menu_app_info), browsed(top, R.id.menuAppInfo));
        assertEquals(top.getString(R.string.url_menu_introduce), browsed(top, R.id.menuBluetooth));
    }

    @Test
    public void withoutBtlTheOptionsMenuHasNoBluetoothIntro() {
        HBTPTopActivity top = topMenu(null);
        Menu menu = new RoboMenu(top);
        top.onCreateOptionsMenu(menu);
        // Without support only two items remain, and app info opens a different URL string than
        // the supported case.
        assertEquals(2, menu.size());
        assertEquals(top.getString(R.string.url_menu_app_info_no_support_btl),
                browsed(top, R.id.menuAppInfo));
    }
}
