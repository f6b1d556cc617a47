/*
 * Blurs images loaded through Glide. transform shrinks the bitmap and copies its pixels into an
 * int array. It then blurs by alternating row and column passes between that array and a second
 * buffer, and builds a new bitmap from the result. The result keeps the reduced size whatever
 * outWidth and outHeight ask for. getId includes the radius, so blurs of different strength are
 * cached apart.
 */
package com.fentebex.util.photo;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that blurs the image: it is scaled down to an eighth, then three box-blur
 * passes of the given radius run over it in each direction, which comes close to a Gaussian blur.
 */
public class FastBlur extends BitmapTransformation {

    private static final int SCALE = 8;
    private final int radius;

    public FastBlur(Context context, float radius) {
        super(context);
        // The radius is given in full-size pixels, so it is divided by 8 for the shrunk image,
        // rounded, and kept at least 1: 25 gives 3, 4 gives 1 (0.5 rounds up) and 2 gives 1.
        this.radius = Math.max(1, Math.round(radius / SCALE));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Each side stays at least 1 px, so a 5×5 image still gives a 1×1 bitmap.
        int width = Math.max(1, toTransform.getWidth() / SCALE);
        int height = Math.max(1, toTransform.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            // Row pass: each line is width pixels with step 1, and the next row starts width
            // further on; it reads pixels and writes buffer.
            boxBlur(pixels, buffer, width, height, 1, width);
            // Column pass from buffer back into pixels: each line is height pixels with step
            // width, and the next column starts 1 further on, so each round ends with the result
            // in pixels.
            boxBlur(buffer, pixels, height, width, width, 1);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        // createScaledBitmap can return the source itself when the size is unchanged, and
        // recycling that would destroy Glide's input.
        if (small != toTransform) {
            small.recycle();
        }
        return result;
    }

    /**
     * Averages each pixel with its radius neighbours along one direction: lines lines of length
     * pixels, step apart inside a line and lineStep apart between lines.
     */
    private void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is cut at the edges and count holds the real number of pixels, e.g. i
                // = 0 with radius 3 averages 4 pixels.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int color = in[start + k * step];
                    // >>> keeps alpha unsigned, giving 0 to 255.
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                    count++;
                }
                // Integer division rounds each channel down.
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
    }

    @Override
    public String getId() {
        return "FastBlur" + radius;
    }
}
