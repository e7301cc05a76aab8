/*
 * Checks that a removal request drops a transfer whatever its state, and that a status request
 * reports the running one. A finished transfer's row is deleted first. The server is then slowed
 * so that one copy stays running while a second waits. This lets the test read the first one's
 * status, remove the pending one outright, and cancel the running one. Each step clears the shared
 * broadcast list before its request, so that await finds that step's broadcast.
 */
package com.mivavan.remote.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.mivavan.explorercore.Const;
import com.mivavan.remote.db.RDbHelper;
import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.util.ServiceIntents;

import java.io.File;
import java.util.List;

import org.junit.Test;

/**
 * Removing queued transfers and asking for the running one's status.
 */
public class QueueTest extends PluginTest {

    @Test
    public void removesFinishedPendingAndRunningTransfers() throws Exception {
        write(share, "a.txt", "first");
        write(share, "b.txt", "second");
        RDbHelper db = RDbHelper.getInstance(app);
        List<Intent> received = Explorer.listen(app, Const.ACTION_STARTED, Const.ACTION_COMPLETED,
                Const.ACTION_REMOVED, Const.ACTION_STATUS);

        ServiceIntents.submitCopy(app, server.url("a.txt"), local.getPath(), RemoteServiceEntry.FLAG_COPY, false);
        long done = Explorer.await(received, Const.ACTION_COMPLETED).getLongExtra(Const.EXTRA_ID, -1);
        received.clear();
        ServiceIntents.submitRemove(app, done, ProtocolType.HTTP);
        assertEquals(done, Explorer.await(received, Const.ACTION_REMOVED).getLongExtra(Const.EXTRA_ID, -1));
        assertNull(db.query(done));

        // the running transfer waits on the server while the second one stays pending
        server.waitMillis = 3000;
        received.clear();
        ServiceIntents.submitCopy(app, server.url("b.txt"), local.getPath(), RemoteServiceEntry.FLAG_COPY, false);
        // Awaiting STARTED rather than COMPLETED leaves b.txt mid-transfer while the server waits.
        long running = Explorer.await(received, Const.ACTION_STARTED).getLongExtra(Const.EXTRA_ID, -1);
        ServiceIntents.submitCopy(app, server.url("a.txt"), local.getPath(), RemoteServiceEntry.FLAG_COPY, false);
        // The second copy is only queued, and the wait ends once one row counts as pending.
        Explorer.waitFor(() -> db.getStatusInQueueCount(Const.STATUS_PENDING) == 1);
        // The pending transfer's id is looked up in the database by its status column.
        long pending = db.query(null, "_status=?", new String[] {"3"}).get(0).id;

        ServiceIntents.getStatus(app);
        Intent status = Explorer.await(received, Const.ACTION_STATUS);
        assertEquals(running, status.getLongExtra(Const.EXTRA_ID, -1));
        assertEquals("b.txt", status.getStringExtra(Const.EXTRA_NAME));
        // The total of 6 is the length of second, and 0 processed shows that no bytes have been
        // counted yet while the server delays.
        assertEquals(6, status.getLongExtra(Const.EXTRA_TOTAL_COUNT, -1));
        assertEquals(0, status.getLongExtra(Const.EXTRA_PROCESSED_COUNT, -1));

        received.clear();
        ServiceIntents.submitRemove(app, pending, ProtocolType.HTTP);
        assertEquals(pending, Explorer.await(received, Const.ACTION_REMOVED).getLongExtra(Const.EXTRA_ID, -1));
        // A pending transfer's row is deleted outright.
        assertNull(db.query(pending));

        received.clear();
        ServiceIntents.submitRemove(app, running, ProtocolType.HTTP);
        assertEquals(running, Explorer.await(received, Const.ACTION_REMOVED).getLongExtra(Const.EXTRA_ID, -1));
        // The running transfer's row is kept and marked CANCEL instead, and the local file must
        // not have reached the full 6 bytes.
        assertEquals(Const.STATUS_CANCEL, db.query(running).status);
        assertFalse(new File(local, "b.txt").length() == 6);
    }
}
