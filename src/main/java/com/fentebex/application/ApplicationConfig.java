/*
 * Builds GalleryFinal's multi-select settings from a selection limit and the photos already
 * picked.
 */
package com.fentebex.application;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

/**
 * 应用配置
 */
public class ApplicationConfig {

    /**
     * Gallery settings for picking several photos: at most max of them, with selected already
     * ticked.
     */
    public static FunctionConfig getGalleryMultiFunctionConfig(List<PhotoInfo> selected, int max) {
        // Only the limit and the preselection are set; every other option keeps the builder's
        // default.
        return new FunctionConfig.Builder()
                .setMutiSelectMaxSize(max)
                .setSelected(selected)
                .build();
    }
}
