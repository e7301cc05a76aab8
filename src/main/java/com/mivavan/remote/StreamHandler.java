/*
 * Serves remote file entries over HTTP. Each GET request carries an id query parameter, which is
 * looked up in the database, turned into a RemoteEntry through the factory, and copied to the
 * response body, either whole or from a byte offset given in a Range header. handle wraps every
 * request in preHandle and posHandle, which share a count of requests in progress on the instance.
 * When that count drops to zero, a stop callback is posted on the given Handler to run twelve
 * minutes later, and a new request cancels it. Subclasses supply onShouldStop and may override
 * getRemoteEntry.
 */
package com.mivavan.remote;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.remote.db.RDbHelper;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.util.L;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URI;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public abstract class StreamHandler implements HttpHandler {

    /**
     * Size of the buffer handle reads into before each write to the response body.
     */
    protected static final int BUFFER_SIZE = 8192;

    protected static final String PARAM_ID = "id";

    /**
     * Twelve minutes in milliseconds: the idle time after the last request finishes before
     * onShouldStop runs.
     */
    protected static final int TIME_TO_STOP = 12 * 60 * 1000;

    protected Context context;

    /**
     * Handler that times the stop callback; preHandle and posHandle remove mStopRunnable from it
     * and post it again.
     */
    private Handler mHandler;

    /**
     * Posted with a delay when no request is in progress; it runs on the Handler's thread, so
     * onShouldStop runs there too.
     */
    private Runnable mStopRunnable = new Runnable() {

        public void run() {
            onShouldStop();
        }
    };

    /**
     * Number of requests between preHandle and posHandle; it is read and changed only in those two
     * synchronized methods.
     */
    private int mProcessingRequest = 0;

    public StreamHandler(Context context, Handler handler) {
        this.context = context;
        this.mHandler = handler;
    }

    /**
     * Splits the query on '&' and each pair at its first '=', then percent-decodes both sides.
     * Pairs without '=' or whose decoding fails are dropped, keys are trimmed, and a later
     * duplicate key replaces an earlier one. A null URI or an empty query gives empty Properties.
     * For example, 'id=42&x' yields only id -> 42.
     */
    public Properties decodeParms(URI uri) {
        Properties p = new Properties();
        if (uri != null) {
            String parms = uri.getQuery();
            if (!TextUtils.isEmpty(parms)) {
                StringTokenizer st = new StringTokenizer(parms, "&");
                while (st.hasMoreTokens()) {
                    String e = st.nextToken();
                    int sep = e.indexOf('=');
                    if (sep >= 0) {
                        String key = decodePercent(e.substring(0, sep));
                        String value = decodePercent(e.substring(sep + 1));
                        if (key != null && value != null) {
                            p.put(key.trim(), value);
                        }
                    }
                }
            }
        }
        return p;
    }

    /**
     * Turns '+' into a space and each '%' plus two hex digits into the char of that value, one
     * char per escape. A '%' with fewer than two following chars, or with non-hex digits, throws
     * inside the try and null is returned. For example, 'a%2Fb' gives 'a/b', while 'a%2' gives
     * null.
     */
    private String decodePercent(String str) {
        String decoded = null;

        try {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                switch (c) {
                case '+':
                    sb.append(' ');
                    break;
                case '%':
                    sb.append((char)Integer.parseInt(str.substring(i + 1, i + 3), 16));
                    i += 2;
                    break;
                default:
                    sb.append(c);
                    break;
                }
            }
            decoded = sb.toString();
        } catch (Exception e) {
        }
        return decoded;
    }

    /**
     * Reads a raw resource line by line with the platform default charset and ends every line, the
     * last included, with a newline; any failure returns whatever was read so far, possibly
     * nothing.
     */
    public StringBuffer read(Context context, int resId) {
        StringBuffer buff = new StringBuffer();
        try {
            InputStream fstream = context.getResources().openRawResource(resId);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                buff.append(strLine).append("\n");
            }
            in.close();
        } catch (Exception e) {
            // Ignore
        }
        return buff;
    }

    /**
     * Answers GET with 200 and the whole entry, or 206 from a byte offset. It sends 416 when the
     * offset is at or past the end, 400 for a missing or negative id, 404 for an unknown id, and
     * 405 for any other method.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        preHandle(exchange);
        InputStream fis = null;
        try {
            String method = exchange.getRequestMethod();
            if (method.equalsIgnoreCase("GET")) {
                Headers response = exchange.getResponseHeaders();

                String range = null;
                Headers headers = exchange.getRequestHeaders();
                List<String> uaList;
                // Headers.get returns the values as a list; its toString form, such as
                // '[bytes=100-]', is kept and the brackets are stripped below.
                if ((uaList = headers.get("range")) != null) {
                    range = uaList.toString();
                }

                long startFrom = 0;
                long endAt = -1;

                if (range != null) {
                    range = range.replace("[", "");
                    range = range.replace("]", "");
                    if (range.startsWith("bytes=")) {
                        range = range.substring("bytes=".length());
                        // Only the number before '-' is parsed, and only when '-' is not the first
                        // char. 'bytes=100-' gives startFrom 100, while 'bytes=-500' leaves
                        // startFrom 0 and takes the full 200 path. endAt stays -1 here and is set
                        // to the last byte later.
                        int minus = range.indexOf('-');
                        try {
                            if (minus > 0) {
                                startFrom = Long.parseLong(range.substring(0, minus));
                                L.e("load input stream from: %s ----> %s", startFrom, endAt);
                            }
                        } catch (NumberFormatException nfe) {
                            startFrom = 0;
                            endAt = -1;
                            nfe.printStackTrace();
                        }
                    }
                }

                Properties params = decodeParms(exchange.getRequestURI());
                String sid = params.getProperty(PARAM_ID);
                long id;
                try {
                    // A non-numeric id becomes -1, so it takes the same 400 path below as a
                    // missing one.
                    id = sid == null ? -1 : Long.parseLong(sid);
                } catch (NumberFormatException nfe) {
                    id = -1;
                }
                if (sid == null || id < 0) {
                    exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1);
                    return;
                }
                RemoteServiceEntry entry = RDbHelper.getInstance(context).query(id);
                if (entry == null) {
                    exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
                    return;
                }

                RemoteEntry rentry = getRemoteEntry(entry);
                String mime = rentry.getMIMEStr();
                if (!TextUtils.isEmpty(mime)) {
                    response.set("Content-Type", mime);
                    L.e("Content-Type: %s", mime);
                }

                int n = 0;
                byte[] buf = new byte[BUFFER_SIZE];

                // The stream opens at the first byte; for a range request it is skipped forward
                // before the copy.
                fis = rentry.getInputStream();
                OutputStream os = exchange.getResponseBody();

                L.e("open output stream +++++++++++++++++++++  ");
                long fileLen = rentry.getSize();
                long dataLen;
                boolean error = false;

                // A Range header that asks for offset 0 is answered as a full 200 response,
                // because startFrom must be positive to get into this branch.
                if (range != null && startFrom > 0) {
                    // A start at or past the end cannot be served, so 416 is sent with no body and the
                    // copy loop is skipped.
                    if (startFrom >= fileLen) {
                        response.add("Content-Range", "bytes 0-0/" + fileLen);
                        // 416 Requested Range Not Satisfiable
                        exchange.sendResponseHeaders(416, -1);
                        error = true;
                    } else {
                        // Worked case: fileLen 1000 with 'bytes=100-' gives endAt 999, dataLen 900
                        // and Content-Range 'bytes 100-999/1000'.
                        if (endAt < 0) {
                            endAt = fileLen - 1;
                        }

                        dataLen = endAt - startFrom + 1;
                        if (dataLen < 0) {
                            dataLen = 0;
                        }
                        // skip() may skip fewer bytes than asked, so it is called until all are skipped.
                        for (long left = startFrom, skipped; left > 0 && (skipped = fis.skip(left)) > 0; left -= skipped);

                        //load to header response
                        response.add("Content-Length", "" + dataLen);
                        response.add("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
                        // A positive length makes the server expect exactly dataLen body bytes
                        // after these headers.
                        exchange.sendResponseHeaders(HttpURLConnection.HTTP_PARTIAL, dataLen);

                        L.e("load input stream from: %s ----> %s / %s", startFrom, endAt, dataLen);
                    }

                } else {
                    // sendResponseHeaders treats a length of 0 as unknown and switches to chunked
                    // encoding, so an empty entry is sent chunked.
                    exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, rentry.getSize());

                }

                if (!error) {
                    BufferedInputStream bis = new BufferedInputStream(fis);

                    try {
                        // read returns -1 at the end of the stream, and a 0 return also ends the
                        // loop.
                        while ((n = bis.read(buf)) > 0) {
                            try {
                                os.write(buf, 0, n);
                            } catch (SocketException e) {
                                // the client closed the connection
                                break;
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("LMCHANH", "BUFFER SIZE: " + n);
                    } finally {
                        try {
                            // The entry stream is closed here and again in the outer finally; the
                            // outer close covers the paths that return before this copy.
                            fis.close();
                            bis.close();
                        } catch (Throwable e) {

                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // A length of -1 sends the status with no response body.
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_METHOD, -1);
            }
        } finally {
            // Every path ends here, failures included: the entry's stream is closed, closing the
            // exchange ends the response so a kept-alive connection can take the next request,
            // and the request count is lowered.
            if (fis != null) {
                fis.close();
            }
            exchange.close();
            posHandle(exchange);
        }
    }


    /**
     * With no stream, it opens a fresh one from the entry at its start and ignores startFrom.
     * Otherwise it makes a single skip call of startFrom bytes on the given stream and returns
     * that same stream.
     */
    protected InputStream getInputStreaming(RemoteEntry entry, InputStream fis, long startFrom) throws IOException {
        if (fis == null) {
            fis = entry.getInputStream();

        } else {
            fis.skip(startFrom);
        }

        return fis;

    }

    /**
     * Builds the entry from the stored src through the shared factory and casts the result; a
     * factory result that is not a RemoteEntry throws ClassCastException.
     */
    protected RemoteEntry getRemoteEntry(RemoteServiceEntry entry) throws IOException {

        return (RemoteEntry)MasterFactory.getInstance().create(entry.src);
    }

    /**
     * Runs first in handle and cancels any pending stop, so onShouldStop cannot fire while this
     * request is being served.
     */
    protected synchronized void preHandle(HttpExchange exchange) {
        mProcessingRequest++;
        mHandler.removeCallbacks(mStopRunnable);
    }

    /**
     * Once no request remains, the stop timer is armed; the next request cancels it.
     */
    protected synchronized void posHandle(HttpExchange exchange) {
        mProcessingRequest--;
        if (mProcessingRequest == 0) {
            // Removing before posting keeps at most one pending stop callback, so the
            // twelve-minute wait restarts from this moment.
            mHandler.removeCallbacks(mStopRunnable);
            mHandler.postDelayed(mStopRunnable, TIME_TO_STOP);
        }

    }

    /**
     * Runs on the Handler's thread after TIME_TO_STOP has passed with no request in progress.
     */
    protected abstract void onShouldStop();
}
