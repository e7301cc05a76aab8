/*
 * A callback whose handle takes a Throwable and returns a boolean.
 */
package com.mivavan.remote;

public interface ExceptionHandler {
	public boolean handle(Throwable t);
}
