/*
 * Detail of a job-seeker post; education, experience and area each come as an id plus a display
 * name, and pay as an amount plus a PayType code.
 */
package com.fentebex.bean.find;

import java.io.Serializable;

/**
 * @desc 人才求职 (supplyDemandFeatureId 41)
 */
public class JobFindBean implements Serializable {
    public String Name;
    public String Education;
    public String EducationName;
    public String Experience;
    public String ExperienceName;
    public String PayMoney;
    public String PayType;
    public String AreaID;
    public String AreaName;
    public String Advantage;
}
