/*
 * Shows the top menu as a list and opens the matching screen for a tapped row. setMenu builds the
 * MenuData rows, adding the Bluetooth hub row only when isSupportBTL is true, binds them through
 * TopMenuAdapter and registers taps. onItemClicked turns the tapped position back into a MENU_ITEM
 * number and starts that activity. The layout is inflated again and the menu re-bound on a
 * configuration change, because setContentView replaces the ListView that held the adapter.
 */
package jp.co.dradania.gshock.tab.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.activity.hub.HBBTHubActivity;
import jp.co.dradania.gshock.tab.activity.twitter.W3STTwitterSettingActivity;
import jp.co.dradania.gshock.tab.activity.watch.W1TPWatchTopActivity;
import jp.co.dradania.gshock.tab.adapter.TopMenuAdapter;
import jp.co.dradania.gshock.tab.data.MenuData;
import jp.co.dradania.gshock.tab.wallpaper.WallPaperSettingActivity;

/**
 * トップ画面
 * 
 */
public class HBTPTopActivity extends AbstractBaseActivity {

    /**
     * The MENU_ITEM numbers equal list positions only when the Bluetooth row is present;
     * onItemClicked adds one to the position when it is absent.
     */
    static final int MENU_ITEM_BLUETOOTH = 0;
    
    static final int MENU_ITEM_WALLPAPER = 1;
    
    static final int MENU_ITEM_TWITTER = 2;
    
    static final int MENU_ITEM_WATCH = 3;
    
    static final int MENU_ITEM_GAME = 4;

    private static Drawable bg;

    /**
     * Built anew by each setMenu call and cleared, then set to null, in onDestroyExt.
     */
    List<MenuData> menuTitleList;

    
    @Override
    protected void onCreateExt(Bundle savedState) {
        setContentView(R.layout.top);
        setMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflating again picks up the layout for the new configuration; the fresh ListView has no
        // adapter, so setMenu must follow.
        setContentView(getLayoutInflater().inflate(R.layout.top, null));
            setMenu();
    }

    @Override
    protected void onResumeExt() {
        super.onResumeExt();
        setSilentDialog(this);
    }

    @Override
    protected void onDestroyExt() {
        if(menuTitleList != null)
        {
            menuTitleList.clear();
            menuTitleList = null;
        }
    }

    private void setMenu() {
        // リストにタイトルと説明をセットする
        menuTitleList = new ArrayList<MenuData>();
        // The order of the adds fixes each row's position, which onItemClicked relies on.
        if(isSupportBTL)
        {
            menuTitleList.add(new MenuData(R.drawable.ico_bluetooth, R.string.top_menu_hub, R.string.top_menu_explain_hub));
        }
        menuTitleList.add(new MenuData(R.drawable.ico_home, R.string.top_menu_home, R.string.top_menu_explain_home));
        menuTitleList.add(new MenuData(R.drawable.ico_twitter, R.string.top_menu_twitter, R.string.top_menu_explain_twitter));
        menuTitleList.add(new MenuData(R.drawable.ico_wat, R.string.top_menu_watch, R.string.top_menu_explain_watch));
        
        //表示領域の設定
        ListView listMenu = (ListView) findViewById(R.id.listMenu);
        
        TopMenuAdapter adapter = new TopMenuAdapter(this, menuTitleList);
        listMenu.setAdapter(adapter);
        // Taps on the list rows are delivered to onItemClicked.
        registOnItemClickEvent(listMenu);
    }

    @Override
    protected void onItemClicked(AdapterView<?> adapter, View view, int position, long id) {
        super.onItemClicked(adapter, view, position, id);
        // Bluetooth項目が無い場合は位置を1つずらしてメニュー番号に合わせる
        int itemID = position;
        // Example: without Bluetooth, tapping the first row (position 0, the home row) gives
        // itemID 1, MENU_ITEM_WALLPAPER, which starts WallPaperSettingActivity; position 2 becomes
        // 3 and opens the watch screen.
        if(!isSupportBTL)
        {
            itemID++;
        }
        switch(itemID)
        {
            case MENU_ITEM_BLUETOOTH:
                Intent intentBluetooth = new Intent(this, HBBTHubActivity.class);
                startActivity(intentBluetooth);
                break;
            case MENU_ITEM_WALLPAPER:
                Intent intentWallpaper = new Intent(this, WallPaperSettingActivity.class);
                startActivity(intentWallpaper);
                break;
            case MENU_ITEM_TWITTER:
                Intent intentTwitter = new Intent(this, W3STTwitterSettingActivity.class);
                startActivity(intentTwitter);
                break;
            case MENU_ITEM_WATCH:
                Intent intentWatch = new Intent(this, W1TPWatchTopActivity.class);
                startActivity(intentWatch);
                break;
            case MENU_ITEM_GAME:
                showToast("ゲームアプリは現在ご利用になれません");
                break;
            default:
                break;
        }
    }
}
