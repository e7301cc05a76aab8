/*
 * Checks FileSorter's orderings of a mixed list for each sort mode, direction and folder-first
 * flag; the list holds files, a folder, an action entry and a null. Also checks the MIME-type and
 * directory-only filters, including entries that are links. Two local entry kinds supply what
 * other file systems list: AddAction, an action entry, and Link, a logic entry of type LINK whose
 * source is another entry or null. Files are made in a temporary folder with chosen sizes and
 * modification times, so that each ordering is predictable.
 */
package com.mivavan.explorercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.LogicEntry;
import com.mivavan.explorercore.fs.PhantomEntry;
import com.mivavan.explorercore.fs.action.ActionEntry;
import com.mivavan.explorercore.fs.local.LocalEntryLite;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.explorercore.util.filter.DirectoryOnlyFilter;
import com.mivavan.explorercore.util.filter.MimeTypeFilter;
import com.mivavan.explorercore.util.sorter.FileSorter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sorting entries and filtering them.
 */
@RunWith(RobolectricTestRunner.class)
public class SortFilterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** The kind of entry the explorer lists first: an action, not a file. */
    private class AddAction extends ActionEntry {
        AddAction() {
            super(context);
        }

        @Override
        public String getName() {
            return "Add";
        }

        @Override
        public String getPath() {
            return "action://add";
        }

        @Override
        public String getParentPath() {
            return null;
        }

        @Override
        public ExplorerEntry getParent() {
            return null;
        }
    }

    /** A link, as the explorer's other file systems give them. */
    private class Link extends LogicEntry {
        /**
         * The entry the link points at; null gives a dangling link.
         */
        private final ExplorerEntry target;

        Link(ExplorerEntry target) {
            super(context);
            this.target = target;
        }

        @Override
        public FileType getType() {
            return FileType.LINK;
        }

        @Override
        public ExplorerEntry getSrcLink() {
            return target;
        }

        @Override
        public String getName() {
            return "link";
        }

        @Override
        public String getPath() {
            return "/link";
        }

        @Override
        public String getParentPath() {
            return "/";
        }

        @Override
        public ExplorerEntry getParent() {
            return null;
        }

        @Override
        public ArrayList<ExplorerEntry> getChilds() {
            return null;
        }

        @Override
        public ActionSet getActions(Context context) {
            return null;
        }
    }

    /**
     * Writes size zero bytes and sets the modification time, so size and time sorting have known
     * inputs.
     */
    private ExplorerEntry file(String name, int size, long time) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), new byte[size]);
        file.setLastModified(time);
        return new LocalEntryLite(file);
    }

    /**
     * Each call sorts its own copy, so every mode starts from the same input order; null entries
     * show as null.
     */
    private static String sorted(List<ExplorerEntry> entries, int mode, boolean asc, boolean folderFirst) {
        List<String> names = new ArrayList<String>();
        for (ExplorerEntry entry : FileSorter.sort(new ArrayList<ExplorerEntry>(entries), mode, asc, folderFirst)) {
            names.add(entry == null ? "null" : entry.getName());
        }
        return names.toString();
    }

    @Test
    public void sortsByEachMode() throws Exception {
        // Sizes 3, 1, 2 and times 3000000, 1000000, 2000000 make size order and time order both
        // C.jpg, d.mp3, a.txt, which is also the jpg, mp3, txt type order.
        List<ExplorerEntry> entries = Arrays.asList(file("a.txt", 3, 3000000), new LocalEntryLite(tmp.newFolder("b_dir")),
                file("C.jpg", 1, 1000000), null, new AddAction(), file("d.mp3", 2, 2000000));

        // With folders first, null leads, then the action, then the folder; files follow by name
        // ignoring case, so C.jpg sits between a.txt and d.mp3.
        assertEquals("[null, Add, b_dir, a.txt, C.jpg, d.mp3]", sorted(entries, FileSorter.PREF_SORT_BY_NAME, true, true));
        // Descending reverses the whole list, null and action included.
        assertEquals("[d.mp3, C.jpg, a.txt, b_dir, Add, null]", sorted(entries, FileSorter.PREF_SORT_BY_NAME, false, true));
        // Without folder-first only null stays at the front; Add and b_dir sort among the files by
        // name, and a.txt comes before Add because the dot sorts before d.
        assertEquals("[null, a.txt, Add, b_dir, C.jpg, d.mp3]", sorted(entries, FileSorter.PREF_SORT_BY_NAME, true, false));
        assertEquals("[null, Add, b_dir, C.jpg, d.mp3, a.txt]", sorted(entries, FileSorter.PREF_SORT_BY_SIZE, true, true));
        assertEquals("[null, Add, b_dir, C.jpg, d.mp3, a.txt]", sorted(entries, FileSorter.PREF_SORT_BY_MODIFIED, true, true));
        assertEquals("[null, Add, b_dir, C.jpg, d.mp3, a.txt]", sorted(entries, FileSorter.PREF_SORT_BY_TYPE, true, true));
        assertEquals("[null, Add, b_dir, a.txt, C.jpg, d.mp3]", sorted(entries, FileSorter.PREF_SORT_BY_FULL_PATH, true, true));
        // PREF_SORT_NONE leaves the input order as given, with null and Add in place.
        assertEquals("[a.txt, b_dir, C.jpg, null, Add, d.mp3]", sorted(entries, FileSorter.PREF_SORT_NONE, true, true));
        assertNull(FileSorter.getSorter(FileSorter.PREF_SORT_NONE, true, true));
    }

    @Test
    public void filtersByMimeTypeAndFolder() throws Exception {
        ExplorerEntry photo = new PhantomEntry("/sdcard/photo.png");
        ExplorerEntry song = new PhantomEntry("/sdcard/song.mp3");
        ExplorerEntry folder = new PhantomEntry("/sdcard/music/");
        assertTrue(new MimeTypeFilter("image/*", false).isValid(photo));
        assertFalse(new MimeTypeFilter("image/*", false).isValid(song));
        assertTrue(new MimeTypeFilter("*/*", false).isValid(song));
        assertTrue(new MimeTypeFilter("audio/mpeg", false).isValid(song));
        assertFalse(new MimeTypeFilter("*/*", false).isValid(folder));
        assertTrue(new MimeTypeFilter("image/png", true).isValid(folder));
        assertFalse(new MimeTypeFilter("*/*", true).isValid(new Link(photo)));

        DirectoryOnlyFilter folders = new DirectoryOnlyFilter();
        assertTrue(folders.isValid(folder));
        assertFalse(folders.isValid(photo));
        // Links are followed through chains; a link to a file or to nothing is not a folder, and a
        // dangling link can't be browsed.
        assertTrue(folders.isValid(new Link(new Link(folder))));
        assertFalse(folders.isValid(new Link(photo)));
        assertFalse(folders.isValid(new Link(null)));
        assertTrue(new Link(folder).canBrowse());
        assertFalse(new Link(null).canBrowse());

        // a search for words that hold regex characters matches them as they are
        assertTrue(MiscUtils.genPattern(" a+b  (x ").matcher("see A+B here").find());
    }
}
