package jp.co.dradania.gshock.tab.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.dradania.gshock.tab.R;

public class ComponentUtil
{
	/** 開いているサブメニュー */
	private static ArrayList<Integer> openedSubMenuGroupList;
	/**
	 * These are parallel lists: entry i of the group list belongs with entry i of the button list.
	 * Being static, they outlive a single activity within the process.
	 */
	private static ArrayList<Integer> openedSubMenuButtonList;

	/**
	 * changeCheckBox
	 * チェックボックスの現在の状態を切り替える
	 *
	 * @param activity Activity
	 * @param id チェックボックスのID
	 * @param currentState チェックボックスの現在の状態
	 *
	 * @return boolean 設定後のチェックボックスの状態
	 */
	public static boolean changeCheckBox(Activity activity, int id, boolean currentState)
	{
		// The Button holds no checked flag, only its background and text, so callers must keep the
		// returned state.
		boolean newState;
		if (currentState)
		{
			newState = false;
		}
		else
		{
			newState = true;
		}

		setCheckBox(activity, id, newState);

		return newState;
	}

	/**
	 * setCheckBox
	 * チェックボックスを強制的に指定した状態にする
	 *
	 * @param activity Activity
	 * @param id チェックボックスのID
	 * @param state チェックボックスの状態
	 * @return state チェックボックスの状態
	 * 		   true = チェックあり
	 * 		   false = チェックなし
	 */
	public static boolean setCheckBox(Activity activity, int id, boolean state)
	{
		// The id must name a Button in this activity. Otherwise findViewById returns null and the
		// next call throws.
		Button checkBox = (Button)activity.findViewById(id);

		if (state)
		{
			checkBox.setBackgroundResource(R.drawable.chk_true);
			checkBox.setText(R.string.btn_on);
		}
		else
		{
			checkBox.setBackgroundResource(R.drawable.chk_false);
			checkBox.setText(R.string.btn_off);
		}

		return state;
	}

	/**
	 * changeCheckBox
	 * チェックボックスの現在の状態を切り替える
	 *
	 * @param dialog Dialog
	 * @param id チェックボックスのID
	 * @param currentState チェックボックスの現在の状態
	 *
	 * @return boolean 設定後のチェックボックスの状態
	 */
	public static boolean changeCheckBox(Dialog dialog, int id, boolean currentState)
	{
		// This is the same toggle as the Activity version, with the view looked up in the dialog.
		boolean newState;
		if (currentState)
		{
			newState = false;
		}
		else
		{
			newState = true;
		}

		setCheckBox(dialog, id, newState);

		return newState;
	}

	/**
	 *
	 * setCheckBox
	 * チェックボックスを強制的に指定した状態にする
	 *
	 * @param dialog Dialog
	 * @param id チェックボックスのID
	 * @param state チェックボックスの状態
	 * @return state チェックボックスの状態
	 * 		   true = チェックあり
	 * 		   false = チェックなし
	 */
	public static boolean setCheckBox(Dialog dialog, int id, boolean state)
	{
		Button checkBox = (Button)dialog.findViewById(id);

		if (state)
		{
			checkBox.setBackgroundResource(R.drawable.chk_true);
			checkBox.setText(R.string.btn_on);
		}
		else
		{
			checkBox.setBackgroundResource(R.drawable.chk_false);
			checkBox.setText(R.string.btn_off);
		}

		return state;
	}
	/**
	 * changeRadioButton
	 * ラジオボタンをタッチで選択し直した時に使用する。
	 *
	 * @param activity Activity
	 * @param idList   ラジオボタンIDリスト
	 * @param id       ID
	 *
	 * @return 選択しているラジオボタンの添え字
	 *
	 */
	public static int changeRadioButton(Activity activity, int[] idList, int id)
	{
		// The result stays 0 when id is not in idList, the same value as when the first button
		// matches.
		int selectedIndex = 0;
		Button radio;
		for (int i = 0; i < idList.length; i++)
		{
			radio = (Button)activity.findViewById(idList[i]);

			if (id == idList[i])
			{
				radio.setBackgroundResource(R.drawable.rad_true);
				selectedIndex = i;
			}
			else
			{
				radio.setBackgroundResource(R.drawable.rad_false);
			}
		}

		return selectedIndex;
	}

