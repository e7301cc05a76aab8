/*
 * Lists a WebDAV share through the bound HTTP entry service. The share holds a text file, a folder
 * and a 3 GiB file; the service creates the root from the server's profile URL, and an EntryStream
 * reads its children. Rows of name, size and folder flag are then compared as one sorted list.
 */
package com.mivavan.remote.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivavan.explorercore.CoreApplication;
import com.mivavan.remote.EntryService;
import com.mivavan.remote.EntryStream;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.db.RDbHelper;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class BrowseTest extends PluginTest {

    @Test
    public void listsShareThroughBoundService() throws Exception {
        write(share, "a.txt", "hello");
        new File(share, "docs").mkdir();
        try (RandomAccessFile big = new RandomAccessFile(new File(share, "big.bin"), "rw")) {
            // 3L << 30 is 3221225472 bytes, beyond int range, so the expected row shows whether
            // the size comes through uncut.
            big.setLength(3L << 30);
        }
        assertTrue(app instanceof CoreApplication);
        // the provider answers: an empty queue, not a failed query
        assertEquals(0, RDbHelper.getInstance(app).getInQueueCount());

        EntryService service = Explorer.bind(app, ProtocolType.HTTP);
        RemoteError error = new RemoteError();
        RemoteEntry root = service.create(server.profileUrl(), error);
        // A code of 0 in RemoteError means no failure; the calls below report through the same
        // object.
        assertEquals(0, error.code);
        assertTrue(root.isDirectory());

        EntryStream stream = service.getEntryStream(error);
        stream.open(root, error);
        List<RemoteEntry> children = new ArrayList<RemoteEntry>(stream.read(200, error));
        stream.close(error);
        assertEquals(0, error.code);

        List<String> rows = new ArrayList<String>();
        for (RemoteEntry child : children) {
            rows.add(child.getName() + " " + child.getSize() + " " + child.isDirectory());
        }
        // Sorted so the check doesn't rely on the order in which the server lists entries.
        Collections.sort(rows);
        assertEquals("[a.txt 5 false, big.bin 3221225472 false, docs 0 true]", rows.toString());
    }
}
