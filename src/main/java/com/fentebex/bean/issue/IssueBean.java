/*
 * Serializable record of one hot release item, with id, title, ad image, tag, dynamic, lead,
 * channel, direct and screen time as strings.
 */
package com.fentebex.bean.issue;

import java.io.Serializable;

/**
 * @desc 发行热点bean
 */
public class IssueBean implements Serializable {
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
