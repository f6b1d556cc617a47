/*
 * Serializable record of one video item: string ids, URLs, image and counts, plus a boolean play
 * flag.
 */
package com.fentebex.bean.issue;

import java.io.Serializable;

/**
 * @desc 发行视频bean
 */
public class VideoBean implements Serializable {
    public String id;
    public String url;
    public String title;
    public String vimg;
    public String browsenum;
    public String likenum;
    public String vid;
    public String sourceurl;

    public boolean isPlay;
}
