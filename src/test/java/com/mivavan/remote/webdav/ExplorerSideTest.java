/*
 * Checks remote entries after a round trip through a Parcel, the way the explorer receives them,
 * and checks where service intents go by MIME type. An unparcelled entry reaches the plugin
 * through the EntryServiceWrapper for its protocol. That wrapper must therefore be given the bound
 * service and marked connected before any entry call, and once it is disconnected, calls fail with
 * SERVICE_NOT_READY. A second test uses an EntryServiceStub built after the service has been
 * bound. A third drains the started-service queue to see which service each intent resolves to.
 */
package com.mivavan.remote.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.EntryService;
import com.mivavan.remote.EntryServiceStub;
import com.mivavan.remote.EntryServiceWrapper;
import com.mivavan.remote.EntryStream;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.util.ServiceIntents;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Remote entries as the explorer receives them, and the intents that reach the plugin.
 */
public class ExplorerSideTest extends PluginTest {

    /**
     * Writes the entry, rewinds, and reads it back from the same parcel, so the copy holds only
     * what survives parcelling.
     */
    private static RemoteEntry received(RemoteEntry sent) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return RemoteEntry.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void receivedEntryWorksThroughBoundService() throws Exception {
        // A folder of 250 files checks that getChilds returns every entry, not just a first part.
        for (int i = 0; i < 250; i++) {
            write(share, "many/f" + i + ".txt", "x");
        }
        EntryService service = Explorer.bind(app, ProtocolType.HTTP);
        EntryServiceWrapper wrapper = EntryServiceWrapper.getInstance(ProtocolType.HTTP);
        wrapper.setEntryService(service);
        wrapper.setConnected(true);
        // create runs on the plugin's binder, and its result is parcelled to play the copy the
        // explorer gets.
        RemoteEntry many = received(service.create(server.url("many/"), new RemoteError()));

        ArrayList<ExplorerEntry> children = many.getChilds();
        assertEquals(250, children.size());
        // The parent of a top-level folder is the profile's root URL.
        assertEquals(server.profileUrl(), many.getParent().getPath());

        many.createNewDirectory("made");
        assertTrue(new File(share, "many/made").isDirectory());
        received((RemoteEntry) children.get(0)).renameTo("renamed.txt");
        assertTrue(new File(share, "many/renamed.txt").exists());
        // Count on disk: 250 files, plus the made folder, minus this deleted file, gives 250; the
        // rename keeps the count.
        received((RemoteEntry) children.get(1)).delete();
        assertEquals(250, new File(share, "many").list().length);

        try {
            // createNewFile is expected to fail here, with RemoteError.ERROR as the exception's
            // reason code, and to create nothing.
            many.createNewFile("new.txt");
            fail();
        } catch (RemoteServiceException e) {
            assertEquals(RemoteError.ERROR, e.getReasonCode());
        }
        assertFalse(new File(share, "many/new.txt").exists());

        // With the wrapper marked disconnected, the call is refused with
        // RemoteEntry.SERVICE_NOT_READY and the folder stays.
        wrapper.setConnected(false);
        try {
            many.delete();
            fail();
        } catch (RemoteServiceException e) {
            assertEquals(RemoteEntry.SERVICE_NOT_READY, e.getMessage());
        }
        assertTrue(new File(share, "many").exists());
    }

    @Test
    public void defaultBinderWorksThroughMasterFactory() throws Exception {
        write(share, "docs/a.txt", "a");
        write(share, "docs/b.txt", "b");
        // the plugin's service registers the WebDAV factory when it starts
        Explorer.bind(app, ProtocolType.HTTP);
        // The stub is built directly on the application context instead of coming from a binding.
        EntryService stub = new EntryServiceStub(app);
        RemoteError error = new RemoteError();

        RemoteEntry docs = stub.create(server.url("docs/"), error);
        EntryStream stream = stub.getEntryStream(error);
        // The stream hands out children in batches of the requested size: with two files, reads of
        // one give 1, then 1, then 0 at the end.
        stream.open(docs, error);
        assertEquals(1, stream.read(1, error).size());
        assertEquals(1, stream.read(1, error).size());
        assertEquals(0, stream.read(1, error).size());
        stream.close(error);

        List<RemoteEntry> children = stub.getChilds(docs, error);
        // Listing order is not relied on, so a.txt is picked by name.
        RemoteEntry a = children.get(0).getName().equals("a.txt") ? children.get(0) : children.get(1);
        stub.renameTo(a, "c.txt", error);
        stub.delete(stub.create(server.url("docs/b.txt"), error), error);
        // One RemoteError is shared by every call here, and a single check of its code follows the
        // chain.
        assertEquals(0, error.code);
        // After a.txt is renamed to c.txt and b.txt is deleted, only c.txt remains.
        assertEquals("[c.txt]", Arrays.toString(new File(share, "docs").list()));
    }

    @Test
    public void serviceIntentsReachThePluginByMimeType() throws Exception {
        RemoteEntry entry = new RemoteEntry(server.url("a.txt"));
        ArrayList<RemoteEntry> entries = new ArrayList<RemoteEntry>();
        // Six intents of five kinds are started, and only the last removal names HTTPS.
        ServiceIntents.submitCopy(app, "/sdcard/a.txt", server.url(""), RemoteServiceEntry.FLAG_COPY, false);
        ServiceIntents.submitStreaming(app, entry);
        ServiceIntents.submitStreamingList(app, entries, ProtocolType.HTTP);
        ServiceIntents.submitRemove(app, 1, ProtocolType.HTTP);
        ServiceIntents.submitSync(app, "/sdcard/a", server.url(""), RemoteServiceEntry.FLAG_SYNC,
                RemoteServiceEntry.FLAG_SYNC_TIME, RemoteServiceEntry.FLAG_SYNC_MIME_ALL);
        ServiceIntents.submitRemove(app, 1, ProtocolType.HTTPS);
        List<String> reached = new ArrayList<String>();
        Intent intent;
        // getNextStartedService returns the recorded intents in order, and HostShadow.serviceFor
        // resolves each one by action and MIME type.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            reached.add(HostShadow.serviceFor(intent).getClass().getSimpleName());
        }
        // Every HTTP intent reaches WebDavService, and the HTTPS removal reaches WebSDavService.
        assertEquals("[WebDavService, WebDavService, WebDavService, WebDavService, WebDavService, WebSDavService]",
                reached.toString());
    }
}
