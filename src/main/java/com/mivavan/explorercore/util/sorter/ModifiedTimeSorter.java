/*
 * Orders entries by last-modified time, older first when ascending, after optional action and
 * directory grouping. Equal times fall back to the name, and the descending flag reverses the
 * whole result.
 */
package com.mivavan.explorercore.util.sorter;

import com.mivavan.explorercore.fs.ExplorerEntry;

public class ModifiedTimeSorter extends AbsFileSorter {

	public ModifiedTimeSorter(boolean isAscOrder, boolean isFolderFirst) {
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
				// Comparing with > and < gives -1, 0 or 1 directly from the long times; e.g. 2000
				// vs 1000 gives 1.
				if (object1.getLastModifiedTimeL() > object2.getLastModifiedTimeL()) {
					result = 1;
				} else if (object1.getLastModifiedTimeL() < object2.getLastModifiedTimeL()) {
					result = -1;
				} else {
					result = CompareUtils.compareName(object1, object2);
				}
			}

		}

		return correctResult(result);
	}

}
