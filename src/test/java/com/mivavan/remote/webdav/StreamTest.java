package com.mivavan.remote.webdav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;

import com.mivavan.explorercore.Const;
import com.mivavan.remote.EntryService;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.util.ServiceIntents;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/**
 * Streaming files and lists through the plugin's local HTTP server.
 */
public class StreamTest extends PluginTest {

    private final byte[] song = new byte[20000];

    private RemoteEntry entry(String name) throws Exception {
        EntryService service = Explorer.bind(app, ProtocolType.HTTP);
        RemoteError error = new RemoteError();
        return service.create(server.url(name), error);
    }

    private Intent stream(RemoteEntry entry) throws Exception {
        ServiceIntents.submitStreaming(app, entry);
        final Intent[] viewer = new Intent[1];
        Explorer.waitFor(() -> (viewer[0] = shadowOf(app).getNextStartedActivity()) != null);
        return viewer[0];
    }

    private static HttpURLConnection get(String url, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setReadTimeout(5000);
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }

    private static byte[] body(HttpURLConnection connection) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    @Test
    public void streamsFileWithRanges() throws Exception {
        new Random(1).nextBytes(song);
        Files.write(new File(share, "song.mp3").toPath(), song);

        Intent viewer = stream(entry("song.mp3"));
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("audio/mpeg", viewer.getType());
        String url = viewer.getDataString();
        assertArrayEquals(song, body(get(url, null)));

        // a second request on the kept-alive connection, from byte 12345 on
        HttpURLConnection tail = get(url, "bytes=12345-");
        assertEquals(206, tail.getResponseCode());
        assertEquals("bytes 12345-19999/20000", tail.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(song, 12345, 20000), body(tail));

        HttpURLConnection past = get(url, "bytes=20000-");
        assertEquals(416, past.getResponseCode());
        assertEquals(0, past.getContentLengthLong());
        HttpURLConnection head = get(url, null);
        head.setRequestMethod("HEAD");
        assertEquals(405, head.getResponseCode());
        String base = url.substring(0, url.indexOf('?'));
        assertEquals(400, get(base, null).getResponseCode());
        assertEquals(400, get(base + "?id=x", null).getResponseCode());
        assertEquals(404, get(base + "?id=9999", null).getResponseCode());

        // the same source again reuses its row
        String again = stream(entry("song.mp3")).getDataString();
        assertEquals(Uri.parse(url).getQueryParameter("id"), Uri.parse(again).getQueryParameter("id"));
    }

    @Test
    public void attachesSubtitleOfVideo() throws Exception {
        write(share, "my.films/movie.mp4", "frames");
        write(share, "my.films/movie.srt", "1\n00:00:01,000 --> 00:00:02,000\nHello\n");

        Intent viewer = stream(entry("my.films/movie.mp4"));
        assertEquals("video/mp4", viewer.getType());
        Parcelable[] subs = viewer.getParcelableArrayExtra("subs");
        assertEquals(1, subs.length);
        assertEquals("1\n00:00:01,000 --> 00:00:02,000\nHello\n", new String(body(get(subs[0].toString(), null))));

        // no subtitle beside this one
        write(share, "clip.mp4", "frames");
        assertNull(stream(entry("clip.mp4")).getParcelableArrayExtra("subs"));
    }

    @Test
    public void stopsWhenIdle() throws Exception {
        write(share, "a.mp3", "aaa");
        String url = stream(entry("a.mp3")).getDataString();
        Service service = HostShadow.serviceFor(new Intent(Const.ACTION_BIND_SERVICE).setType(Const.TYPES.get(ProtocolType.HTTP)));
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals("aaa", new String(body(get(url, null))));

        // a request that fails on the way still ends
        new File(share, "a.mp3").delete();
        try {
            body(get(url, null));
            fail();
        } catch (IOException expected) {
        }
        Explorer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(12));
            return shadowOf(service).isStoppedBySelf();
        });
    }

    @Test
    public void streamsListInOrder() throws Exception {
        write(share, "a.mp3", "aaa");
        write(share, "b.mp3", "bbbb");
        List<Intent> received = Explorer.listen(app, Const.ACTION_STREAM_ALREADY_LIST);

        ArrayList<RemoteEntry> entries = new ArrayList<RemoteEntry>();
        entries.add(entry("b.mp3"));
        entries.add(entry("a.mp3"));
        ServiceIntents.submitStreamingList(app, entries, ProtocolType.HTTP);
        ArrayList<String> urls = Explorer.await(received, Const.ACTION_STREAM_ALREADY_LIST)
                .getStringArrayListExtra(Const.EXTRA_SRC);
        assertEquals(2, urls.size());
        assertEquals("bbbb", new String(body(get(urls.get(0), null))));
        assertEquals("aaa", new String(body(get(urls.get(1), null))));
    }
}
