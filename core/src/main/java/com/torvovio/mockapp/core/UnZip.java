/*
 * Extracts every entry of a zip file under a target folder, writing each file through
 * FileUtils.copyFile.
 */
package com.torvovio.mockapp.core;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a zip file, the counterpart of Zip.
 */
public class UnZip {
    private final File zipFile;

    public UnZip(File zipFile) {
        this.zipFile = zipFile;
    }

    /**
     * Extracts every entry into the folder, making sub-folders as needed.
     */
    public void extract(File folder) throws IOException {
        // The try block closes the zip even when an entry fails part way through.
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A zip may list a file without a folder entry before it, so the file's parent
                // folders are made here.
                file.getParentFile().mkdirs();
                // copyFile closes the entry stream and reports failure as false, so the failure is
                // turned back into an IOException naming the entry.
                if (!FileUtils.copyFile(zip.getInputStream(entry), file)) {
                    throw new IOException("Can't extract " + entry.getName());
                }
            }
        }
    }
}
