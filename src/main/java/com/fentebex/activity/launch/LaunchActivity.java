/*
 * Launch screen that shows a three-page guide on the first start of each app version, and on later
 * starts fetches advertisements and shows them behind a skip button with a countdown. initView
 * binds the views and asks for storage permission, then initData picks the guide path or the ad
 * path. The ad path posts a request whose reply arrives in onDataReceived and fills the ad pager.
 * The countdown runs on a Timer thread and, like the skip button, the last guide page and an ad
 * tap, ends in MainActivity. enterMain is synchronized and guarded by navigated, so these paths
 * navigate at most once, and onDestroy cancels the timer.
 */
package com.fentebex.activity.launch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.activity.issue.IssueDetailActivity;
import com.fentebex.activity.main.MainActivity;
import com.fentebex.activity.video.InformationDetailActivity;
import com.fentebex.activity.webview.WebViewActivity;
import com.fentebex.bean.advertisement.AdvertisementBean;
import com.fentebex.util.file.FileUtil;
import com.fentebex.util.file.ZipUtil;
import com.fentebex.util.screen.ScreenSizeUtil;
import com.fentebex.util.store.SharedPreferencesUtils;
import com.fentebex.util.update.UpdateUtil;
import com.fentebex.widget.CycleSlipViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页面
 */

public class LaunchActivity extends BaseActivity {

    /**
     * Stored under the version-specific launch key once the guide has been shown; isFirstLaunch
     * compares the saved value against it.
     */
    public static final String NOT_FIRST_LAUNCH = "not_first_launch";
    private CycleSlipViewPager adViewPager,guideViewPager;
    private TextView skipText;
    /**
     * Set once enterMain has started MainActivity, so later skip clicks or timer ticks don't open
     * it again.
     */
    private boolean navigated;
    private String skinId;
    private List<AdvertisementBean> adList;
    private Timer timer;
    private static final int REQUEST_PERMISSIONS_CODE = 1;
    private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private TimerTask timerTask;
    private LinearLayout adLayout;
    private Map<String, String> params = new ArrayMap<String, String>();
    /**
     * Seconds left before the ad screen closes. The timer thread decrements it, and it is reset to
     * 4 whenever the ad pager selects a page.
     */
    private int countdown;

