/*
 * Array helpers for ExplorerEntry: join two arrays or an array and one entry, copy a leading
 * slice, read the last element, and turn a list or varargs into an array.
 */
package com.mivavan.explorercore.util;

import com.mivavan.explorercore.fs.ExplorerEntry;

import java.util.List;

public class ExplorerArrayUtil {
	/**
	 * When one side is null, the other array itself is returned rather than a copy. Otherwise a
	 * new array holds a1's entries followed by a2's, so lengths 2 and 3 give a result of length 5.
	 */
	public static ExplorerEntry[] union(ExplorerEntry[] a1, ExplorerEntry[] a2) {
		if (a1 == null && a2 == null)
			throw new RuntimeException("Cannot union two null array");
		if (a1 == null)
			return a2;
		if (a2 == null)
			return a1;
		int index = 0;
		ExplorerEntry[] result = new ExplorerEntry[a1.length + a2.length];
		for (ExplorerEntry f : a1)
			result[index++] = f;
		for (ExplorerEntry f : a2)
			result[index++] = f;
		return result;
	}

	public static ExplorerEntry[] union(ExplorerEntry[] a1, ExplorerEntry f2) {
		// A null a1 yields a new one-element array holding f2.
		return union(a1, new ExplorerEntry[] { f2 });
	}

	/**
	 * Returns the first length items of the array.
	 */
	public static ExplorerEntry[] getItems(ExplorerEntry[] fs, int length) {
		// Asking for exactly fs.length items is allowed and returns a full copy.
		if (length > fs.length)
			throw new RuntimeException("Invalid length");
		ExplorerEntry[] result = new ExplorerEntry[length];
		for (int i = 0; i < length; i++) {
			result[i] = fs[i];
		}
		return result;
	}

	public static ExplorerEntry getLast(ExplorerEntry[] fs) {
		if (fs.length == 0)
			throw new RuntimeException("Array length is zero");
		return fs[fs.length - 1];
	}

	/**
	 * Convert from list to array
	 */
	public static ExplorerEntry[] toArray(List<? extends ExplorerEntry> ls) {
		ExplorerEntry[] result = new ExplorerEntry[ls.size()];
		for (int i = 0; i < ls.size(); i++) {
			result[i] = ls.get(i);
		}
		return result;
	}

	public static ExplorerEntry[] toArray(ExplorerEntry... fs) {
		// The varargs array is returned as it is, without copying.
		return fs;
	}
}
