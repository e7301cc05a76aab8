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

        service.createNewDirectory(root, "newdir", error);
        assertEquals(0, error.code);
        assertTrue(new File(share, "newdir").isDirectory());

        RemoteEntry docs = service.create(server.url("docs/"), error);
        service.renameTo(docs, "papers", error);
        assertEquals(0, error.code);
        assertEquals("a", read(new File(share, "papers/a.txt")));
        assertFalse(new File(share, "docs").exists());

        RemoteEntry a = service.create(server.url("papers/a.txt"), error);
        assertEquals(server.url("papers/"), service.getParent(a, error).getPath());
        service.delete(a, error);
        assertEquals(0, error.code);
        assertFalse(new File(share, "papers/a.txt").exists());

        service.createNewFile(root, "b.txt", error);
        assertEquals(RemoteError.ERROR, error.code);
        assertNotNull(error.message);
        assertFalse(new File(share, "b.txt").exists());
    }
}
