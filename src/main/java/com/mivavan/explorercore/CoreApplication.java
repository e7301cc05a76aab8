/*
 * Application subclass that keeps its own instance in a static field on creation, so static
 * helpers can reach a Context without being given one. It also fills the shared protocol map when
 * the class loads. The native-mode flag and the cache folder are both read from default shared
 * preferences through that stored context.
 */
package com.mivavan.explorercore;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.mivavan.explorercore.util.CacheUtils;
import com.mivavan.fileexplorer.core.R;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;

public class CoreApplication extends Application implements Const {
    static {
        // Runs once when the class loads, before onCreate, and gives each listed protocol type one
        // string in Const.TYPES.
        TYPES.put(ProtocolType.SMB, "remote/com.mivavan.smb");
        TYPES.put(ProtocolType.FTP, "remote/com.mivavan.ftp");
        TYPES.put(ProtocolType.FTPS, "remote/com.mivavan.ftps");
        TYPES.put(ProtocolType.SFTP, "remote/com.mivavan.sftp");
        TYPES.put(ProtocolType.BOX, "remote/com.mivavan.box");
        TYPES.put(ProtocolType.DROPBOX, "remote/com.mivavan.dropbox");
        TYPES.put(ProtocolType.HTTP, "remote/com.mivavan.webdav");
        TYPES.put(ProtocolType.HTTPS, "remote/com.mivavan.webdavs");
        TYPES.put(ProtocolType.GOOGLEDATA, "remote/com.mivavan.googledata");
        TYPES.put(ProtocolType.UPNP, "remote/com.mivavan.upnp");
    }

    /**
     * Set in onCreate and null until then.
     */
    private static Context context;

    public static boolean isNativeMode(Context context) {
        // Returns false when no context is given or when the preference was never set.
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_key_is_native_mode), false) : false;
    }

    public static String getCacheDirPath() {
        // Starts from the CacheUtils cache directory, then lets the cache-folder preference
        // override it. If the preference is unset, the default path is kept, and any missing
        // directories are created before the path is returned.
        String path = CacheUtils.getCacheDir(CoreApplication.getAppContext()).getPath();
        if (context != null) {
            path = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    context.getString(R.string.pref_key_cache_folder),
                    path);
        }

        //need to check exist
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    public static File getAppDataDir(String folderName) {
        // Depends on onCreate having already stored the context.
        return context.getDir(folderName, Context.MODE_PRIVATE);
    }

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CoreApplication.context = this;
    }
}
