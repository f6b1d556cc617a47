/*
 * Serializable pair of strings for one movie ranking entry: an image and a URL.
 */
package com.fentebex.bean.issue;

import java.io.Serializable;

/**
 * @desc 电影排行适配器bean
 */
public class IssueMovieBean implements Serializable {
    public String image;
    public String url;
}
