/*
 * Stand-in for the unserved library cn.finalteam.galleryfinal: the options of one gallery or
 * camera call. With edit and crop on, each photo handed back is a centred crop (square with
 * setCropSquare, else of the setCropWidth:setCropHeight shape) scaled to the crop size when one is
 * set. In the multiple gallery, at most setMutiSelectMaxSize photos can be chosen, and the photos
 * of setSelected start chosen.
 */
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class FunctionConfig {

    private boolean enableEdit;
    private boolean enableCrop;
    private boolean cropSquare;
    private int cropWidth;
    private int cropHeight;
    private int mutiSelectMaxSize = Integer.MAX_VALUE;
    private List<PhotoInfo> selected = new ArrayList<>();

    boolean isCrop() {
        return enableEdit && enableCrop;
    }

    boolean isCropSquare() {
        return cropSquare;
    }

    int getCropWidth() {
        return cropWidth;
    }

    int getCropHeight() {
        return cropHeight;
    }

    int getMutiSelectMaxSize() {
        return mutiSelectMaxSize;
    }

    List<PhotoInfo> getSelected() {
        return selected;
    }

    public static class Builder {

        private FunctionConfig config = new FunctionConfig();

        public Builder setEnableEdit(boolean enableEdit) {
            config.enableEdit = enableEdit;
            return this;
        }

        public Builder setEnableCrop(boolean enableCrop) {
            config.enableCrop = enableCrop;
            return this;
        }

        public Builder setCropSquare(boolean cropSquare) {
            config.cropSquare = cropSquare;
            return this;
        }

        public Builder setCropWidth(int cropWidth) {
            config.cropWidth = cropWidth;
            return this;
        }

        public Builder setCropHeight(int cropHeight) {
            config.cropHeight = cropHeight;
            return this;
        }

        public Builder setMutiSelectMaxSize(int mutiSelectMaxSize) {
            config.mutiSelectMaxSize = mutiSelectMaxSize;
            return this;
        }

        public Builder setSelected(List<PhotoInfo> selected) {
            config.selected = new ArrayList<>(selected);
            return this;
        }

        public FunctionConfig build() {
            return config;
        }
    }
}
