/*
 * Tests how a saved layout turns into images: the thumbnail written next to the layout file, a
 * full-screen JPEG screenshot, and a one-page PDF that wraps that JPEG. Sizes are compared with
 * the display metrics of the Robolectric application context. A layout without a root view must
 * fail on all three outputs. The PDF test reads the file's bytes as ISO-8859-1 text, so each byte
 * maps to one char and string offsets equal byte offsets.
 */
package com.torvovio.mockapp.core.model.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.torvovio.mockapp.core.ex.MockAppException;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LayoutRenderingTest extends ProjectTestBase {

    /**
     * Reads the whole file and decodes it with BitmapFactory, which returns null when the bytes
     * are not an image it can read.
     */
    private static Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void savedLayoutGetsARedThumbnailAndAFullSizeScreenshot() throws Exception {
        String projectId = source.createProject("Demo").getId();
        LayoutModel layout = source.saveLayout(projectId, null, redTextLayout());

        Bitmap thumbnail = decode(new File(root, "Demo/" + LayoutModel.getBitmapFileName(layout.getName(), true)));
        // The longer side of the thumbnail is scaled to 320 px, whichever way the display is
        // oriented.
        assertEquals(320, Math.max(thumbnail.getWidth(), thumbnail.getHeight()));
        // This point lies 3 px in from the right edge at y = 30, which is inside the scaled red
        // TextView band at the top.
        int band = thumbnail.getPixel(thumbnail.getWidth() - 3, 30);
        assertTrue(Color.red(band) > 200 && Color.green(band) < 60 && Color.blue(band) < 60);
        // Below the band the background shows, and a green channel above 240 tells it apart from
        // the red text view.
        assertTrue(Color.green(thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() - 5)) > 240);
        assertEquals(thumbnail.getWidth(), source.loadLayoutThumbnail(projectId, layout.getId()).getIntrinsicWidth());

        File full = new File(temp.getRoot(), "full.jpg");
        source.makeScreenShot(projectId, layout.getId(), 0, full);
        Bitmap screenshot = decode(full);
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        // The screenshot has the full display size, not the size of the thumbnail.
        assertEquals(display.widthPixels, screenshot.getWidth());
        assertEquals(display.heightPixels, screenshot.getHeight());
    }

    @Test
    public void layoutWithNoViewGivesNoScreenshotNorPdf() {
        String projectId = source.createProject("Demo").getId();
        // new LayoutDescriptor(null) has no root view, so there is nothing to render.
        String layoutId = source.saveLayout(projectId, null, new LayoutDescriptor(null)).getId();
        MockAppException e = assertThrows(MockAppException.class,
                () -> source.makeScreenShot(projectId, layoutId, 0, new File(temp.getRoot(), "none.jpg")));
        // The message is the literal text, with no arguments put into it.
        assertEquals("Can't make a screenshot", e.getMessage());
        assertThrows(MockAppException.class,
                () -> source.generatePdf(projectId, layoutId, new File(temp.getRoot(), "none.pdf")));
        assertThrows(MockAppException.class, () -> source.loadLayoutThumbnail(projectId, layoutId));
    }

    @Test
    public void pdfHasOnePageTheScreenshotsSizeHoldingItsJpeg() throws Exception {
        String projectId = source.createProject("Demo").getId();
        String layoutId = source.saveLayout(projectId, null, redTextLayout()).getId();
        File pdf = new File(temp.getRoot(), "layout.pdf");
        source.generatePdf(projectId, layoutId, pdf);

        byte[] bytes = Files.readAllBytes(pdf.toPath());
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        assertTrue(text.startsWith("%PDF-"));
        // /Count 1 in the page tree means there is exactly one page.
        assertTrue(text.contains("/Count 1"));
        // The page box is in PDF units and equals the display size in pixels, so one unit stands
        // for one pixel.
        assertTrue(text.contains("/MediaBox [0 0 " + display.widthPixels + " " + display.heightPixels + "]"));

        // Finds the JPEG image stream: DCTDecode is the PDF filter for JPEG, and Length gives how
        // many bytes follow the stream keyword and its newline.
        Matcher image = Pattern.compile("/DCTDecode /Length (\\d+) >>\nstream\n").matcher(text);
        assertTrue(image.find());
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, image.end(), Integer.parseInt(image.group(1)));
        assertEquals(display.widthPixels, jpeg.getWidth());
        assertEquals(display.heightPixels, jpeg.getHeight());

        // Each object and the table itself stand where the cross-reference table says
        int xref = Integer.parseInt(text.substring(text.lastIndexOf("startxref\n") + 10).trim().split("\n")[0]);
        // "0 6" means six entries starting at object 0: the free head entry plus objects 1 to 5.
        assertTrue(text.startsWith("xref\n0 6\n", xref));
        // Each in-use entry is a 10-digit offset, generation 00000 and the letter n, ending in a
        // space and a newline, so every entry is 20 bytes long.
        Matcher entry = Pattern.compile("(\\d{10}) 00000 n \n").matcher(text.substring(xref));
        for (int object = 1; object <= 5; object++) {
            assertTrue(entry.find());
            // The offset must point exactly at "N 0 obj" for object N, with the objects in
            // ascending order.
            assertTrue(text.startsWith(object + " 0 obj", Integer.parseInt(entry.group(1))));
        }
    }
}
