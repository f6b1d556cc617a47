/*
 * Serializable record of one favorite, with string fields for the item, its video data and the
 * collector. It also carries an info payload typed only as Object.
 */
package com.fentebex.bean.mine;

import java.io.Serializable;

public class FavoriteBean implements Serializable {
    public String InfoId;
    public String vtype;
    public String url;
    public String title;
    public String vimg;
    public String sourceurl;
    public String collectTime;
    public String browsenum;
    public String likenum;
    public String vid;

    public String collecterId;
    public String headPhoto;
    public String supplyDemandFeatureId;
    public String featureName;
    public String typeName;

    /**
     * Declared as Object, so a reader must check its runtime type before casting it.
     */
    public Object jsonInfoData;
}
