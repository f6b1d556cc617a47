/*
 * Reports how much disk space Glide's photo cache takes by adding up file lengths under its
 * directory and formatting the total in megabytes.
 */
package com.fentebex.util.store;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Locale;

/**
 * Glide 缓存
 */
public class GlideUtil {

    /**
     * Size of Glide's disk cache in megabytes, e.g. "1.25M".
     */
    public static String getCacheSize(Context context) {
        File dir = Glide.getPhotoCacheDir(context);
        // A null cache directory counts as empty and gives "0.00M".
        long size = dir == null ? 0 : sizeOf(dir);
        // Locale.US keeps the decimal point a dot on every device; 1310720 bytes divide to 1.25
        // and print as "1.25M".
        return String.format(Locale.US, "%.2fM", size / 1024f / 1024f);
    }

    /**
     * Adds up file lengths depth first; a plain file counts as its own length.
     */
    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null when the directory can't be read, and such a directory adds zero.
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
