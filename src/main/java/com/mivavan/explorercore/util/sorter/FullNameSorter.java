/*
 * Orders entries by full path compared without case, after optional action and directory grouping,
 * flipping the result for descending order.
 */
package com.mivavan.explorercore.util.sorter;

import com.mivavan.explorercore.fs.ExplorerEntry;

public class FullNameSorter extends AbsFileSorter {

	public FullNameSorter(boolean isAscOrder, boolean isFolderFirst) {
		super(isAscOrder, isFolderFirst);
	}

	@Override
	public int compare(ExplorerEntry object1, ExplorerEntry object2) {
		int result = 0;

		if (object1 == null && object2 == null) {
			return 0;
		}
		result = CompareUtils.compareNull(object1, object2);
		if (result == 0) {
			result = isFolderFirst ? CompareUtils.compareDirFile(object1, object2) : 0;
			if (result == 0) {
				// Paths are compared as plain strings, so /a/b sorts before /a/C because b comes
				// before c when case is ignored; null paths go first.
				result = CompareUtils.compareString(object1.getPath(), object2.getPath());
			}
		}

		return correctResult(result);
	}

}
