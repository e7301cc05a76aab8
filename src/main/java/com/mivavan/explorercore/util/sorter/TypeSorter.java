/*
 * Orders entries by extension and then by name, both compared without case, after optional action
 * and directory grouping; the descending flag reverses the whole result.
 */
package com.mivavan.explorercore.util.sorter;

import com.mivavan.explorercore.fs.ExplorerEntry;

public class TypeSorter extends AbsFileSorter {

	public TypeSorter(boolean isAscOrder, boolean isFolderFirst) {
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
				// A null extension sorts before any other; JPG and jpg tie here, so the name
				// decides between them.
				result = CompareUtils.compareString(object1.getExtension(), object2.getExtension());
				if (result == 0) {
					result = CompareUtils.compareName(object1, object2);
				}
			}

		}

		return correctResult(result);
	}

}
