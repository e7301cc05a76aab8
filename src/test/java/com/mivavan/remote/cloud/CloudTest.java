/*
 * Opens cloud entries for Box, Dropbox and Google Data, and media server entries, the way the
 * explorer does. Robolectric maps the factory's bind intent to a CloudServices or MediaServer
 * service over a temporary account folder, the factory is registered with MasterFactory, and
 * createAsync delivers the entry. setUp gives each test a fresh account holding docs/photo.png and
 * docs/report.pdf. cloudJob runs the same listing, sorting, launching, thumbnail and editing
 * checks on each cloud entry, and each test also round-trips an entry through a Parcel. The last
 * tests mark the protocol's EntryServiceWrapper disconnected and expect SERVICE_NOT_READY
 * failures, and expect a missing path to fail the open itself.
 */
package com.mivavan.remote.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.util.sorter.FileSorter;
import com.mivavan.remote.EntryServiceWrapper;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.cloud.box.BoxEntry;
import com.mivavan.remote.cloud.box.BoxFactory;
import com.mivavan.remote.cloud.dropbox.DropboxEntry;
import com.mivavan.remote.cloud.dropbox.DropboxFactory;
import com.mivavan.remote.cloud.googledata.GoogleDataEntry;
import com.mivavan.remote.cloud.googledata.GoogleDataFactory;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.upnp.UPnPEntry;
import com.mivavan.remote.upnp.UPnPFactory;
import com.mivavan.remote.webdav.Explorer;
import com.mivavan.remote.webdav.HostShadow;
import com.mivavan.stubs.CloudServices;
import com.mivavan.stubs.MediaServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Cloud and media server entries, through their plugins' services (stand-ins over a folder).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root of the account folder that each service is built over.
     */
    private File account;

    /* The factories as the explorer completes them. */
    static class Box extends BoxFactory {
        @Override
        public ProtocolType getProtocolType() {
            return ProtocolType.BOX;
        }

        @Override
        public boolean accept(ProtocolType protocol) {
            return protocol == ProtocolType.BOX;
        }

        @Override
        public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
            return true;
        }

        @Override
        public String getServicePackage() {
            return "box";
        }
    }

    static class Dropbox extends DropboxFactory {
        @Override
        public ProtocolType getProtocolType() {
            return ProtocolType.DROPBOX;
        }

        @Override
        public boolean accept(ProtocolType protocol) {
            return protocol == ProtocolType.DROPBOX;
        }

        @Override
        public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
            return true;
        }

        @Override
        public String getServicePackage() {
            return "dropbox";
        }
    }

    static class GoogleData extends GoogleDataFactory {
        @Override
        public ProtocolType getProtocolType() {
            return ProtocolType.GOOGLEDATA;
        }

        @Override
        public boolean accept(ProtocolType protocol) {
            return protocol == ProtocolType.GOOGLEDATA;
        }

        @Override
        public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
            return true;
        }

        @Override
        public String getServicePackage() {
            return "googledata";
        }
    }

    /**
     * Unlike the cloud factories, it leaves accept to UPnPFactory, and its entries can't be
     * copied.
     */
    static class MediaServers extends UPnPFactory {
        @Override
        public ProtocolType getProtocolType() {
            return ProtocolType.UPNP;
        }

        @Override
        public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
            return false;
        }

        @Override
        public String getServicePackage() {
            return "upnp";
        }
    }

    @Before
    public void setUp() throws Exception {
        HostShadow.newProcess();
        MasterFactory.registryPrototype();
        account = tmp.newFolder("account");
        new File(account, "docs").mkdir();
        Files.write(new File(account, "docs/photo.png").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(account, "docs/report.pdf").toPath(), "pdf".getBytes());
        // photo.png is the newer file, so sorting by modified time reverses the name order in
        // cloudJob.
        new File(account, "docs/photo.png").setLastModified(2000000000000L);
        new File(account, "docs/report.pdf").setLastModified(1000000000000L);
    }

    /**
     * Binds the plugin through the factory, as the host maps a bind intent of the plugin's own
     * type, and opens the path.
     */
    private Object open(AbstractFactory factory, IBinder service, String type, String path) throws Exception {
        // Robolectric hands this binder to a bindService call whose intent has this action and
        // MIME type, so the factory, given the application context, connects to the given service.
        Intent bind = new Intent(Const.ACTION_BIND_SERVICE).setType(type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("plugin", "Service"), service);
        factory.setContext(app);
        MasterFactory.getInstance().registerFactory(factory);
        // Holds the first outcome, either an entry or the Throwable from onFail; callers tell them
        // apart by type, as notBoundOrFailing does.
        final List<Object> result = new ArrayList<Object>();
        MasterFactory.getInstance().createAsync(app, path, new MasterFactory.OnEntryCreatedListener() {
            @Override
            public void onSuccess(ExplorerEntry entry) {
                result.add(entry);
            }

            @Override
            public void onFail(Throwable exception) {
                result.add(exception);
            }
        });
        Explorer.waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    private static List<String> names(List<ExplorerEntry> entries) {
        List<String> names = new ArrayList<String>();
        for (ExplorerEntry entry : entries) {
            names.add(entry.getName());
        }
        return names;
    }

    /**
     * Writes the entry, rewinds the parcel to its start, then rebuilds the entry with the creator;
     * without the rewind the read would start after the written data.
     */
    private static <T> T parcelled(Parcelable entry, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    /** The job every cloud offers: list, parent, url and open, thumb, rename, create, delete. */
    private void cloudJob(CloudEntry docs) throws Exception {
        assertTrue(docs.isDirectory());
        List<ExplorerEntry> children = docs.getChilds();
        // The listing comes back in name order; with folders first and ascending, sorting by
        // modified time puts the older report.pdf first.
        assertEquals("[photo.png, report.pdf]", names(children).toString());
        List<ExplorerEntry> byTime = FileSorter.sort(new ArrayList<ExplorerEntry>(children), FileSorter.PREF_SORT_BY_MODIFIED, true, true);
        assertEquals("[report.pdf, photo.png]", names(byTime).toString());
        CloudEntry photo = (CloudEntry) children.get(0);
        assertEquals(docs.getPath(), photo.getParent().getPath());
        // The service's URL for a file is the file's URI, and excute with a MIME type starts an
        // activity on that URL.
        assertEquals(new File(account, "docs/photo.png").toURI().toString(), photo.getUrl());
        photo.excute(app, "image/png");
        assertEquals(photo.getUrl(), shadowOf(app).getNextStartedActivity().getDataString());
        // The thumbnail bytes are the file's own three bytes.
        assertArrayEquals(new byte[] {1, 2, 3}, photo.getThumbData());

        // A rename, a new file, a new folder and a delete, after which a single listing shows all
        // four changes.
        children.get(1).renameTo("final.pdf");
        docs.createNewFile("notes.txt");
        docs.createNewDirectory("sub");
        photo.delete();
        assertEquals("[final.pdf, notes.txt, sub]", names(docs.getChilds()).toString());
        // A second folder of the same name fails, with the service's message carried in a
        // RemoteServiceException.
        try {
            docs.createNewDirectory("sub");
            fail();
        } catch (RemoteServiceException e) {
            assertEquals("can't create sub", e.getMessage());
        }
    }

    @Test
    public void boxEntries() throws Exception {
        BoxEntry docs = (BoxEntry) open(new Box(), new CloudServices.Box(account), "remote/com.mivavan.box", "box://bob:pw@box/docs/");
        // The path survives a parcel round trip.
        assertEquals(docs.getPath(), parcelled(docs, BoxEntry.CREATOR).getPath());
        cloudJob(docs);
    }

    @Test
    public void dropboxEntries() throws Exception {
        DropboxEntry docs = (DropboxEntry) open(new Dropbox(), new CloudServices.Dropbox(account), "remote/com.mivavan.dropbox", "dropbox://bob:pw@dropbox/docs/");
        assertEquals(docs.getPath(), parcelled(docs, DropboxEntry.CREATOR).getPath());
        cloudJob(docs);
    }

    @Test
    public void googleDataEntries() throws Exception {
        GoogleDataEntry docs = (GoogleDataEntry) open(new GoogleData(), new CloudServices.GoogleData(account),
                "remote/com.mivavan.googledata", "googledata://bob:pw@docs.google.com/docs/");
        assertEquals(docs.getPath(), parcelled(docs, GoogleDataEntry.CREATOR).getPath());
        cloudJob(docs);
        // An entry built from a path keeps the credentials in getPath but drops bob:pw@ from the
        // display path.
        GoogleDataEntry named = new GoogleDataEntry("googledata://bob:pw@docs.google.com/docs/a.txt");
        assertEquals("googledata://bob:pw@docs.google.com/docs/a.txt", named.getPath());
        assertEquals("googledata://docs.google.com/docs/a.txt", named.getDisplayPath());
    }

    @Test
    public void mediaServerEntries() throws Exception {
        UPnPEntry root = (UPnPEntry) open(new MediaServers(), new MediaServer(account), "remote/com.mivavan.upnp", "upnp://root");
        // The root's first child is the docs folder.
        UPnPEntry docs = (UPnPEntry) root.getChilds().get(0);
        assertEquals("docs", docs.getName());
        List<ExplorerEntry> files = docs.getChilds();
        assertEquals("[photo.png, report.pdf]", names(files).toString());
        UPnPEntry report = (UPnPEntry) files.get(1);
        // The display path uses its own scheme and host rather than the upnp path, and keeps the
        // folder and file names.
        assertEquals("mivavan://windowsmediashared/docs/report.pdf", report.getDisplayPath());
        assertEquals("docs", report.getParent().getName());
        try (InputStream in = report.getInputStream()) {
            assertEquals("pdf", new String(in.readAllBytes()));
        }
        // A file has no children, so listing it through the service fails.
        try {
            report.getChilds();
            fail();
        } catch (RemoteServiceException expected) {
        }
        // the failed listing does not fail the open
        report.excute(app);
        assertEquals(report.getStreamingURL(), shadowOf(app).getNextStartedActivity().getDataString());
        // The parcelled copy keeps both the path and the MIME type.
        UPnPEntry received = parcelled(report, UPnPEntry.CREATOR);
        assertEquals(report.getPath(), received.getPath());
        assertEquals("application/pdf", received.getMIMEStr());
        // With the wrapper marked disconnected, even getParent fails, with UPnPEntry's not-ready
        // message.
        EntryServiceWrapper.getInstance(ProtocolType.UPNP).setConnected(false);
        try {
            report.getParent();
            fail();
        } catch (RemoteServiceException e) {
            assertEquals(UPnPEntry.SERVICE_NOT_READY, e.getMessage());
        }
    }

    @Test
    public void notBoundOrFailing() throws Exception {
        BoxEntry docs = (BoxEntry) open(new Box(), new CloudServices.Box(account), "remote/com.mivavan.box", "box://bob:pw@box/docs/");
        // With the Box wrapper marked disconnected, listing, parent lookup and URL lookup each
        // fail with CloudEntry's not-ready message.
        EntryServiceWrapper.getInstance(ProtocolType.BOX).setConnected(false);
        try {
            docs.getChilds();
            fail();
        } catch (RemoteServiceException e) {
            assertEquals(CloudEntry.SERVICE_NOT_READY, e.getMessage());
        }
        try {
            docs.getParent();
            fail();
        } catch (RemoteServiceException e) {
            assertEquals(CloudEntry.SERVICE_NOT_READY, e.getMessage());
        }
        try {
            docs.getUrl();
            fail();
        } catch (RemoteServiceException e) {
            assertEquals(CloudEntry.SERVICE_NOT_READY, e.getMessage());
        }
        // Once reconnected, a path with no folder behind it fails the open itself, so open returns
        // the exception instead of an entry.
        EntryServiceWrapper.getInstance(ProtocolType.BOX).setConnected(true);
        Object missing = open(new Box(), new CloudServices.Box(account), "remote/com.mivavan.box", "box://bob:pw@box/missing/");
        assertTrue(missing instanceof RemoteServiceException);
    }
}
