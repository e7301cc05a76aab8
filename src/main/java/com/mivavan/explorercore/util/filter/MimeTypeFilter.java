package com.mivavan.explorercore.util.filter;

import android.text.TextUtils;

import com.mivavan.explorercore.fs.ExplorerEntry;

public class MimeTypeFilter extends AbsFileFilter {

    private MIMETYPE mMIME;
    private boolean mIsDirValid;

    public MimeTypeFilter(String mime, boolean isDirValid) {
        mMIME = new MIMETYPE(mime);
        mIsDirValid = isDirValid;
    }

    @Override
    public boolean isValid(ExplorerEntry file) {
        MIMETYPE mime;

        // The directory check runs before the link check, so a link that reports itself as a
        // directory follows mIsDirValid.
        if (file.isDirectory()) {
            return mIsDirValid;
        } else if (file.isLink()) {
            return false;
        } else {
            mime = new MIMETYPE(file.getMIMEStr());
            return mMIME.isEqual(mime);
        }
    }

    /**
     * mime type string. ie. 'image/png'. Support using wildcard
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static class MIMETYPE {
        public String general = "*";
        public String detail = "*";

        public MIMETYPE(String mime) {
            if (!TextUtils.isEmpty(mime)) {
                // E.g. image/png gives general image and detail png, while image alone keeps
                // detail as *.
                String[] splits = mime.split("/");

                if (splits.length > 0) {
                    general = splits[0];
                }

                if (splits.length > 1) {
                    detail = splits[1];
                }
            }
        }

        public boolean isEqual(MIMETYPE other) {
            return isEqual(general, other.general) && isEqual(detail, other.detail);
        }

        public boolean isEqual(final String segment1, final String segment2) {
            return segment1.equals("*") || segment1.equals(segment2);
        }
    }
}
