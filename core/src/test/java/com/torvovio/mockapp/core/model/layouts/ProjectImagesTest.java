/*
 * Checks how saveImage stores files in the project's images folder, and how loadImage turns an id
 * of the form projectId/fileName back into a drawable. The file type decides what comes back: a
 * plain PNG gives a BitmapDrawable that can be resized on load, a .9.png gives a NinePatchDrawable
 * that stretches only its marked middle, and an SVG gives an SVGDrawable sized in dp. Ids without
 * a project part, paths that leave the images folder and missing files are refused with
 * MockAppException. Ids of the read-only asset project also resolve.
 */
package com.torvovio.mockapp.core.model.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.torvovio.mockapp.core.ex.MockAppException;
import com.torvovio.mockapp.core.model.widgets.SVGDrawable;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ProjectImagesTest extends ProjectTestBase {

    @Test
    public void savedPngLoadsAtFullAndRequestedSize() throws Exception {
        String projectId = source.createProject("Demo").getId();
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        String imageId = source.saveImage(projectId, pngFile("wide.png", bitmap));
        // The id is the project id, a slash and the stored file name.
        assertEquals(projectId + "/wide.png", imageId);
        assertTrue(new File(root, "Demo/images/wide.png").isFile());

        Drawable full = source.loadImage(imageId, 0, 0);
        assertTrue(full instanceof BitmapDrawable);
        assertEquals(40, full.getIntrinsicWidth());
        assertEquals(20, full.getIntrinsicHeight());
        // A nonzero width and height ask for a scaled copy; 10x5 keeps the 2:1 ratio of 40x20.
        Drawable small = source.loadImage(imageId, 10, 5);
        assertEquals(10, small.getIntrinsicWidth());
        assertEquals(5, small.getIntrinsicHeight());
    }

    @Test
    public void ninePatchLoadsWithoutItsBorderAndStretchesItsMiddle() throws Exception {
        // 10 x 10 content, red, whose middle [3, 7) on both axes is blue and marked stretchable
        Bitmap raw = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        // Pixels 1 to 10 on each axis are the content, and row 0 and column 0 hold only the
        // markers.
        for (int x = 1; x <= 10; x++) {
            for (int y = 1; y <= 10; y++) {
                // Raw pixels 4 to 7 become content coordinates 3 to 6 once the 1-px border is
                // dropped.
                boolean middle = x >= 4 && x < 8 && y >= 4 && y < 8;
                raw.setPixel(x, y, middle ? Color.BLUE : Color.RED);
            }
        }
        // Black pixels in the top row mark the columns that stretch, and black pixels in the left
        // column mark the rows that stretch.
        for (int i = 4; i < 8; i++) {
            raw.setPixel(i, 0, Color.BLACK);
            raw.setPixel(0, i, Color.BLACK);
        }
        String projectId = source.createProject("Demo").getId();
        Drawable drawable = source.loadImage(source.saveImage(projectId, pngFile("box.9.png", raw)), 0, 0);
        assertTrue(drawable instanceof NinePatchDrawable);
        // The intrinsic size is that of the 10x10 content, since the border is removed.
        assertEquals(10, drawable.getIntrinsicWidth());
        assertEquals(10, drawable.getIntrinsicHeight());

        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(new Canvas(drawn));
        // The point (1, 1) lies in the fixed 3x3 top-left corner, which keeps its red.
        assertEquals(Color.RED, drawn.getPixel(1, 1));
        // Only the middle stretches: a plain 4x scale would leave (5, 5) red
        assertEquals(Color.BLUE, drawn.getPixel(5, 5));
        // The fixed edges keep 3 px each, so in a 40 px box the 4 px middle grows to 34 px and
        // covers 3 to 36 on each axis. The point (34, 20) is inside it, and (38, 38) is in the
        // unscaled bottom-right corner.
        assertEquals(Color.BLUE, drawn.getPixel(34, 20));
        assertEquals(Color.RED, drawn.getPixel(38, 38));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void svgLoadsWithItsDocumentSizeInDp() throws Exception {
        String projectId = source.createProject("Demo").getId();
        File svg = new File(temp.getRoot(), "icon.svg");
        Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"24\" height=\"12\">"
                + "<rect width=\"24\" height=\"12\" fill=\"#00ff00\"/></svg>").getBytes(StandardCharsets.UTF_8));

        Drawable drawable = source.loadImage(source.saveImage(projectId, svg), 0, 0);
        assertTrue(drawable instanceof SVGDrawable);
        // The 24x12 document size becomes 48x24 px at density 2.
        assertEquals(48, drawable.getIntrinsicWidth());
        assertEquals(24, drawable.getIntrinsicHeight());
    }

    @Test
    public void malformedIdsAndPathsOutsideTheImagesFolderAreRefused() throws Exception {
        String projectId = source.createProject("Demo").getId();
        source.saveImage(projectId, pngFile("a.png", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
        // The id has no project part before a slash, so it is malformed.
        assertThrows(MockAppException.class, () -> source.loadImage("a.png", 0, 0));
        MockAppException outside = assertThrows(MockAppException.class,
                () -> source.loadImage(projectId + "/../project.json", 0, 0));
        assertTrue(outside.getMessage().contains("outside"));
        assertThrows(MockAppException.class, () -> source.loadImage(projectId + "/missing.png", 0, 0));
    }

    @Test
    public void imageLoadsFromAnAssetProject() {
        // sample-project is the id of the asset project, so the same id form reaches files of the
        // asset source.
        Drawable drawable = source.loadImage("sample-project/dot.png", 0, 0);
        assertEquals(8, drawable.getIntrinsicWidth());
        assertEquals(6, drawable.getIntrinsicHeight());
        assertThrows(MockAppException.class, () -> source.loadImage("sample-project/none.png", 0, 0));
    }
}
