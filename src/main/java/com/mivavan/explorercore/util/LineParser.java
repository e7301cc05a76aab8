package com.mivavan.explorercore.util;

/**
 * Parses tokens from a single line of text.
 */
public class LineParser {
	private String mText;
	/**
	 * Only moves forward and is never left past mText.length().
	 */
	private int mCurrentPos;

	public LineParser(String text) {
		mText = text;
		mCurrentPos = 0;
	}

	public boolean isEnd() {
		// A position on the last character already counts as the end, so a one-character remainder
		// is never returned by next().
		return mCurrentPos >= mText.length() - 1;
	}

	public void skipSpace() {
		try {
			int leng = mText.length();
			if (mCurrentPos < leng) {
				while (mCurrentPos < leng && mText.charAt(mCurrentPos) == ' ')
					mCurrentPos++;

			}
		} catch (StringIndexOutOfBoundsException e) {
		}
	}

	public void skip(int length) {
		// Clamped so later substring calls never start past the end of the text.
		mCurrentPos += length;
		if (mCurrentPos >= mText.length())
			mCurrentPos = mText.length();
	}

	public String next() {
		return next(" ");
	}

	/**
	 * <br>
	 * From the current position find the separator to the end <br>
	 * <br>
	 * Remember the current position<br>
	 * If the separator is ahead<br>
	 * Return substring from the current position to the found separator<br>
	 * else<br>
	 * Return substring from current position to the end<br>
	 * <br>
	 * Return null if only whitespace remains or at the end
	 */
	public String next(String separator) {
		if (mCurrentPos >= mText.length() - 1) {
			return null;
		} else {
			skipSpace();
			if (mCurrentPos >= mText.length() - 1) {
				return null;
			}
		}
		int cachedPos = mCurrentPos;
		// On a match the position rests on the separator itself, not after it; the overloads with
		// a second argument step past it.
		mCurrentPos = mText.indexOf(separator, cachedPos);
		// No separator ahead: the rest of the line is returned and the parser is left at the end.
		if (mCurrentPos == -1 || cachedPos > mCurrentPos || mCurrentPos > mText.length()) {
			mCurrentPos = mText.length();
			return mText.substring(cachedPos).trim();
		}
		return mText.substring(cachedPos, mCurrentPos).trim();
	}

	public String next(String separator, boolean plus) {
		String result = next(separator);
		// Skips the separator length even when next returned null; skip clamps at the end.
		skip(separator.length());
		return result;
	}

	public String next(char separator) {
		if (mCurrentPos >= mText.length() - 1) {
			return null;
		} else {
			skipSpace();
			if (mCurrentPos >= mText.length() - 1) {
				return null;
			}
		}
		int cachedPos = mCurrentPos;
		mCurrentPos = mText.indexOf(separator, cachedPos);
		if (mCurrentPos == -1 || cachedPos > mCurrentPos || mCurrentPos > mText.length()) {
			mCurrentPos = mText.length();
			return mText.substring(cachedPos).trim();
		}
		return mText.substring(cachedPos, mCurrentPos).trim();
	}

	public String next(char separator, boolean offset) {
		String result = next(separator);
		skip(1);
		return result;
	}

	public String nextToEnd() {
		return mText.substring(mCurrentPos).trim();
	}
}
