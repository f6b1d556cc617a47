/*
 * Serializable video detail: strings for id, title, label, intro, image, URLs and like count, plus
 * a list of PlayBean sources.
 */
package com.fentebex.bean.issue;

import java.io.Serializable;
import java.util.List;

/**
 * @desc 视频详情实体类
 */
public class VideoDetailBean implements Serializable {
    public String id;
    public String title;
    public String vlabel;
    public String vIntro;
    public String vimg;
    public String sourceurl;
    public String url;
    public String likeNum;

    public List<PlayBean> plays;
}
