/*
 * Runs the library end to end under Robolectric: it clears target/example, sets up the local and
 * assets sources, creates a project and saves a layout built from ViewDescriptors. It then writes
 * that layout's screenshot and PDF, exports the project as a ZIP and an APK, and prints every
 * project that the sources list.
 */
package com.torvovio.mockapp.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Color;

import com.torvovio.mockapp.core.model.layouts.AssetsProjectSource;
import com.torvovio.mockapp.core.model.layouts.LayoutDescriptor;
import com.torvovio.mockapp.core.model.layouts.LayoutModel;
import com.torvovio.mockapp.core.model.layouts.LocalProjectSource;
import com.torvovio.mockapp.core.model.layouts.ProjectModel;
import com.torvovio.mockapp.core.model.layouts.ProjectSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The library's example, run under Robolectric by the README's example command: a project with a
 * layout built in code, its screenshot and PDF, and its ZIP and APK exports, into target/example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * File.length is 0 when the file was not written, so a failed step shows 0 bytes.
     */
    private static void print(String step, File file) {
        System.out.println(step + ": " + file.getPath() + " (" + file.length() + " bytes)");
    }

    @Test
    public void run() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // The user grants the storage permission, as on a device
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File out = new File("target/example");
        // Clears the output folder so that each run starts empty; the result is not checked.
        FileUtils.deleteFileOrFolder(out);
        // getInstance on the next line relies on this init having run first.
        ProjectSource.init(new LocalProjectSource(context, new File(out, "projects")), new AssetsProjectSource(context));
        ProjectSource source = ProjectSource.getInstance();

        ProjectModel project = source.createProject("Example");
        System.out.println("created project: " + project.getName() + " (" + project.getId() + ")");

        // Prop keys must be PropModel constant names, because createView looks each one up with
        // valueOf; LAYOUT_WIDTH -1 is MATCH_PARENT and the height is 80 px.
        LayoutDescriptor.ViewDescriptor title = new LayoutDescriptor.ViewDescriptor("android.widget.TextView",
                Map.of("TEXT", "Example layout", "TEXT_COLOR", Color.WHITE, "BACKGROUND_COLOR", Color.rgb(0, 90, 160),
                        "LAYOUT_WIDTH", -1, "LAYOUT_HEIGHT", 80),
                List.of());
        LayoutDescriptor.ViewDescriptor body = new LayoutDescriptor.ViewDescriptor("android.widget.TextView",
                Map.of("TEXT", "A layout built in code", "TEXT_COLOR", Color.BLACK), List.of());
        // LAYOUT_ORIENTATION 1 makes the root LinearLayout vertical, so the title is stacked above
        // the body.
        LayoutModel layout = source.saveLayout(project.getId(), null, new LayoutDescriptor(
                new LayoutDescriptor.ViewDescriptor("android.widget.LinearLayout", Map.of("LAYOUT_ORIENTATION", 1),
                        List.of(title, body))));
        System.out.println("saved layout: " + layout.getName() + " (" + layout.getId() + ")");

        File screenshot = new File(out, "screenshot.jpg");
        source.makeScreenShot(project.getId(), layout.getId(), 0, screenshot);
        print("screenshot", screenshot);
        File pdf = new File(out, "layout.pdf");
        source.generatePdf(project.getId(), layout.getId(), pdf);
        print("pdf", pdf);
        File zip = new File(out, "Example.zip");
        source.exportZip(project.getId(), zip);
        print("zip", zip);
        File apk = new File(out, "Example.apk");
        source.exportApk(project.getId(), apk);
        print("apk", apk);

        // Projects from both sources are printed, with the read-only ones marked.
        for (ProjectModel each : source.getProjectModels()) {
            System.out.println("project: " + each.getName() + (each.getReadOnly() ? " (read-only, assets)" : "")
                    + ", layouts: " + each.getLayoutModels().size());
        }
    }
}
