/*
 * Lists the connection protocols, each with an int code that Profile parcels and a scheme name
 * used to build URLs. getType maps a code back to a constant, and createProtocol picks one from a
 * path prefix; both fall back to OTHER for anything they do not recognise.
 */
package com.mivavan.remote.profile;

import android.text.TextUtils;

public enum ProtocolType {
    OTHER(0, ""),
    SMB(1, "smb"),
    FTP(2, "ftp"),
    FTPS(3, "ftps"),
    SFTP(4, "sftp"),
    HTTP(5, "http"),
    HTTPS(6, "https"),
    DROPBOX(7, "dropbox"),
    FILE(8, "file"),
    BOX(9, "box"),
    MIVAVAN(10, "mivavan"),
    UPNP(11, "upnp"),
    GOOGLEDATA(12, "googledata");

    private int mType;
    private String mScheme;

    private ProtocolType(int type, String scheme) {
        mType = type;
        mScheme = scheme;
    }

    /**
     * Appends "://" to the bare name, so OTHER yields just "://".
     */
    public String getScheme() {
        return mScheme + "://";
    }

    /**
     * Returns the bare scheme, which is what Profile.toString prints for the protocol.
     */
    @Override
    public String toString() {
        return mScheme;
    }

    /**
     * Codes are mapped case by case rather than by declaration order, so a new constant needs a
     * case here as well as a code above. 0 and any unlisted value give OTHER.
     */
    public static ProtocolType getType(int type) {
        ProtocolType protocol;
        switch (type) {
            case 1:
                protocol = SMB;
                break;
            case 2:
                protocol = FTP;
                break;
            case 3:
                protocol = FTPS;
                break;
            case 4:
                protocol = SFTP;
                break;
            case 5:
                protocol = HTTP;
                break;
            case 6:
                protocol = HTTPS;
                break;
            case 7:
                protocol = DROPBOX;
                break;
            case 8:
                protocol = FILE;
                break;
            case 9:
                protocol = BOX;
                break;
            case 10:
                protocol = MIVAVAN;
                break;
            case 11:
                protocol = UPNP;
                break;
            case 12:
                protocol = GOOGLEDATA;
                break;
            default:
                protocol = OTHER;
                break;
        }
        return protocol;
    }

    public int getType() {
        return mType;
    }

    /**
     * Prefixes are tested in order, and "https" must come before "http" because every https path
     * also starts with "http". Some tests require ":/" while others match any text with that
     * prefix, so "boxes" yields BOX. A plain absolute path starting with "/" counts as FILE.
     */
    public static ProtocolType createProtocol(String path) {
        ProtocolType protocol;
        if (TextUtils.isEmpty(path)) {
            protocol = OTHER;
        } else if (path.startsWith("smb:/")) {
            protocol = SMB;
        } else if (path.startsWith("ftps:/")) {
            protocol = FTPS;
        } else if (path.startsWith("sftp:/")) {
            protocol = SFTP;
        } else if (path.startsWith("ftp:/")) {
            protocol = FTP;
        } else if (path.startsWith("https")) {
            protocol = HTTPS;
        } else if (path.startsWith("http")) {
            protocol = HTTP;
        } else if (path.startsWith("dropbox")) {
            protocol = DROPBOX;
        } else if (path.startsWith("box")) {
            protocol = BOX;
        } else if (path.startsWith("mivavan")) {
            protocol = MIVAVAN;
        } else if (path.startsWith("upnp")) {
            protocol = UPNP;
        } else if (path.startsWith("googledata")) {
            protocol = GOOGLEDATA;
        } else if (path.startsWith("file://") || path.startsWith("/")) {
            protocol = FILE;
        } else {
            protocol = OTHER;
        }
        return protocol;
    }

}
