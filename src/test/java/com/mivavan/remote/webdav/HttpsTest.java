/*
 * Repeats browsing and a download against a DavServer that serves https, binding the HTTPS
 * protocol so the calls go through that service. It checks the listed name and size, and that a
 * copy of the listed entry's path arrives intact in the local folder.
 */
package com.mivavan.remote.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import java.util.List;

import org.junit.Test;

/**
 * Browsing and downloading over https, through WebSDavService.
 */
public class HttpsTest extends PluginTest {

    @Override
    protected DavServer startServer() throws Exception {
        // With true as the second argument the server's URLs start with https, which the test
        // asserts before anything else.
        return new DavServer(share, true, null);
    }

    @Test
    public void browsesAndDownloadsOverHttps() throws Exception {
        write(share, "docs/a.txt", "secret");
        String url = server.url("docs/");
        assertTrue(url.startsWith("https://localhost:"));

        EntryService service = Explorer.bind(app, ProtocolType.HTTPS);
        RemoteError error = new RemoteError();
        List<RemoteEntry> children = service.getChilds(service.create(url, error), error);
        assertEquals(0, error.code);
        assertEquals("a.txt", children.get(0).getName());
        // 6 is the byte length of secret.
        assertEquals(6, children.get(0).getSize());

        List<Intent> received = Explorer.listen(app, Const.ACTION_COMPLETED);
        // The path from the listing is submitted, not a hand-built URL, so the entry's own URL
        // must work for the download.
        ServiceIntents.submitCopy(app, children.get(0).getPath(), local.getPath(), RemoteServiceEntry.FLAG_COPY, false);
        long id = Explorer.await(received, Const.ACTION_COMPLETED).getLongExtra(Const.EXTRA_ID, -1);
        assertEquals(Const.STATUS_SUCCESSFUL, RDbHelper.getInstance(app).query(id).status);
        assertEquals("secret", read(new File(local, "a.txt")));
    }
}
