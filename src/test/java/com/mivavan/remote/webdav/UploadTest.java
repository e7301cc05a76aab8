package com.mivavan.remote.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.mivavan.explorercore.Const;
import com.mivavan.remote.db.RDbHelper;
import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.util.ServiceIntents;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.Test;

/**
 * Uploads, moves both ways, and the failures they rest on.
 */
public class UploadTest extends PluginTest {

    private int transfer(String src, String dest, int flag) throws Exception {
        List<Intent> received = Explorer.listen(app, Const.ACTION_COMPLETED);
        ServiceIntents.submitCopy(app, src, dest, flag, false);
        long id = Explorer.await(received, Const.ACTION_COMPLETED).getLongExtra(Const.EXTRA_ID, -1);
        return RDbHelper.getInstance(app).query(id).status;
    }

    @Test
    public void uploadsFileAndFolder() throws Exception {
        new File(share, "docs").mkdir();
        File file = write(local, "a b.txt", "hello");
        write(local, "pics/p1.jpg", "one");
        write(local, "pics/p2.jpg", "two");

        assertEquals(Const.STATUS_SUCCESSFUL, transfer(file.getPath(), server.url("docs/"), RemoteServiceEntry.FLAG_COPY));
        assertEquals("hello", read(new File(share, "docs/a b.txt")));
        assertEquals(Const.STATUS_SUCCESSFUL, transfer(new File(local, "pics").getPath(), server.url("docs/"), RemoteServiceEntry.FLAG_COPY));
        assertEquals("one", read(new File(share, "docs/pics/p1.jpg")));
        assertEquals("two", read(new File(share, "docs/pics/p2.jpg")));
        assertTrue(file.exists());
    }

    @Test
    public void movesBothWays() throws Exception {
        File file = write(local, "up.txt", "up");
        write(local, "dir/in.txt", "in");
        write(share, "down/d.txt", "down");

        assertEquals(Const.STATUS_SUCCESSFUL, transfer(file.getPath(), server.url(""), RemoteServiceEntry.FLAG_MOVE));
        assertEquals("up", read(new File(share, "up.txt")));
        assertFalse(file.exists());
        assertEquals(Const.STATUS_SUCCESSFUL, transfer(new File(local, "dir").getPath(), server.url(""), RemoteServiceEntry.FLAG_MOVE));
        assertEquals("in", read(new File(share, "dir/in.txt")));
        assertFalse(new File(local, "dir").exists());

        assertEquals(Const.STATUS_SUCCESSFUL, transfer(server.url("down/"), local.getPath(), RemoteServiceEntry.FLAG_MOVE));
        assertEquals("down", read(new File(local, "down/d.txt")));
        assertFalse(new File(share, "down").exists());
    }

    @Test
    public void failedMoveKeepsSource() throws Exception {
        // a file stands where the folder should land
        write(share, "docs/d.txt", "kept");
        write(local, "docs", "a file");
        assertEquals(Const.STATUS_FAILED, transfer(server.url("docs/"), local.getPath(), RemoteServiceEntry.FLAG_MOVE));
        assertTrue(new File(share, "docs/d.txt").exists());

        // the server refuses a PUT into a folder that does not exist
        File file = write(local, "b.txt", "refused");
        assertEquals(Const.STATUS_FAILED, transfer(file.getPath(), server.url("nowhere/"), RemoteServiceEntry.FLAG_MOVE));
        assertTrue(file.exists());
        assertFalse(new File(share, "nowhere").exists());
    }

    @Test
    public void cancelsRunningUpload() throws Exception {
        File big = new File(local, "big.bin");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(64L << 20);
        }
        // the server takes the body late, so the upload is still writing when it is cancelled
        server.waitMillis = 3000;
        List<Intent> received = Explorer.listen(app, Const.ACTION_STARTED, Const.ACTION_REMOVED);
        ServiceIntents.submitCopy(app, big.getPath(), server.url(""), RemoteServiceEntry.FLAG_MOVE, false);
        long id = Explorer.await(received, Const.ACTION_STARTED).getLongExtra(Const.EXTRA_ID, -1);
        Service service = HostShadow.serviceFor(new Intent(Const.ACTION_BIND_SERVICE).setType(Const.TYPES.get(ProtocolType.HTTP)));
        assertFalse(shadowOf(service).isStoppedBySelf());
        ServiceIntents.submitRemove(app, id, ProtocolType.HTTP);
        assertEquals(id, Explorer.await(received, Const.ACTION_REMOVED).getLongExtra(Const.EXTRA_ID, -1));
        assertEquals(Const.STATUS_CANCEL, RDbHelper.getInstance(app).query(id).status);
        assertTrue(big.exists());
    }
}
