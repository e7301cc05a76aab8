package com.mivavan.remote.cloud.googledata;

parcelable GoogleDataEntry;
