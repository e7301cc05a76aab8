/*
 * Checks under Robolectric what the explorer shows for entries of several kinds: the property
 * rows, the action labels with their icons, and the icon of each entry. Local entries use real
 * files in a temporary folder. Remote, Box and UPnP entries are anonymous subclasses whose
 * initializers fill the protected fields the way a plugin would. The last test reads a
 * PhantomEntry's path as a URL.
 */
package com.mivavan.explorercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.PhantomEntry;
import com.mivavan.explorercore.fs.local.LocalEntryLite;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.PropertiesProvider;
import com.mivavan.explorercore.util.menu.ActionInfo;
import com.mivavan.fileexplorer.core.R;
import com.mivavan.remote.cloud.box.BoxEntry;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.upnp.DIDLType;
import com.mivavan.remote.upnp.UPnPEntry;
import com.mivavan.remote.upnp.Utils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the explorer shows of an entry: its properties, its actions and its icon.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryPropertiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Renders rows 0 to getCount()-1 as name=value in one list string, which the tests compare
     * whole, so both the order and the count of rows matter.
     */
    private static String rows(PropertiesProvider provider) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < provider.getCount(); i++) {
            rows.add(provider.getPropertyName(i) + "=" + provider.getPropertyValue(i));
        }
        return rows.toString();
    }

    /** The labels of the actions; each icon must be a drawable of the plugin. */
    private String labels(ActionSet actions) {
        List<String> labels = new ArrayList<String>();
        for (ActionInfo action : actions) {
            labels.add(context.getString(action.labelResId));
            // An icon id of -1 means the action has no icon, so only other ids are resolved.
            if (action.iconResId != -1) {
                assertNotNull(context.getDrawable(action.iconResId));
            }
        }
        return labels.toString();
    }

    /** An entry as the plugin fills it: name and parent folder, with the profile's query. */
    private RemoteEntry remote(String folder, final String name, final FileType type, final long size) {
        // The parent carries the same ?x query as the path.
        final String parent = folder + "?x";
        return new RemoteEntry(folder + name + "?x") {
            {
                mBasicType = type;
                mName = name;
                mParent = parent;
                mSize = size;
                mModifiedTime = "today";
                // Set last, so FileType.getType is given this entry after its name and basic type
                // are filled above.
                mFileType = FileType.getType(this);
            }
        };
    }

    @Test
    public void localEntries() throws Exception {
        File file = tmp.newFile("notes.txt");
        Files.write(file.toPath(), new byte[2048]);
        LocalEntryLite notes = new LocalEntryLite(file);
        // 2048 bytes show as 2.05 kB: dividing by 1000 gives 2.048, which rounds to two places.
        assertEquals("[File name=notes.txt, Location=" + tmp.getRoot() + ", Extension=txt, Size=2.05 kB, Permission=-rw, "
                + "Last modified=" + notes.getLastModifiedTime() + "]", rows(notes.getPropertiesProvider(context)));
        assertEquals("[Open with, View as, Send, Rename, Add shortcut, Properties, Checksum]", labels(notes.getActions(context)));
        // a file that is gone has no type
        assertEquals("[Open with, View as, Send, Rename, Add shortcut, Properties, Checksum]",
                labels(new LocalEntryLite(new File(tmp.getRoot(), "gone.txt")).getActions(context)));
        // An image adds Set as wallpaper and View fullscreen ahead of the file actions.
        assertEquals("[Set as wallpaper, View fullscreen, Open with, View as, Send, Rename, Add shortcut, Properties, Checksum]",
                labels(new LocalEntryLite(tmp.newFile("p.jpg")).getActions(context)));
        assertEquals("[Refresh, Search here, Create new, Add bookmark, Set as startup folder, Rename, Add shortcut, Properties]",
                labels(new LocalEntryLite(tmp.getRoot()).getActions(context)));
        // The file system root lists the same folder actions without Rename.
        assertEquals("[Refresh, Search here, Create new, Add bookmark, Set as startup folder, Add shortcut, Properties]",
                labels(new LocalEntryLite("/").getActions(context)));
        // A .txt file falls back to the plain icon and a folder gets the browse icon, the same
        // drawables IconMap gives by default and for MIME_DIRECTORY.
        assertEquals(R.drawable.icon, notes.getIconResId());
        assertEquals(R.drawable.ico_browse, new LocalEntryLite(tmp.getRoot()).getIconResId());
    }

    @Test
    public void remoteEntries() throws Exception {
        RemoteEntry song = remote("http://bob:pw@host/music/", "a song.mp3", FileType.FILE, 2048);
        // Location drops the user info bob:pw@ and the ?x query, and keeps the folder with its
        // slash.
        assertEquals("[File name=a song.mp3, Location=http://host/music/, Extension=mp3, Size=2.05 kB, Last modified=today]",
                rows(song.getPropertiesProvider(context)));
        // An mp3 gets Add to playlist and Open as, where a .txt gets Open.
        assertEquals("[Add to playlist, Open as, Rename, Properties]", labels(song.getActions(context)));
        assertEquals("[Open, Rename, Properties]", labels(remote("http://host/", "a.txt", FileType.FILE, 1).getActions(context)));
        RemoteEntry music = remote("http://host/", "music", FileType.DIRECTORY, 0);
        // MUSIC_ABLE adds Play music and Add to playlist ahead of the folder actions.
        music.setMetaInfo(ExplorerEntry.MUSIC_ABLE);
        assertEquals("[Play music, Add to playlist, Refresh, Create new, Rename, Properties]", labels(music.getActions(context)));
        assertEquals(R.drawable.ico_browse, music.getIconResId());
        RemoteEntry printer = remote("smb://host/", "print$", FileType.DIRECTORY, 0);
        // The share named print$ under smb gets ic_dir_smb, the drawable IconMap maps to
        // MIME_PRINTER.
        assertEquals(R.drawable.ic_dir_smb, printer.getIconResId());
    }

    @Test
    public void cloudAndMediaEntries() throws Exception {
        BoxEntry box = new BoxEntry() {
            {
                mPath = "box://bob:pw@box/docs/report.pdf";
                mParent = "box://bob:pw@box/docs/";
                mName = "report.pdf";
                mBasicType = FileType.FILE;
                mModifiedTime = "today";
            }
        };
        // The Box location strips the credentials and the parent's trailing slash, and no Size row
        // is listed here.
        assertEquals("[File name=report.pdf, Location=box://box/docs, Extension=pdf, Last modified=today]",
                rows(box.getPropertiesProvider(context)));
        assertEquals("[Download, Rename, Properties]", labels(box.getActions(context)));

        UPnPEntry song = new UPnPEntry() {
            {
                mPath = "upnp://root/music";
                mName = "song.mp3";
                mBasicType = FileType.FILE;
                mSize = 2048;
                mDuration = "3:10";
                mCreator = "Band";
                mModifiedTime = "today";
                mDIDLType = DIDLType.ROOT;
            }
        };
        // UPnP rows come in their own order: Size comes before Extension, and Duration, Creator
        // and a read-only Permission are added. Location is whatever Utils.parentDisplay makes of
        // the path.
        assertEquals("[File name=song.mp3, Location=" + Utils.parentDisplay("upnp://root/music")
                + ", Size=2.05 kB, Extension=mp3, Duration=3:10, Last modified=today, Creator=Band, Permission=-r-]",
                rows(song.getPropertiesProvider(context)));
        assertEquals("[Open with, Download, Properties]", labels(song.getActions(context)));
        UPnPEntry top = new UPnPEntry() {
            {
                mPath = "item://dev&name:a.mp3&size:1&id:1&minetype:audio/mpeg&container:0&parent:null&url:http://x/a.mp3";
                mName = "a.mp3";
            }
        };
        assertEquals("mivavan://windowsmediashared/a.mp3", top.getDisplayPath());
        UPnPEntry root = new UPnPEntry() {
            {
                mBasicType = FileType.DIRECTORY;
            }
        };
        // A UPnP directory with no path set offers folder actions and uses the shared-folder icon
        // ico_share.
        assertEquals("[Refresh, Download folder, Properties]", labels(root.getActions(context)));
        assertEquals(R.drawable.ico_share, root.getIconResId());
    }

    @Test
    public void phantomEntryReadsItsPathAsUrl() throws Exception {
        File file = tmp.newFile("a.txt");
        Files.write(file.toPath(), "phantom".getBytes());
        // The entry's path is a file: URI, which it opens as a URL, and its name is the last
        // segment.
        PhantomEntry entry = new PhantomEntry(file.toURI().toString());
        assertEquals("a.txt", entry.getName());
        try (InputStream in = entry.getInputStream()) {
            assertEquals("phantom", new String(in.readAllBytes()));
        }
        // A path that is not a URL yields a null stream rather than an exception.
        assertNull(new PhantomEntry("no scheme").getInputStream());
    }
}
