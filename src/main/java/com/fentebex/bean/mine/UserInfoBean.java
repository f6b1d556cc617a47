package com.fentebex.bean.mine;

import java.io.Serializable;

/**
 * @desc 用户信息实体类
 */
public class UserInfoBean implements Serializable {
    //所在省份
    public String cityName;
    public String cityID;
    //用户名
    public String myName;
    /**
     * Kept beside myName as a separate field; neither is derived from the other.
     */
    public String Name;
    //性别
    public String sex;
    //所属公司
    public String punit;
    //头像图片
    public String headPhoto;
    //发布者身份
    public String publishIdentity;
    //认证类型
    public String cerType;
    //审核状态
    public String auditType;
}
