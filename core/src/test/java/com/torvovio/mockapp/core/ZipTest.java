/*
 * Checks which entry names and contents Zip writes for a folder on disk and for an assets folder.
 */
package com.torvovio.mockapp.core;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ZipTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Reads each entry as UTF-8 text under its name; Map equality ignores order, so the comparison
     * does not depend on entry order.
     */
    private static Map<String, String> entries(File file) throws Exception {
        Map<String, String> result = new TreeMap<>();
        try (ZipFile zip = new ZipFile(file)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                result.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    @Test
    public void appendFolderKeepsSubFolderPathsAndLeavesTheRootNameOut() throws Exception {
        File folder = temp.newFolder("project");
        Files.write(new File(folder, "a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        File sub = new File(new File(folder, "sub"), "deeper");
        sub.mkdirs();
        Files.write(new File(sub, "b.txt").toPath(), "b".getBytes(StandardCharsets.UTF_8));
        File out = new File(temp.getRoot(), "out.zip");
        // The try block closes the Zip before entries() opens out.zip.
        try (Zip zip = new Zip(out)) {
            zip.appendFolder(folder);
        }
        // Names are relative to the folder and use '/', so the root name "project" never appears
        // and deeper levels keep their path.
        assertEquals(Map.of("a.txt", "a", "sub/deeper/b.txt", "b"), entries(out));
    }

    @Test
    public void appendAssetsFolderAddsTheFilesOfAnAssetsFolder() throws Exception {
        File out = new File(temp.getRoot(), "assets.zip");
        try (Zip zip = new Zip(out)) {
            // Reads the test asset folder "zipsample", whose files each end with a newline.
            zip.appendAssetsFolder(RuntimeEnvironment.getApplication().getAssets(), "zipsample");
        }
        assertEquals(Map.of("one.txt", "one\n", "two.txt", "two\n", "sub/three.txt", "three\n"), entries(out));
    }
}
