/*
 * Detail of a personal update post, whose only content is its text.
 */
package com.fentebex.bean.find;

import java.io.Serializable;

/**
 * @desc 动态 (supplyDemandFeatureId 48)
 */
public class MovementBean implements Serializable {
    public String content;
}
