/*
 * Maps integer sort modes to comparators: sort orders a list in place and returns the same list,
 * and getSorter returns the comparator for later use. PREF_SORT_NONE and any unknown mode leave
 * the list untouched in sort and give null from getSorter.
 */
package com.mivavan.explorercore.util.sorter;

import com.mivavan.explorercore.fs.ExplorerEntry;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSorter {

	/**
	 * Modes are matched exactly in the switch statements, so stored values must equal these
	 * constants; 100 means no sorting.
	 */
	public final static int PREF_SORT_NONE = 100;
	public static final int PREF_SORT_BY_NAME = 101;
	public static final int PREF_SORT_BY_TYPE = 102;
	public static final int PREF_SORT_BY_SIZE = 103;
	public static final int PREF_SORT_BY_MODIFIED = 104;
	public static final int PREF_SORT_BY_FULL_PATH = 105;

	/**
	 * Collections.sort is stable, so entries that compare equal keep their earlier relative order.
	 */
	public static List<ExplorerEntry> sort(List<ExplorerEntry> list, int sortMode, boolean ascOrder, boolean isFolderFirst) {
		switch (sortMode) {
			case PREF_SORT_BY_NAME:
				Collections.sort(list, new FileNameSorter(ascOrder, isFolderFirst));
				break;

			case PREF_SORT_BY_SIZE:
				Collections.sort(list, new SizeSorter(ascOrder, isFolderFirst));
				break;

			case PREF_SORT_BY_TYPE:
				Collections.sort(list, new TypeSorter(ascOrder, isFolderFirst));
				break;

			case PREF_SORT_BY_MODIFIED:
				Collections.sort(list, new ModifiedTimeSorter(ascOrder, isFolderFirst));
				break;

			case PREF_SORT_BY_FULL_PATH:
				Collections.sort(list, new FullNameSorter(ascOrder, isFolderFirst));
				break;
		}
		return list;
	}

	/**
	 * Callers must handle the null returned for PREF_SORT_NONE or an unknown mode.
	 */
	public static Comparator<ExplorerEntry> getSorter(int sortMode, boolean ascOrder, boolean isFolderFirst) {
		AbsFileSorter sorter = null;
		switch (sortMode) {
			case PREF_SORT_BY_NAME:
				sorter = new FileNameSorter(ascOrder, isFolderFirst);
				break;

			case PREF_SORT_BY_SIZE:
				sorter = new SizeSorter(ascOrder, isFolderFirst);
				break;

			case PREF_SORT_BY_TYPE:
				sorter = new TypeSorter(ascOrder, isFolderFirst);
				break;

			case PREF_SORT_BY_MODIFIED:
				sorter = new ModifiedTimeSorter(ascOrder, isFolderFirst);
				break;

			case PREF_SORT_BY_FULL_PATH:
				sorter = new FullNameSorter(ascOrder, isFolderFirst);
				break;
		}

		return sorter;
	}
}
