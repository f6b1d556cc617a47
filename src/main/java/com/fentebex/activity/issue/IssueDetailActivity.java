/*
 * An Android screen that shows one item's detail, fetched by the "id" intent extra. initView lays
 * out the header, tabs and fragment frame and starts the refresh spinner. initData posts the
 * detail request, and onDataReceived parses the reply with Gson into headBean, movieList and
 * aboutList, then fills the header views and the introduce fragment. Three tab fragments share one
 * container and are switched by hiding all of them and showing one, through the shared
 * fragmentTransaction field. Scrolling fades the title bar, the right title icon opens a share
 * popup, and the play button opens the channels listed by the channel fragment.
 */
package com.fentebex.activity.issue;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.activity.webview.WebViewActivity;
import com.fentebex.bean.issue.IssueAboutBean;
import com.fentebex.bean.issue.IssueChannelBean;
import com.fentebex.bean.issue.IssueHeadBean;
import com.fentebex.bean.issue.IssueMovieBean;
import com.fentebex.bean.issue.PlayBean;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.fragment.issue.ChannelFragment;
import com.fentebex.fragment.issue.IntroduceFragment;
import com.fentebex.fragment.issue.MovementFragment;
import com.fentebex.util.date.DataUtil;
import com.fentebex.util.photo.FastBlur;
import com.fentebex.util.screen.ScreenSizeUtil;
import com.fentebex.widget.DisallowSwipeRefreshLayout;
import com.fentebex.widget.ObservableScrollView;
import com.fentebex.widget.PlayPopWindow;
import com.fentebex.widget.SharePopWindow;
import com.fentebex.widget.TitleWidget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OnClickListener here serves only the three tab layouts, which initListener registers and
 * onClick routes to selectTab.
 */
public class IssueDetailActivity extends BaseActivity implements View.OnClickListener{

    private TitleWidget titleWidget;//标题栏
    private ObservableScrollView scrollView;//自定义ScrollView
    private DisallowSwipeRefreshLayout refreshLayout;//刷新布局
    private ImageView backgroundImage;//顶部背景图
    private LinearLayout headLayout;
    private LinearLayout tab1Layout,tab2Layout,tab3Layout;//几个tab布局
    private TextView tab1Text,tab2Text,tab3Text;//Tab字
    private View line1,line2,line3;//Tab栏下面的线
    private ImageView coverImage,playButton,alphaImage;//封面图，播放按钮，透明图
    private TextView titleTextView,typeTextView,nameTextView,performerTextView,movementTextView,channelTextView,dateTextView;//标题，类型，导演，主演，动态数，渠道数，上映时间
    private FrameLayout contentLayout;//Fragment所在布局
    private FragmentManager fragmentManager;
    /**
     * Both setupFragments and selectTab begin a new transaction in this field, and hideFragments
     * adds its hides to whatever transaction is current. hideFragments must therefore run after a
     * transaction is begun and before it is committed.
     */
    private FragmentTransaction fragmentTransaction;
    private IntroduceFragment introduceFragment;
    private ChannelFragment channelFragment;
    private MovementFragment movementFragment;

    private boolean loadedFlag;
    /**
     * Stays null until the first detail response is parsed; shareTo and playVideo do nothing while
     * it is null.
     */
    private IssueHeadBean headBean;//头部实体类
    private List<IssueMovieBean> movieList;//影片实体类
    private List<IssueAboutBean> aboutList;//相关推荐实体类
    private SharePopWindow sharePopWindow;//分享弹窗




