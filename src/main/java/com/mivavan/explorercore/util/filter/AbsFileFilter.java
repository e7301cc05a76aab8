package com.mivavan.explorercore.util.filter;

import com.mivavan.explorercore.fs.ExplorerEntry;

/**
 * Decides which entries a listing keeps.
 */
public abstract class AbsFileFilter {
    public abstract boolean isValid(ExplorerEntry file);
}
