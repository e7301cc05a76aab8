/*
 * Writes a text index of a directory's direct children into a file inside that same directory.
 * createIndex calls buildIndex first, which turns each child into one line, and then writes that
 * text to the index file. Because the listing is taken before the file is created, a first run
 * never lists the index itself, but a later run does.
 */
package com.mivavan.remote.sync;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Generates a sync index file listing the direct children of a directory.
 */
public class SyncIndexer {
    /**
     * Each child becomes one line: a type flag ('-' for a file, 'd' otherwise), a space, then
     * length, last-modified time and name separated by tabs, e.g. "- 42\t5000\tb.txt". Lines are
     * joined by '\n' with no trailing newline, and a missing, unreadable or empty directory gives
     * "".
     */
    public static String buildIndex(File target) {
        StringBuilder builder = new StringBuilder();

        File[] files = target.listFiles();

        boolean firstItem = true;

        if (files != null && files.length > 0) {
            for (File file : files) {
                if (firstItem)
                    firstItem = false;
                else builder.append('\n');

                if (file.isFile())

                    builder.append('-').
                            append(' ');
                else builder.append('d').
                        append(' ');

                builder.append(file.length()).
                        append('\t').
                        append(file.lastModified()).
                        append('\t').
                        append(file.getName());
            }
        }

        return builder.toString();
    }

    public static void createIndex(File dir) throws IOException {
        String indexContent = buildIndex(dir);

        File indexFile = new File(dir, ".anttk_sync.index");

        // createNewFile's result is ignored; FileWriter truncates any existing index, so each run
        // replaces the old content.
        indexFile.createNewFile();

        FileWriter writer = new FileWriter(indexFile);

        try {
            writer.write(indexContent);
            writer.flush();
        } finally {
            writer.close();
        }

    }
}
