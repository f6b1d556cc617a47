/*
 * Builds the profile tab: a pull-to-zoom scroll view assembled from three inflated parts (header,
 * zoom background, menu content), filled from a user-info request and a follow-up
 * certification-status request. initData sends requestUserInfo; its reply reaches onResult, whose
 * user-info branch always ends by sending requestCertifyStatus, whose reply lands in the second
 * branch. State is shared through app flags (perfect information, authenticate type, refresh and
 * pop-up requests set by other screens) and cache entries ("userInfo" written here, "minePhone"
 * written by LoginFragment). Failed or empty replies fall back to the cached profile. Menu taps
 * open other screens, several only once the perfect-information flag is set.
 */
package com.fentebex.fragment.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.activity.find.PersonHomePageActivity;
import com.fentebex.activity.mine.AuthenticateStatusActivity;
import com.fentebex.activity.mine.FavoriteActivity;
import com.fentebex.activity.mine.FeedBackActivity;
import com.fentebex.activity.mine.InvolveActivity;
import com.fentebex.activity.mine.MineReleaseActivity;
import com.fentebex.activity.mine.PerfectInformationActivity;
import com.fentebex.activity.mine.SettingActivity;
import com.fentebex.activity.skin.SkinActivity;
import com.fentebex.bean.find.FindBean;
import com.fentebex.bean.mine.UserInfoBean;
import com.fentebex.fragment.base.BaseFragment;
import com.fentebex.util.encode.RSAUtil;
import com.fentebex.util.screen.DensityUtil;
import com.fentebex.util.screen.ScreenSizeUtil;
import com.fentebex.util.store.SharedPreferencesUtils;
import com.fentebex.util.update.UpdateUtil;
import com.fentebex.widget.AuthenticatePopWindow;
import com.fentebex.widget.GuidePopWindow;
import com.fentebex.widget.ReleasePopWindow;
import com.fentebex.widget.RoundImageView;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：我的
 */
