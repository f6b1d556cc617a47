/*
 * Serializable holder for one search content string.
 */
package com.fentebex.bean.search;

import java.io.Serializable;

/**
 * @desc 搜索bean
 */
public class SearchBean implements Serializable {
    public String content;
}
