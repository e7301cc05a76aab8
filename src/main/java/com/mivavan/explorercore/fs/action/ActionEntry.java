/*
 * Base for entries that stand for an action rather than stored content: they report FILE type,
 * have no link source and no children, cannot be browsed, and offer only a bookmark action in
 * their menu.
 */
package com.mivavan.explorercore.fs.action;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.LogicEntry;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.menu.ActionInfo;
import com.mivavan.fileexplorer.core.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A ActionEntry is an Entry which is only represent potential actions
 * Actions are performed through the menu actions
 */
public abstract class ActionEntry extends LogicEntry {

	protected ActionEntry(Context context) {
		super(context);
	}

	@Override
	public FileType getType() {
		return FileType.FILE;
	}
	
	@Override
	public ExplorerEntry getSrcLink() {
		return null;
	}
	
	/**
	 * Returns null, not an empty list, so callers listing children must check for null.
	 */
	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		return null;
	}
	
	@Override
	public ActionSet getActions(Context context) {
		ActionSet actions = new ActionSet();
		actions.add(new ActionInfo(R.string.add_bookmark, R.drawable.ico_bookmark, R.id.action_add_bookmark));
		return actions;
	}	
	
	@Override
	public boolean canBrowse() {
		return false;
	}
	
}
