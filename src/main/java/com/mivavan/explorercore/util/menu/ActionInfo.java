/*
 * Holds three integer resource ids, for a label, an icon and an action, which the constructor
 * sets.
 */
package com.mivavan.explorercore.util.menu;

public class ActionInfo {

    public int labelResId;
    public int iconResId;
    public int actionResId;

    public ActionInfo(int labelResId, int iconResId, int actionResId) {
        this.iconResId = iconResId;
        this.labelResId = labelResId;
        this.actionResId = actionResId;
    }

}
