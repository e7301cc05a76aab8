/*
 * Checks how MasterFactory hands paths to its registered factories, both directly and through
 * createAsync, and how BaseTask routes progress, result and failure to a TaskCallBack. Before each
 * test, register takes the MasterFactory instance and registers LocalFactoryLite ahead of two
 * OtherFactory instances: one for FILE paths and a slow one for FTP paths. Listener and callback
 * outcomes land as strings in the shared calls list. The tests wait on that list with
 * Explorer.waitFor and then compare it as one string, so the order of the recorded strings is part
 * of each assertion.
 */
package com.mivavan.explorercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.PhantomEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.fs.local.LocalEntryLite;
import com.mivavan.explorercore.fs.local.LocalFactoryLite;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.webdav.Explorer;
import com.mivavan.remote.webdav.HostShadow;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MasterFactory's dispatch and its asynchronous create, and BaseTask's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class FactoryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, because the asynchronous listeners add to it while the test thread
     * reads its size and contents.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();
    private MasterFactory master;

    /**
     * A second factory for local paths, and one for ftp paths that answers after a delay.
     */
    private static class OtherFactory extends LocalFactoryLite {
        /**
         * The one protocol this factory accepts.
         */
        private final ProtocolType protocol;
        /**
         * Sleep in ms before each create: 0 for FILE and 15000 for FTP, which outlasts the timeout
         * that createsAsynchronouslyOrTimesOut expects.
         */
        private final long delay;

        OtherFactory(ProtocolType protocol, long delay) {
            this.protocol = protocol;
            this.delay = delay;
        }

        @Override
        public boolean accept(ProtocolType type) {
            return type == protocol;
        }

        /**
         * Sleeps, then returns a PhantomEntry for any path; an interrupt during the sleep surfaces
         * as an IOException wrapping it.
         */
        @Override
        public ExplorerEntry create(String path) throws IOException {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return new PhantomEntry(path);
        }

        @Override
        public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
            return false;
        }
    }

    /**
     * Records a success by the entry's simple class name and a failure by the exception message,
     * so assertions see which factory answered and why one failed.
     */
    private MasterFactory.OnEntryCreatedListener recorder() {
        return new MasterFactory.OnEntryCreatedListener() {
            @Override
            public void onSuccess(ExplorerEntry entry) {
                calls.add("success " + entry.getClass().getSimpleName());
            }

            @Override
            public void onFail(Throwable exception) {
                calls.add("fail " + exception.getMessage());
            }
        };
    }

    @Before
    public void register() throws Exception {
        HostShadow.newProcess();
        master = MasterFactory.getInstance();
        master.registerFactory(new LocalFactoryLite());
        master.registerFactory(new OtherFactory(ProtocolType.FILE, 0));
        master.registerFactory(new OtherFactory(ProtocolType.FTP, 15000));
    }

    @Test
    public void dispatchesToFirstAcceptingFactory() throws Exception {
        // A bare path goes to LocalFactoryLite, the first registered factory that takes it; the
        // later FILE factory would have given a PhantomEntry.
        ExplorerEntry local = master.create("/sdcard/a.txt");
        assertTrue(local instanceof LocalEntryLite);
        assertTrue(master.isExist("/sdcard/a.txt") instanceof LocalEntryLite);
        // No registered factory takes http, so create and isExist both give null rather than
        // throwing.
        assertNull(master.create("http://host/a.txt"));
        assertNull(master.isExist("http://host/a.txt"));
        // Two local entries are copyable, but a PhantomEntry with an http path is not, even toward
        // a local one.
        assertTrue(master.canCopy(local, local));
        assertFalse(master.canCopy(new PhantomEntry("http://host/a.txt"), local));

        MasterFactory.registryPrototype();
        assertEquals("share", new URL("smb://nas/share").getPath().substring(1));
        assertEquals("box", new URL("box://bob:pw@box/").getHost());
    }

    @Test
    public void createsAsynchronouslyOrTimesOut() throws Exception {
        // The same paths asynchronously: the local one succeeds, and the http one, which has no
        // factory, reaches onFail with Cannot open file instead of giving a null entry.
        master.createAsync(app, "/sdcard/a.txt", recorder());
        master.createAsync(app, "http://host/a.txt", recorder());
        Explorer.waitFor(() -> calls.size() == 2);
        assertEquals("[success LocalEntryLite, fail Cannot open file]", calls.toString());

        calls.clear();
        // The FTP factory sleeps 15000 ms; createAsync gives up first and reports Time out, and
        // the elapsed-time check shows it waited at least 10000 ms before doing so.
        long start = System.currentTimeMillis();
        master.createAsync(app, "ftp://host/slow.txt", recorder());
        Explorer.waitFor(() -> calls.size() == 1);
        assertEquals("[fail Time out]", calls.toString());
        assertTrue(System.currentTimeMillis() - start >= 10000);
    }

    @Test
    public void taskRoutesReportsAndResult() throws Exception {
        // A task whose argument chooses failure: it always publishes 1 and 2, then either calls
        // BaseTask's fail with broken or returns done.
        class Counting extends BaseTask<Boolean, Integer, String> {
            Counting() {
                super(app);
            }

            @Override
            protected String doInBackground(Boolean... failing) {
                publishProgress(1);
                publishProgress(2);
                if (failing[0]) {
                    fail("broken");
                }
                return "done";
            }
        }
        TaskCallBack<Integer, String> callback = new TaskCallBack<Integer, String>() {
            @Override
            public void onReport(Integer report) {
                calls.add("report " + report);
            }

            @Override
            public void onSuccess(String result) {
                calls.add("success " + result);
            }

            @Override
            public void onFail(Throwable exception) {
                calls.add("fail " + exception.getMessage());
            }
        };
        // The second task starts only after the first has produced its three calls, so the six
        // strings cannot interleave; the failing task reports its progress but no success.
        new Counting().setCallback(callback).execute(false);
        Explorer.waitFor(() -> calls.size() == 3);
        new Counting().setCallback(callback).execute(true);
        Explorer.waitFor(() -> calls.size() == 6);
        assertEquals("[report 1, report 2, success done, report 1, report 2, fail broken]", calls.toString());
    }
}
