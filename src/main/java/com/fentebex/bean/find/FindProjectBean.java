/*
 * Detail of a project investment post; Money, EndTime and the other fields stay as the text the
 * server sent.
 */
package com.fentebex.bean.find;

import java.io.Serializable;

/**
 * @desc 项目投资 (supplyDemandFeatureId 1)
 */
public class FindProjectBean implements Serializable {
    public String Name;
    public String TypeID;
    public String TypeName;
    public String Money;
    public String EndTime;
    public String Blurb;
    public String Content;
}
