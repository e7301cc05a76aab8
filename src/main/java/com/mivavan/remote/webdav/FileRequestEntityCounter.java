/*
 * Streams a local file as an HTTP request body for Commons HttpClient, reporting each chunk
 * written to a progress listener and stopping when the listener asks to cancel.
 */
package com.mivavan.remote.webdav;

import com.mivavan.explorercore.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.RequestEntity;

public class FileRequestEntityCounter implements RequestEntity {

	public interface ProgressListener {
		void transferred(long tranferedBytes);

		boolean isCancelable();
	}

	final File file;
	final String contentType;

	private ProgressListener listener = new ProgressListener() {

		@Override
		public void transferred(long tranferedBytes) {

		}

		@Override
		public boolean isCancelable() {
			return false;
		}
	};

	public FileRequestEntityCounter(File file, ProgressListener listener) {
		super();
		if (file == null) {
			throw new IllegalArgumentException("File may not be null");
		}
		this.file = file;
		this.contentType = "application/octet-stream; charxset=ISO-8859-1";
		this.listener = listener;
	}

	public long getContentLength() {
		// The length is read from the file when asked, so the file must not change size before
		// writeRequest sends it.
		return this.file.length();
	}

	public String getContentType() {
		return this.contentType;
	}

	public boolean isRepeatable() {
		// A fresh stream is opened on every writeRequest call, so the body can be sent again on a
		// retry.
		return true;
	}

	public void writeRequest(OutputStream out) throws IOException {
		byte[] tmp = new byte[Const.BUFFER_SIZE];
		int i;
		InputStream instream = new FileInputStream(this.file);
		try {
			while ((i = instream.read(tmp)) >= 0) {
				// Cancellation is checked after each read, so the chunk just read is not written, and
				// the request ends with an error instead of a short body.
				if (listener.isCancelable()) {
					throw new InterruptedIOException("cancelled");
				}
				out.write(tmp, 0, i);
				// Reports the size of this chunk, not a running total; the listener must sum them.
				listener.transferred(i);
			}
		} finally {
			instream.close();
		}
	}

}
