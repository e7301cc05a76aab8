/*
 * Drives downloads from the WebDAV share into the local folder by submitting copy intents and
 * waiting for the broadcasts the plugin sends back. It then checks the transfer's row in RDbHelper
 * and the bytes on disk. Each test calls listen before it submits, because a receiver registered
 * later would miss earlier broadcasts. A missing source must end FAILED, with a reason and no
 * local file. WebDavConn's ranged reads must start at the given offset and give back their
 * connection when a read is refused.
 */
package com.mivavan.remote.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.mivavan.explorercore.Const;
import com.mivavan.remote.db.RDbHelper;
import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.util.ServiceIntents;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;

public class DownloadTest extends PluginTest {

    @Test
    public void downloadsFileAndFolder() throws Exception {
        write(share, "a.txt", "hello");
        write(share, "docs/b.txt", "world");
        write(share, "docs/sub/c.txt", "deep");
        // ADDED, STARTED and COMPLETED are recorded in arrival order, so the index checks below
        // test the order in which the plugin broadcasts them.
        List<Intent> received = Explorer.listen(app, Const.ACTION_ADDED, Const.ACTION_STARTED,
                Const.ACTION_COMPLETED);

        ServiceIntents.submitCopy(app, server.url("a.txt"), local.getPath(), RemoteServiceEntry.FLAG_COPY, false);
        // The id taken from COMPLETED ties all three broadcasts to one transfer, which the loop
        // below checks.
        long id = Explorer.await(received, Const.ACTION_COMPLETED).getLongExtra(Const.EXTRA_ID, -1);
        assertEquals(Const.ACTION_ADDED, received.get(0).getAction());
        assertEquals(Const.ACTION_STARTED, received.get(1).getAction());
        for (Intent intent : received) {
            assertEquals(id, intent.getLongExtra(Const.EXTRA_ID, -1));
        }
        assertEquals(Const.STATUS_SUCCESSFUL, RDbHelper.getInstance(app).query(id).status);
        assertEquals("hello", read(new File(local, "a.txt")));

        // Clearing the shared list makes the next await find this folder transfer's COMPLETED, not
        // the first file's.
        received.clear();
        // A URL ending in a slash copies the whole folder, so the nested sub/c.txt must land under
        // local/docs.
        ServiceIntents.submitCopy(app, server.url("docs/"), local.getPath(), RemoteServiceEntry.FLAG_COPY, false);
        id = Explorer.await(received, Const.ACTION_COMPLETED).getLongExtra(Const.EXTRA_ID, -1);
        assertEquals(Const.STATUS_SUCCESSFUL, RDbHelper.getInstance(app).query(id).status);
        assertEquals("world", read(new File(local, "docs/b.txt")));
        assertEquals("deep", read(new File(local, "docs/sub/c.txt")));
    }

    @Test
    public void missingSourceFailsWithItsReason() throws Exception {
        List<Intent> received = Explorer.listen(app, Const.ACTION_COMPLETED);

        ServiceIntents.submitCopy(app, server.url("missing.txt"), local.getPath(), RemoteServiceEntry.FLAG_COPY, false);
        long id = Explorer.await(received, Const.ACTION_COMPLETED).getLongExtra(Const.EXTRA_ID, -1);
        RemoteServiceEntry row = RDbHelper.getInstance(app).query(id);
        assertEquals(Const.STATUS_FAILED, row.status);
        assertNotNull(row.reason);
        // A failed download must leave no partial file behind.
        assertFalse(new File(local, "missing.txt").exists());
    }

    @Test
    public void readsFromAnOffsetAndFreesRefusedReads() throws Exception {
        write(share, "a.txt", "hello");
        // Offset 2 skips the first two bytes of hello, so the stream yields llo.
        try (InputStream in = WebDavConn.getInstance().getInputStream(server.url("a.txt"), 2)) {
            assertEquals("llo", new String(in.readAllBytes()));
        }
        // more refusals than the client's pool holds connections
        within(() -> {
            for (int i = 0; i < 21; i++) {
                try {
                    // Each refused read must throw IOException before any stream is returned. If
                    // refusals kept pooled connections, a later call would block and within would
                    // fail after 30 s.
                    WebDavConn.getInstance().getInputStream(server.url("missing.txt"), 0).close();
                    fail();
                } catch (IOException expected) {
                }
            }
            return null;
        });
    }
}