    @Override
    protected void onDataReceived(String response) {
        super.onDataReceived(response);

        // Only the response for the detail endpoint that requestDetail posts to is handled here;
        // any other response is left to the base class.
        if(requestUrl =="http://api.example/iapi/apiFx/GetDmResxq") {
            try {
                JSONObject object = new JSONObject(response);
                // The header is bound before the two lists are parsed. If "movieList" or
                // "beJoinedList" is missing, getJSONArray throws and the header stays filled, but
                // the introduce fragment gets nothing.
                headBean = new Gson().fromJson(object.getString("info"),IssueHeadBean.class);//gson解析头部实体类
                bindHeadData();
                Type type1 = new TypeToken<ArrayList<IssueMovieBean>>(){}.getType();
                movieList = new Gson().fromJson(object.getJSONArray("movieList").toString(),type1);//gson解析影片实体类
                Type type2 = new TypeToken<ArrayList<IssueAboutBean>>(){}.getType();
                aboutList = new Gson().fromJson(object.getJSONArray("beJoinedList").toString(),type2);//gson解析推荐实体类
                // onDestroy nulls introduceFragment, so a response arriving after the screen is
                // destroyed skips this binding.
                if(headBean!=null&&this!=null&&introduceFragment!=null){//绑定数据到介绍Fragment
                    introduceFragment.setContent(object.getString("detailText"));
                    introduceFragment.setMovieView(movieList);
                    introduceFragment.setAboutView(aboutList);
                    // The image list is handed over as the raw string value of "movieimgList"; the
                    // fragment does its own parsing of it.
                    String images = object.getString("movieimgList");//设置图片列表
                    introduceFragment.setImageView(images);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This sits outside the try, so the spinner stops even when parsing failed and the
            // catch only logged the error.
            refreshLayout.setRefreshing(false);//取消刷新
        }

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_issue_detail);

        titleWidget = (TitleWidget) findViewById(R.id.title);
        headLayout= (LinearLayout) findViewById(R.id.ll_head);
        backgroundImage = (ImageView) findViewById(R.id.iv_bg);
        tab1Layout = (LinearLayout) findViewById(R.id.ll_tab_1);
        tab2Layout = (LinearLayout) findViewById(R.id.ll_tab_2);
        tab3Layout = (LinearLayout) findViewById(R.id.ll_tab_3);
        tab1Text = (TextView) findViewById(R.id.tv_tab_1);
        tab2Text = (TextView) findViewById(R.id.tv_tab_2);
        tab3Text = (TextView) findViewById(R.id.tv_tab_3);
        line1 = findViewById(R.id.v_line_1);
        line2 = findViewById(R.id.v_line_2);
        line3 = findViewById(R.id.v_line_3);
        coverImage = (ImageView) findViewById(R.id.iv_image);
        playButton = (ImageView) findViewById(R.id.iv_play);
        alphaImage = (ImageView) findViewById(R.id.iv_alpha);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        typeTextView = (TextView) findViewById(R.id.tv_type);
        nameTextView = (TextView) findViewById(R.id.tv_name);
        performerTextView = (TextView) findViewById(R.id.tv_performer);
        movementTextView = (TextView) findViewById(R.id.tv_movement);
        channelTextView = (TextView) findViewById(R.id.tv_channel);
        dateTextView = (TextView) findViewById(R.id.tv_date);
        contentLayout  = (FrameLayout) findViewById(R.id.id_content);

        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        refreshLayout = ((DisallowSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout));
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.app_bg));//下拉刷新箭头的颜色
        // Posting runs this after the layout pass, so the spinner shows on first load. It stays
        // until onDataReceived clears it.
        refreshLayout.post(new Runnable() {//显示出下拉箭头
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        ScreenSizeUtil.setRelativeViewPx(this,coverImage,250,330);//设置封面图的比例
        titleWidget.setTitleBackGroundColor(R.color.white);//标题背景色
        titleWidget.setTitleAlpha(0);//标题透明度
        titleWidget.setTitleLeftBackGround(R.mipmap.icon_white_left_arrow);//默认返回箭头
        titleWidget.setTitleRightBg(R.mipmap.icon_more);//默认分享图标
        titleWidget.setBackArrowVisible();//显示返回箭头
        sizeHeadImages();//头部布局完成后设置背景图尺寸和透明度

        // The same "id" extra is used by requestDetail and by the share link in shareTo.
        setupFragments(getIntent().getStringExtra("id"));//初始化介绍中三个Fragment
        // For example, a window 1920 px tall gives the fragment frame a minimum height of 960 px,
        // however short the shown fragment is.
        contentLayout.setMinimumHeight(ScreenSizeUtil.getWinHeight(this)/2);//设置下面Fragment所在的框架的最小高度


    }

    @Override
    protected void initData() {
        // Pull-to-refresh calls this same request again. Each reply goes back through
        // onDataReceived, which rebinds everything.
        requestDetail();//获得网络详情数据

    }

    @Override
    protected void initListener() {
        //绑定Tab点击事件
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
        // The center click is left empty. Left closes the screen and right opens the share popup.
        titleWidget.setOnTitleCLickListener(new OnTitleCLickListener() {//绑定标题的点击事件
            @Override
            public void onLeftClick() {
                finish();//点击左边返回箭头，关闭Activity
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {
                showSharePopup();//点击右边分享图标，弹出分享
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {//播放按钮点击事件
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Every pull posts its own 10000 ms fallback on a new Handler. The spinner is
                // cleared by whichever comes first, this fallback or onDataReceived.
                requestDetail();//下拉刷新时重新请求网络，重新绑定数据
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                },10000);//超时自动取消刷新
            }
        });
        scrollView.setCallbacks(new ObservableScrollView.Callbacks() {
            @Override
            public void onScrollChanged(int deltaY) {
                // Example: with a head 500 px tall, deltaY 250 gives 0.5 and title alpha 125 with
                // the white icons. deltaY 600 gives 1.2, so alpha is capped at 250 and the
                // alternate icons are used. A negative ratio, or 0/0 giving NaN, fails i>=0 and
                // leaves the title unchanged.
                float i = ((float) deltaY)/headLayout.getHeight();//根据滚动距离和头部布局高度的比例，渐变透明度等变化
                if(i>=0){
                    if(i<=1){
                        titleWidget.setTitleAlpha((int) (i*250));
                        titleWidget.setTitleLeftBackGround(R.mipmap.icon_white_left_arrow);
                        titleWidget.setTitleRightBg(R.mipmap.icon_more);
                    }else {
                        titleWidget.setTitleAlpha(250);
                        titleWidget.setTitleLeftBackGround(R.mipmap.icon_left_arrow);
                        titleWidget.setTitleRightBg(R.mipmap.more_hover);
                    }
                }
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent() {

            }

            @Override
            public void doOnBottom() {

            }
        });
    }

    /**
     * 头部布局完成后设置背景图和透明图的尺寸
     */
    private void sizeHeadImages() {


        // Posted to the head layout so the sizing runs after that layout has been measured.
        headLayout.post(new Runnable() {
            @Override
            public void run() {

                // Both images get the same 750 by 505 arguments, so the overlay covers the blurred
                // background exactly.
                ScreenSizeUtil.setRelativeViewPx(IssueDetailActivity.this,backgroundImage,750,505);
                ScreenSizeUtil.setRelativeViewPx(IssueDetailActivity.this,alphaImage,750,505);
                // Drawable alpha runs 0 to 255, so 80 leaves the overlay's background mostly
                // see-through over the blurred image.
                alphaImage.getBackground().setAlpha(80);

            }
        });

    }

    /**
     * 依次添加介绍、渠道、动态三个Fragment
     */
    private void setupFragments(String id){

        // All three fragments are added to the same container in one transaction. Tab switches
        // after this only hide and show them, so each keeps its state and views.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        introduceFragment = new IntroduceFragment();
        fragmentTransaction.add(R.id.id_content,introduceFragment);
        channelFragment = new ChannelFragment(id);
        fragmentTransaction.add(R.id.id_content,channelFragment);
        movementFragment = new MovementFragment(id);
        fragmentTransaction.add(R.id.id_content,movementFragment);
        // Hides all three in the transaction just begun above, so only the introduce fragment is
        // visible after commit.
        hideFragments();
        fragmentTransaction.show(introduceFragment);
        fragmentTransaction.commit();
    }

    /**
     * 分享弹框
     */
    private void showSharePopup() {
        // The popup is created once and reused. The listener below is set again on every show,
        // replacing the previous one.
        if(sharePopWindow ==null){
            sharePopWindow = new SharePopWindow(this);
        }
        sharePopWindow.showAtLocation(headLayout, Gravity.CENTER,0,0);
        sharePopWindow.setOnShareClickListener(new SharePopWindow.OnShareClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on any view whose id is not listed do nothing.
                switch (v.getId()){
                    case R.id.ll_wechat://微信
                        shareTo(SHARE_MEDIA.WEIXIN);
                        break;
                    case R.id.ll_wxcicle://微信圈
                        shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case R.id.ll_weibo://微博
                        shareTo(SHARE_MEDIA.SINA);
                        break;
                    case R.id.ll_qq://QQ
                        shareTo(SHARE_MEDIA.QQ);
                        break;
                    case R.id.ll_q_zone://空间
                        shareTo(SHARE_MEDIA.QZONE);
                        break;
                    case R.id.ll_email://邮件
                        shareTo(SHARE_MEDIA.EMAIL);
                        break;
                }
            }
        });

    }

