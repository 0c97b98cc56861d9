/*
 * Holds one application entry for a selectable list. The icon, label, package name and activity
 * name are fixed at construction. The selection flag is the only field that can change afterward,
 * through setSelected.
 */
package jp.co.dradania.gshock.tab.data.twitter;

import android.graphics.drawable.Drawable;

/***
 * アプリケーションデータの生成クラス
 *
 */
public class ApplicationData {

    /** アイコン */
    private final Drawable icon;
    /** アプリケーションラベル名 */
    private final String name;
    /** パッケージ名 */
    private final String packageName;
    /** アクティビティ名 */
    private final String activityName;
    /** 選択の有無 */
    private boolean isSelected;

    public ApplicationData(
            final Drawable icon,
            final String name,
            final String packageName,
            final String activityName,
            final boolean isSelected) {
        this.icon = icon;
        this.name = name;
        this.packageName = packageName;
        this.activityName = activityName;
        this.isSelected = isSelected;
    }

    /** アイコン */
    public Drawable getIcon() {
        return icon;
    }

    /** アプリケーション名 */
    public String getName() {
        return name;
    }

    /** パッケージ名 */
    public String getPackageName() {
        return packageName;
    }

    /** アクティビティ名 */
    public String getActivityName() {
        return activityName;
    }

    /** 選択の有無 */
    public boolean isSelected() {
        return isSelected;
    }

    /** 選択の有無 */
    public void setSelected(boolean isSelected) {
        // Changes only the flag; the icon, label, package and activity stay as passed to the
        // constructor, so a different app needs a new instance.
        this.isSelected = isSelected;
    }

}
