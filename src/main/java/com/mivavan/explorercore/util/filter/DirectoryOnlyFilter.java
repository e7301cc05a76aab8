/*
 * Accepts only entries that are directories, first following a link through any chain of links to
 * the entry it ends at.
 */
package com.mivavan.explorercore.util.filter;

import com.mivavan.explorercore.fs.ExplorerEntry;

public class DirectoryOnlyFilter extends AbsFileFilter {
    @Override
    public boolean isValid(ExplorerEntry file) {
        if (file.isLink()) {

            // traverse all link
            ExplorerEntry source = file;
            // The loop stops at a null target, at one that does not physically exist, or at the
            // first non-link; a null end is rejected, and a nonexistent one is judged by its own
            // isDirectory.
            do {
                source = source.getSrcLink();
            } while (source != null && source.isPhysicallyExist() && source.isLink());

            return source != null && source.isDirectory();
        } else {
            return file.isDirectory();
        }
    }
}
