package com.mivavan.explorercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.local.LocalFactoryLite;
import com.mivavan.explorercore.util.NoNameIOException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Local files through LocalFactoryLite and LocalEntryLite.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Folders get a trailing slash and the names are sorted, so assertions don't depend on listing
     * order.
     */
    private static List<String> names(List<ExplorerEntry> entries) {
        List<String> names = new ArrayList<String>();
        for (ExplorerEntry entry : entries) {
            names.add(entry.getName() + (entry.isDirectory() ? "/" : ""));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void managesLocalFiles() throws Exception {
        LocalFactoryLite factory = new LocalFactoryLite();
        ExplorerEntry root = factory.create("file://" + tmp.getRoot().getPath());
        root.createNewFile("a.txt");
        // The nested directory is made in one call, yet getChilds shows only the direct child dir.
        root.createNewDirectory("dir/sub");
        assertEquals("[a.txt, dir/]", names(root.getChilds()).toString());

        ExplorerEntry a = factory.create(tmp.getRoot().getPath() + "/a.txt");
        try (OutputStream out = a.getOutputStream()) {
            out.write("hello".getBytes());
        }
        try (InputStream in = a.getInputStream()) {
            assertEquals("hello", new String(in.readAllBytes()));
        }
        // Five bytes, the length of hello.
        assertEquals(5, a.getSize());
        assertEquals("text/plain", a.getMIMEStr());
        // A fresh entry for the same path is found in a HashSet holding the first one, so equals
        // and hashCode agree for equal paths.
        assertTrue(new HashSet<ExplorerEntry>(Collections.singleton(a)).contains(factory.create(a.getPath())));
        // The new name is taken relative to the entry's parent, so b.txt appears in the temporary
        // root.
        a.renameTo("b.txt");
        assertTrue(new File(tmp.getRoot(), "b.txt").exists());

        ExplorerEntry deep = factory.create(tmp.getRoot().getPath() + "/x/y/z");
        // mkdirs creates x and y as well as z.
        deep.mkdirs();
        assertTrue(deep.isPhysicallyExist());
        // dir still holds sub, so delete also removes a non-empty folder.
        factory.create(tmp.getRoot().getPath() + "/dir").delete();
        assertFalse(new File(tmp.getRoot(), "dir").exists());
        // isExist gives an entry for a missing name too; isPhysicallyExist tells the two apart.
        assertFalse(factory.isExist(tmp.getRoot().getPath(), "dir").isPhysicallyExist());
    }

    @Test
    public void opensAndSendsFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = tmp.newFile("photo.jpg");
        ExplorerEntry photo = new LocalFactoryLite().create(file.getPath());

        // excute starts a view intent with the file Uri and a MIME type taken from the .jpg name.
        photo.excute(app);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("image/jpeg", view.getType());

        photo.send(app);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void failuresWithoutMessage() throws Exception {
        ExplorerEntry root = new LocalFactoryLite().create(tmp.getRoot().getPath());
        tmp.newFile("taken.txt");
        tmp.newFolder("taken");
        ExplorerEntry file = new LocalFactoryLite().create(tmp.getRoot().getPath() + "/taken.txt");
        // Names already taken by a file or a folder, and a rename into folders that don't exist,
        // fail with NoNameIOException.
        assertFailsWithoutMessage(() -> root.createNewFile("taken.txt"));
        assertFailsWithoutMessage(() -> root.createNewDirectory("taken"));
        assertFailsWithoutMessage(() -> file.renameTo("missing/dir/name.txt"));
        // Creating a child under a plain file fails instead with an IOException that carries a
        // message.
        try {
            file.createNewFile("inside.txt");
            fail();
        } catch (IOException e) {
            assertEquals("Current file is not directory", e.getMessage());
        }
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only if the call throws NoNameIOException; fail's AssertionError and any other
     * exception propagate and fail the test.
     */
    private static void assertFailsWithoutMessage(Call call) throws Exception {
        try {
            call.run();
            fail();
        } catch (NoNameIOException expected) {
        }
    }
}
