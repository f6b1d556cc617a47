/*
 * Serializable record of a related entry: an info id, an image and a title as strings.
 */
package com.fentebex.bean.issue;

import java.io.Serializable;

/**
 * @desc 发行详情，相关推荐
 */
public class IssueAboutBean implements Serializable {
    public String infoID;
    public String image;
    public String title;
}
