package com.mivavan.remote.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mivavan.explorercore.Const;
import com.mivavan.remote.db.RDbHelper;
import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.model.SyncLog;
import com.mivavan.remote.sync.SyncIndexer;
import com.mivavan.remote.util.ServiceIntents;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Syncing a local folder and a share folder through SUBMIT_SYNC.
 */
public class SyncTest extends PluginTest {

    private long sync(String src, String dest, int type, int check, int kind) throws Exception {
        List<Intent> received = Explorer.listen(app, Const.ACTION_COMPLETED);
        ServiceIntents.submitSync(app, src, dest, type, check, kind);
        long id = Explorer.await(received, Const.ACTION_COMPLETED).getLongExtra(Const.EXTRA_ID, -1);
        assertEquals(Const.STATUS_SUCCESSFUL, RDbHelper.getInstance(app).query(id).status);
        return id;
    }

    @Test
    public void oneWayCopiesNewAndChangedFiles() throws Exception {
        File mine = new File(local, "mine");
        write(mine, "a.txt", "new");
        write(mine, "b.txt", "changed");
        write(mine, "c.txt", "local c").setLastModified(1000000000000L);
        write(mine, "pics/p.jpg", "jpeg");
        write(share, "target/b.txt", "old").setLastModified(1000000000000L);
        write(share, "target/c.txt", "remote c");

        long id = sync(mine.getPath(), server.url("target/"), RemoteServiceEntry.FLAG_SYNC,
                RemoteServiceEntry.FLAG_SYNC_TIME, RemoteServiceEntry.FLAG_SYNC_MIME_ALL);
        assertEquals("new", read(new File(share, "target/a.txt")));
        assertEquals("changed", read(new File(share, "target/b.txt")));
        assertEquals("remote c", read(new File(share, "target/c.txt")));
        assertEquals("jpeg", read(new File(share, "target/pics/p.jpg")));

        List<String> steps = new ArrayList<String>();
        for (SyncLog log : RDbHelper.getInstance(app).getLog(id)) {
            steps.add(log.action + " " + log.status + " " + new File(log.srcPath).getName());
        }
        Collections.sort(steps);
        assertEquals("[0 5 a.txt, 0 5 b.txt, 0 5 p.jpg, 1 5 pics]", steps.toString());
    }

    @Test
    public void twoWayFillsBothSides() throws Exception {
        File mine = new File(local, "mine");
        write(mine, "x.txt", "from local");
        write(share, "theirs/y.txt", "from share");

        sync(mine.getPath(), server.url("theirs/"), RemoteServiceEntry.FLAG_SYNC_TWO_WAY,
                RemoteServiceEntry.FLAG_SYNC_SIZE, RemoteServiceEntry.FLAG_SYNC_MIME_ALL);
        assertEquals("from local", read(new File(share, "theirs/x.txt")));
        assertEquals("from share", read(new File(mine, "y.txt")));
    }

    @Test
    public void copiesOnlyTheChosenKind() throws Exception {
        File mine = new File(local, "mine");
        write(mine, "photo.jpg", "jpeg");
        write(mine, "notes.txt", "text");
        write(mine, "song.mp3", "mp3");
        new File(share, "photos").mkdir();

        sync(mine.getPath(), server.url("photos/"), RemoteServiceEntry.FLAG_SYNC,
                RemoteServiceEntry.FLAG_SYNC_TIME, RemoteServiceEntry.FLAG_SYNC_TIME_IMAGE);
        assertEquals("[photo.jpg]", Arrays.toString(new File(share, "photos").list()));
    }

    @Test
    public void writesIndexFile() throws Exception {
        File a = write(local, "a.txt", "12345");
        new File(local, "sub").mkdir();
        SyncIndexer.createIndex(local);
        List<String> lines = new ArrayList<String>(Arrays.asList(
                read(new File(local, ".anttk_sync.index")).split("\n")));
        Collections.sort(lines);
        // the index does not list itself
        assertEquals(2, lines.size());
        assertEquals("- 5\t" + a.lastModified() + "\ta.txt", lines.get(0));
        assertTrue(lines.get(1).startsWith("d ") && lines.get(1).endsWith("\tsub"));
    }
}
