package com.mivavan.remote.cloud.box;

parcelable BoxEntry;
