/*
 * Both constructors ignore the context.
 */
package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the share/analytics service's share SDK: the image attached to a share, given by
 * URL or by drawable resource. It is not loaded, since nothing is sent.
 */
public class UMImage {
    private final String url;
    private final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }

    /**
     * @return the image's URL, or null for a resource image
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the image's resource id, or 0 for a URL image
     */
    public int getResId() {
        return resId;
    }
}
