package com.torvovio.mockapp.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes an image. A requested width or height above 0 subsamples the image by powers of two
     * while it stays at least that large; 0 leaves that side at full size.
     */
    public static Bitmap decodeBitmap(InputStream inputStream, int reqWidth, int reqHeight) throws IOException {
        // The whole stream is buffered because it is decoded twice, once for bounds and once for
        // pixels, and a stream cannot be rewound.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int count;
        while ((count = inputStream.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        byte[] data = buffer.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        // With both sides at 0 every sample size would pass the loop test, so the loop is skipped
        // and the image is decoded at full size.
        if (reqWidth > 0 || reqHeight > 0) {
            // Example: a 4000x3000 image with 1000x0 requested stops at sample size 4 and decodes
            // to 1000x750, because 8 would give only 500 wide.
            while (options.outWidth / (sampleSize * 2) >= reqWidth
                    && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IOException("Can't decode the image");
        }
        return bitmap;
    }
}
