package com.mivavan.remote.model;

parcelable RemoteEntry;
