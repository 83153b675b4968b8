/*
 * Covers the archive jobs of ProjectSource: exporting a project to a zip, importing it back after
 * deletion and over the live copy, refusing archives that hold no project, and duplicating a
 * layout along with its side files. Project files are checked directly under root, the temporary
 * projects folder set up by ProjectTestBase, where each project sits in a folder named after the
 * project.
 */
package com.torvovio.mockapp.core.model.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.torvovio.mockapp.core.Zip;
import com.torvovio.mockapp.core.ex.MockAppException;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

public class FileJobsTest extends ProjectTestBase {

    /**
     * Two saves of the same descriptor give two layouts, which ProjectStorageTest shows are named
     * MyLayout and MyLayout1, plus one 4x4 PNG in the images folder.
     */
    private String demoWithTwoLayoutsAndAnImage() throws Exception {
        String projectId = source.createProject("Demo").getId();
        source.saveLayout(projectId, null, redTextLayout());
        source.saveLayout(projectId, null, redTextLayout());
        source.saveImage(projectId, pngFile("red.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        return projectId;
    }

    @Test
    public void exportedZipImportsBackAfterDeleteAndReplacesTheSameId() throws Exception {
        String projectId = demoWithTwoLayoutsAndAnImage();
        File zip = new File(temp.getRoot(), "Demo.zip");
        source.exportZip(projectId, zip);
        try (ZipFile zipFile = new ZipFile(zip)) {
            // The archive holds the contents of the project folder at its top level, with no Demo
            // prefix.
            assertNotNull(zipFile.getEntry("project.json"));
            assertNotNull(zipFile.getEntry("images/red.png"));
        }

        source.deleteProject(projectId);
        ProjectModel imported = source.importZip(zip);
        // The import keeps the id stored in project.json instead of making a new one, so the
        // deleted project's id comes back.
        assertEquals(projectId, imported.getId());
        assertEquals(2, source.getLayoutModels(projectId).size());
        // Image ids take the form projectId/fileName, and a size of 0, 0 asks for the image at its
        // own size.
        assertNotNull(source.loadImage(projectId + "/red.png", 0, 0));

        // Imported while it exists: it takes the place of the project with its id, under its name
        source.importZip(zip);
        assertEquals(1, source.getProjectModels().stream().filter(p -> p.getId().equals(projectId)).count());
        assertEquals("Demo", source.getProjectName(projectId));
        // A Demo1 folder would show that the import made a second copy under a new name instead of
        // replacing the project.
        assertFalse(new File(root, "Demo1").exists());
        for (LayoutModel layout : source.getLayoutModels(projectId)) {
            // Each layout still has the single TextView child that redTextLayout gives it.
            assertEquals(1, source.loadLayout(projectId, layout.getId()).getRoot().getChildren().size());
        }
    }

    @Test
    public void importOfAFileThatIsNoProjectArchiveThrowsAndLeavesNoFolder() throws Exception {
        // The first case is a file with a .zip name whose bytes are not a zip at all.
        File notZip = temp.newFile("junk.zip");
        Files.write(notZip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        assertThrows(MockAppException.class, () -> source.importZip(notZip));

        // The second case is a real zip built with Zip.appendFolder that holds only a text file
        // and no project.json.
        File emptyProjectDir = temp.newFolder("other");
        File zip = new File(temp.getRoot(), "Other.zip");
        Files.write(new File(emptyProjectDir, "readme.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        try (Zip archive = new Zip(zip)) {
            archive.appendFolder(emptyProjectDir);
        }
        assertThrows(MockAppException.class, () -> source.importZip(zip));
        // A failed import must leave root empty, with no half-made project folder behind.
        assertEquals(0, root.list().length);
    }

    @Test
    public void duplicateLayoutCopiesItsFileThumbnailAndTags() throws Exception {
        String projectId = demoWithTwoLayoutsAndAnImage();
        LayoutModel layout = source.getLayoutModelByName(projectId, "MyLayout");
        File folder = new File(root, "Demo");
        // Only MyLayout gets a tags file, with one tag per line, so the test can see that
        // duplication copies it.
        Files.write(new File(folder, LayoutModel.getLayoutCustomTagsFileName("MyLayout")).toPath(),
                "first\nsecond\n".getBytes(StandardCharsets.UTF_8));

        LayoutModel copy = source.duplicateLayout(projectId, layout.getId());
        assertNotEquals(layout.getId(), copy.getId());
        // MyLayout1 is already taken, so the copy gets the next free suffix, 2.
        assertEquals("MyLayout2", copy.getName());
        assertTrue(new File(folder, LayoutModel.getLayoutFileName("MyLayout2")).isFile());
        assertTrue(new File(folder, LayoutModel.getBitmapFileName("MyLayout2", true)).isFile());
        assertEquals(List.of("first", "second"), source.getCustomTags(projectId, copy.getId()));
        // MyLayout1 has no tags file, and its tag list comes back empty instead of throwing.
        assertEquals(List.of(), source.getCustomTags(projectId, source.getLayoutModelByName(projectId, "MyLayout1").getId()));
    }
}