    /**
     * 隐藏所有Fragment
     */
    private void hideFragments() {
        // The null checks let this run before any fragment exists and after onDestroy has cleared
        // them.
        if (introduceFragment!=null){
            fragmentTransaction.hide(introduceFragment);
        }
        if (channelFragment!=null){
            fragmentTransaction.hide(channelFragment);
        }
        if (movementFragment!=null){
            fragmentTransaction.hide(movementFragment);
        }

    }

    /**
     * 向服务器请求剧集详情数据
     */
    private void requestDetail(){
        // The only parameter is the "id" extra. If the extra is absent, its null value is still
        // put into the map.
        Map<String,String> map = new ArrayMap<>();
        map.put("id",getIntent().getStringExtra("id"));
        postUrl("http://api.example/iapi/apiFx/GetDmResxq",map,false);
    }

    /**
     * 绑定剧集详情头部数据
     */
    private void bindHeadData(){
        // Both loads use the same adImage path: the sharp cover with a placeholder, and the
        // background through the FastBlur transform. Both are bound to the application context,
        // not the activity.
        Glide.with(getApplicationContext()).load("http://img.example/upload/" + headBean.adImage).placeholder(R.mipmap.no_picture).into(coverImage);
        Glide.with(getApplicationContext()).load("http://img.example/upload/" + headBean.adImage).asBitmap().transform(new FastBlur(this,30f)).into(backgroundImage);
        titleTextView.setText(headBean.title);
        typeTextView.setText("类型："+headBean.tagName);//类型
        nameTextView .setText("导演："+headBean.direct);//导演
        performerTextView .setText("主演："+headBean.lead);//主演
        // Example: dynamic 12 shows "12条", and channel 3 shows "3家".
        movementTextView.setText(headBean.dynamic+"条");//动态
        channelTextView.setText(headBean.channel+"家");//渠道
        dateTextView.setText(DataUtil.milliSecondStampToDate(headBean.screenTime));//上映时间

    }

