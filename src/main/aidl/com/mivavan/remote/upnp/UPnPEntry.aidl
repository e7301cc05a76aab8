package com.mivavan.remote.upnp;

parcelable UPnPEntry;
