package com.mivavan.remote.webdav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mivavan.explorercore.Const;
import com.mivavan.remote.EntryService;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.db.RDbHelper;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.util.ServiceIntents;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the plugin as the explorer app does: it binds WebDavService and lists a share, then
 * downloads its first file and streams it. The share is -Ddav.dir=FOLDER served on localhost, or the profile
 * URL -Ddav.url=URL; the download goes to -Ddav.out=FOLDER (a new temporary folder by default).
 */
@RunWith(RobolectricTestRunner.class)
public class WebDavExample {

    @Test
    public void run() throws Exception {
        HostShadow.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        String url = System.getProperty("dav.url");
        DavServer server = null;
        if (url == null) {
            server = new DavServer(new File(System.getProperty("dav.dir", ".")));
            url = server.profileUrl();
        }
        try {
            EntryService service = Explorer.bind(app, ProtocolType.createProtocol(url));
            RemoteError error = new RemoteError();
            RemoteEntry root = service.create(url, error);
            List<RemoteEntry> children = service.getChilds(root, error);
            if (error.code != 0) {
                System.out.println("listing failed: " + error.message);
                return;
            }
            System.out.println("listing of " + url);
            RemoteEntry file = null;
            for (RemoteEntry child : children) {
                System.out.println((child.isDirectory() ? "  folder " : "  file   ") + child.getName()
                        + (child.isDirectory() ? "" : " (" + child.getSize() + " bytes)"));
                if (file == null && child.isFile()) {
                    file = child;
                }
            }
            if (file == null) {
                return;
            }

            String out = System.getProperty("dav.out");
            File dest = out != null ? new File(out) : Files.createTempDirectory("download").toFile();
            List<Intent> received = Explorer.listen(app, Const.ACTION_COMPLETED);
            ServiceIntents.submitCopy(app, file.getPath(), dest.getPath(), RemoteServiceEntry.FLAG_COPY, false);
            long id = Explorer.await(received, Const.ACTION_COMPLETED).getLongExtra(Const.EXTRA_ID, -1);
            RemoteServiceEntry row = RDbHelper.getInstance(app).query(id);
            System.out.println("download of " + file.getName() + " to " + dest + ": status " + row.status
                    + (row.reason != null ? " (" + row.reason + ")" : "")
                    + ", " + new File(dest, file.getName()).length() + " bytes");

            ServiceIntents.submitStreaming(app, file);
            final Intent[] viewer = new Intent[1];
            Explorer.waitFor(() -> (viewer[0] = shadowOf(app).getNextStartedActivity()) != null);
            URLConnection stream = new URL(viewer[0].getDataString()).openConnection();
            try (InputStream in = stream.getInputStream()) {
                System.out.println("stream of " + file.getName() + " at " + viewer[0].getDataString() + ": "
                        + in.readAllBytes().length + " bytes read");
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }
}
