/*
 * Lists broad file categories and sorts an entry into one of them. It checks the link and
 * directory flags first, then fixed extension lists, then the prefix of the MIME string.
 */
package com.mivavan.explorercore.fs;

public enum FileType {
    INDEFINITY, DIRECTORY, LINK, FILE, APK, IMAGE, TEXT, SOUND, VIDEO, WEB, CODE, DEVICE, EBOOK, DOCUMENT;

    public static FileType getType(ExplorerEntry file) {
        FileType type = null;
        if (file.isLink()) {
            type = LINK;
        } else if (file.isDirectory()) {
            type = DIRECTORY;
        } else {
            // Extension lists are checked before MIME, so page.html is WEB and main.py is CODE
            // even if their MIME starts with text. Lowercasing first lets Setup.APK match apk.
            String ext = file.getExtension().toLowerCase();
            // getMIMEStr must not return null for files, because its result is tested with
            // startsWith.
            String mimeType = file.getMIMEStr();
            if (ext.equals("apk")) {
                type = APK;
            } else if (ext.equals("epub") || ext.equals("prc") || ext.equals("mobi")
                    || ext.equals("azw") || ext.equals("pdb")) {
                type = EBOOK;
            } else if (ext.equals("htm") || ext.equals("html")) {
                type = WEB;
            } else if (ext.equals("c") || ext.equals("cpp") || ext.equals("h") || ext.equals("cs")
                    || ext.equals("pas") || ext.equals("java") || ext.equals("js")
                    || ext.equals("pl") || ext.equals("php") || ext.equals("php3")
                    || ext.equals("py") || ext.equals("rb") || ext.equals("sql")
                    || ext.equals("vb") || ext.equals("rc")) {
                type = CODE;
            } else if (mimeType.startsWith("image")) {
                type = IMAGE;
            } else if (mimeType.startsWith("audio")) {
                type = SOUND;
            } else if (mimeType.startsWith("text") || ext.equals("log")) {
                type = TEXT;
            } else if (mimeType.startsWith("video")) {
                type = VIDEO;
            } else if (mimeType.startsWith("device")) {
                type = DEVICE;
            } else {
                // Anything unmatched ends up as FILE. This method never returns INDEFINITY or
                // DOCUMENT.
                type = FILE;
            }
        }
        return type;
    }
}
