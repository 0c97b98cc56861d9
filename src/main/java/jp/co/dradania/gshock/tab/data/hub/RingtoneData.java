/*
 * Holds one entry of the FindMe ringtone list: a URI and title fixed at construction, and a
 * selection flag that is the only field that changes.
 */
package jp.co.dradania.gshock.tab.data.hub;

import android.net.Uri;

/***
 * FindMeの着信音データクラス
 *
 */
public class RingtoneData {

    /** 着信音のURI */
    private final Uri ringtoneUri;
    /** タイトル */
    private final String title;
    /** 選択の有無 */
    private boolean isSelect;

    /**
     * isSelect is not set here, so it starts false and a new entry is unselected until
     * setSelect(true).
     */
    public RingtoneData(final Uri ringtoneUri, final String title) {
        this.ringtoneUri = ringtoneUri;
        this.title = title;
    }

    /** 着信音のURI */
    public Uri getRingtoneUri() {
        return ringtoneUri;
    }

    /** タイトル */
    public String getTitle() {
        return title;
    }

    /** 選択の有無 */
    public boolean isSelect() {
        return isSelect;
    }

    /** 選択の有無 */
    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
