/*
 * Shows the full detail of one published supply or demand post, fetched by the "id" intent extra,
 * and lets the viewer favourite it, chat with its publisher, share it, or edit it when opened with
 * editType "1". Every network reply arrives in onDataReceived, which branches on requestUrl and
 * chains the requests. The detail reply fills the header and builds a feature-specific body, then
 * asks whether the post is favourited, and that reply in turn records a visit. The parsed post is
 * held in findBean, which the click handlers, share code and edit routing all read, so handlers
 * return early until it is set. The feature id (supplyDemandFeatureId) drives three parallel
 * switches, in parseInfoData, addInfoView and the edit routing, which must list the same ids with
 * matching types.
 */
package com.fentebex.activity.find;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.activity.chat.ChatActivity;
import com.fentebex.activity.jumplogin.JumpLoginActivity;
import com.fentebex.activity.release.ReleaseActorActivity;
import com.fentebex.activity.release.ReleaseAreaActivity;
import com.fentebex.activity.release.ReleaseIpActivity;
import com.fentebex.activity.release.ReleaseOtherActivity;
import com.fentebex.activity.release.ReleaseProjectActivity;
import com.fentebex.activity.release.ReleasePropActivity;
import com.fentebex.adapter.PhotosAdapter;
import com.fentebex.bean.find.AreaBean;
import com.fentebex.bean.find.FindBean;
import com.fentebex.bean.find.FindProjectBean;
import com.fentebex.bean.find.IpCollectBean;
import com.fentebex.bean.find.IpSellBean;
import com.fentebex.bean.find.JobFindBean;
import com.fentebex.bean.find.MovementBean;
import com.fentebex.bean.find.OtherBean;
import com.fentebex.bean.find.RecruitBean;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.date.DataUtil;
import com.fentebex.util.match.AccountMatchUtil;
import com.fentebex.widget.GlideRoundTransform;
import com.fentebex.widget.PhotoGridView;
import com.fentebex.widget.SharePopWindow;
import com.fentebex.widget.TitleWidget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 寻求界面通用的详情界面
 * editType=1 时可编辑,否则可分享
 */

public class FindDetailActivity extends BaseActivity implements View.OnClickListener {

    private TitleWidget titleWidget;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private ImageView headImage;
    private TextView nameText;
    private TextView jobText;
    private PhotosAdapter photosAdapter;
    /**
     * First post of the latest detail reply. It is null until a reply with at least one post
     * arrives, and it keeps its old value across a reload, which is how a reload after editing
     * finds the infoid to ask for.
     */
    private FindBean findBean;
    private TextView favoriteText;
    private TextView chatText;
    /**
     * Created on the first share and reused by later shares.
     */
    private SharePopWindow sharePopWindow;

    /**
     * Request bodies kept as fields and refilled before each post; put overwrites the same keys,
     * so a repeated call sends the current login key and post id rather than stale ones.
     */
    private Map<String, String> judgeParams = new ArrayMap<>();
    private Map<String, String> collectAddParams = new ArrayMap<>();
    private Map<String, String> collectDelParams = new ArrayMap<>();
    private Map<String, String> detailParams = new ArrayMap<>();

    /**
     * Text used as the share body, set by the feature view builders from the post's tag and name;
     * it stays at its previous value when a builder does not set it.
     */
    private String shareText = "";

