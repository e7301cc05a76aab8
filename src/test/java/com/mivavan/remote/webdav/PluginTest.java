/*
 * Base for the plugin's Robolectric tests. Before each test it resets the plugin's process-wide
 * state, makes share and local folders under a temporary folder, and starts a DavServer on share;
 * after the test it stops the server. Subclasses override startServer to change the server, and
 * since it runs after share exists, they may fill the share first. Helpers write and read text
 * files and put a time limit on calls.
 */
package com.mivavan.remote.webdav;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A fresh plugin process under its host, a WebDAV share of a temporary folder, and a local
 * folder for the explorer's side.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Application app;
    protected File share;
    protected File local;
    protected DavServer server;

    @Before
    public void startPlugin() throws Exception {
        // Must run first, so that singletons from an earlier test are not reused with a new
        // application.
        HostShadow.newProcess();
        app = RuntimeEnvironment.getApplication();
        share = tmp.newFolder("share");
        local = tmp.newFolder("local");
        // Runs last, after share is made, because overrides write into it.
        server = startServer();
    }

    protected DavServer startServer() throws Exception {
        return new DavServer(share);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    protected static File write(File folder, String path, String text) throws IOException {
        File file = new File(folder, path);
        // Parent folders are made so that nested paths such as docs/sub/c.txt can be written
        // directly.
        file.getParentFile().mkdirs();
        // getBytes here and new String in read both use the platform charset, so text round-trips.
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * Runs the calls on another thread and fails when they have not ended within 30 s.
     */
    protected static void within(Callable<Void> calls) throws Exception {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            // get throws TimeoutException after 30 s, and any exception raised by the calls comes
            // back wrapped in ExecutionException.
            thread.submit(calls).get(30, TimeUnit.SECONDS);
        } finally {
            // shutdownNow interrupts the worker if it is still running when get returns or throws.
            thread.shutdownNow();
        }
    }
}
