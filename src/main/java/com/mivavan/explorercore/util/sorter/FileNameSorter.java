/*
 * Orders entries by case-insensitive name, optionally grouping action entries and then directories
 * first, and flips the whole result for descending order.
 */
package com.mivavan.explorercore.util.sorter;

import com.mivavan.explorercore.fs.ExplorerEntry;

public class FileNameSorter extends AbsFileSorter {

	public FileNameSorter(boolean isAscOrder, boolean isFolderFirst) {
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
			// With isFolderFirst false, the kind grouping is skipped and only names decide.
			result = isFolderFirst ? CompareUtils.compareDirFile(object1, object2) : 0;
			if (result == 0) {
				result = CompareUtils.compareName(object1, object2);
			}
		}

		// The flip also covers the null and folder grouping, so descending order puts nulls,
		// action entries and directories last.
		return correctResult(result);
	}

}
