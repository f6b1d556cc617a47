/*
 * Serializable detail of a prop or venue listing; every field, price and times included, stays as
 * the text the server sent.
 */
package com.fentebex.bean.find;

import java.io.Serializable;

/**
 * @desc 道具与场地的出租、求租 (supplyDemandFeatureId 43 to 46)
 */
public class AreaBean implements Serializable {
    public String Name;
    public String TypeID;
    public String TypeName;
    public String AreaID;
    public String AreaName;
    public String price;
    public String StartTime;
    public String EndTime;
    public String Depict;
}
