package com.mivavan.remote.webdav;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
