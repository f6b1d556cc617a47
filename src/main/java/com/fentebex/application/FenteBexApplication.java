/*
 * Process-wide state shared by all activities, reached from BaseActivity as app. Login state is
 * read from the "loginKey" preference on each call. The user info and boolean flags live only in
 * memory: one page sets a flag and another reads it. deleteList and deleteImageStr collect photos
 * removed while editing a release; they grow until cleared. onCreate starts the chat and share
 * libraries before any activity runs.
 */
package com.fentebex.application;

import android.app.Application;
import android.text.TextUtils;

import com.fentebex.bean.mine.UserInfoBean;
import com.fentebex.util.encode.RSAUtil;
import com.fentebex.util.store.SharedPreferencesUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：登录状态、用户信息和各页面之间传递的标记
 */
public class FenteBexApplication extends Application {

    /**
     * In memory only: null until setUserInfoBean and lost when the process ends.
     */
    private UserInfoBean userInfoBean;
    //资料是否完善
    private boolean perfectInformation;
    //是否退出了登录
    private boolean exitLogin;
    //是否刚注册成功
    private boolean registerSuccess;
    //我的页面是否需要刷新
    private boolean refreshMine;
    //认证状态是否需要刷新
    private boolean needReFreshAuthenticate;
    //是否需要弹出认证窗口
    private boolean needShowAuthenticateWindow;
    //是否点击了广告页
    private boolean advertisementPager;
    //认证审核状态
    private String verify;
    //认证类型
    private String authenticateType;
    //发布编辑时删除的照片路径
    private List<String> deleteList = new ArrayList<>();
    //发布编辑时删除的线上照片，以逗号分隔
    private String deleteImageStr = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // 聊天和分享统计服务
        EMClient.getInstance().init(this, new EMOptions());
        // EaseUI is set up after EMClient.init.
        EaseUI.getInstance().init(this, null);
        UMShareAPI.get(this);
    }

    /**
     * Logged in while a login key is saved.
     */
    public boolean isLogin() {
        // A null or empty saved key means logged out; nothing is cached, so a new key counts at
        // once.
        return !TextUtils.isEmpty(getNoEncodeLoginKey());
    }

    /**
     * The saved login key, encrypted for the backend.
     */
    public String getLoginKey() {
        // Encrypted again on each call; getNoEncodeLoginKey returns the key as saved.
        return RSAUtil.encryptData(getNoEncodeLoginKey());
    }

    public String getNoEncodeLoginKey() {
        return SharedPreferencesUtils.getValue(this, "loginKey");
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    public boolean isPerfectInformation() {
        return perfectInformation;
    }

    public void setPerfectInformation(boolean perfectInformation) {
        this.perfectInformation = perfectInformation;
    }

    public boolean isExitLogin() {
        return exitLogin;
    }

    public void setExitLogin(boolean exitLogin) {
        this.exitLogin = exitLogin;
    }

    public boolean isRegisterSuccess() {
        return registerSuccess;
    }

    public void setRegisterSuccess(boolean registerSuccess) {
        this.registerSuccess = registerSuccess;
    }

    public boolean isRefreshMine() {
        return refreshMine;
    }

    public void setRefreshMine(boolean refreshMine) {
        this.refreshMine = refreshMine;
    }

    public boolean isNeedReFreshAuthenticate() {
        return needReFreshAuthenticate;
    }

    public void setNeedReFreshAuthenticate(boolean needReFreshAuthenticate) {
        this.needReFreshAuthenticate = needReFreshAuthenticate;
    }

    public boolean isNeedShowAuthenticateWindow() {
        return needShowAuthenticateWindow;
    }

    public void setNeedShowAuthenticateWindow(boolean needShowAuthenticateWindow) {
        this.needShowAuthenticateWindow = needShowAuthenticateWindow;
    }

    public boolean isAdvertisementPager() {
        return advertisementPager;
    }

    public void setAdvertisementPager(boolean advertisementPager) {
        this.advertisementPager = advertisementPager;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getAuthenticateType() {
        return authenticateType;
    }

    public void setAuthenticateType(String authenticateType) {
        this.authenticateType = authenticateType;
    }

    public List<String> getDeleteList() {
        // Returns the live list, so callers add to it directly and clearDeleteList empties it for
        // everyone.
        return deleteList;
    }

    public void clearDeleteList() {
        deleteList.clear();
    }

    public String getDeleteImageStr() {
        return deleteImageStr;
    }

    /**
     * Adds a deleted server image to the list sent with an edit, e.g. "a.jpg,b.jpg".
     */
    public void setDeleteImageStr(String path) {
        // Starting from "", "a.jpg" gives "a.jpg", then "b.jpg" gives "a.jpg,b.jpg"; repeated
        // paths are not filtered.
        deleteImageStr = deleteImageStr.isEmpty() ? path : deleteImageStr + "," + path;
    }

    public void clearDeleteImageStr() {
        // Reset to "" rather than null, so the isEmpty check in setDeleteImageStr keeps working.
        deleteImageStr = "";
    }
}
