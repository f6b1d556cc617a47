/*
 * One supply/demand post as listed: the poster, the city, the feature, the images and the visit
 * count, all kept as server text. Being Serializable, it can be stored whole with ACache.put when
 * jsonInfoData holds one of the Serializable detail beans.
 */
package com.fentebex.bean.find;

import java.io.Serializable;

/**
 * @desc 供求信息
 */
public class FindBean implements Serializable {
    public String infoid;
    public String mob;
    public String myName;
    public String headPhoto;
    public String Name;
    public String sex;
    public String cityname;
    public String cityName;
    public String punit;
    public String publishIdentityname;
    public String authenticationInfo;
    public String featureName;
    /**
     * Also picks the type label through StringUtil.getTitleName, e.g. "40" gives 人才招募.
     */
    public String supplyDemandFeatureId;
    public String ImagesJson;
    public String visitTimes;
    public String isVerify;

    /**
     * The server sends this as JSON text; JsonUtil.formatFindList replaces it with the bean that
     * supplyDemandFeatureId names, such as FindProjectBean for "1".
     */
    public Object jsonInfoData;
}
