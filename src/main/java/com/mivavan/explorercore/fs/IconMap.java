package com.mivavan.explorercore.fs;

import com.mivavan.fileexplorer.core.R;

import java.util.HashMap;

/**
 * Drawable for an entry kind: a MIME_* constant of ExplorerEntry or a file extension. Any other
 * key gets the plain icon.
 */
public class IconMap {
    private static IconMap instance = null;

    private HashMap<String, Integer> mIcons = new HashMap<String, Integer>();

    public static IconMap getInstance() {
        if (instance == null) {
            synchronized (IconMap.class) {
                instance = new IconMap();
            }
        }
        return instance;
    }

    private IconMap() {
        mIcons.put(ExplorerEntry.MIME_DIRECTORY, R.drawable.ico_browse);
        mIcons.put(ExplorerEntry.MIME_SHARED_DIRECTORY, R.drawable.ico_share);
        mIcons.put(ExplorerEntry.MIME_LINK, R.drawable.ico_shortcut);
        mIcons.put(ExplorerEntry.MIME_PRINTER, R.drawable.ic_dir_smb);
    }

    public int getIcon(String key) {
        Integer icon = mIcons.get(key);
        return icon != null ? icon : R.drawable.icon;
    }
}
