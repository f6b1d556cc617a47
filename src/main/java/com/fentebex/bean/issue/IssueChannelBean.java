/*
 * Serializable record of one channel: its name, URL and s_ico value as strings.
 */
package com.fentebex.bean.issue;

import java.io.Serializable;

/**
 * @desc 其他频道bean实体
 */
public class IssueChannelBean implements Serializable {
    public String name;
    public String url;
    public String s_ico;
}
