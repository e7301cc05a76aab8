/*
 * Keeps an ordered list of menu actions, each built from label, icon and action resource ids,
 * which can be appended, inserted at an index or removed by action id.
 */
package com.mivavan.explorercore.util;

import com.mivavan.explorercore.util.menu.ActionInfo;

import java.util.ArrayList;

public class ActionSet extends ArrayList<ActionInfo>{
	private static final long serialVersionUID = 1L;
	public void add(int labelResId, int iconResId, int actionResId) {
		add(new ActionInfo(labelResId, iconResId, actionResId));
	}
	public void add(int labelResId, int iconResId, int actionResId, int index) {
		add(index, new ActionInfo(labelResId, iconResId, actionResId));
	}
	/**
	 * The scan runs from the end, so only the last entry with a matching action id is removed;
	 * when nothing matches, the list stays unchanged.
	 */
	public void removeAction(int actionId) {
		for (int i = size() - 1; i >= 0; i--) {
			if (get(i).actionResId == actionId) {
				remove(i);
				return;
			}
		}
	}
}