	/**
	 * setRadioButton
	 * ラジオボタンを設定または変更した時に使用する。
	 *
	 * @param activity Activity
	 * @param idList   ラジオボタンIDリスト
	 * @param checkId      選択するラジオボタンの添え字
	 *
	 *
	 */
	public static void setRadioButton(Activity activity, int[] idList, int checkId)
	{
		Button radio;
		for (int i = 0; i < idList.length; i++)
		{
			radio = (Button)activity.findViewById(idList[i]);

			// checkId is an index into idList, not a view id. An index out of range leaves every
			// button unselected.
			if (i == checkId)
			{
				radio.setBackgroundResource(R.drawable.rad_true);
			}
			else
			{
				radio.setBackgroundResource(R.drawable.rad_false);
			}
		}
	}

	/**
	 * setVisibilitySubMenu
	 * サブ項目の表示/非表示を切り替える。
	 * 表示/非表示の矢印ボタンイメージの切り替えも行う。
	 *
	 * @param activity Activity
	 * @param btnId   矢印ボタンID
	 * @param groupId   グループID
	 *
	 */
	public static void setVisibilitySubMenu(Activity activity, int btnId, int groupId)
	{
		// サブメニューの表示状態保存
		if(openedSubMenuGroupList == null)
		{
			openedSubMenuGroupList = new ArrayList<Integer>();
		}
		if(openedSubMenuButtonList == null)
		{
			openedSubMenuButtonList = new ArrayList<Integer>();
		}

		View group = activity.findViewById(groupId);
		ImageButton btn = (ImageButton)activity.findViewById(btnId);
		// Anything not GONE, including INVISIBLE, counts as open and gets closed.
		if(group.getVisibility() != View.GONE)
		{
			group.setVisibility(View.GONE);
			btn.setImageResource(R.drawable.arr_bottom);

			// Every matching entry is removed, so repeated opens of the same group leave nothing
			// stale.
			for(Iterator<Integer> it = openedSubMenuGroupList.iterator(); it.hasNext();)
			{
				int value = it.next();
				if(value == groupId)
				{
					it.remove();
				}
			}
			for(Iterator<Integer> it = openedSubMenuButtonList.iterator(); it.hasNext();)
			{
				int value = it.next();
				if(value == btnId)
				{
					it.remove();
				}
			}
		}
		else
		{
			group.setVisibility(View.VISIBLE);
			btn.setImageResource(R.drawable.arr_top);

			// Both lists grow together so indexes stay paired for reopenSubMenu.
			openedSubMenuGroupList.add(groupId);
			openedSubMenuButtonList.add(btnId);
		}
	}

	/**
	 * 開いているサブメニューを再度表示したいときに使う。
	 *
	 * @param activity Activity
	 */
	public static void reopenSubMenu(Activity activity)
	{
		if(openedSubMenuGroupList != null && openedSubMenuButtonList != null)
		{
			// The button list size bounds the loop, so both lists must have the same length.
			for(int i=0; i<openedSubMenuButtonList.size(); i++)
			{
				int groupId = openedSubMenuGroupList.get(i);
				int btnId = openedSubMenuButtonList.get(i);

				// Ids recorded earlier must exist in this activity's layout. Otherwise
				// findViewById returns null and this throws.
				View openedGroup = activity.findViewById(groupId);
				ImageButton openedBtn = (ImageButton)activity.findViewById(btnId);

				openedGroup.setVisibility(View.VISIBLE);
				openedBtn.setImageResource(R.drawable.arr_top);
			}
		}
	}
}
