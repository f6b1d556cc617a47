/*
 * Serializable record of one headline item; it has the same ten string fields, with the same
 * names, as IssueBean.
 */
package com.fentebex.bean.issue;

import java.io.Serializable;

/**
 * @desc 发行头条热点bean
 */
public class IssueHeadBean implements Serializable {
    public String infoId;
    public String title;
    public String adImage;
    public String tagName;
    public String dynamic;
    public String lead;
    public String channel;
    public String direct;
    public String tagID;
    public String screenTime;
}