    @Override
    protected void onDataReceived(String data) {
        // Routes each reply by requestUrl, inherited from BaseActivity. The branches form a chain:
        // the detail reply ends in requestCollectJudge, and the judge reply ends in
        // requestVisitInfo. Both follow-ups are placed in finally blocks, so each runs even when
        // the reply before it fails to parse.
        super.onDataReceived(data);
        // Favourite-state check: sets the button label and background from the server's answer.
        if (requestUrl == "http://app.infohub.example/Publishs/CollJudge") {
            try {
                JSONObject obj = new JSONObject(data);
                // SuccessData "1" means the post is already favourited; any other value shows the
                // add state. The label text set here is what onClick compares to choose between
                // add and delete, so these strings must match that comparison exactly.
                if (obj.getString("SuccessData").equals("1")) {
                    //已收藏
                    favoriteText.setText("取消收藏");
                    favoriteText.setBackgroundResource(R.mipmap.bg_unfavorite);

                } else {
                    //未收藏
                    favoriteText.setText("收藏");
                    favoriteText.setBackgroundResource(R.mipmap.bg_favorite);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {

                // Sent from finally so the visit is recorded even for a malformed judge reply.
                // findBean is non-null here because requestCollectJudge only posts once findBean
                // has an infoid.
                requestVisitInfo();
            }
        } else if (requestUrl == "http://app.infohub.example/Publishs/CollAdd") {
            try {
                JSONObject obj = new JSONObject(data);

                // On success the button flips to its remove state; on failure the label stays 收藏,
                // so the next tap sends another add.
                if (obj.getString("SuccessData").equals("1")) {
                    favoriteText.setText("取消收藏");
                    favoriteText.setBackgroundResource(R.mipmap.bg_unfavorite);
                    Toast.makeText(FindDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FindDetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestUrl == "http://app.infohub.example/Publishs/CollDel") {
            try {
                JSONObject obj = new JSONObject(data);
                // On success the button returns to its add state; on failure it keeps 取消收藏, so the
                // next tap retries the delete.
                if (obj.getString("SuccessData").equals("1")) {
                    favoriteText.setText("收藏");
                    favoriteText.setBackgroundResource(R.mipmap.bg_favorite);
                    Toast.makeText(FindDetailActivity.this, "取消成功", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(FindDetailActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestUrl == "http://app.infohub.example/publishs/detail") {
            try {
                // The reply is a JSON array; it is turned back into a string and read by Gson into
                // a list of FindBean through the TypeToken for ArrayList<FindBean>.
                JSONArray jsonArray = new JSONArray(data);


                Type type = new TypeToken<ArrayList<FindBean>>() {
                }.getType();
                List<FindBean> list = new Gson().fromJson(jsonArray.toString(),
                        type);
                // Must run before addInfoView, because every body builder casts jsonInfoData to
                // the concrete bean type that this call puts there.
                parseInfoData(list);
                // An empty list leaves findBean as it was. The finally block still runs after this
                // return and calls requestCollectJudge, which posts only if findBean already holds
                // an infoid.
                if (list.isEmpty()) {
                    return;
                }

                findBean = list.get(0);

                // Head photo paths are relative, so the host is prefixed; the placeholder shows
                // while loading and GlideRoundTransform rounds the image.
                Glide.with(this).load("http://app.infohub.example" + findBean.headPhoto)
                        .placeholder(R.mipmap.no_picture).transform(new GlideRoundTransform(this)).into(headImage);
                nameText.setText(findBean.myName);
                // The second header line is the city name and the publisher identity separated by
                // one space.
                jobText.setText(findBean.cityname + " " + findBean.publishIdentityname);

                // authenticationInfo "1" adds the ioc_vip drawable to the right of the name.
                // Nothing clears it, so after a reload it stays even if the value changes. The
                // field must be non-null, since equals is called on it.
                if (findBean.authenticationInfo.equals("1")) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.ioc_vip);
                    nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
                // Replaces the typeName shown by initTitle with the post's own feature name.
                titleWidget.setTitleCenterText(findBean.featureName);
                // Called again here because onResume runs before this reply arrives, while
                // findBean is still null.
                updateOwnerButtons();
                // The body goes into contentLayout before the photo grid, so photos appear below
                // the feature fields.
                addInfoView();
                addPhotos();

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs after every detail reply, parsed or not, to start the favourite-state
                // check.
                requestCollectJudge();

            }
        }
    }

    @Override
    protected void initView() {
        // Binds the header and body containers; contentLayout receives every view the builders
        // inflate.
        setContentView(R.layout.activity_find_detail);
        titleWidget = (TitleWidget) findViewById(R.id.view_title);
        scrollView = (ScrollView) findViewById(R.id.sv_main);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        headImage = (ImageView) findViewById(R.id.iv_head_img);
        nameText = (TextView) findViewById(R.id.tv_name);
        jobText = (TextView) findViewById(R.id.tv_job);
        favoriteText = (TextView) findViewById(R.id.tv_favorite);
        chatText = (TextView) findViewById(R.id.tv_chat);
        // Posted to the view's message queue so the scroll runs after layout, leaving the page at
        // its top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    protected void initData() {
        // The title is set up before the request so the header shows the intent's typeName while
        // the detail loads.
        initTitle();
        // Starts the request chain handled in onDataReceived. getStringExtra returns null when the
        // extra is missing, and that null is what goes into the request parameters.
        requestDetail(getIntent().getStringExtra("id"));

    }

    private void initTitle() {
        titleWidget.setBackArrowVisible();
        titleWidget.setTitleCenterText(getIntent().getStringExtra("typeName"));

        // editType "1" shows an edit label on the right; any other value or a missing extra shows
        // the share icon. onRightClick repeats the same test, so both places must change together.
        if (getIntent().getStringExtra("editType") != null && getIntent().getStringExtra("editType").equals("1")) {
            titleWidget.setTitleRightText("编辑");
        } else {
            titleWidget.setTitleRightBg(R.mipmap.share_gray);
        }
        titleWidget.setTitleBackGroundColor(R.color.white);
        titleWidget.setTitleLeftBackGround(R.mipmap.arrow_black_left);
        titleWidget.getCenterTextView().setTextColor(getResources().getColor(R.color.bottom_font_gray));
    }


    @Override
    protected void onResume() {

        super.onResume();

        // Rechecks ownership on every resume; before the detail reply findBean is null and this
        // does nothing.
        updateOwnerButtons();
    }

    /**
     * Hides the favourite and chat buttons when the post's mob equals the phone cached under
     * minePhone. It only ever hides them and never makes them visible again.
     */
    private void updateOwnerButtons() {

        // 自己的信息不显示收藏和聊天按钮

        if (findBean != null) {

            if (cache.getAsString("minePhone") != null) {
                // equals is called on findBean.mob, so that field is expected to be set whenever
                // findBean is.
                if (findBean.mob.equals(cache.getAsString("minePhone"))) {
                    favoriteText.setVisibility(View.GONE);
                    chatText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void initListener() {
        // All three targets share onClick, which branches on the view id.
        headImage.setOnClickListener(this);
        favoriteText.setOnClickListener(this);
        chatText.setOnClickListener(this);
        titleWidget.setOnTitleCLickListener(new OnTitleCLickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // Edit and share need the detail, which an unknown post or a slow reply leaves unset.
                if (findBean == null) {
                    return;
                }

                // Editing routes by feature id to the matching release screen and passes the whole
                // post as findBean. Screens shared by two features get a "type" extra of 1 or 2 to
                // tell them apart, e.g. 39 opens ReleaseIpActivity with type 2 and 2 opens it with
                // type 1.
                Intent intent = null;
                if (getIntent().getStringExtra("editType") != null && getIntent().getStringExtra("editType").equals("1")) {


                    // The shared pairs are 2/39 for IP, 40/41 for actor, 42/47 for other, 43/44
                    // for prop and 45/46 for area; 1 and 48 have their own screens and get no type
                    // extra.
                    switch (findBean.supplyDemandFeatureId) {
                        case "1":
                            intent = new Intent(FindDetailActivity.this, ReleaseProjectActivity.class);
                            intent.putExtra("findBean", findBean);
                            break;
                        case "39":
                            intent = new Intent(FindDetailActivity.this, ReleaseIpActivity.class);
                            intent.putExtra("findBean", findBean);
                            intent.putExtra("type", 2);
                            break;
                        case "2":
                            intent = new Intent(FindDetailActivity.this, ReleaseIpActivity.class);
                            intent.putExtra("findBean", findBean);
                            intent.putExtra("type", 1);
                            break;
                        case "40":
                            intent = new Intent(FindDetailActivity.this, ReleaseActorActivity.class);
                            intent.putExtra("findBean", findBean);
                            intent.putExtra("type", 1);
                            break;
                        case "41":
                            intent = new Intent(FindDetailActivity.this, ReleaseActorActivity.class);
                            intent.putExtra("findBean", findBean);
                            intent.putExtra("type", 2);
                            break;
                        case "42":
                            intent = new Intent(FindDetailActivity.this, ReleaseOtherActivity.class);
                            intent.putExtra("findBean", findBean);
                            intent.putExtra("type", 2);
                            break;
                        case "43":
                            intent = new Intent(FindDetailActivity.this, ReleasePropActivity.class);
                            intent.putExtra("findBean", findBean);
                            intent.putExtra("type", 2);
                            break;
                        case "44":
                            intent = new Intent(FindDetailActivity.this, ReleasePropActivity.class);
                            intent.putExtra("findBean", findBean);
                            intent.putExtra("type", 1);
                            break;
                        case "46":
                            intent = new Intent(FindDetailActivity.this, ReleaseAreaActivity.class);
                            intent.putExtra("findBean", findBean);
                            intent.putExtra("type", 1);
                            break;
                        case "45":
                            intent = new Intent(FindDetailActivity.this, ReleaseAreaActivity.class);
                            intent.putExtra("findBean", findBean);
                            intent.putExtra("type", 2);
                            break;
                        case "47":
                            intent = new Intent(FindDetailActivity.this, ReleaseOtherActivity.class);
                            intent.putExtra("findBean", findBean);
                            intent.putExtra("type", 1);
                            break;
                        case "48":
                            intent = new Intent(FindDetailActivity.this, ReleaseMovementActivity.class);
                            intent.putExtra("findBean", findBean);
                            break;
                    }

                    // The returned result is handled in onActivityResult, which checks only the
                    // result code and not request code 12.
                    startActivityForResult(intent, 12);
                } else {
                    // Outside edit mode the right button opens the share popup instead.
                    showSharePopup();
                }
            }

            @Override
            public void onCenterClick() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the share SDK so results from a platform's own screen reach shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Result code 5 reloads the post. The old views are removed first because the builders
        // append to contentLayout; without this the body and photos would appear twice.
        if (resultCode == 5) {
            contentLayout.removeAllViews();
            // findBean still holds the post as it was before editing, and its infoid names the
            // post to fetch again.
            if (findBean != null && findBean.infoid != null) {
                requestDetail(findBean.infoid);
            }
        }
    }

    private void showShareBoard() {

        UMImage image = null;
        if (findBean != null && findBean.headPhoto != null) {
            image = new UMImage(this, "http://app.infohub.example" + findBean.headPhoto);
        } else {
            image = new UMImage(this, R.mipmap.no_picture);
        }

        new ShareAction(this).withTitle("信息分享").withText(shareText).
                withTargetUrl("http://app.infohub.example/Share/Share_Info?id=" + findBean.infoid).withMedia(image).
                setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.EMAIL, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.RENREN).
                addButton("umeng_socialize_sms", "umeng_socialize_sms", "umeng_socialize_gmail", "umeng_socialize_gmail")
                .setShareboardclickCallback(shareBoardListener)
                .setCallback(shareListener).open();
    }

    //监听分享面板
    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

            if (share_media == null) {
                if (snsPlatform.mKeyword.equals("umeng_socialize_sms")) {
                    new ShareAction(FindDetailActivity.this).setPlatform(SHARE_MEDIA.SMS)
                            .withText(shareText + "  " + "http://app.infohub.example/Share/Share_Info?id=" + findBean.infoid)
                            .setCallback(shareListener).share();
                }
            } else {
                UMImage image = null;
                if (findBean != null && findBean.headPhoto != null) {
                    image = new UMImage(FindDetailActivity.this, "http://app.infohub.example" + findBean.headPhoto);
                } else {
                    image = new UMImage(FindDetailActivity.this, R.mipmap.no_picture);
                }

                new ShareAction(FindDetailActivity.this).setPlatform(share_media).setCallback(shareListener)
                        .withTitle("信息分享").withText(shareText).withMedia(image).
                        withTargetUrl("http://app.infohub.example/Share/Share_Info?id=" + findBean.infoid)
                        .share();

            }
        }
    };

    //监听分享结果
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Every platform except SMS gets the success toast; errors always toast, and a cancel
            // is silent.
            if (platform != SHARE_MEDIA.SMS) {
                Toast.makeText(FindDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(FindDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Reads findBean.infoid without a check. It is only called from the collect-judge handler, and
     * that reply exists only after findBean was set.
     */
    private void requestVisitInfo() {

        Map<String, String> params = new ArrayMap<>();
        params.put("infoid", findBean.infoid);
        // No branch in onDataReceived handles the reply to this request, so it ends the chain.
        postKeyValue("http://app.infohub.example/publishs/infovisit", params, false);
    }

    /**
     * Reuses detailParams, overwriting the id, and shows a loading tip before posting; this is the
     * only request posted with true as the last argument.
     */
    private void requestDetail(String id) {
        detailParams.put("id", id);
        showLoadingWithTips("加载中...");
        postKeyValue("http://app.infohub.example/publishs/detail", detailParams, true);
    }

    /**
     * The login key is stored even when no post is known, but the request is sent only when
     * findBean has an infoid, so an empty first detail reply ends the chain here.
     */
    private void requestCollectJudge() {
        judgeParams.put("key", app.getLoginKey());
        if (findBean != null && findBean.infoid != null) {
            judgeParams.put("id", findBean.infoid);
            postKeyValue("http://app.infohub.example/Publishs/CollJudge", judgeParams, false);
        }
    }

    /**
     * Only reached from onClick after its findBean check, so infoid is read without another test.
     */
    private void requestCollectAdd() {
        collectAddParams.put("key", app.getLoginKey());
        collectAddParams.put("id", findBean.infoid);
        postKeyValue("http://app.infohub.example/Publishs/CollAdd", collectAddParams, false);
    }

    /**
     * Same precondition as requestCollectAdd: reached only from onClick once findBean is set.
     */
    private void requestCollectDel() {
        collectDelParams.put("key", app.getLoginKey());
        collectDelParams.put("id", findBean.infoid);
        postKeyValue("http://app.infohub.example/Publishs/CollDel", collectDelParams, false);
    }

    /**
     * Records a visit of visittype "2" with the login key before a chat opens; without a post id
     * it sends nothing and gives no feedback.
     */
    private void requestVisitAdd() {
        Map<String, String> params = new ArrayMap<>();
        if (findBean != null && findBean.infoid != null) {

            params.put("infoid", findBean.infoid);
            params.put("visittype", "2");
            params.put("key", app.getLoginKey());
            postKeyValue("http://app.infohub.example/message/VisidAdd", params, false);
        }
    }

    /**
     * Builds the photo section only when ImagesJson is non-empty; the text is parsed as a JSON
     * array whose entries become the strings handed to PhotosAdapter. ImagesJson must be non-null,
     * since equals is called on it.
     */
    private void addPhotos() {

        if (!findBean.ImagesJson.equals("")) {
            LinearLayout photoLayout = (LinearLayout) LayoutInflater.from(FindDetailActivity.this).inflate(R.layout.view_photo_show, null);
            TextView titleText = (TextView) photoLayout.findViewById(R.id.tv_img);
            // The section heading is made visible explicitly each time the layout is inflated.
            titleText.setVisibility(View.VISIBLE);
            PhotoGridView photoGridView = (PhotoGridView) photoLayout.findViewById(R.id.gv_photo);
            try {

                JSONArray jsonArray = new JSONArray(findBean.ImagesJson);
                photosAdapter = new PhotosAdapter(this, toStringList(jsonArray));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            photoGridView.setAdapter(photosAdapter);
            // Added last, after the feature body, so the grid sits at the bottom of contentLayout.
            contentLayout.addView(photoLayout);
        }


    }

    /**
     * Picks the body builder for the feature id. It must cover the same ids as parseInfoData with
     * matching bean types; an id missing here leaves the body empty while the header and photos
     * still show.
     */
    private void addInfoView() {
        switch (findBean.supplyDemandFeatureId) {
            case "1":
                addProjectView();
                break;
            case "39":
                addIpSellView();
                break;
            case "2":
                addIpCollectView();
                break;
            case "40":
                addRecruitView();
                break;
            case "41":
                addJobFindView();
                break;
            case "43":
                addPropHireView();
                break;
            case "44":
                addPropFindView();
                break;
            case "46":
                addAreaFindView();
                break;
            case "45":
                addAreaHireView();
                break;
            case "47":
                addOtherNeedView();
                break;
            case "42":
                addOtherProviderView();
                break;
            case "48":
                addMovementView();
                break;
        }
    }

    private void addIpCollectView() {
        // Feature 2: the post is tagged 征集 and shows theme, formatted end time, submission email,
        // reward and wanted content.
        IpCollectBean ipCollectBean = (IpCollectBean) findBean.jsonInfoData;
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(FindDetailActivity.this).inflate(R.layout.modle_detail_ip_collect, null);
        TextView mainText = (TextView) linearLayout.findViewById(R.id.tv_name);
        TextView themeText = (TextView) linearLayout.findViewById(R.id.tv_1);
        TextView deadlineText = (TextView) linearLayout.findViewById(R.id.tv_2);
        TextView emailText = (TextView) linearLayout.findViewById(R.id.tv_3);
        TextView rewardText = (TextView) linearLayout.findViewById(R.id.tv_4);
        TextView contentText = (TextView) linearLayout.findViewById(R.id.tv_5);
        mainText.setText("[" + "征集" + "]" + ipCollectBean.TypeName);
        // The bracketed tag plus name doubles as the share text; the other builders follow the
        // same pattern with their own tags.
        shareText = "[" + "征集" + "]" + ipCollectBean.TypeName;
        themeText.setText("题材：" + ipCollectBean.ThemeName);
        // DataUtil.stampToDate turns the stored end stamp into display text; the other builders
        // format their periods the same way.
        deadlineText.setText("截止时间：" + DataUtil.stampToDate(ipCollectBean.EndTime));
        emailText.setText("投稿邮箱：" + ipCollectBean.Email);
        rewardText.setText("" + ipCollectBean.MoneyExPlain);
        contentText.setText(ipCollectBean.ContentWant);
        ImageView expiredImage = (ImageView) linearLayout.findViewById(R.id.iv_expired);

        // When DataUtil.timeDifference reports 已到期 (expired) for EndTime, the expired badge is
        // shown; otherwise it keeps the visibility the layout gives it.
        if (DataUtil.timeDifference(ipCollectBean.EndTime).equals("已到期")) {
            expiredImage.setVisibility(View.VISIBLE);
        }
        contentLayout.addView(linearLayout);


    }

    /**
     * Feature 1. Only this builder checks its bean for null; a null bean still adds the inflated
     * layout, with its default texts and no share text.
     */
    private void addProjectView() {

        FindProjectBean findProjectBean = (FindProjectBean) findBean.jsonInfoData;
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(FindDetailActivity.this).inflate(R.layout.modle_detail_project, null);
        TextView mainText = (TextView) linearLayout.findViewById(R.id.tv_name);
        TextView projectTypeText = (TextView) linearLayout.findViewById(R.id.tv_project_type);
        TextView raiseText = (TextView) linearLayout.findViewById(R.id.tv_project_raising);
        TextView deadlineText = (TextView) linearLayout.findViewById(R.id.tv_project_data);
        TextView abstractText = (TextView) linearLayout.findViewById(R.id.tv_project_intro);
        TextView projectDetailText = (TextView) linearLayout.findViewById(R.id.tv_project_content);

        if (findProjectBean != null) {

            mainText.setText(findProjectBean.Name);
            shareText = findProjectBean.Name;
            projectTypeText.setText("项目类型：" + findProjectBean.TypeName);
            try {
                // Amounts above 10000 are shown in units of 万 using integer division, e.g. Money
                // "25000" gives 25000 / 10000 = 2 and shows ￥2万, while exactly "10000" is not
                // above the limit and shows ￥10000. A non-numeric value or one outside int range
                // throws NumberFormatException, which is caught and leaves the raise line as
                // inflated.
                if (Integer.valueOf(findProjectBean.Money) > 10000) {
                    raiseText.setText("目标集资：￥" + Integer.valueOf(findProjectBean.Money) / 10000 + "万");

                } else {
                    raiseText.setText("目标集资：￥" + findProjectBean.Money);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            deadlineText.setText("截止日期：" + DataUtil.stampToDate(findProjectBean.EndTime));
            ImageView expiredImage = (ImageView) linearLayout.findViewById(R.id.iv_expired);
            if (DataUtil.timeDifference(findProjectBean.EndTime).equals("已到期")) {
                expiredImage.setVisibility(View.VISIBLE);
            }
            abstractText.setText(findProjectBean.Blurb);
            projectDetailText.setText(findProjectBean.Content);
        }
        contentLayout.addView(linearLayout);
    }

    private void addIpSellView() {

        // Feature 39: a sale listing tagged 出售 with theme, author, highlights, outline and
        // explanation, and no expiry badge.
        IpSellBean ipSellBean = (IpSellBean) findBean.jsonInfoData;
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(FindDetailActivity.this).inflate(R.layout.modle_detail_ip_sell, null);
        TextView mainText = (TextView) linearLayout.findViewById(R.id.tv_name);
        TextView subjectText = (TextView) linearLayout.findViewById(R.id.tv_1);
        TextView authorText = (TextView) linearLayout.findViewById(R.id.tv_2);
        TextView highlightText = (TextView) linearLayout.findViewById(R.id.tv_3);
        TextView brriefText = (TextView) linearLayout.findViewById(R.id.tv_4);
        TextView descText = (TextView) linearLayout.findViewById(R.id.tv_5);
        mainText.setText("[" + "出售" + "]" + ipSellBean.Name);
        shareText = "[" + "出售" + "]" + ipSellBean.Name;
        subjectText.setText("IP题材：" + ipSellBean.ThemeName);
        authorText.setText("IP作者：" + ipSellBean.Author);
        // Concatenating with an empty string turns a null field into the text "null" instead of
        // passing null to setText.
        highlightText.setText("" + ipSellBean.Highlights);
        brriefText.setText("" + ipSellBean.Outline);
        descText.setText("" + ipSellBean.Explain);
        contentLayout.addView(linearLayout);
    }


    private void addRecruitView() {

        // Feature 40: a recruit post tagged 招募 with education, experience, salary, city, language,
        // period and description.
        RecruitBean recruitBean = (RecruitBean) findBean.jsonInfoData;
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(FindDetailActivity.this).inflate(R.layout.modle_detail_performer_recruit, null);
        TextView mainText = (TextView) linearLayout.findViewById(R.id.tv_name);
        TextView eduText = (TextView) linearLayout.findViewById(R.id.tv_1);
        TextView expText = (TextView) linearLayout.findViewById(R.id.tv_2);
        TextView salaryText = (TextView) linearLayout.findViewById(R.id.tv_3);
        TextView cityText = (TextView) linearLayout.findViewById(R.id.tv_4);
        TextView langText = (TextView) linearLayout.findViewById(R.id.tv_5);
        TextView periodText = (TextView) linearLayout.findViewById(R.id.tv_6);
        TextView descText = (TextView) linearLayout.findViewById(R.id.tv_7);
        mainText.setText("[" + "招募" + "]" + recruitBean.Name);
        shareText = "[" + "招募" + "]" + recruitBean.Name;
        eduText.setText("学历要求：" + recruitBean.EducationName);
        expText.setText("经验要求：" + recruitBean.ExperienceName);
        // A null PayMoney leaves the salary line as inflated. Blank, "0" or 面议 (negotiable) all
        // show 面议, e.g. "  " trims to empty and shows 面议; any other value is shown verbatim. Only
        // the blank test trims, so "0 " is shown as it is.
        if (recruitBean.PayMoney != null) {

            if (recruitBean.PayMoney.trim().equals("") || recruitBean.PayMoney.equals("0") || recruitBean.PayMoney.equals("面议")) {
                salaryText.setText("聘用薪资：" + "面议");
            } else {
                salaryText.setText("聘用薪资：" + recruitBean.PayMoney);
            }
        }

        cityText.setText("工作城市：" + recruitBean.AreaName);
        langText.setText(recruitBean.Language);
        // The period is the two formatted stamps joined by 至, start first.
        periodText.setText(DataUtil.stampToDate(recruitBean.StartTime) + "至" + DataUtil.stampToDate(recruitBean.EndTime));
        descText.setText(recruitBean.Depict);
        ImageView expiredImage = (ImageView) linearLayout.findViewById(R.id.iv_expired);
        if (DataUtil.timeDifference(recruitBean.EndTime).equals("已到期")) {
            expiredImage.setVisibility(View.VISIBLE);
        }
        contentLayout.addView(linearLayout);
    }

    private void addJobFindView() {

        // Feature 41: a job seeker tagged 求职; salary uses the same rule as addRecruitView and
        // there is no expiry badge.
        JobFindBean jobFindBean = (JobFindBean) findBean.jsonInfoData;
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(FindDetailActivity.this).inflate(R.layout.modle_detail_job_find, null);
        TextView mainText = (TextView) linearLayout.findViewById(R.id.tv_name);
        TextView eduText = (TextView) linearLayout.findViewById(R.id.tv_1);
        TextView expText = (TextView) linearLayout.findViewById(R.id.tv_2);
        TextView salaryText = (TextView) linearLayout.findViewById(R.id.tv_3);
        TextView cityText = (TextView) linearLayout.findViewById(R.id.tv_4);
        TextView advantageText = (TextView) linearLayout.findViewById(R.id.tv_5);
        mainText.setText("[" + "求职" + "]" + jobFindBean.Name);
        shareText = "[" + "求职" + "]" + jobFindBean.Name;
        eduText.setText("学历要求：" + jobFindBean.EducationName);
        expText.setText("工作年限：" + jobFindBean.ExperienceName);
        if (jobFindBean.PayMoney != null) {

            if (jobFindBean.PayMoney.trim().equals("") || jobFindBean.PayMoney.equals("0") || jobFindBean.PayMoney.equals("面议")) {
                salaryText.setText("聘用薪资：" + "面议");
            } else {
                salaryText.setText("聘用薪资：" + jobFindBean.PayMoney);
            }
        }
        cityText.setText("工作城市：" + jobFindBean.AreaName);
        advantageText.setText(jobFindBean.Advantage);
        contentLayout.addView(linearLayout);
    }

    private void addPropHireView() {
        // Feature 43, tagged 出租. It and addPropFindView (feature 44, tagged 求租) share AreaBean and
        // differ only in layout and labels.
        AreaBean areaBean = (AreaBean) findBean.jsonInfoData;
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(FindDetailActivity.this).inflate(R.layout.modle_prop_hire, null);
        TextView mainText = (TextView) linearLayout.findViewById(R.id.tv_name);
        TextView priceText = (TextView) linearLayout.findViewById(R.id.tv_1);
        TextView cityText = (TextView) linearLayout.findViewById(R.id.tv_2);
        TextView dateText = (TextView) linearLayout.findViewById(R.id.tv_3);
        TextView descText = (TextView) linearLayout.findViewById(R.id.tv_4);
        mainText.setText("[" + "出租" + "]" + areaBean.Name);
        shareText = "[" + "出租" + "]" + areaBean.Name;
        // A null, empty or 面议 price shows 面议; otherwise the raw price is followed by 元/天, e.g.
        // "300" shows 300元/天.
        if (areaBean.price == null || areaBean.price.equals("") || areaBean.price.equals("面议")) {
            priceText.setText("出租价格：" + "面议");
        } else {
            priceText.setText("出租价格：" + areaBean.price + "元/天");
        }
        cityText.setText("出租城市：" + areaBean.AreaName);
        dateText.setText("出租周期：" + DataUtil.stampToDate(areaBean.StartTime) + "至" + DataUtil.stampToDate(areaBean.EndTime));
        descText.setText(areaBean.Depict);
        ImageView expiredImage = (ImageView) linearLayout.findViewById(R.id.iv_expired);
        if (DataUtil.timeDifference(areaBean.EndTime).equals("已到期")) {
            expiredImage.setVisibility(View.VISIBLE);
        }
        contentLayout.addView(linearLayout);
    }

    private void addPropFindView() {
        // Feature 44: same fields and price rule as addPropHireView, with 求租 labels.
        AreaBean areaBean = (AreaBean) findBean.jsonInfoData;
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(FindDetailActivity.this).inflate(R.layout.modle_prop_find, null);
        TextView mainText = (TextView) linearLayout.findViewById(R.id.tv_name);
        TextView priceText = (TextView) linearLayout.findViewById(R.id.tv_1);
        TextView cityText = (TextView) linearLayout.findViewById(R.id.tv_2);
        TextView dateText = (TextView) linearLayout.findViewById(R.id.tv_3);
        TextView descText = (TextView) linearLayout.findViewById(R.id.tv_4);
        mainText.setText("[" + "求租" + "]" + areaBean.Name);
        shareText = "[" + "求租" + "]" + areaBean.Name;
        if (areaBean.price == null || areaBean.price.equals("") || areaBean.price.equals("面议")) {
            priceText.setText("求租价格：" + "面议");
        } else {
            priceText.setText("求租价格：" + areaBean.price + "元/天");
        }
        cityText.setText("求租城市：" + areaBean.AreaName);
        dateText.setText("求租周期：" + DataUtil.stampToDate(areaBean.StartTime) + "至" + DataUtil.stampToDate(areaBean.EndTime));
        descText.setText(areaBean.Depict);
        ImageView expiredImage = (ImageView) linearLayout.findViewById(R.id.iv_expired);
        if (DataUtil.timeDifference(areaBean.EndTime).equals("已到期")) {
            expiredImage.setVisibility(View.VISIBLE);
        }
        contentLayout.addView(linearLayout);
    }

    private void addAreaHireView() {
        // Feature 45. Unlike the prop builders, the price passes through AccountMatchUtil.getMoney
        // before 元/天 is appended; the 面议 cases are the same.
        AreaBean areaBean = (AreaBean) findBean.jsonInfoData;
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(FindDetailActivity.this).inflate(R.layout.modle_area_hire, null);
        TextView mainText = (TextView) linearLayout.findViewById(R.id.tv_name);
        TextView priceText = (TextView) linearLayout.findViewById(R.id.tv_1);
        TextView cityText = (TextView) linearLayout.findViewById(R.id.tv_2);
        TextView dateText = (TextView) linearLayout.findViewById(R.id.tv_3);
        TextView descText = (TextView) linearLayout.findViewById(R.id.tv_4);

        mainText.setText("[" + "出租" + "]" + areaBean.Name);
        shareText = "[" + "出租" + "]" + areaBean.Name;
        if (areaBean.price == null || areaBean.price.equals("") || areaBean.price.equals("面议")) {
            priceText.setText("出租价格：" + "面议");
        } else {
            priceText.setText("出租价格：" + AccountMatchUtil.getMoney(areaBean.price) + "元/天");
        }
        cityText.setText("出租城市：" + areaBean.AreaName);
        dateText.setText("出租周期：" + DataUtil.stampToDate(areaBean.StartTime) + "至" + DataUtil.stampToDate(areaBean.EndTime));
        descText.setText(areaBean.Depict);
        ImageView expiredImage = (ImageView) linearLayout.findViewById(R.id.iv_expired);
        if (DataUtil.timeDifference(areaBean.EndTime).equals("已到期")) {
            expiredImage.setVisibility(View.VISIBLE);
        }
        contentLayout.addView(linearLayout);
    }

    private void addAreaFindView() {
        // Feature 46: mirrors addAreaHireView with 求租 labels, including the getMoney price
        // formatting.
        AreaBean areaBean = (AreaBean) findBean.jsonInfoData;
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(FindDetailActivity.this).inflate(R.layout.modle_area_find, null);
        TextView mainText = (TextView) linearLayout.findViewById(R.id.tv_name);
        TextView priceText = (TextView) linearLayout.findViewById(R.id.tv_1);
        TextView cityText = (TextView) linearLayout.findViewById(R.id.tv_2);
        TextView dateText = (TextView) linearLayout.findViewById(R.id.tv_3);
        TextView descText = (TextView) linearLayout.findViewById(R.id.tv_4);
        mainText.setText("[" + "求租" + "]" + areaBean.Name);
        shareText = "[" + "求租" + "]" + areaBean.Name;

        if (areaBean.price == null || areaBean.price.equals("") || areaBean.price.equals("面议")) {
            priceText.setText("求租价格：" + "面议");
        } else {
            priceText.setText("求租价格：" + AccountMatchUtil.getMoney(areaBean.price) + "元/天");
        }
        cityText.setText("求租城市：" + areaBean.AreaName);
        dateText.setText("求租周期：" + DataUtil.stampToDate(areaBean.StartTime) + "至" + DataUtil.stampToDate(areaBean.EndTime));
        descText.setText(areaBean.Depict);
        ImageView expiredImage = (ImageView) linearLayout.findViewById(R.id.iv_expired);
        if (DataUtil.timeDifference(areaBean.EndTime).equals("已到期")) {
            expiredImage.setVisibility(View.VISIBLE);
        }
        contentLayout.addView(linearLayout);
    }

    private void addOtherNeedView() {
        // Feature 47: tagged 需求, showing city, period and description from OtherBean.
        OtherBean otherBean = (OtherBean) findBean.jsonInfoData;
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(FindDetailActivity.this).inflate(R.layout.modle_other_need, null);
        TextView mainText = (TextView) linearLayout.findViewById(R.id.tv_name);
        TextView cityText = (TextView) linearLayout.findViewById(R.id.tv_1);
        TextView dateText = (TextView) linearLayout.findViewById(R.id.tv_2);
        TextView descText = (TextView) linearLayout.findViewById(R.id.tv_3);
        mainText.setText("[" + "需求" + "]" + otherBean.Name);
        shareText = "[" + "需求" + "]" + otherBean.Name;
        cityText.setText("需求城市：" + otherBean.AreaName);
        dateText.setText("需求周期：" + DataUtil.stampToDate(otherBean.StartTime) + "至" + DataUtil.stampToDate(otherBean.EndTime));
        descText.setText(otherBean.Depict);
        ImageView expiredImage = (ImageView) linearLayout.findViewById(R.id.iv_expired);
        if (DataUtil.timeDifference(otherBean.EndTime).equals("已到期")) {
            expiredImage.setVisibility(View.VISIBLE);
        }
        contentLayout.addView(linearLayout);
    }

    private void addOtherProviderView() {
        // Feature 42: tagged 提供, same OtherBean fields as addOtherNeedView with different labels
        // and layout.
        OtherBean otherBean = (OtherBean) findBean.jsonInfoData;
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(FindDetailActivity.this).inflate(R.layout.modle_other_provider, null);
        TextView mainText = (TextView) linearLayout.findViewById(R.id.tv_name);
        TextView cityText = (TextView) linearLayout.findViewById(R.id.tv_1);
        TextView dateText = (TextView) linearLayout.findViewById(R.id.tv_2);
        TextView descText = (TextView) linearLayout.findViewById(R.id.tv_3);
        mainText.setText("[" + "提供" + "]" + otherBean.Name);
        shareText = "[" + "提供" + "]" + otherBean.Name;
        cityText.setText("提供城市：" + otherBean.AreaName);
        dateText.setText("提供周期：" + DataUtil.stampToDate(otherBean.StartTime) + "至" + DataUtil.stampToDate(otherBean.EndTime));
        descText.setText(otherBean.Depict);
        ImageView expiredImage = (ImageView) linearLayout.findViewById(R.id.iv_expired);
        if (DataUtil.timeDifference(otherBean.EndTime).equals("已到期")) {
            expiredImage.setVisibility(View.VISIBLE);
        }
        contentLayout.addView(linearLayout);
    }

    private void addMovementView() {
        // Feature 48 shows only the content text and sets no share text, so shareText keeps
        // whatever value it had before.
        MovementBean movementBean = (MovementBean) findBean.jsonInfoData;
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(FindDetailActivity.this).inflate(R.layout.modle_movement, null);
        TextView mainText = (TextView) linearLayout.findViewById(R.id.tv_1);
        mainText.setText(movementBean.content);
        contentLayout.addView(linearLayout);
    }


    /**
     * Converts each array element with toString; a JSONException ends the loop but the entries
     * gathered so far are still returned.
     */
    private List<String> toStringList(JSONArray jsonArray) {
        List<String> list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.get(i).toString());
            }
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        // The home page, favourite and chat need the detail too.
        if (findBean == null) {
            return;
        }
        // Each branch reads findBean, which the check above guarantees is set.
        switch (v.getId()) {
            case R.id.iv_head_img:
                // 跳转到个人主页
                Intent intent = new Intent(FindDetailActivity.this, PersonHomePageActivity.class);
                // The whole post is passed, so the home page reads the publisher from it.
                intent.putExtra("personInfo", findBean);
                startActivity(intent);
                break;
            case R.id.tv_favorite:
                if (app.isLogin()) {
                    // The current label is the favourite state: 收藏 sends an add and 取消收藏 a delete;
                    // any other label text sends nothing.
                    if (favoriteText.getText().equals("收藏")) {
                        requestCollectAdd();
                    } else if (favoriteText.getText().equals("取消收藏")) {
                        requestCollectDel();

                    }
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.tv_chat:

                // Chat needs both login and a completed profile. A logged-out user gets the login
                // dialog; a logged-in user with an incomplete profile gets a toast instead.
                if (app.isLogin()&&app.isPerfectInformation()) {

                    // The visit is posted without waiting for its reply, then the chat screen
                    // opens.
                    requestVisitAdd();
                    startChat();
                } else if(!app.isLogin()) {
                    showLoginDialog();
                }else if(!app.isPerfectInformation()){
                    Toast.makeText(this, R.string.perfectInformation, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void showLoginDialog() {
        // Confirm opens JumpLoginActivity with loginType 3; cancel only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(FindDetailActivity.this);
        builder.setTitle("提示");
        builder.setMessage("你还未登录,请先登录");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(FindDetailActivity.this, JumpLoginActivity.class);
                intent.putExtra("loginType", 3);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void startChat() {
        try {
            // Adds the publisher's mob as a chat contact with a fixed second argument. A
            // HyphenateException is only printed, and the chat still opens with the whole post
            // passed as the info extra.
            EMClient.getInstance().contactManager().addContact(findBean.mob, "123");
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("info", findBean);
        startActivity(intent);
    }

    /**
     * Replaces each post's generic jsonInfoData with the concrete bean for its feature id by
     * reading its string form through Gson: 43 to 46 become AreaBean, 42 and 47 OtherBean, and
     * each other id its own bean. Posts with an unlisted id keep the original object.
     */
    private void parseInfoData(List<FindBean> infoList) {

        for (int i = 0; i < infoList.size(); i++) {

            switch (infoList.get(i).supplyDemandFeatureId) {
                case "1":
                    infoList.get(i).jsonInfoData = new Gson().fromJson(infoList.get(i).jsonInfoData.toString(),
                            FindProjectBean.class);
                    break;
                case "2":
                    infoList.get(i).jsonInfoData = new Gson().fromJson(infoList.get(i).jsonInfoData.toString(),
                            IpCollectBean.class);
                    break;
                case "39":
                    infoList.get(i).jsonInfoData = new Gson().fromJson(infoList.get(i).jsonInfoData.toString(),
                            IpSellBean.class);
                    break;
                case "40":
                    infoList.get(i).jsonInfoData = new Gson().fromJson(infoList.get(i).jsonInfoData.toString(),
                            RecruitBean.class);
                    break;
                case "41":
                    infoList.get(i).jsonInfoData = new Gson().fromJson(infoList.get(i).jsonInfoData.toString(),
                            JobFindBean.class);
                    break;
                case "42":
                    infoList.get(i).jsonInfoData = new Gson().fromJson(infoList.get(i).jsonInfoData.toString(),
                            OtherBean.class);
                    break;
                case "43":
                    infoList.get(i).jsonInfoData = new Gson().fromJson(infoList.get(i).jsonInfoData.toString(),
                            AreaBean.class);
                    break;
                case "44":
                    infoList.get(i).jsonInfoData = new Gson().fromJson(infoList.get(i).jsonInfoData.toString(),
                            AreaBean.class);
                    break;
                case "45":
                    infoList.get(i).jsonInfoData = new Gson().fromJson(infoList.get(i).jsonInfoData.toString(),
                            AreaBean.class);
                    break;
                case "46":
                    infoList.get(i).jsonInfoData = new Gson().fromJson(infoList.get(i).jsonInfoData.toString(),
                            AreaBean.class);
                    break;
                case "47":
                    infoList.get(i).jsonInfoData = new Gson().fromJson(infoList.get(i).jsonInfoData.toString(),
                            OtherBean.class);
                    break;
                case "48":
                    infoList.get(i).jsonInfoData = new Gson().fromJson(infoList.get(i).jsonInfoData.toString(),
                            MovementBean.class);
                    break;
            }
        }

    }

    private void showSharePopup() {

        // The popup is created once and reused across shares.
        if (sharePopWindow == null) {
            sharePopWindow = new SharePopWindow(this);
        }
        sharePopWindow.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);


        // The listener is set again on every show, replacing the previous one; each platform entry
        // maps its view id to a share target and calls shareTo.
        sharePopWindow.setOnShareClickListener(new SharePopWindow.OnShareClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_wechat:
                        shareTo(SHARE_MEDIA.WEIXIN);
                        break;
                    case R.id.ll_wxcicle:
                        shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case R.id.ll_weibo:
                        shareTo(SHARE_MEDIA.SINA);
                        break;
                    case R.id.ll_qq:
                        shareTo(SHARE_MEDIA.QQ);
                        break;
                    case R.id.ll_q_zone:
                        shareTo(SHARE_MEDIA.QZONE);
                        break;
                    case R.id.ll_email:
                        shareTo(SHARE_MEDIA.EMAIL);
                        break;
                }
            }
        });
    }

    /**
     * Reached only through the popup opened by onRightClick after its findBean check. Shares the
     * head photo when there is one, else the placeholder image, with shareText as body and a link
     * built from the post's infoid; the outcome is reported to shareListener.
     */
    private void shareTo(SHARE_MEDIA share_media) {

        UMImage image = null;
        if (findBean != null && findBean.headPhoto != null) {
            image = new UMImage(this, "http://app.infohub.example" + findBean.headPhoto);
        } else {
            image = new UMImage(this, R.mipmap.no_picture);
        }
        new ShareAction(this).setPlatform(share_media).withTitle("信息分享").withText(shareText).
                withTargetUrl("http://app.infohub.example/Share/Share_Info?id=" + findBean.infoid).withMedia(image).setCallback(shareListener).share();
    }
}
