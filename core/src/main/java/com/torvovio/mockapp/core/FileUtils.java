package com.torvovio.mockapp.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the project sources; each returns false instead of throwing when it fails.
 */
public class FileUtils {

    /**
     * Deletes a file, or a folder with all it holds; true when nothing is left at that path.
     */
    public static boolean deleteFileOrFolder(File file) {
        // listFiles gives null for a plain file, so files go straight to delete. A folder's
        // children go first because only an empty folder can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrFolder(child);
            }
        }
        // The result of delete is not used. Success is judged by the path being gone, so a path
        // that never existed counts as deleted.
        file.delete();
        return !file.exists();
    }

    public static boolean copyFile(File src, File dest) {
        try {
            // The stream opened here is closed by the overload it is passed to.
            return copyFile(new FileInputStream(src), dest);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the stream into dest and closes it.
     */
    public static boolean copyFile(InputStream in, File dest) {
        try (InputStream input = in; OutputStream output = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the folder src itself, with all it holds, into the folder destParent.
     */
    public static boolean copyFolder(File src, File destParent) {
        // dest keeps src's own name, so copying "a/proj" into "b" fills "b/proj".
        File dest = new File(destParent, src.getName());
        if (!dest.isDirectory() && !dest.mkdirs()) {
            return false;
        }
        File[] children = src.listFiles();
        // A missing or unlistable src fails after dest has been made. The first failed child stops
        // the copy and leaves what was already copied.
        if (children == null) {
            return false;
        }
        for (File child : children) {
            boolean copied = child.isDirectory()
                    ? copyFolder(child, dest)
                    : copyFile(child, new File(dest, child.getName()));
            if (!copied) {
                return false;
            }
        }
        return true;
    }

    /**
     * "a/b/name.zip" gives "name.zip".
     */
    public static String extractFileName(String path) {
        // lastIndexOf gives -1 when there is no slash, so the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * "name.zip" gives "name"; a name without a dot is returned whole.
     */
    public static String extractFileBaseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }
}
