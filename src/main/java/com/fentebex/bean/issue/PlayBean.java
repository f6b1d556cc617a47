/*
 * Serializable record of one playback source: URL, name, s_ico and a play image URL.
 */
package com.fentebex.bean.issue;

import java.io.Serializable;

/**
 * @desc 网络播放bean
 */
public class PlayBean implements Serializable {
    public String url;
    public String name;
    public String s_ico;
    public String playImgUrl;
}