@SuppressLint("ValidFragment")
public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Receives the header, zoom and content views in initProfileViews.
     */
    private PullToZoomScrollViewEx scrollView;
    private ImageView zoomImage;
    private RoundImageView headImage;
    private TextView nameText;
    private TextView identityText;
    private TextView companyText;
    private TextView editorText;
    private ImageView vipBadge;
    private TextView tipsText;
    private ImageView settingIcon;
    private ImageView skinIcon;
    /**
     * 个人页
     **/
    private LinearLayout homePageLayout;
    private LinearLayout sponLayout;
    private LinearLayout involveLayout;
    private LinearLayout releaseLayout;
    private LinearLayout favoriteLayout;
    private LinearLayout vipLayout;
    private LinearLayout opinionLayout;
    /**
     * Last profile parsed from a user-info reply; also cached and handed to app.
     */
    private UserInfoBean userInfoBean;
    private View divider1;
    private View divider2;
    private View contentView;
    /**
     * 图标
     **/
    private ImageView homePageIcon;
    private ImageView sponIcon;
    private ImageView involveIcon;
    private ImageView releaseIcon;
    private ImageView favoriteIcon;
    private ImageView vipIcon;
    private ImageView opinionIcon;
    private TextView certTypeText;
    /**
     * Created on the first release tap and reused; dropped in onDestroy.
     */
    private ReleasePopWindow releasePopWindow;
    /**
     * A new window is built each time it is shown, from a tap or from onResume.
     */
    private AuthenticatePopWindow authenticatePopWindow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    protected void initViews(View view) {
        scrollView = (PullToZoomScrollViewEx) view.findViewById(R.id.sv_main);
        // scrollView must be found first because initProfileViews attaches the parts to it, and
        // initSKin must follow because it sizes views that initProfileViews looks up.
        initProfileViews();
        initSKin();
    }

    @Override
    protected void initData() {
        // Only starts the request; the views fill when the reply reaches onResult.
        requestUserInfo();
    }

    private void showCachedUserInfo() {
        // In this file the "userInfo" entry is written only after a non-empty profile reply and
        // removed after an empty one, so finding it is taken to mean the information is complete.
        if (cache.getAsObject("userInfo") != null) {
            showUserInfo((UserInfoBean) cache.getAsObject("userInfo"));
            app.setPerfectInformation(true);
        }
    }

    @Override
    protected void onRequestFailed() {
        super.onRequestFailed();
        // A failed request still shows the last cached profile, if any.
        showCachedUserInfo();
    }

    @Override
    protected void onEmptyResult() {
        super.onEmptyResult();
        // An empty result is treated the same way as a failure.
        showCachedUserInfo();
    }

    @Override
    protected void initEvents() {
        editorText.setOnClickListener(this);
    }

    public void initSKin() {
        setBitmapDrawable(zoomImage, R.mipmap.title_bg, "bg_header_mine");
        // All seven menu rows get the same size arguments so they stay uniform; the two dividers
        // below get their own heights.
        ScreenSizeUtil.setViewPx(getActivity(), homePageLayout, 750, 104);
        ScreenSizeUtil.setViewPx(getActivity(), sponLayout, 750, 104);
        ScreenSizeUtil.setViewPx(getActivity(), involveLayout, 750, 104);
        ScreenSizeUtil.setViewPx(getActivity(), releaseLayout, 750, 104);
        ScreenSizeUtil.setViewPx(getActivity(), favoriteLayout, 750, 104);
        ScreenSizeUtil.setViewPx(getActivity(), vipLayout, 750, 104);
        ScreenSizeUtil.setViewPx(getActivity(), opinionLayout, 750, 104);
        ScreenSizeUtil.setViewPx(getActivity(), divider1, 750, 23);
        ScreenSizeUtil.setViewPx(getActivity(), divider2, 750, 36);
        setBitmapDrawable(homePageIcon, R.mipmap.home, "ioc_mine_spon");
        setBitmapDrawable(sponIcon, R.mipmap.release, "ioc_mine_spon");
        setBitmapDrawable(involveIcon, R.mipmap.participation, "ioc_mine_involve");
        setBitmapDrawable(favoriteIcon, R.mipmap.collection, "ioc_mine_favorite");
        setBitmapDrawable(vipIcon, R.mipmap.attestation, "ioc_mine_vip");
        setBitmapDrawable(opinionIcon, R.mipmap.feedback, "ioc_mine_opinion");
    }

    private void initProfileViews() {
        // Parts are inflated with no parent; the scroll view supplies their layout once they are
        // attached.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_head_view, null, false);
        headImage = (RoundImageView) headView.findViewById(R.id.iv_head_img);
        identityText = (TextView) headView.findViewById(R.id.tv_identity);
        tipsText = (TextView) headView.findViewById(R.id.tv_tips);
        nameText = (TextView) headView.findViewById(R.id.tv_name);
        vipBadge = (ImageView) headView.findViewById(R.id.tv_vip);
        editorText = (TextView) headView.findViewById(R.id.tv_editor);
        companyText = (TextView) headView.findViewById(R.id.tv_company);
        settingIcon = (ImageView) headView.findViewById(R.id.iv_setting);
        skinIcon = (ImageView) headView.findViewById(R.id.iv_skin);
        headImage.setOnClickListener(this);
        editorText.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        skinIcon.setOnClickListener(this);
        // The zoom view holds the background image that initSKin sets and the scroll view enlarges
        // on pull.
        View zoomView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_zoom_view, null, false);
        zoomImage = (ImageView) zoomView.findViewById(R.id.iv_zoom);
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_content_view, null, false);
        homePageLayout = (LinearLayout) contentView.findViewById(R.id.ll_home_page);
        sponLayout = (LinearLayout) contentView.findViewById(R.id.ll_spon);
        involveLayout = (LinearLayout) contentView.findViewById(R.id.ll_involve);
        releaseLayout = (LinearLayout) contentView.findViewById(R.id.ll_release);
        favoriteLayout = (LinearLayout) contentView.findViewById(R.id.ll_favorite);
        vipLayout = (LinearLayout) contentView.findViewById(R.id.ll_vip);
        opinionLayout = (LinearLayout) contentView.findViewById(R.id.ll_opinion);
        homePageIcon = (ImageView) contentView.findViewById(R.id.iv_home_page);
        sponIcon = (ImageView) contentView.findViewById(R.id.iv_spon);
        involveIcon = (ImageView) contentView.findViewById(R.id.iv_involve);
        releaseIcon = (ImageView) contentView.findViewById(R.id.iv_release);
        favoriteIcon = (ImageView) contentView.findViewById(R.id.iv_favorite);
        vipIcon = (ImageView) contentView.findViewById(R.id.iv_vip);
        opinionIcon = (ImageView) contentView.findViewById(R.id.iv_opinion);
        divider1 = contentView.findViewById(R.id.v_1);
        divider2 = contentView.findViewById(R.id.v_2);
        certTypeText = (TextView) contentView.findViewById(R.id.tv_cerType);
        homePageLayout.setOnClickListener(this);
        sponLayout.setOnClickListener(this);
        involveLayout.setOnClickListener(this);
        releaseLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        opinionLayout.setOnClickListener(this);
        // Attached only after every lookup and listener is done, so the views are complete when
        // shown.
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_img:
                startActivity(new Intent(getActivity(), PerfectInformationActivity.class));
                break;
            case R.id.ll_release:
                // 判断是否完善资料
                if (app.isPerfectInformation()) {
                    if (releasePopWindow == null) {
                        releasePopWindow = new ReleasePopWindow(getActivity());
                        releasePopWindow.showAtLocation(scrollView, Gravity.CENTER, 0, 0);
                    } else {
                        releasePopWindow.showAtLocation(scrollView, Gravity.CENTER, 0, 0);
                        releasePopWindow.openPanelView();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.perfectInformation, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_skin:
                // Started from the activity, so result code 12 returns to the host activity's
                // onActivityResult, not to this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(), SkinActivity.class), 12);
                break;
            case R.id.ll_home_page:
                // Only the phone number is set on the FindBean, taken from the cache entry
                // LoginFragment writes on login.
                Intent intent = new Intent(getActivity(), PersonHomePageActivity.class);
                FindBean bean = new FindBean();
                bean.mob = cache.getAsString("minePhone");
                intent.putExtra("personInfo", bean);
                startActivity(intent);
                break;
            case R.id.ll_favorite:
                startActivity(new Intent(getActivity(), FavoriteActivity.class));
                break;
            case R.id.ll_involve:
                // 判断是否完善资料
                if (app.isPerfectInformation()) {
                    startActivity(new Intent(getActivity(), InvolveActivity.class));
                } else {
                    Toast.makeText(getActivity(), R.string.perfectInformation, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_spon:
                // 判断是否完善资料
                if (app.isPerfectInformation()) {
                    startActivity(new Intent(getActivity(), MineReleaseActivity.class));
                } else {
                    Toast.makeText(getActivity(), R.string.perfectInformation, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_vip:
                // 判断是否完善资料
                if (app.isPerfectInformation()) {
                    // authenticateType comes from SuccessData in the certification reply; null (no
                    // reply yet) or "0" shows the authenticate window, any other value opens the
                    // status screen.
                    if (app.getAuthenticateType() == null || app.getAuthenticateType().equals("0")) {
                        authenticatePopWindow = new AuthenticatePopWindow(getActivity());
                        authenticatePopWindow.showAtLocation(vipLayout, Gravity.CENTER, 0, 0);
                    } else {
                        startActivity(new Intent(getActivity(), AuthenticateStatusActivity.class));
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.perfectInformation, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.ll_opinion:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            case R.id.tv_editor:
                startActivity(new Intent(getActivity(), PerfectInformationActivity.class));
                break;
            case R.id.iv_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    @Override
    protected void onResult(String result) {
        super.onResult(result);
        // The branch is chosen by comparing url with the two request addresses sent by
        // requestUserInfo and requestCertifyStatus.
        if (url == "http://app.shop.example/User/UserInfo") {
            // "[]" or an empty string means no profile: the flag, the shared bean and the cached
            // copy are cleared and the user is asked to complete it. This branch sends no
            // certification request.
            if (result.equals("[]") || result.equals("")) {
                app.setPerfectInformation(false);
                app.setUserInfoBean(null);
                if (cache.getAsObject("userInfo") != null) {
                    cache.remove("userInfo");
                }
                tipsText.setText("请完善资料");
            } else {
                try {
                    app.setPerfectInformation(true);
                    // The reply is a JSON array and only its first element is converted by Gson
                    // into a UserInfoBean.
                    JSONArray jsonArray = new JSONArray(result);
                    Gson gson = new Gson();
                    userInfoBean = gson.fromJson(jsonArray.get(0).toString(), UserInfoBean.class);
                    // 缓存用户信息
                    cache.put("userInfo", userInfoBean);
                    showUserInfo(userInfoBean);
                    app.setUserInfoBean(userInfoBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, so the certification status is requested whether parsing
                    // worked or threw.
                    requestCertifyStatus();
                }

            }
        } else if (url == "http://app.shop.example/user/judgecertify") {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Verify "0" to "3" each set a label; any other value leaves the label as it was.
                app.setVerify(jsonObject.getString("Verify"));

                if (jsonObject.getString("Verify").equals("0")) {
                    certTypeText.setText("认证未审核");
                } else if (jsonObject.getString("Verify").equals("1")) {
                    certTypeText.setText("认证审核中");
                } else if (jsonObject.getString("Verify").equals("2")) {
                    certTypeText.setText("已认证");
                } else if (jsonObject.getString("Verify").equals("3")) {
                    certTypeText.setText("认证审核不通过");
                }
                // SuccessData "0" overwrites the Verify label, so Verify "2" with SuccessData "0"
                // ends showing 未认证; "1" and "2" keep the Verify label.
                app.setAuthenticateType(jsonObject.getString("SuccessData"));
                if (jsonObject.getString("SuccessData").equals("0")) {
                    certTypeText.setText("未认证");
                } else if (jsonObject.getString("SuccessData").equals("1")) {
                } else if (jsonObject.getString("SuccessData").equals("2")) {
                }
            } catch (JSONException e) {
                // Bad JSON or a missing field shows 未认证.
                certTypeText.setText("未认证");
                e.printStackTrace();
            }

        }
    }

    private void requestCertifyStatus() {
        Map<String, String> map = new ArrayMap<>();
        // The stored login key is RSA-encrypted afresh for each request.
        map.put("key", RSAUtil.encryptData(SharedPreferencesUtils.getValue(getActivity(), "loginKey")));
        postKeyValue("http://app.shop.example/user/judgecertify", map, true);
    }

    /**
     * 请求资料
     */
    private void requestUserInfo() {
        Map<String, String> map = new ArrayMap<>();
        map.put("key", RSAUtil.encryptData(SharedPreferencesUtils.getValue(getActivity(), "loginKey")));
        postKeyValue("http://app.shop.example/User/UserInfo", map, true);
    }

    private void showUserInfo(UserInfoBean userInfoBean) {
        //清除没有加载之前的显示
        headImage.setBackgroundResource(0);
        //加载头像
        ((BaseActivity) getActivity()).loadCircleImage(userInfoBean.headPhoto, headImage, getResources().getInteger(R.integer.thumbnail));
        // Adding "" shows a null field as "null" instead of failing.
        nameText.setText(userInfoBean.myName + "");
        identityText.setText(userInfoBean.Name + "");
        companyText.setText(userInfoBean.punit + "");
        // The VIP badge is hidden when cerType is "0" or auditType is "0", "1" or "3"; for example
        // cerType "1" with auditType "2" shows it.
        if (userInfoBean.cerType.equals("0") || userInfoBean.auditType.equals("0") || userInfoBean.auditType.equals("1") || userInfoBean.auditType.equals("3")) {
            vipBadge.setVisibility(View.GONE);
        } else {
            vipBadge.setVisibility(View.VISIBLE);

        }
        // Once a profile is shown, the edit link is hidden and the prompt becomes a separator.
        editorText.setVisibility(View.GONE);
        tipsText.setText("|");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("minefragment");
        //刷新处理
        if (app.isRefreshMine()) {
            requestUserInfo();
            app.setRefreshMine(false);
        }

        // A pending request from another screen opens the authenticate window once, anchored on
        // the VIP row.
        if (app.isNeedShowAuthenticateWindow()) {
            authenticatePopWindow = new AuthenticatePopWindow(getActivity());
            authenticatePopWindow.showAtLocation(vipLayout, Gravity.CENTER, 0, 0);
            app.setNeedShowAuthenticateWindow(false);
        }
        if (app.isNeedReFreshAuthenticate()) {
            requestCertifyStatus();
            app.setNeedReFreshAuthenticate(false);
        }
    }

    public void showGuideWindows() {
        // Waits 1500 ms so layout is done and the row positions are known; the Handler is made on
        // the calling thread, which therefore needs a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The guide shows once per app version: the key includes the version code, and
                    // storing any value under it marks it shown.
                    if (cache.getAsString("mineGuide" + UpdateUtil.getVersionCode(getActivity())) == null) {
                        // The vertical position is the release row's top within the content view,
                        // plus the content view's top, plus 6 dp.
                        new GuidePopWindow(getActivity(), GuidePopWindow.MODE_MINE, releaseLayout.getTop() + contentView.getTop() + DensityUtil.dip2px(getActivity(), 6)).showAtLocation(releaseLayout, Gravity.CENTER, 0, 0);
                        cache.put("mineGuide" + UpdateUtil.getVersionCode(getActivity()), "");
                    }
                } catch (Exception e) {
                    // Any exception, such as the fragment no longer having an activity when the
                    // delay ends, is only printed.
                    e.printStackTrace();
                }
            }
        }, 1500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the window so the next release tap after re-creation builds a new one.
        releasePopWindow = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same page name.
        MobclickAgent.onPageEnd("minefragment");
    }
}
