package com.mivavan.remote.cloud.dropbox;

parcelable DropboxEntry;
