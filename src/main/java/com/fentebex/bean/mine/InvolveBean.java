/*
 * Serializable record of one participant: string ids, name, photo, job, visit count, mob and
 * feature id, plus an info payload typed as Object.
 */
package com.fentebex.bean.mine;

import java.io.Serializable;

/**
 * @desc 参与人bean实体
 */
public class InvolveBean implements Serializable {
    public String infoid;
    public String pkid;
    public Object jsonInfoData;
    public String myName;
    public String headPhoto;
    public String JobName;
    public String VisitTimes;
    public String mob;
    public String supplyDemandFeatureId;
}
