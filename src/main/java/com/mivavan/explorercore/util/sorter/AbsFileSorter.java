/*
 * Base comparator for entries that stores the sort direction and the folder-first flag; subclasses
 * compute an ascending result and pass it through correctResult.
 */
package com.mivavan.explorercore.util.sorter;

import com.mivavan.explorercore.fs.ExplorerEntry;

import java.util.Comparator;

public abstract class AbsFileSorter implements Comparator<ExplorerEntry> {
	protected boolean isAscOrder = true;
	protected boolean isFolderFirst = true;

	protected AbsFileSorter(boolean isAscOrder, boolean isFolderFirst) {
		super();
		this.isAscOrder = isAscOrder;
		this.isFolderFirst = isFolderFirst;
	}

	/**
	 * Negation turns an ascending result into a descending one; e.g. -1 becomes 1, so the entry
	 * that was first goes later.
	 */
	protected int correctResult(int result) {
		return isAscOrder ? result : -result;
	}
}
