/*
 * Fewer platforms than the real SDK's.
 */
package com.umeng.socialize.bean;

/**
 * Stand-in for the share/analytics service's share SDK: the platforms a share can go to.
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE, EMAIL, SMS, TENCENT, DOUBAN, RENREN
}
