/*
 * Logcat wrapper whose methods all do nothing unless the private debug flag, false at start, is
 * set.
 */
package com.mivavan.remote.util;

import android.util.Log;

/**
 * Write log to logcat
 */
public class L {
    private static final String TAG = "CIFSService";
    private static boolean debug = false;

    public static void e(String message, Object... parameters) {
	if (debug) {
	    // Formats only when arguments are given, so a message with a literal % and no arguments is
	    // logged unchanged.
	    if (parameters == null || parameters.length == 0) {
		Log.e(TAG, message);
	    } else {
		message = String.format(message, parameters);
		Log.e(TAG, message);
	    }
	}
    }

    public static void e(Class<?> clazz, String message, Object... parameters) {
	if (debug) {
	    // Always formats, so any % in the message needs a matching argument.
	    message = String.format(message, parameters);
	    Log.e(clazz.getCanonicalName(), message);
	}
    }

    public static void d(String message, Object... parameters) {
	if (debug) {
	    if (parameters == null || parameters.length == 0) {
		Log.d(TAG, message);
	    } else {
		message = String.format(message, parameters);
		Log.d(TAG, message);
	    }
	}
    }

    public static void e(Class<?> c, Throwable e) {
	if (debug) {
	    if (c != null) {
		L.e("print from class %s ", c.getName());
	    }
	    e.printStackTrace();
	}
    }

    public static void e(Object c, Throwable e) {
	if (debug) {
	    if (c != null) {
		// Logs the object's package, not its class name.
		L.e("print from class %s ", c.getClass().getPackage());
	    }
	    e.printStackTrace();
	}
    }
}
