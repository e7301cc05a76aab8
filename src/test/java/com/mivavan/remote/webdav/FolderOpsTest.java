/*
 * Exercises folder operations on the WebDAV share through the EntryService binder the plugin
 * returns, and checks each result in the shared folder on disk. One RemoteError is reused across
 * calls, and its code is checked after each call whose outcome matters. The second test repeats
 * refused operations inside a time limit, so a refusal that kept its connection would make later
 * calls block.
 */
package com.mivavan.remote.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivavan.remote.EntryService;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;

import org.junit.Test;

/**
 * Folder operations through the bound service's EntryService.
 */
public class FolderOpsTest extends PluginTest {

    @Test
    public void makesRenamesAndDeletes() throws Exception {
        write(share, "docs/a.txt", "a");
        EntryService service = Explorer.bind(app, ProtocolType.HTTP);
        RemoteError error = new RemoteError();
        RemoteEntry root = service.create(server.profileUrl(), error);

        // A name with a space must become a folder of exactly that name.
        service.createNewDirectory(root, "new dir", error);
        assertEquals(0, error.code);
        assertTrue(new File(share, "new dir").isDirectory());

        RemoteEntry docs = service.create(server.url("docs/"), error);
        service.renameTo(docs, "my papers", error);
        assertEquals(0, error.code);
        assertEquals("a", read(new File(share, "my papers/a.txt")));
        assertFalse(new File(share, "docs").exists());

        // The renamed folder's URL carries the space percent-encoded, and getParent returns that
        // encoded form ending in a slash.
        RemoteEntry a = service.create(server.url("my%20papers/a.txt"), error);
        assertEquals(server.url("my%20papers/"), service.getParent(a, error).getPath());
        service.delete(a, error);
        assertEquals(0, error.code);
        assertFalse(new File(share, "my papers/a.txt").exists());

        // Creating a file is expected to fail with ERROR and a message, and to write nothing to
        // the share.
        service.createNewFile(root, "b.txt", error);
        assertEquals(RemoteError.ERROR, error.code);
        assertNotNull(error.message);
        assertFalse(new File(share, "b.txt").exists());
    }

    @Test
    public void refusedOperationsFreeTheirConnections() throws Exception {
        write(share, "gone.txt", "g");
        new File(share, "kept").mkdir();
        EntryService service = Explorer.bind(app, ProtocolType.HTTP);
        RemoteError error = new RemoteError();
        RemoteEntry root = service.create(server.profileUrl(), error);
        RemoteEntry gone = service.create(server.url("gone.txt"), error);
        // gone.txt is deleted first, so renaming or deleting it again is refused.
        service.delete(gone, error);
        // more refusals than the client's pool holds connections
        within(() -> {
            for (int i = 0; i < 21; i++) {
                // kept already exists, so making it again is refused.
                service.createNewDirectory(root, "kept", error);
                assertEquals(RemoteError.ERROR, error.code);
                service.renameTo(gone, "back.txt", error);
                assertEquals(RemoteError.ERROR, error.code);
                service.delete(gone, error);
                assertEquals(RemoteError.ERROR, error.code);
                // Creating an entry under a folder that does not exist is repeated too, but its
                // error code is not checked.
                service.create(server.url("missing/x.txt"), error);
            }
            return null;
        });
    }
}
