/*
 * Stand-in for the nine-patch library that ProjectSource calls, which no package registry serves:
 * written from that caller. It reads the 1-px border of a raw .9.png image (stretch regions from
 * the top row and the left column, padding from the bottom row and the right column), builds the
 * nine-patch chunk for them and returns a drawable that stretches those regions.
 */
package ua.anatolii.graphics.ninepatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class NinePatchChunk {
    private static final int NO_COLOR = 0x00000001;
    private static final int HEADER_SIZE = 32;

    public static NinePatchDrawable create9PatchDrawable(Context context, Bitmap bitmap, String srcName) {
        int width = bitmap.getWidth() - 2;
        int height = bitmap.getHeight() - 2;
        int[] top = new int[width];
        int[] bottom = new int[width];
        int[] left = new int[height];
        int[] right = new int[height];
        bitmap.getPixels(top, 0, width, 1, 0, width, 1);
        bitmap.getPixels(bottom, 0, width, 1, height + 1, width, 1);
        bitmap.getPixels(left, 0, 1, 0, 1, 1, height);
        bitmap.getPixels(right, 0, 1, width + 1, 1, 1, height);

        List<Integer> xDivs = blackRuns(top);
        List<Integer> yDivs = blackRuns(left);
        int[] xPadding = padding(bottom);
        int[] yPadding = padding(right);
        Rect padding = new Rect(xPadding[0], yPadding[0], xPadding[1], yPadding[1]);

        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer chunk = ByteBuffer
                .allocate(HEADER_SIZE + 4 * (xDivs.size() + yDivs.size() + colors))
                .order(ByteOrder.nativeOrder());
        chunk.put((byte) 0);
        chunk.put((byte) xDivs.size());
        chunk.put((byte) yDivs.size());
        chunk.put((byte) colors);
        chunk.putInt(HEADER_SIZE);
        chunk.putInt(HEADER_SIZE + 4 * xDivs.size());
        chunk.putInt(padding.left);
        chunk.putInt(padding.right);
        chunk.putInt(padding.top);
        chunk.putInt(padding.bottom);
        chunk.putInt(HEADER_SIZE + 4 * (xDivs.size() + yDivs.size()));
        for (int div : xDivs) {
            chunk.putInt(div);
        }
        for (int div : yDivs) {
            chunk.putInt(div);
        }
        for (int i = 0; i < colors; i++) {
            chunk.putInt(NO_COLOR);
        }

        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, width, height);
        return new NinePatchDrawable(context.getResources(), content, chunk.array(), padding, srcName);
    }

    private static boolean isBlack(int pixel) {
        return pixel == Color.BLACK;
    }

    // The start and end of each run of black pixels, in the coordinates of the image without its
    // border
    private static List<Integer> blackRuns(int[] line) {
        List<Integer> divs = new ArrayList<>();
        for (int i = 0; i < line.length; i++) {
            if (isBlack(line[i]) && (i == 0 || !isBlack(line[i - 1]))) {
                divs.add(i);
            }
            if (isBlack(line[i]) && (i == line.length - 1 || !isBlack(line[i + 1]))) {
                divs.add(i + 1);
            }
        }
        return divs;
    }

    // The space before and after the black run of a padding line; no black run gives no padding
    private static int[] padding(int[] line) {
        List<Integer> runs = blackRuns(line);
        if (runs.isEmpty()) {
            return new int[]{0, 0};
        }
        return new int[]{runs.get(0), line.length - runs.get(runs.size() - 1)};
    }
}
