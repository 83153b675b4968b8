/*
 * Writes a ZIP archive to a file, adding either a folder tree from disk or a folder from Android
 * assets. Entry names are relative to the folder passed in, which contributes no path segment
 * itself. Close the instance to finish the archive.
 */
package com.torvovio.mockapp.core;

import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip implements Closeable {
    private static final int BUFFER = 2048;
    /**
     * One copy buffer is reused by every append on this instance.
     */
    private byte data[] = new byte[BUFFER];
    private ZipOutputStream out;

    public Zip(File outputFile) throws IOException {
        out = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(outputFile)));

    }

    private void appendFile(File file, String prefix) throws IOException {
        // The file stream is closed by the try-with-resources in appendInputStream.
        appendInputStream(new FileInputStream(file), file.getName(), prefix);
    }

    private void appendInputStream(InputStream inputToMove, String filename,
                                   String prefix) throws IOException {
        try (BufferedInputStream origin = new BufferedInputStream(
                inputToMove, BUFFER)) {
            ZipEntry entry = new ZipEntry(prefix + filename);
            // Starting a new entry closes the previous one, so entries are written back to back.
            out.putNextEntry(entry);
            int count;
            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
        }
    }

    /**
     * A null relative marks the root call. Its children get an empty prefix, and deeper levels
     * append their folder name; e.g. root/a.txt and root/sub/b.txt become "a.txt" and "sub/b.txt".
     */
    private void appendFolder(File folder, String relative) throws IOException {
        final File[] files = folder.listFiles();

        for (File f : files) {
            if (f.isDirectory()) {
                appendFolder(f, relative == null ? "" : relative + folder.getName() + "/");
            } else {
                appendFile(f, relative == null ? "" : relative + folder.getName() + "/");
            }
        }
    }

    private void appendAssetsFolder(AssetManager assets, String assetFolderPath, String relative) throws IOException {
        // The last path segment supplies this level's folder name in entry prefixes.
        String[] split = assetFolderPath.split("\\/");
        final String folderName = split.length > 0 ? split[split.length - 1] : "";

        String[] assetsList = assets.list(assetFolderPath);
        if (assetsList != null) {
            for (String asset : assetsList) {
                // An entry is added only after open succeeds, so a failed open leaves nothing
                // half-written.
                try (InputStream asInput = assets.open(assetFolderPath + "/" + asset)) {
                    appendInputStream(asInput, asset, relative == null ? "" : relative + folderName + "/");
                } catch (IOException e) {
                    // Opening fails for sub-folders, so descend into them
                    appendAssetsFolder(assets, assetFolderPath + "/" + asset, relative == null ? "" : relative + folderName + "/");
                }
            }
        }
    }

    public void appendFolder(File folder) throws IOException {
        appendFolder(folder, null);
    }

    public void appendAssetsFolder(AssetManager assetManager, String assetFolderPath) throws IOException {
        appendAssetsFolder(assetManager, assetFolderPath, null);
    }

    @Override
    public void close() throws IOException {
        // Closing the zip stream writes the central directory; without it the archive is
        // unreadable.
        if (out != null) {
            out.close();
        }
    }
}
