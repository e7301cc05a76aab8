/*
 * Runs an embedded HttpServer on the first free local port from 8000 up, sending every path to a
 * StreamHandler from the subclass. Each request is served on a cached thread pool. start does
 * nothing while a server exists. stop clears the server so a later start can bind again.
 */
package com.mivavan.remote;

import android.content.Context;

import com.mivavan.remote.model.RemoteServiceEntry;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.Executors;

public abstract class HttpServerWrapper {

	private int mPort;
	private HttpServer mServer;
	private boolean isAlive = false;
	private Context mContext;

	public HttpServerWrapper(Context context) {
		mContext = context;
	}

	public void start() throws IOException {
		if (mServer == null) {
			// Only BindException advances the port; other IOExceptions propagate at once. For
			// example, if 8000 is busy, 8001 is tried next. A failure at 9999 makes the port
			// 10000, which ends the loop and throws.
			mPort = 8000;
			boolean bindOk = false;
			// try successive ports until one can be bound
			do {
				try {
					mServer = HttpServer.create(new InetSocketAddress(mPort), 0);
					mServer.createContext("/", getStreamingHandler(mContext));
					mServer.setExecutor(Executors.newCachedThreadPool());
					mServer.start();
					isAlive = true;
					bindOk = true;
				} catch (BindException e) {
					mPort++;
				}
			} while (!bindOk && mPort < 10000);
			if (!bindOk)
				throw new IOException("Can not create local media server.");
		}
	}

	public void stop() {
		isAlive = false;
		// The server is cleared before a background thread stops it, so stop returns without
		// waiting.
		final HttpServer server = mServer;
		mServer = null;
		new Thread() {

			@Override
			public void run() {
				if (server != null)
					server.stop(0);
			}

		}.start();
	}

	public String genStreamUrl(RemoteServiceEntry entry) {
		// The title is URL-encoded, and the random rand value makes each call's URL differ. It
		// uses the port from the last start.
		return "http://localhost:" + mPort + "/" + URLEncoder.encode(entry.title) + "?id=" + entry.id + "&rand=" + new Random().nextInt(Integer.MAX_VALUE);
	}

	public boolean isAlive() {
		return isAlive;
	}

	public abstract StreamHandler getStreamingHandler(Context context);
}
