/*
 * Holds one remote-connection profile (protocol, host, alias, credentials and four extra string
 * fields) and converts it in both directions: a constructor parses a URL string into the fields,
 * and getServerUrl builds a URL string from them, encoding the credentials that the parser
 * decodes. The int-code constructors go through ProtocolType.getType. The Parcelable methods write
 * and read the same ten fields in one fixed order. Equality and hashing use only protocol,
 * hostname, username and password, and mId stays -1 until setId or a constructor that takes an id
 * assigns it.
 */
package com.mivavan.remote.profile;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class Profile implements Parcelable {

    public static final String PROFILE = "PROFILE";
    public static final String PROFILE_ID = "ID_PROFILE";

    /**
     * Rebuilds instances through the private Parcel constructor; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
    /**
     * Parceled, but ignored by equals and hashCode.
     */
    private long mId = -1;
    private ProtocolType mProtocol;
    private String mHostname;
    private String mAlias;
    private String mUsername;
    private String mPassword;
    /**
     * ext1 and ext2 are only stored and parceled, and for FTP, FTPS, SFTP, HTTP and HTTPS they are
     * copied into the ex1 and ex2 query parameters of getServerUrl.
     */
    private String ext1 = "";
    private String ext2 = "";
    // set to "true" when the url carries no credentials
    private String ext3 = "";
    // smb domain
    private String ext4 = "";

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    private Profile(Parcel source) {
        this.mId = source.readLong();
        this.mProtocol = ProtocolType.getType(source.readInt());
        this.mAlias = source.readString();
        this.mHostname = source.readString();
        this.mUsername = source.readString();
        this.mPassword = source.readString();
        this.ext1 = source.readString();
        this.ext2 = source.readString();
        this.ext3 = source.readString();
        this.ext4 = source.readString();
    }

    /**
     * Leaves mId at -1 and the four ext fields empty.
     */
    public Profile(ProtocolType protocol, String hostname, String alias, String username,
                   String password) {
        this.mProtocol = protocol;
        this.mHostname = hostname;
        this.mAlias = alias;
        this.mUsername = username;
        this.mPassword = password;
    }

    /**
     * java.net.URL throws MalformedURLException, which is an IOException, when it cannot parse
     * path. The protocol comes from the text prefix through createProtocol, not from the URL
     * object, and mAlias is left null.
     */
    public Profile(String path) throws IOException {
        URL _url = new URL(path);
        String user_pass;
        mProtocol = ProtocolType.createProtocol(path);
        user_pass = _url.getUserInfo();
        mHostname = _url.getHost();

        mUsername = "";
        mPassword = "";
        // Missing user info marks the profile as credential-free through ext3, and getServerUrl
        // then leaves user:password out of SMB and FTP/HTTP-family URLs.
        if (TextUtils.isEmpty(user_pass)) {
            this.ext3 = "true";
            this.ext4 = "";
        } else {
            // optional domain prefix: domain;user:password
            if (user_pass.contains(";")) {
                // For "dom;bob:pw" this gives ext4 "dom" and user_pass "bob:pw". For "dom;" split
                // drops the trailing empty part, so user_pass stays empty and username and
                // password remain "".
                String[] sub = user_pass.split(";");
                user_pass = "";
                if (sub.length > 0) {
                    this.ext4 = sub[0];
                }
                if (sub.length > 1) {
                    user_pass = sub[1];
                }
            }
            String[] usr_psw = user_pass.split(":");
            // Non-empty user info without a colon, such as "bob", is rejected. An empty remainder
            // after a domain is not rejected.
            if (!TextUtils.isEmpty(user_pass) && !user_pass.contains(":")) {
                throw new IOException(
                        "Application version is too old, please update it from Market in order to be compatible with newer plugins");
            }
            // Only the first two colon-separated parts are read, so "bob:a:b" yields username
            // "bob" and password "a".
            if (usr_psw.length > 0) {
                mUsername = URLDecoder.decode(usr_psw[0]);
            }
            if (usr_psw.length > 1) {
                // Both are URL-decoded, as getServerUrl encodes them: "p%40ss" becomes "p@ss" and
                // "a+b" becomes "a b". The one-argument decode uses the platform default charset.
                mPassword = URLDecoder.decode(usr_psw[1]);
            }
        }
    }

    /**
     * The int code is mapped through ProtocolType.getType, so an unknown code gives OTHER; the
     * same holds for the id-less int constructor.
     */
    public Profile(long id, int protocol, String hostname, String alias, String username,
                   String password) {
        this(ProtocolType.getType(protocol), hostname, alias, username, password);
        this.mId = id;
    }

    public Profile(long id, ProtocolType protocol, String hostname, String alias, String username,
                   String password) {
        this(protocol, hostname, alias, username, password);
        this.mId = id;
    }

    public Profile(int protocol, String hostname, String alias, String username, String password) {
        this(ProtocolType.getType(protocol), hostname, alias, username, password);
    }

    public String getServerUrl() {
        String url;
        switch (mProtocol) {
            case SMB:
                if (!TextUtils.isEmpty(ext3)) {
                    // case no credentials
                    url = mProtocol.getScheme() + mHostname + "/";
                } else if (!TextUtils.isEmpty(ext4) && mProtocol == ProtocolType.SMB) {
                    // case domain
                    url = mProtocol.getScheme() + ext4 + ";"
                            + URLEncoder.encode(mUsername) + ":"
                            + URLEncoder.encode(mPassword) + "@"
                            + mHostname + "/";
                } else {
                    // case normal
                    url = mProtocol.getScheme()
                            + URLEncoder.encode(mUsername) + ":"
                            + URLEncoder.encode(mPassword) + "@"
                            + mHostname + "/";
                }
                break;
            case FTP:
            case FTPS:
            case SFTP:
            case HTTP:
            case HTTPS:
                StringBuilder s = new StringBuilder();
                String[] hostnames = {mHostname};
                if (mHostname.contains("/")) {
                    hostnames = mHostname.split("/");
                }
                if (!TextUtils.isEmpty(ext3)) {
                    // case no credentials
                    s.append(mProtocol.getScheme());
                } else {
                    s.append(mProtocol.getScheme())
                            .append(URLEncoder.encode(mUsername)).append(":")
                            .append(URLEncoder.encode(mPassword)).append("@");
                }
                s.append(hostnames[0]).append('/');
                for (int i = 1; i < hostnames.length; i++) {
                    String string = hostnames[i];
                    s.append(URLEncoder.encode(string)).append('/');
                }
                // All four ext values travel as query parameters. The path-parsing constructor
                // never reads them back from a query.
                s.append("?");
                s.append("ex1=").append(URLEncoder.encode(ext1)).append("&");
                s.append("ex2=").append(URLEncoder.encode(ext2)).append("&");
                s.append("ex3=").append(URLEncoder.encode(ext3)).append("&");
                s.append("ex4=").append(URLEncoder.encode(ext4)).append("&");
                s.append("isProfile=").append(true);
                url = s.toString();
                break;
            case DROPBOX:
            case BOX:
            case GOOGLEDATA:
                // Cloud protocols always include encoded credentials and ignore ext3 and ext4.
                url = mProtocol.getScheme() + URLEncoder.encode(mUsername) + ":"
                        + URLEncoder.encode(mPassword) + "@"
                        + mHostname + "/";
                break;
            default:
                // Reached by OTHER, FILE, MIVAVAN and UPNP. OTHER has an empty scheme, so it gives
                // "://host/".
                url = mProtocol.getScheme() + mHostname + "/";
                break;
        }

        return url;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public ProtocolType getProtocol() {
        return mProtocol;
    }

    /**
     * Only SMB and the FTP/HTTP family get their own name; every other protocol, including
     * DROPBOX, UPNP and OTHER, reports "file".
     */
    public String getStringProtocol() {
        String str;
        switch (mProtocol) {
            case SMB:
                str = "smb";
                break;
            case FTP:
                str = "ftp";
                break;
            case FTPS:
                str = "ftps";
                break;
            case SFTP:
                str = "sftp";
                break;
            case HTTP:
                str = "http";
                break;
            case HTTPS:
                str = "https";
                break;

            default:
                str = "file";
                break;
        }

        return str;
    }

    public String getHostname() {
        return mHostname;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getAlias() {
        return mAlias;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public String getExt4() {
        return ext4;
    }

    public void setExt4(String ext4) {
        this.ext4 = ext4;
    }

    @Override
    public String toString() {
        return "Profile [mId=" + mId + ", mProtocol=" + mProtocol + ", mHostname=" + mHostname
                + ", mUsername=" + mUsername + ", mPassword=" + mPassword
                + ", ext1=" + ext1 + ", ext2=" + ext2
                + ", ext3=" + ext3 + ", ext4=" + ext4 + "]";
    }

    /**
     * Uses the same four fields as equals, so equal profiles hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((mHostname == null) ? 0 : mHostname.hashCode());
        result = prime * result
                + ((mPassword == null) ? 0 : mPassword.hashCode());
        result = prime * result
                + ((mProtocol == null) ? 0 : mProtocol.hashCode());
        result = prime * result
                + ((mUsername == null) ? 0 : mUsername.hashCode());
        return result;
    }

    /**
     * Two profiles that differ only in id, alias or ext fields compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Profile other = (Profile) obj;
        if (mHostname == null) {
            if (other.mHostname != null)
                return false;
        } else if (!mHostname.equals(other.mHostname))
            return false;
        if (mPassword == null) {
            if (other.mPassword != null)
                return false;
        } else if (!mPassword.equals(other.mPassword))
            return false;
        if (mProtocol == null) {
            if (other.mProtocol != null)
                return false;
        } else if (!mProtocol.equals(other.mProtocol))
            return false;
        if (mUsername == null) {
            if (other.mUsername != null)
                return false;
        } else if (!mUsername.equals(other.mUsername))
            return false;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        // mProtocol must be non-null here. It is sent as its int code and mapped back by
        // ProtocolType.getType, and any change to this write order must be mirrored in the Parcel
        // constructor.
        dest.writeInt(this.mProtocol.getType());
        dest.writeString(this.mAlias);
        dest.writeString(this.mHostname);
        dest.writeString(this.mUsername);
        dest.writeString(this.mPassword);
        dest.writeString(this.ext1);
        dest.writeString(this.ext2);
        dest.writeString(this.ext3);
        dest.writeString(this.ext4);
    }

}
