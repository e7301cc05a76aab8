/*
 * A Parcelable status record passed into binder calls and filled by the callee: code 0 (NO_ERROR)
 * means success, and message carries the text.
 */
package com.mivavan.remote;

import android.os.Parcel;
import android.os.Parcelable;

public final class RemoteError implements Parcelable {

	public static final int NO_ERROR = 0;
	public static final int PLUGIN_NOT_INSTALL = 1;
	public static final int PLUGIN_INSTALL_BUT_CANNOT_BOUND = 2;
	public static final int AUTH_FAILED = 3;
	public static final int SERVICE_NOT_READY = 4;
	public static final int APP_INCOMPATIBLE = 5;
	public static final int PLUGIN_INCOMPATIBLE = 6;
	public static final int LOCAL_PERMISSION_DENIED = 7;
	public static final int LOCAL_DECOMPRESS_FAILED = 8;

	/**
	 * ERROR (Integer.MAX_VALUE) is the catch-all code. INVALID_CODE equals Integer.MIN_VALUE. Both
	 * lie outside the 0–8 reason codes.
	 */
	public static final int ERROR = Integer.MAX_VALUE;
	public static final int INVALID_CODE = 0x80000000;

	public int code = 0;
	public String message;

	public RemoteError() {
	}
	
	public RemoteError(int code, String msg) {
		this.code = code;
		message = msg;
	}

	private RemoteError(Parcel source) {
		readFromParcel(source);
	}

	public void copyFromException(RemoteServiceException e) {
		message = e.getMessage();
		code = e.getReasonCode();
	}

	public void copyFromException(Throwable e) {
		message = e.getMessage();
		code = ERROR;
	}

	/**
	 * Fields are read in the order writeToParcel writes them, message then code. Changing either
	 * side alone corrupts unmarshalling.
	 */
	public void readFromParcel(Parcel src) {
		message = src.readString();
		code = src.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
		dest.writeInt(code);
	}

	public static final Parcelable.Creator<RemoteError> CREATOR = new Parcelable.Creator<RemoteError>() {
		public RemoteError createFromParcel(Parcel in) {
			return new RemoteError(in);
		}

		public RemoteError[] newArray(int size) {
			return new RemoteError[size];
		}
	};

}
