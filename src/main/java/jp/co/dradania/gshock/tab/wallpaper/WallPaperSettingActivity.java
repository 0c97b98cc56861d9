/*
 * Shows a horizontal gallery of three wallpaper thumbnails and, when the button is tapped, sets
 * the matching full image as the device wallpaper. onCreateExt wires the adapter and the button
 * listener and fills drawableArray. The adapter keeps its own thumbnail array in the same order,
 * so a gallery position indexes both arrays. A tap shows a progress dialog and runs the Runnable
 * on a new thread, which reads the selected position, hands the matching resource to
 * WallpaperManager and then sends the task to the back.
 */
package jp.co.dradania.gshock.tab.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.activity.AbstractBaseActivity;

/***************************************************************************************************
 * 壁紙設定
 **************************************************************************************************/
public class WallPaperSettingActivity extends AbstractBaseActivity{
	
	/** ギャラリー */
	private Gallery gallery;
	
	/** 壁紙データの配列 */
	private int[] drawableArray;
	
	/**
	 * <code>onCreate</code>
	 */
	@Override
	protected void onCreateExt(Bundle savedInstanceState) {
		super.onCreateExt(savedInstanceState);
		
		//レイアウトの設定
		setContentView(R.layout.wallpaper_selector_view);
		
		//ヘッダーバーの設定
		setTitleStr(R.string.top_menu_home);
		//画像選択専用ギャラリー
		gallery = (Gallery)findViewById(R.id.gallery);
		// The adapter builds its ImageViews from the application context rather than this
		// activity.
		WallPaperAdapter wallPaperAdapter = new WallPaperAdapter(getApplicationContext()); 
		gallery.setAdapter(wallPaperAdapter);
		//壁紙設定ボタン
		Button setButton = (Button)findViewById(R.id.wallpaper_select_button);
		// The listener field is initialized when the activity is constructed, so it is already set
		// before onCreateExt runs.
		setButton.setOnClickListener(wallpaperSetListener);
		//壁紙データの配列の設定
		drawableArray = new int[]{
				R.drawable.s_grav_h,	//GRAVITY MASTER
				R.drawable.s_hibi_h,	//HIBIKI
				R.drawable.s_sk8_h,		//SK8
		};		
	}
	
	/**
	 * <code>onConfigurationChanged</code>
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		//壁紙の変更
		RelativeLayout mainView = (RelativeLayout)findViewById(R.id.mainView);
		// If the current layout has no mainView, the background is left unchanged.
		if(mainView != null){
			// Only portrait gets the portrait image; landscape and any other orientation value
			// fall through to the landscape image.
			if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
				mainView.setBackgroundResource(R.drawable.bg_tablet3_p);
			}
			else{
				mainView.setBackgroundResource(R.drawable.bg_tablet3);
			}
		}
	}
	
	/**
	 * <code>onDestroy</code>
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		//壁紙データの配列の解放
		if(drawableArray != null){
			drawableArray = null;
		}
	}
	
	/**
	 * <pre>
	 * 壁紙画像選択用ギャラリー
	 * </pre>
	 */
	public class WallPaperAdapter extends BaseAdapter{
		/** context */
		private Context context;
		/** 壁紙データの配列 */
		private int[] drawableArray;
		
		/**
		 * コンストラクタ
		 * @param context
		 */
		public WallPaperAdapter(Context context) {
			this.context = context;
			// Thumbnail order must match the activity's drawableArray, because the selected
			// gallery position picks the full-size wallpaper from that array.
			drawableArray = new int[] {
					R.drawable.wal_thmb_600x480_grav,	//GRAVITY MASTER
					R.drawable.wal_thmb_600x480_hibi,	//HIBIKI
					R.drawable.wal_thmb_600x480_sk8,	//SK8
			};
		}
		
		/**
		 * <code>getCount</code>
		 */
		@Override
		public int getCount() {
			// The fixed count equals this array's length; adding a wallpaper means changing the
			// count and both arrays.
			return 3;
		}
		
		/**
		 * <code>getItem</code>
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		/**
		 * <code>getItemId</code>
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built on every call, and convertView is not reused.
			ImageView imageView = new ImageView(context);
			
			// ギャラリーアイテムのサイズを固定し、左右に余白を入れる
			final int itemWidth  = 650;
			final int itemHeight = 480;
			Gallery.LayoutParams params = new Gallery.LayoutParams(itemWidth, itemHeight);
			imageView.setLayoutParams(params);
			
			final int itemSpace  = 25;
			// The padding is in pixels. With FIT_XY, the image is stretched into the 600×480 area
			// left inside the padding: 650 − 25 − 25 = 600 wide.
			imageView.setPadding(itemSpace, 0, itemSpace, 0);
			
			imageView.setImageResource(drawableArray[position]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			return imageView;
		}
	}
	
	/** 壁紙設定ボタンのタップイベントリスナー */
	private View.OnClickListener wallpaperSetListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The dialog is shown on the UI thread first, and the wallpaper decode and write then
			// run on a separate thread.
			showProgressDialog();
			new Thread(runnable).start();
		}
	};
	
	/** 壁紙設定ボタン処理のRunnable */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// 選択された画像を取得
			final int selectItemIndex = gallery.getSelectedItemPosition();			
			
			// 壁紙設定
			try {
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
				// setResource decodes the resource and applies it as the wallpaper, and it may
				// throw IOException.
				wallpaperManager.setResource(drawableArray[selectItemIndex]);
                dismissProgressDialog();
				// Passing true moves the whole task to the back whatever activity is on top, so
				// the new wallpaper becomes visible.
				moveTaskToBack(true);
			} catch (IOException e) {
				// On failure, the dialog is closed and the activity stays open.
				e.printStackTrace();
				dismissProgressDialog();
			}
		}
	};

}
