/*
 * Runs under Robolectric and checks where cache files go before and after a cache folder and
 * native mode are set in the default preferences. It then checks which paths MediaStoreScanner
 * sends to the media store and which paths survive minimize. Scans are observed through a content
 * provider that records each call it gets.
 */
package com.mivavan.explorercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.mivavan.explorercore.util.CacheUtils;
import com.mivavan.explorercore.util.MediaStoreScanner;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.fileexplorer.core.R;
import com.mivavan.remote.webdav.Explorer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cache folder and its settings, and the media scan of new files.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheMediaTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's media store, as far as the scanner reaches it: it records each scan. */
    public static class MediaStore extends ContentProvider {
        /**
         * Static so the test sees what the instance built by Robolectric recorded; each record is
         * the method and its argument, and the copy-on-write list can be read while a scan may
         * still add to it.
         */
        static final List<String> scanned = new CopyOnWriteArrayList<String>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(method + " " + arg);
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cacheFolderAndSettings() throws Exception {
        File external = app.getExternalCacheDir();
        // With no preference set, the cache path is the external cache directory and native mode
        // is off, also for a null context.
        assertEquals(external.getPath(), CoreApplication.getCacheDirPath());
        assertFalse(CoreApplication.isNativeMode(app));
        assertFalse(CoreApplication.isNativeMode(null));

        File chosen = new File(app.getFilesDir(), "my/cache");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_key_cache_folder), chosen.getPath())
                .putBoolean(app.getString(R.string.pref_key_is_native_mode), true)
                .commit();
        // A folder named in the preference is returned and has been created.
        assertEquals(chosen.getPath(), CoreApplication.getCacheDirPath());
        assertTrue(chosen.isDirectory());
        assertTrue(CoreApplication.isNativeMode(app));

        // A temp file that already has content in the chosen folder is reused and emptied.
        Files.write(new File(chosen, "temp").toPath(), "old".getBytes());
        File empty = MiscUtils.createEmptyCacheFile();
        assertEquals(new File(chosen, "temp"), empty);
        assertEquals(0, empty.length());

        // genCache still writes into the external cache directory, not the chosen folder.
        File data = CacheUtils.genCache(app, "bytes".getBytes(), "data.tmp");
        assertEquals(new File(external, "data.tmp"), data);
        assertEquals("bytes", new String(Files.readAllBytes(data.toPath())));
        File fresh = CacheUtils.createNewCache(app, "png");
        // Names take the form c_, then digits, then _ and the suffix, e.g. c_123_png.
        assertTrue(fresh.getName().matches("c_\\d+_png") && fresh.length() == 0);
    }

    @Test
    public void scansOnlyExistingFilesOnExternalStorage() throws Exception {
        Robolectric.buildContentProvider(MediaStore.class).create("media");
        File sdcard = new File(MediaStoreScanner.SDCARD);
        File song = new File(sdcard, "Music/song.mp3");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), new byte[1]);
        File elsewhere = File.createTempFile("song", ".mp3");

        // Only the first path passes addPath: missing.mp3 does not exist, Music is a directory and
        // the temp file lies outside SDCARD.
        new MediaStoreScanner(app).addPath(song.getParent(), "song.mp3").addPath(sdcard.getPath() + "/missing.mp3")
                .addPath(song.getParent()).addPath(elsewhere.getPath()).performScan();
        // Scanning is asynchronous: wait for a first record, then pause so that any extra scan
        // would show up in the exact check.
        Explorer.waitFor(() -> !MediaStore.scanned.isEmpty());
        Thread.sleep(200);
        assertEquals("[scan_file " + song.getPath() + "]", MediaStore.scanned.toString());

        // song.mp3 is dropped because Music/ prefixes it. Musical.mp3 does not exist, so it gets
        // no slash, is not under Music/ and stays, listed after the shorter parent.
        ArrayList<String> paths = new ArrayList<String>(Arrays.asList(song.getPath(), song.getParent(),
                sdcard.getPath() + "/Musical.mp3"));
        assertEquals("[" + song.getParent() + "/, " + sdcard.getPath() + "/Musical.mp3]",
                MediaStoreScanner.minimize(paths).toString());
    }
}
