/*
 * Plain data for one launch-page advertisement: its image, its link and the link type.
 */
package com.fentebex.bean.advertisement;

/**
 * @desc 启动页广告; ytype "0" opens link as a web page, "1" an information id, "2" an issue id
 */
public class AdvertisementBean {
    public String img;
    public String ytype;
    public String link;
}
