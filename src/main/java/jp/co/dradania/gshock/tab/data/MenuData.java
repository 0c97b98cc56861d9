/*
 * Holds three int ids for one menu entry. They are set once in the constructor, and the class has
 * getters but no setters.
 */
package jp.co.dradania.gshock.tab.data;

public class MenuData {
    int iconId;
    int nameId;
    int explainId;

    public MenuData(int iconId, int nameId, int explainId) {
        this.iconId = iconId;
        this.nameId = nameId;
        this.explainId = explainId;
    }

    public int getIconId() {
        return iconId;
    }

    public int getNameId() {
        return nameId;
    }

    public int getExplainId() {
        return explainId;
    }
}
