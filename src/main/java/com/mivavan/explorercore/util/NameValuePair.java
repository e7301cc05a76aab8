/*
 * A mutable generic pair whose name and value can both be replaced after construction;
 * StringNameValuePair fixes both types to String.
 */
package com.mivavan.explorercore.util;

/**
 * Simple class encapsulating a name/value pair.
 */
public class NameValuePair<Key, Value> {

	private Key key;
	private Value value;

	public NameValuePair(Key name, Value value) {
		this.key = name;
		this.value = value;
	}

	public Key getName() {
		return key;
	}

	public Value getValue() {
		return value;
	}

	public void setName(Key key) {
		this.key = key;
	}

	public void setValue(Value value) {
		this.value = value;
	}

	public static final class StringNameValuePair extends NameValuePair<String, String> {

		public StringNameValuePair(String name, String value) {
			super(name, value);
		}
	}
}
