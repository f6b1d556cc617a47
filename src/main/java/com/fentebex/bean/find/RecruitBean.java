/*
 * Detail of a recruiting post; it has JobFindBean's education, experience, pay and area fields,
 * plus language, a time range and a description.
 */
package com.fentebex.bean.find;

import java.io.Serializable;

/**
 * @desc 人才招募 (supplyDemandFeatureId 40); PayType "0" is per day, "1" per month
 */
public class RecruitBean implements Serializable {
    public String Name;
    public String Education;
    public String EducationName;
    public String Experience;
    public String ExperienceName;
    public String PayMoney;
    public String PayType;
    public String AreaID;
    public String AreaName;
    public String Language;
    public String StartTime;
    public String EndTime;
    public String Depict;
}
