/*
 * Static comparison helpers that the sorters chain together: null ordering, case-insensitive
 * strings, names, and a kind ordering that puts action entries first, then directories, then
 * everything else.
 */
package com.mivavan.explorercore.util.sorter;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.action.ActionEntry;

public class CompareUtils {

	public CompareUtils() {
		super();
	}

	public static int compareString(String object1, String object2) {
		int result = compareNull(object1, object2);
		// compareNull returns 0 both when both strings are null and when neither is, so the
		// object1 null check tells those two cases apart.
		if (result == 0 && object1 != null)
			result = object1.compareToIgnoreCase(object2);
		return result;
	}

	public static int compareName(ExplorerEntry object1, ExplorerEntry object2) {
		return compareString(object1.getName(), object2.getName());
	}

	/**
	 * Action entries rank before all others; between two actions or two non-actions, a directory
	 * ranks before a non-directory, e.g. directory vs file gives -1.
	 */
	public static int compareDirFile(ExplorerEntry object1, ExplorerEntry object2) {
		int result = 0;
		// show action item before the file
		if (object1 instanceof ActionEntry && !(object2 instanceof ActionEntry)) {
			result = -1;
		} else if (!(object1 instanceof ActionEntry) && object2 instanceof ActionEntry) {
			result = 1;
		} else {
			if (object1.isDirectory() && !object2.isDirectory()) {
				result = -1;
			} else if (!object1.isDirectory() && object2.isDirectory()) {
				result = 1;
			} else {
				result = 0;
			}
		}

		return result;
	}

	/**
	 * Nulls sort first: null vs "a" gives -1, "a" vs null gives 1, and 0 means both are null or
	 * neither is.
	 */
	public static int compareNull(Object object1, Object object2) {
		if (object1 == null || object2 == null) {
			if (object1 == null && object2 != null) {
				return -1;
			} else if (object1 != null && object2 == null) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}
}
