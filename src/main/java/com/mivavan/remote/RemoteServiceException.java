/*
 * An IOException carrying a reason code, which defaults to ERROR, plus an optional path, so
 * failures convert to and from RemoteError without losing the code.
 */
package com.mivavan.remote;

import java.io.IOException;

public class RemoteServiceException extends IOException {

	private static final long serialVersionUID = 1L;

	private int reasonCode = RemoteError.ERROR;
	private String path = null;

	public int getReasonCode() {
		return reasonCode;
	}

	public RemoteServiceException(int errorCode) {
		super();
		reasonCode = errorCode;
	}

	public RemoteServiceException(int reasonCode, String detailMessage, Throwable cause) {
		super(detailMessage, cause);
		this.reasonCode = reasonCode;
	}

	/**
	 * This is the inverse of RemoteError.copyFromException: message and code come from the record.
	 */
	public RemoteServiceException(RemoteError remoteError) {
		super(remoteError.message);
		reasonCode = remoteError.code;
	}

	public RemoteServiceException(String detailMessage, int code) {
		super(detailMessage);
		reasonCode = code;
	}

	/**
	 * This is the one constructor that leaves reasonCode at ERROR.
	 */
	public RemoteServiceException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public RemoteServiceException(RemoteError remoteError, String path) {
		this(remoteError);
		this.path = path;
	}

	public RemoteServiceException(int errorCode, String path) {
		this(errorCode);
		this.path = path;
	}

	public String getPath() {
		return path;
	}

}
