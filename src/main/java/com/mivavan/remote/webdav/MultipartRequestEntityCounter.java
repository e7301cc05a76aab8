/*
 * Wraps a multipart request body so every byte the base class writes is counted. writeRequest
 * swaps the output stream for a counting wrapper that forwards each write and then tells the
 * listener how many bytes went through.
 */
package com.mivavan.remote.webdav;

import android.util.Log;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class MultipartRequestEntityCounter extends MultipartRequestEntity {

    private final MultipartRequestEntityCounter.ProgressListener listener;

    public static interface ProgressListener {

        void transferred(long tranferedBytes);
    }

    static class CountingOutputStream extends FilterOutputStream {

        private final MultipartRequestEntityCounter.ProgressListener listener;

        CountingOutputStream(final OutputStream out,
                             final MultipartRequestEntityCounter.ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        @Override
		public void write(byte[] b, int off, int len) throws IOException {
            // Writes the chunk straight to the wrapped stream, skipping the base class's
            // byte-by-byte path through write(int), so each byte is counted once.
            this.out.write(b, off, len);
            this.listener.transferred(len);
        }

        public void write(int b) throws IOException {
            this.out.write(b);
            this.listener.transferred(1);
        }

        @Override
		public void write(byte[] buffer) throws IOException {
            // Overridden so the array goes out in one call and is reported once by its length.
            out.write(buffer);
            this.listener.transferred(buffer.length);
        }

    }

    	@Override
	public String getContentType() {
		String contentype = super.getContentType();
		// Logs the content type, boundary included, at error level on every call.
		Log.e("wwwwwww","tranfered bytes " + "----------- "+ contentype);
    	return contentype;
	}

	public MultipartRequestEntityCounter(
            final Part[] parts, HttpMethodParams params,
            final MultipartRequestEntityCounter.ProgressListener listener) {
        super(parts, params);
        this.listener = listener;
    }

   @Override
	public void writeRequest(final OutputStream out) throws IOException {
        // A stream that already counts is passed through as is, so bytes are not reported twice.
        super
                .writeRequest(
                        out instanceof MultipartRequestEntityCounter.CountingOutputStream ? out
                                : new MultipartRequestEntityCounter.CountingOutputStream(
                                out, this.listener));
    }

}
