/*
 * Covers the stored side of ProjectSource: creating, editing, rereading and deleting local
 * projects, the life of a layout file, and how the chain treats the read-only asset project and a
 * missing storage permission. The local source writes into root, with one folder per project named
 * after the project. invalidateSource is called before rereads so that they come from disk. The
 * asset project, with id sample-project and name Sample, is listed next to the local ones.
 */
package com.torvovio.mockapp.core.model.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.torvovio.mockapp.core.R;
import com.torvovio.mockapp.core.ex.MockAppException;

import org.junit.Test;

import java.io.File;
import java.util.Date;

public class ProjectStorageTest extends ProjectTestBase {

    @Test
    public void localProjectEditsSurviveARereadAndDeleteRemovesTheFolder() {
        ProjectModel demo = source.createProject("Demo");
        // A second project with the same name gets a different name, so the two folders never
        // clash.
        ProjectModel second = source.createProject("Demo");
        assertNotEquals(demo.getName(), second.getName());

        LayoutModel layout = source.saveLayout(demo.getId(), null, redTextLayout());
        source.renameProject(demo.getId(), "Renamed");
        source.changeDescription(demo.getId(), "About it");
        source.changeMainLayout(demo.getId(), layout.getId());
        // A fixed instant lets the reread value be compared with equals.
        source.changeDateDownloaded(demo.getId(), new Date(123456000L));
        // Drops what the chain holds in memory, so the asserts below read what was written to
        // disk.
        source.invalidateSource();

        ProjectModel reread = source.getProjectModel(demo.getId());
        assertEquals("Renamed", reread.getName());
        assertEquals("About it", reread.getDescription());
        assertEquals(layout.getId(), reread.getMainLayoutId());
        assertEquals(new Date(123456000L), reread.getDateDownloaded());
        // Renaming moves the project folder, so its project.json now lives under Renamed.
        assertTrue(new File(root, "Renamed/project.json").isFile());

        source.deleteProject(second.getId());
        assertFalse(new File(root, second.getName()).exists());
        assertNull(source.getProjectModelOrNull(second.getId()));
        // The main layout must be a layout of the project, so an unknown layout id throws.
        assertThrows(MockAppException.class, () -> source.changeMainLayout(demo.getId(), "no-such-layout"));
    }

    @Test
    public void layoutsSaveLoadRenameAndDelete() {
        String projectId = source.createProject("Demo").getId();
        LayoutModel layout = source.saveLayout(projectId, null, redTextLayout());
        assertEquals("MyLayout", layout.getName());
        // Layout names start from MyLayout and get a numeric suffix, starting at 1, once that name
        // is taken.
        assertEquals("MyLayout1", source.saveLayout(projectId, null, redTextLayout()).getName());

        LayoutDescriptor.ViewDescriptor tree = source.loadLayout(projectId, layout.getId()).getRoot();
        assertEquals("android.widget.LinearLayout", tree.getClassName());
        // Props keep their stored types, so the orientation reads back as the Integer 1, which is
        // vertical.
        assertEquals(1, tree.getProps().get("LAYOUT_ORIENTATION"));
        assertEquals("Hello", tree.getChildren().get(0).getProps().get("TEXT"));

        source.renameLayout(projectId, layout.getId(), "Start");
        File folder = new File(root, "Demo");
        // Renaming a layout renames its file, and the old file must be gone.
        assertTrue(new File(folder, LayoutModel.getLayoutFileName("Start")).isFile());
        assertFalse(new File(folder, LayoutModel.getLayoutFileName("MyLayout")).exists());
        // Giving a layout the name of another layout in the same project throws.
        assertThrows(MockAppException.class, () -> source.renameLayout(projectId, layout.getId(), "MyLayout1"));

        source.deleteLayout(projectId, layout.getId());
        assertFalse(new File(folder, LayoutModel.getLayoutFileName("Start")).exists());
        assertNull(source.getLayoutModelOrNull(projectId, layout.getId()));
    }

    @Test
    public void deletingALayoutWhoseFileIsGoneThrowsTheResourceString() {
        String projectId = source.createProject("Demo").getId();
        LayoutModel layout = source.saveLayout(projectId, null, redTextLayout());
        // Deletes the layout file behind the source's back so that deleting the layout fails.
        assertTrue(new File(root, "Demo/" + LayoutModel.getLayoutFileName(layout.getName())).delete());

        MockAppException e = assertThrows(MockAppException.class,
                () -> source.deleteLayout(projectId, layout.getId()));
        // The expected message is read from the context, so it matches the localized
        // error_unable_to_delete_layout string.
        assertEquals(context.getString(R.string.error_unable_to_delete_layout), e.getMessage());
        // With its file gone, the layout cannot be loaded either.
        assertThrows(MockAppException.class, () -> source.loadLayout(projectId, layout.getId()));
    }

    @Test
    public void assetProjectIsListedReadOnlyAndLoadsButRefusesWrites() {
        ProjectModel sample = source.getProjectModelByName("Sample");
        assertTrue(sample.getReadOnly());
        assertEquals(ProjectModel.Source.ASSETS, sample.getSource());
        // Asset projects are read-only, and no local project exists yet, so the editable list is
        // empty.
        assertTrue(source.getEditableProjectModels().isEmpty());
        // The asset layout sample-main is a single view whose TEXT prop reads Sample.
        assertEquals("Sample", source.loadLayout("sample-project", "sample-main").getRoot().getProps().get("TEXT"));

        assertThrows(MockAppException.class, () -> source.renameProject("sample-project", "Other"));
        assertThrows(MockAppException.class, () -> source.saveLayout("sample-project", null, redTextLayout()));
    }

    @Test
    public void chainSkipsTheLocalSourceWithoutThePermission() {
        String projectId = source.createProject("Demo").getId();
        // The permission is denied after the project is created, so its folder stays on disk while
        // the local source must drop out.
        shadowOf(context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Resets the chain so that the next reads reflect the denied permission.
        source.invalidateSource();

        assertNull(source.getProjectModelOrNull(projectId));
        // Only the asset project is still listed.
        assertEquals(1, source.getProjectModels().size());
        // Edits to the hidden local project fail as well.
        assertThrows(MockAppException.class, () -> source.changeDescription(projectId, "x"));
    }
}
