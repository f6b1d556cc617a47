/*
 * Serializable record of agency authentication data: eleven public string fields, each with a
 * getter that returns the field unchanged. Because the fields are public, callers can also read or
 * write them directly. The getters add no checks and no defaults, so a field that was never set
 * comes back as null.
 */
package com.fentebex.bean.mine;

import java.io.Serializable;

/**
 * @desc 中介认证信息实体类
 */
public class AgencyAuthenticateBean implements Serializable {
    public String Name;
    public String Industryid;
    public String IndustryidName;
    public String Years;
    public String Address;
    public String WebSite;
    public String QQnum;
    public String Weixin;
    public String Works;
    public String ProFiles;
    public String Image;

    public String getName() {
        return Name;
    }

    public String getIndustryid() {
        return Industryid;
    }

    public String getIndustryidName() {
        return IndustryidName;
    }

    public String getYears() {
        return Years;
    }

    public String getAddress() {
        return Address;
    }

    public String getWebSite() {
        return WebSite;
    }

    public String getQQnum() {
        return QQnum;
    }

    public String getWeixin() {
        return Weixin;
    }

    public String getWorks() {
        return Works;
    }

    public String getProFiles() {
        return ProFiles;
    }

    public String getImage() {
        return Image;
    }
}
