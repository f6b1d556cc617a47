/*
 * Serializable record of personal authentication data: ten public string fields, each with a
 * getter that returns the field unchanged. Because the fields are public, callers can also set
 * them directly. The getters add no checks and no defaults, so a field that was never set returns
 * null.
 */
package com.fentebex.bean.mine;

import java.io.Serializable;

/**
 * @desc 个人认证实体bean
 */
public class PersonalAuthenticateBean implements Serializable {
    public String Name;
    public String Birthday;
    public String Years;
    public String School;
    public String Company;
    public String QQNum;
    public String Weixin;
    public String Works;
    public String Introduce;
    public String headerPhoto;

    public String getName() {
        return Name;
    }

    public String getBirthday() {
        return Birthday;
    }

    public String getYears() {
        return Years;
    }

    public String getSchool() {
        return School;
    }

    public String getCompany() {
        return Company;
    }

    public String getQQNum() {
        return QQNum;
    }

    public String getWeixin() {
        return Weixin;
    }

    public String getWorks() {
        return Works;
    }

    public String getIntroduce() {
        return Introduce;
    }

    public String getHeaderPhoto() {
        return headerPhoto;
    }
}
