/*
 * Shared Robolectric fixture for the project tests. Before each test it makes a fresh temporary
 * folder with a projects folder inside it as the local source's root, and it rebuilds the
 * ProjectSource singleton around the local and asset sources. Subclasses reach the chain through
 * source, check files under root, and make content with redTextLayout and pngFile.
 */
package com.torvovio.mockapp.core.model.layouts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The chain of a local source on a temp folder and the asset source, joined as an app joins them,
 * with the storage permission granted as a user would on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProjectTestBase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected Application context;
    protected File root;
    protected ProjectSource source;

    @Before
    public void initSources() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // The permission is granted before the chain is built, because the local source only takes
        // part while this permission is held.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = temp.newFolder("projects");
        // init runs before every test, so getInstance hands out a chain built on this test's root.
        ProjectSource.init(new LocalProjectSource(context, root), new AssetsProjectSource(context));
        source = ProjectSource.getInstance();
    }

    /**
     * A vertical LinearLayout holding a red-backed TextView 100 px high.
     */
    protected static LayoutDescriptor redTextLayout() {
        LayoutDescriptor.ViewDescriptor text = new LayoutDescriptor.ViewDescriptor(
                "android.widget.TextView",
                Map.of("LAYOUT_WIDTH", -1, "LAYOUT_HEIGHT", 100, "BACKGROUND_COLOR", Color.RED,
                        "TEXT", "Hello", "TEXT_COLOR", Color.WHITE),
                List.of());
        return new LayoutDescriptor(new LayoutDescriptor.ViewDescriptor(
                "android.widget.LinearLayout", Map.of("LAYOUT_ORIENTATION", 1), List.of(text)));
    }

    /**
     * Writes the bitmap as a PNG under the temp root, and the given name becomes the image's file
     * name once it is saved. PNG is lossless, so the quality of 100 has no effect.
     */
    protected File pngFile(String name, Bitmap bitmap) throws IOException {
        File file = new File(temp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
