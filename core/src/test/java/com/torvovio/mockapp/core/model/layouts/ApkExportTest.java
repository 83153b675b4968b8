/*
 * Tests APK export on the test project chain. The first test exports a project with one layout and
 * one image, then checks the file three ways: with the apksig verifier, by looking for zip entries
 * under assets/MockApp/<project name>/, and by running zipalign with a 4-byte boundary. The second
 * test expects an unknown project id to fail with MockAppException.
 */
package com.torvovio.mockapp.core.model.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.android.apksig.ApkVerifier;
import com.torvovio.mockapp.core.ex.MockAppException;

import org.junit.Test;

import java.io.File;
import java.util.zip.ZipFile;

public class ApkExportTest extends ProjectTestBase {

    @Test
    public void exportedApkIsSignedAlignedAndHoldsTheProject() throws Exception {
        String projectId = source.createProject("Demo").getId();
        LayoutModel layout = source.saveLayout(projectId, null, redTextLayout());
        source.saveImage(projectId, pngFile("red.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        File apk = new File(temp.getRoot(), "demo.apk");
        source.exportApk(projectId, apk);

        assertTrue(new ApkVerifier.Builder(apk).build().verify().isVerified());
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("AndroidManifest.xml"));
            // Entries sit under the project's name, Demo, not under its id.
            assertNotNull(zip.getEntry("assets/MockApp/Demo/project.json"));
            assertNotNull(zip.getEntry("assets/MockApp/Demo/" + LayoutModel.getLayoutFileName(layout.getName())));
            assertNotNull(zip.getEntry("assets/MockApp/Demo/images/red.png"));
        }
        // This needs a zipalign executable on the PATH. With -c, zipalign only checks alignment,
        // and it exits with 0 when every entry holds to the 4-byte boundary.
        Process check = new ProcessBuilder("zipalign", "-c", "4", apk.getPath()).inheritIO().start();
        assertEquals(0, check.waitFor());
    }

    @Test
    public void exportOfAnUnknownProjectThrows() {
        assertThrows(MockAppException.class,
                () -> source.exportApk("no-such-project", new File(temp.getRoot(), "none.apk")));
    }
}
