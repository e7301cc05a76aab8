/*
 * Orders entries by size, smaller first when ascending, after optional action and directory
 * grouping. Equal sizes fall back to the name, and the descending flag reverses the whole result.
 */
package com.mivavan.explorercore.util.sorter;

import com.mivavan.explorercore.fs.ExplorerEntry;

public class SizeSorter extends AbsFileSorter {

	public SizeSorter(boolean isAscOrder, boolean isFolderFirst) {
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
				// Entries of the same size, e.g. two files of 0 bytes, are then ordered by
				// case-insensitive name.
				if (object1.getSize() > object2.getSize()) {
					result = 1;
				} else if (object1.getSize() < object2.getSize()) {
					result = -1;
				} else {
					result = CompareUtils.compareName(object1, object2);
				}
			}

		}

		return correctResult(result);
	}

}
