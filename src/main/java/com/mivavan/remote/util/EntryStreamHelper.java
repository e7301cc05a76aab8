/*
 * Hands a list out in batches: each read returns up to the requested count from a shared cursor
 * and advances it, so read(2) on five entries gives 2, then 2, then 1.
 */
package com.mivavan.remote.util;

import com.mivavan.explorercore.fs.ExplorerEntry;

import java.util.ArrayList;
import java.util.List;

public class EntryStreamHelper<T extends ExplorerEntry> {

	private List<T> mList;
	private int mCurrentPos;

	public EntryStreamHelper(List<T> list) {
		mList = list;
		mCurrentPos = 0;
	}

	public List<T> read(int numberEntries) {
		List<T> lst = new ArrayList<T>();

		for (; !isEnd() && lst.size() < numberEntries; ++mCurrentPos) {
			lst.add(mList.get(mCurrentPos));
		}

		return lst;
	}

	public void release() {
		mList.clear();
		mList = null;

		mCurrentPos = 0;
	}

	public boolean isEnd() {
		return mCurrentPos >= mList.size();
	}

}