    /**
     * Handles the advertisement reply. "[]" leaves the ad pager unfilled; otherwise the JSON list
     * is parsed into AdvertisementBean items and one image page is built per item. Each page
     * change restarts the countdown, so every ad gets a full interval.
     */
    @Override
    protected void onDataReceived(String data) {
        super.onDataReceived(data);
        if (! data.equals("[]")){
            Type listType = new TypeToken<ArrayList<AdvertisementBean>>() {}.getType();
            adList = new Gson().fromJson(data, listType);
            adViewPager.initViewpager(createAdViews(adList),this);
            adViewPager.setOnPageScrollListener(new CycleSlipViewPager.OnPageScrollListener() {
                @Override
                public void onPageSelect() {
                    countdown = 4;
                }
            });
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_launch);
        guideViewPager = (CycleSlipViewPager) findViewById(R.id.vp_guide);
        adViewPager = (CycleSlipViewPager) findViewById(R.id.cv_ad);
        skipText = (TextView) findViewById(R.id.tv_skip);
        adLayout = (LinearLayout) findViewById(R.id.ll_ad);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterMain();
            }
        });
        // Permission is requested up front, while the guide or ad pages are still loading.
        verifyStoragePermissions(this);
    }

    @Override
    protected void initData() {
        setupLaunchPages();
    }

    @Override
    protected void initListener() {

    }

    /**
     * 设置引导页和广告页
     */
    private void setupLaunchPages() {
        // Four ticks starting one second after the ad appears: the first tick fires at once and
        // shows 3s, then 2s, 1s and 0s. At 0 enterMain runs, so the ad stays about three seconds
        // unless the pages are swiped.
        countdown = 4;
        // The guide path never starts the timer, so on a first launch only the last guide page
        // leads on.
        if (isFirstLaunch()) {
            cache.put("skin","default");
            adLayout.setVisibility(View.GONE);
            guideViewPager.setVisibility(View.VISIBLE);
            guideViewPager.initViewpager(createGuideViews(),this);
        } else {
            guideViewPager.setVisibility(View.GONE);
            //延时一秒出现广告的操作
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adLayout.setVisibility(View.VISIBLE);
                    skipText.setVisibility(View.VISIBLE);
                    // A drawable alpha of 60 out of 255 keeps the skip button's background mostly
                    // transparent over the ad.
                    skipText.getBackground().setAlpha(60);
                    startCountdown();
                }
            },1000);
            requestAdvertisement();
        }
    }

    /**
     * 是否是第一次启动
     *
     */
    private boolean isFirstLaunch() {
        // The key joins "launchFlag" with the version code, so a new version shows the guide once
        // again. The first call also saves the flag, so a second call in the same launch returns
        // false. Any exception yields false, which selects the ad path.
        boolean isFirst = false;
        try {
            if (SharedPreferencesUtils.getValue(this, "launchFlag"+ UpdateUtil.getVersionCode(this)).equals(NOT_FIRST_LAUNCH)) {
                isFirst = false;
            } else {
                SharedPreferencesUtils.saveValue(this, "launchFlag"+ UpdateUtil.getVersionCode(this), NOT_FIRST_LAUNCH);
                isFirst = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFirst;
    }

    /**
     * 生成引导页
     */
    private ImageView[] createGuideViews() {
        ImageView[] imageViews = new ImageView[3];
        ImageView imageView;
        for (int i = 0; i < imageViews.length; i++) {
            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews[i] = imageView;
            // Only the last of the three guide pages responds to a tap, taking the user to the
            // main screen.
            if(i == imageViews.length -1){
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterMain();
                    }
                });
            }
        }
        // Each image is sized to the window so every guide page fills the screen.
        Glide.with(this).load(R.mipmap.guide1).override(ScreenSizeUtil.getWinWidth(this),ScreenSizeUtil.getWinHeight(this)).into(imageViews[0]);
        Glide.with(this).load(R.mipmap.guide2).override(ScreenSizeUtil.getWinWidth(this),ScreenSizeUtil.getWinHeight(this)).into(imageViews[1]);
        Glide.with(this).load(R.mipmap.guide3).override(ScreenSizeUtil.getWinWidth(this),ScreenSizeUtil.getWinHeight(this)).into(imageViews[2]);
        return imageViews;
    }

    /**
     * 请求广告页接口
     *
     */
    private void requestAdvertisement() {
        postUrl("http://app.market.example/iapi/Adver/GetAdver", params,false);
    }

    /**
     * 生成广告页
     */
    private ImageView[] createAdViews(final List<AdvertisementBean> ads) {
        // Builds one page per advertisement, forming each image address by appending the bean's
        // img path to the server host.
        ImageView[] imageViews = new ImageView[ads.size()];
        ImageView imageView;
        for (int i = 0; i < imageViews.length; i++) {
            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews[i] = imageView;
            Glide.with(this).load("http://app.market.example"+ads.get(i).img).into(imageViews[i]);
            final int position = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the advertisement flag makes a later enterMain call, such as a timer
                    // tick before this activity is destroyed, skip navigation and only clear the
                    // flag, so MainActivity is not opened a second time.
                    app.setAdvertisementPager(true);
                    // MainActivity is started first so the ad target opens on top of it. ytype "0"
                    // opens link as a web page, and "1" and "2" pass link as an id to the
                    // information or issue detail screens. Any other value opens only
                    // MainActivity.
                    Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                    startActivity(intent);
                    if (ads.get(position).ytype.equals("0")){
                        startActivity(new Intent(LaunchActivity.this, WebViewActivity.class).putExtra("url", ads.get(position).link));
                    }else if (ads.get(position).ytype.equals("1")){
                        startActivity(new Intent(LaunchActivity.this, InformationDetailActivity.class).putExtra("id", ads.get(position).link));
                    }else if (ads.get(position).ytype.equals("2")){
                        startActivity(new Intent(LaunchActivity.this, IssueDetailActivity.class).putExtra("id", ads.get(position).link));
                    }
                    finish();
                }
            });
        }
        return imageViews;
    }

    private void unzipSkin(){
        skinId = "1";
        if (new File(FileUtil.getCachDir(this) + "/skin/" + skinId).exists()) {
            cache.put("skin",skinId);
        } else {
            try {
                ZipUtil.unZip(this,"newYearSkin.zip", FileUtil.getCachDir(this) + "/skin/" + skinId,true);
                cache.put("skin",skinId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized because both the UI thread and the Timer thread call it. It navigates only when
     * it hasn't done so before and no ad was tapped. The advertisement flag is cleared on every
     * call, so after an ad tap only the first later call is swallowed.
     */
    private synchronized void enterMain() {
        if (!navigated && !app.isAdvertisementPager()) {
            navigated = true;
            Intent intent = new Intent();
            intent.setClass(LaunchActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        app.setAdvertisementPager(false);
    }

    @Override
    protected void onRequestFailed() {
        super.onRequestFailed();

    }

    /**
     * The timer and its task are created once and reused. The task runs immediately and then every
     * second on the timer's background thread.
     */
    private void startCountdown() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    countdown--;
                    // The label is changed through runOnUiThread because views can't be touched
                    // from the Timer thread; values below 0 are never shown.
                    if (countdown >= 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                skipText.setText("跳过" + countdown + "s");
                            }
                        });
                    }

                    // Fires once, when the count reaches exactly 0; later ticks go negative and
                    // skip both branches.
                    if (countdown == 0) {
                        enterMain();                    }
                }
            };
        }
        if (timer != null && timerTask != null)
            timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Only the write permission is checked, but when it is missing both read and write are
     * requested together under REQUEST_PERMISSIONS_CODE.
     */
    public static void verifyStoragePermissions(Activity activity) {

        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS,
                    REQUEST_PERMISSIONS_CODE
            );
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks so enterMain isn't reached after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
