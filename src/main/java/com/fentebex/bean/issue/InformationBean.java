/*
 * Serializable holder for one news item: id, content URL, image, title, browse count, time and
 * body text, all as strings.
 */
package com.fentebex.bean.issue;

import java.io.Serializable;

/**
 * @desc 资讯详情bean
 */
public class InformationBean implements Serializable {
    public String vid;
    public String vContenturl;
    public String vImg;
    public String vTitle;
    public String vBrowseNum;
    public String vtime;

    public String vContent;
}
