/*
 * Detail of an other-offer or other-need post: name, area id and name, time range and description.
 */
package com.fentebex.bean.find;

import java.io.Serializable;

/**
 * @desc 其他需求与提供 (supplyDemandFeatureId 42, 47)
 */
public class OtherBean implements Serializable {
    public String Name;
    public String AreaID;
    public String AreaName;
    public String StartTime;
    public String EndTime;
    public String Depict;
}
