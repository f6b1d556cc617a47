/*
 * Shows the signed-in user's authentication state and, once it is approved, the submitted personal
 * or agency details. When the view is built it posts the encrypted login key to ask for the review
 * status. onDataReceived tells the replies apart by requestUrl. The status reply stores Verify and
 * SuccessData on app and then shows a pending panel for "1" or a rejected panel for "3". For "2"
 * it posts a second request, and that reply is parsed into the personal or agency bean and shown
 * as the matching detail layout, appended to mainLayout. The status button reads app's verify
 * value when clicked to decide how to close.
 */
package com.fentebex.activity.mine;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.activity.base.BaseTitleActivity;
import com.fentebex.activity.preview.ViewPagerActivity;
import com.fentebex.bean.mine.AgencyAuthenticateBean;
import com.fentebex.bean.mine.PersonalAuthenticateBean;
import com.fentebex.util.date.DataUtil;
import com.fentebex.util.encode.RSAUtil;
import com.fentebex.util.store.SharedPreferencesUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateStatusActivity extends BaseTitleActivity implements View.OnClickListener
{
    private TextView randomGoView;

    private TextView statusView;

    private TextView statusContentView;

    private PersonalAuthenticateBean personalBean;

    private AgencyAuthenticateBean  agencyBean;

    @Override
    protected void onDataReceived(String result)
    {
        super.onDataReceived(result);
        // The details branch only runs after requestCertifyInfo has posted that request from the
        // approved case of the status branch below.
        if (requestUrl == "http://app.store.example/user/certifyInfo")
        {
            // The authenticate type was stored from SuccessData by the status reply; "1" picks the
            // personal layout and any other value picks the agency layout.
            if (app.getAuthenticateType().equals("1"))
            {
                try
                {
                    // The reply is read as an array and only its first element is used; an empty
                    // array makes get(0) throw JSONException, which is caught below, so no detail
                    // view is added.
                    JSONArray array      = new JSONArray(result);
                    Gson      gson       = new Gson();
                    String    dataString = array.get(0).toString();
                    // Gson fills the bean by matching JSON keys to its field names, so a renamed
                    // key leaves that field at its default.
                    personalBean = gson.fromJson(dataString, PersonalAuthenticateBean.class);
                    addPersonalSuccessView();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            } else
            {
                try
                {
                    // Same parsing as the personal branch, but into the agency bean, whose fields
                    // feed addAgencySuccessView.
                    JSONArray array      = new JSONArray(result);
                    Gson      gson       = new Gson();
                    String    dataString = array.get(0).toString();
                    agencyBean = gson.fromJson(dataString, AgencyAuthenticateBean.class);
                    addAgencySuccessView();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        } else if (requestUrl == "http://app.store.example/user/judgecertify")
        {
            try
            {
                JSONObject object = new JSONObject(result);
                // getString throws if a key is absent, so a reply without Verify leaves both
                // values on app unchanged.
                app.setVerify(object.getString("Verify"));
                app.setAuthenticateType(object.getString("SuccessData"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            } finally
            {
                // This runs in finally, so even after a parse failure it branches on whatever
                // verify value app already holds.
                if (app.getVerify().equals("1"))
                {
                    super.setTitleText("认证信息");
                    addStatusView("正在审核中", "你的申请已提交，等待管理员审核认证");
                    // randomGoView only exists once addStatusView has inflated the panel, so this
                    // line must follow that call.
                    randomGoView.setText("随便逛逛");
                } else if (app.getVerify().equals("3"))
                {
                    super.setTitleText("认证信息");
                    addStatusView("审核不通过", "抱歉，您的申请审核被拒绝，请重新认真填写认证信息");
                    // The rejected state is set apart by the red status colour, and its button
                    // text changes to re-apply.
                    statusView.setTextColor(getResources().getColor(R.color.red));
                    randomGoView.setText("重新申请");
                } else if (app.getVerify().equals("2"))//如果审核通过的时候，那么刚进来显示正在加载，然后去请求服务器认证的信息
                {
                    // The approved state shows no panel yet; the details arrive through the second
                    // request, whose reply takes the first branch above.
                    requestCertifyInfo();
                }
            }
        }
    }

    @Override
    protected void initView()
    {
        super.initView();
        // The status request is sent as soon as the base view is built; everything on screen is
        // added later from the replies.
        requestVerifyStatus();
        app.setNeedReFreshAuthenticate(true);
    }

    @Override
    protected void initData()
    {
        super.initData();
    }

    @Override
    protected void initListener()
    {
        super.initListener();
    }

    private void requestVerifyStatus()
    {
        Map<String, String> params = new ArrayMap<>();
        // The stored login key is RSA-encrypted before sending, whereas requestCertifyInfo sends
        // app.getLoginKey() as it is.
        params.put("key", RSAUtil.encryptData(SharedPreferencesUtils.getValue(this, "loginKey")));
        postKeyValue("http://app.store.example/user/judgecertify", params, true);
    }

    /**
     * 添加审核状态view
     */
    private void addStatusView(String status, String statusContent)
    {
        // The panel is inflated without a parent and appended to mainLayout, so each call adds
        // another panel rather than replacing one.
        View view = LayoutInflater.from(this).inflate(R.layout.view_authenticate_reviewing, null);
        randomGoView = (TextView) view.findViewById(R.id.tv_random_go);
        statusView = (TextView) view.findViewById(R.id.tv_status);
        statusContentView = (TextView) view.findViewById(R.id.tv_status_content);
        statusView.setText(status);
        statusContentView.setText(statusContent);
        // The button's clicks go to this activity's onClick, which acts on the current verify
        // value.
        randomGoView.setOnClickListener(this);
        mainLayout.addView(view);
    }

    /**
     * 审核通过之--个人认证信息
     */
    private void addPersonalSuccessView()
    {
        super.setTitleText("个人认证信息");
        View view = LayoutInflater.from(this).inflate(R.layout.view_authenticate_review_personal_success, null);

        TextView name     = (TextView) view.findViewById(R.id.tv_1);
        TextView birthday = (TextView) view.findViewById(R.id.tv_2);
        TextView years    = (TextView) view.findViewById(R.id.tv_3);
        TextView school   = (TextView) view.findViewById(R.id.tv_4);
        TextView company  = (TextView) view.findViewById(R.id.tv_5);
        TextView qq       = (TextView) view.findViewById(R.id.tv_6);
        TextView wx       = (TextView) view.findViewById(R.id.tv_7);
        TextView work     = (TextView) view.findViewById(R.id.tv_8);
        TextView proFiles = (TextView) view.findViewById(R.id.tv_9);
        name.setText(personalBean.Name);
        // Birthday is passed through DataUtil.stampToDate before it is shown; the other fields are
        // set straight from the bean.
        birthday.setText(DataUtil.stampToDate(personalBean.Birthday));
        years.setText(personalBean.Years);
        school.setText(personalBean.School);
        company.setText(personalBean.Company);
        qq.setText(personalBean.QQNum);
        wx.setText(personalBean.Weixin);
        work.setText(personalBean.Works);
        proFiles.setText(personalBean.Introduce);

        mainLayout.addView(view);
    }

    /**
     * 显示机构通过后的界面，界面切换到机构信息
     */
    private void addAgencySuccessView()
    {
        super.setTitleText("机构认证信息");
        View view = LayoutInflater.from(this).inflate(R.layout.view_authenticate_review_agency_success, null);

        TextView  name      = (TextView) view.findViewById(R.id.tv_1);
        TextView  industry  = (TextView) view.findViewById(R.id.tv_2);
        TextView  years     = (TextView) view.findViewById(R.id.tv_3);
        TextView  address   = (TextView) view.findViewById(R.id.tv_4);
        TextView  webstie   = (TextView) view.findViewById(R.id.tv_5);
        TextView  qq        = (TextView) view.findViewById(R.id.tv_6);
        TextView  wx        = (TextView) view.findViewById(R.id.tv_7);
        TextView  work      = (TextView) view.findViewById(R.id.tv_8);
        TextView  proFiles  = (TextView) view.findViewById(R.id.tv_9);
        ImageView idCardImg = (ImageView) view.findViewById(R.id.iv_document);
        name.setText(agencyBean.Name);
        industry.setText(agencyBean.IndustryidName);
        years.setText(agencyBean.Years);
        address.setText(agencyBean.Address);
        webstie.setText(agencyBean.WebSite);
        qq.setText(agencyBean.QQnum);
        wx.setText(agencyBean.Weixin);
        work.setText(agencyBean.Works);
        proFiles.setText(agencyBean.ProFiles);

        // The document image is loaded at the size held in the thumbnail integer resource.
        loadImage(agencyBean.Image,idCardImg, getResources().getInteger(R.integer.thumbnail));
        // Tapping the image opens ViewPagerActivity with a one-item list holding that image under
        // "photoPathList".
        idCardImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent              intent   = new Intent(AuthenticateStatusActivity.this, ViewPagerActivity.class);
                List<String> imgList = new ArrayList<String>();
                imgList.add(agencyBean.Image);
                // The cast holds because imgList was created as an ArrayList just above.
                intent.putStringArrayListExtra("photoPathList", (ArrayList<String>) imgList);
                startActivity(intent);
            }
        });

        mainLayout.addView(view);
    }

    /**
     * 请求认证通过后的信息
     */
    private void requestCertifyInfo()
    {
        Map<String, String> params = new ArrayMap<>();
        params.put("key", app.getLoginKey());
        postKeyValue("http://app.store.example/user/certifyInfo", params, true);
        // The loading tip is shown right after the request is posted.
        showLoadingWithTips("加载中...");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_random_go:
                // Pending ("1") just closes. Rejected ("3") closes and also sets app's
                // needShowAuthenticateWindow flag. The approved state never creates this button.
                if (app.getVerify().equals("1"))
                {
                    finish();
                } else if (app.getVerify().equals("3"))
                {
                    finish();
                    app.setNeedShowAuthenticateWindow(true);
                }
                break;
        }
    }


}
