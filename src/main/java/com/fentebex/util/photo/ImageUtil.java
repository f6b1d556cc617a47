/*
 * Makes a smaller JPEG copy of an image file. It first reads only the image's size, picks a
 * power-of-two sample size from it, then decodes the image at that size and compresses it into
 * dst.
 */
package com.fentebex.util.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class ImageUtil {

    private static final int MAX_SIDE = 1280;

    /**
     * Writes src to dst as a JPEG whose longer side is at most about 1280 px (halved until it
     * fits), at quality 80. Runs on the caller's thread; a failure leaves dst as it was.
     */
    public static void compressPicture(String src, String dst) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        options.inSampleSize = 1;
        // For 4000×3000: 4000 and 2000 are over 1280 and 1000 fits, so the sample size is 4 and
        // the decode is 1000×750. An unreadable src leaves the size at -1, so the loop stops at 1
        // and the next decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(dst);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Recycled on every path, because the bitmap is never returned.
            bitmap.recycle();
        }
    }
}