    /**
     * 分享至
     * @param platform 平台
     */
    private void shareTo(SHARE_MEDIA platform){

        // Text, title and image all come from headBean, so nothing is shared before the detail
        // response has arrived. The link is built from the same "id" extra used for the request.
        if(headBean==null){
            return;
        }
        // The result goes to shareListener, which reports success, failure or cancel as a toast.
        new ShareAction(this).setPlatform(platform)
                .withText(headBean.title)
                .withTargetUrl("http://api.example/app/dy/"+getIntent().getStringExtra("id"))
                .withTitle(headBean.title)
                .withMedia(new UMImage(this,"http://img.example/upload/" + headBean.adImage))
                .setCallback(shareListener)
                .share();
    }

    /**
     * 友盟分享回调
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {

            // A share sent by SMS shows no success toast; every other platform does.
            if(platform !=SHARE_MEDIA.SMS){
                Toast.makeText(IssueDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }


        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(IssueDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(IssueDetailActivity.this, "取消分享", Toast.LENGTH_SHORT).show();

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK gets the result forwarded so it can finish shares that return through an
        // activity result and call shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);//分享时的回调
    }

    /**
     * 点击后弹窗，选择渠道地址播放
     * 如果只有一个渠道，直接打开该渠道
     */
    private void playVideo() {
        // Play choices come from the channel tab's list, and their title from headBean. Nothing
        // happens while that list is null or empty, or before the detail response has been parsed.
        // Exactly one channel opens the web view directly, and more than one shows a picker.
        if(channelFragment!=null&&headBean!=null) {
            List<IssueChannelBean> list = channelFragment.getIssueChannelBeanList();
            if(list !=null) {
                List<PlayBean> playBeenList = new ArrayList<>();

                // Only the icon and the url of each channel are copied into the play list.
                for (int i = 0; i < list.size(); i++) {

                    PlayBean bean = new PlayBean();
                    bean.s_ico = list.get(i).s_ico;
                    bean.url = list.get(i).url;
                    playBeenList.add(bean);
                }
                if (playBeenList.size() > 1) {
                    PlayPopWindow playPopWindow = new PlayPopWindow(this, playBeenList, headBean.title);
                    playPopWindow.showAtLocation(titleWidget, Gravity.CENTER, 0, 0);

                } else if (!playBeenList.isEmpty()) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", playBeenList.get(0).url);
                    intent.putExtra("title", headBean.title);
                    startActivity(intent);

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing these makes hideFragments skip them and the binding in onDataReceived skip the
        // introduce fragment.
        introduceFragment= null;
        channelFragment = null;
        movementFragment= null;



    }



    @Override
    public void onClick(View v) {

        // Tab ids map to positions 1 to 3, and any other id is ignored.
        switch (v.getId()){
            case R.id.ll_tab_1:
                selectTab(1);
                break;
            case R.id.ll_tab_2:
                selectTab(2);
                break;
            case R.id.ll_tab_3:
                selectTab(3);
                break;
        }

    }

    /**
     * 选中介绍、渠道、动态中的一个Tab
     * @param position 1、2 、3
     */
    private void selectTab(int position) {

        // All three tabs are reset to black text and white lines first, so exactly one tab is
        // highlighted for positions 1 to 3.
        tab1Text.setTextColor(getResources().getColor(R.color.font_black));
        tab2Text.setTextColor(getResources().getColor(R.color.font_black));
        tab3Text.setTextColor(getResources().getColor(R.color.font_black));
        line1.setBackgroundColor(getResources().getColor(R.color.white));
        line2.setBackgroundColor(getResources().getColor(R.color.white));
        line3.setBackgroundColor(getResources().getColor(R.color.white));
        switch (position){
            case 1:
                tab1Text.setTextColor(getResources().getColor(R.color.app_bg));
                line1.setBackgroundColor(getResources().getColor(R.color.app_bg));
                break;
            case 2:
                tab2Text.setTextColor(getResources().getColor(R.color.app_bg));
                line2.setBackgroundColor(getResources().getColor(R.color.app_bg));
                break;
            case 3:
                tab3Text.setTextColor(getResources().getColor(R.color.app_bg));
                line3.setBackgroundColor(getResources().getColor(R.color.app_bg));
                break;
        }
        // A committed transaction cannot be reused, so each tab switch begins a new one in the
        // shared field before hideFragments uses it.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments();//隐藏所有Fragment
        // Any position other than 1 or 2 falls to the last branch. For example, selectTab(0)
        // highlights no tab but still shows the movement fragment.
        if(position == 1){
            fragmentTransaction.show(introduceFragment);//显示相应的Fragment
        }else if(position == 2){
            fragmentTransaction.show(channelFragment);
        }else {
            fragmentTransaction.show(movementFragment);
        }
        fragmentTransaction.commit();
    }
}
