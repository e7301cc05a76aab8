package com.mivavan.remote.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.remote.db.RDbHelper;
import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.model.SyncLog;
import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plugin's store, through RDbHelper and the provider: profiles, the transfer queue and the
 * sync log.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private RDbHelper db;

    @Before
    public void open() throws Exception {
        HostShadow.newProcess();
        db = RDbHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private Profile add(ProtocolType protocol, String host, String user, String password) {
        Profile profile = new Profile(protocol, host, "alias", user, password);
        profile.setId(db.addProfile(profile));
        return profile;
    }

    private static List<String> hosts(List<Profile> profiles) {
        List<String> hosts = new ArrayList<String>();
        for (Profile profile : profiles) {
            hosts.add(profile.getHostname());
        }
        return hosts;
    }

    @Test
    public void keepsProfiles() throws Exception {
        Profile smb = add(ProtocolType.SMB, "nas", "bob", "pw");
        add(ProtocolType.HTTP, "dav", "alice", "pw");
        add(ProtocolType.DROPBOX, "dropbox", "carol", "token");
        add(ProtocolType.BOX, "box", "dan", "token");

        assertEquals("[nas, dav, dropbox, box]", hosts(db.getProfiles()).toString());
        assertEquals("[nas, dav]", hosts(db.getNetworkProfiles()).toString());
        assertEquals("[dropbox, box]", hosts(db.getCloudProfiles()).toString());
        assertEquals("[box]", hosts(db.getCloudProfiles(ProtocolType.BOX)).toString());
        assertEquals(smb, db.getProfile(smb.getId()));
        assertEquals("dav", db.getProfile("http://WORKGROUP;alice@dav/share").getHostname());
        assertNull(db.getProfile("http://dav/share"));
        assertEquals("dav", db.getPassword(ProtocolType.HTTP, "dav", "alice").getHostname());
        assertNull(db.getPassword(ProtocolType.FTP, "dav", "alice"));

        Profile changed = new Profile(smb.getId(), ProtocolType.SMB, "nas", "home", "bob", "new");
        db.updateProfile(changed);
        assertEquals("new", db.getProfile(smb.getId()).getPassword());
        assertEquals("home", db.getProfile(smb.getId()).getAlias());
        db.delProfile(changed);
        assertNull(db.getProfile(smb.getId()));
        db.deleteCloudProfile(ProtocolType.DROPBOX);
        assertEquals("[dav, box]", hosts(db.getProfiles()).toString());
    }

    @Test
    public void existsProfileRules() {
        Profile bob = add(ProtocolType.FTP, "host", "bob", "pw");
        // only itself: not another account
        assertFalse(db.existsProfile(bob));
        assertEquals(-1, db.existsProfile(bob, false));
        // a new profile: 0 with the same password, 1 with another one or with no match
        assertEquals(0, db.existsProfile(new Profile(ProtocolType.FTP, "host", "", "bob", "pw"), true));
        assertEquals(1, db.existsProfile(new Profile(ProtocolType.FTP, "host", "", "bob", "other"), true));
        assertEquals(1, db.existsProfile(new Profile(ProtocolType.FTP, "host", "", "eve", "pw"), true));

        Profile twin = add(ProtocolType.FTP, "host", "bob", "twin");
        assertTrue(db.existsProfile(bob));
        // an edited profile is compared with the other row of the same account
        assertEquals(0, db.existsProfile(new Profile(bob.getId(), ProtocolType.FTP, "host", "", "bob", "twin"), false));
        assertEquals(1, db.existsProfile(new Profile(twin.getId(), ProtocolType.FTP, "host", "", "bob", "twin"), false));
    }

    private long queue(ProtocolType type, int status, long created) {
        RemoteServiceEntry entry = new RemoteServiceEntry();
        entry.type = type;
        entry.status = status;
        entry.createdTime = created;
        entry.src = "src" + created;
        entry.dest = "dest" + created;
        entry.title = "t" + created;
        return db.insertRemoteServiceEntry(entry);
    }

    @Test
    public void keepsTransferQueue() {
        long later = queue(ProtocolType.HTTP, 3, 20);
        long oldest = queue(ProtocolType.HTTP, 3, 10);
        long ftp = queue(ProtocolType.FTP, 3, 5);
        long running = queue(ProtocolType.HTTP, 4, 30);
        queue(ProtocolType.HTTP, 5, 40);
        queue(ProtocolType.HTTP, 2, 50);

        RemoteServiceEntry next = db.getNextPendingEntry(ProtocolType.HTTP.getType());
        assertEquals(oldest, next.id);
        assertEquals("src10", next.src);
        assertEquals("dest10", next.dest);
        assertEquals(ProtocolType.HTTP, next.type);
        assertEquals("t20", db.query(later).title);
        assertEquals(4, db.getStatus(running));
        assertEquals(-1, db.getStatus(999));
        assertEquals(4, db.getInQueueCount());
        assertEquals(1, db.getStatusInQueueCount(5));
        // no row carries a direction
        assertEquals(0, db.getDirectionInQueueCount(0));

        assertEquals(2, db.removeAllComplete());
        db.changePendingToFailStatus(ProtocolType.HTTP);
        assertEquals(1, db.getStatus(later));
        assertEquals(1, db.getStatus(running));
        assertEquals(3, db.getStatus(ftp));
        assertNull(db.getNextPendingEntry(ProtocolType.HTTP.getType()));
    }

    @Test
    public void keepsSyncLog() {
        for (long task : new long[] {1, 1, 2}) {
            SyncLog log = new SyncLog();
            log.taskId = task;
            log.action = SyncLog.ACTION_SYNC_COPY;
            log.status = 5;
            log.time = 100;
            log.srcPath = "/a";
            log.desPath = "http://h/a";
            db.insertLog(log);
        }
        List<SyncLog> logs = db.getLog(1);
        assertEquals(2, logs.size());
        assertEquals("http://h/a", logs.get(0).desPath);
        assertEquals(5, logs.get(0).status);
        assertEquals(3, db.getLog(-1).size());
    }

    @Test
    public void profilesAsUrls() throws Exception {
        // the explorer lets java.net.URL read its other schemes
        MasterFactory.registryPrototype();
        Profile smb = new Profile("smb://WORKGROUP;bob+s:p%40ss+w@nas/share");
        assertEquals(ProtocolType.SMB, smb.getProtocol());
        assertEquals("nas", smb.getHostname());
        assertEquals("bob s", smb.getUsername());
        assertEquals("p@ss w", smb.getPassword());
        assertEquals("WORKGROUP", smb.getExt4());
        assertEquals("smb://WORKGROUP;bob+s:p%40ss+w@nas/", smb.getServerUrl());

        Profile anonymous = new Profile("smb://nas/");
        assertEquals("true", anonymous.getExt3());
        assertEquals("", anonymous.getUsername());
        assertEquals("smb://nas/", anonymous.getServerUrl());
        try {
            new Profile("ftp://bob@nas/");
            fail();
        } catch (IOException expected) {
        }

        Profile dav = new Profile(ProtocolType.HTTPS, "dav:8443/my files", "", "bob", "pw");
        assertEquals("https://bob:pw@dav:8443/my+files/?ex1=&ex2=&ex3=&ex4=&isProfile=true", dav.getServerUrl());
        assertEquals("box://bob:pw@box/", new Profile(ProtocolType.BOX, "box", "", "bob", "pw").getServerUrl());

        Profile stored = new Profile(7, ProtocolType.FTP, "nas", "home", "bob", "pw");
        stored.setExt3("true");
        Parcel parcel = Parcel.obtain();
        stored.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Profile read = Profile.CREATOR.createFromParcel(parcel);
        assertEquals(stored, read);
        assertEquals(7, read.getId());
        assertEquals("home", read.getAlias());
        assertEquals("ftp://nas/?ex1=&ex2=&ex3=true&ex4=&isProfile=true", read.getServerUrl());
    }
}
