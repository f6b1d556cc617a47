package com.fentebex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.fentebex.R;
import com.fentebex.util.file.FileUtil;
import com.fentebex.util.screen.DensityUtil;
import com.fentebex.util.screen.ScreenSizeUtil;
import com.fentebex.util.store.ACache;

public class GuidePopWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Mode codes for the constructor; any other value leaves the mode-specific views as the layout
     * inflated them.
     */
    public static final int MODE_HOME = 1;
    public static final int MODE_MINE = 2;
    private Context context;
    private View rootView;
    private ImageView nextButton;
    private ImageView guide01Image;
    private LinearLayout allGuideLayout;
    private RelativeLayout findGuideLayout;
    private ImageView releaseImage;
    private ImageView filterImage;
    private View emptyView;
    /**
     * Home-mode progress: 1 on open, 2 after the first tap, 3 after the second; a tap at 3
     * dismisses.
     */
    private int step;
    private ImageView mineReleaseImage;
    private ACache cache;
    private int mode;
    private ImageView mineOkImage;
    /**
     * Set only by the three-argument constructor, so it is zero otherwise; it is read only in mine
     * mode.
     */
    private int topMargin;

    public GuidePopWindow(Context context,int mode) {
        super(context);
        this.context = context;
        this.mode = mode;
        // The cache must exist before initViews, which reads sizes and the skin name from it.
        this.cache = ACache.get(context);
        initViews();
    }

    public GuidePopWindow(Context context,int mode,int topMargin) {
        super(context);
        this.context = context;
        this.mode = mode;
        this.topMargin = topMargin;
        this.cache = ACache.get(context);
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.popwindow_guide, null);
        nextButton = (ImageView) rootView.findViewById(R.id.iv_next);
        guide01Image = (ImageView) rootView.findViewById(R.id.iv_guide01);
        allGuideLayout = (LinearLayout) rootView.findViewById(R.id.ll_all_guide);
        findGuideLayout = (RelativeLayout) rootView.findViewById(R.id.rl_find_guide);
        releaseImage = (ImageView) rootView.findViewById(R.id.iv_release);
        filterImage = (ImageView) rootView.findViewById(R.id.iv_filter);
        emptyView = rootView.findViewById(R.id.v_empty);
        mineReleaseImage = (ImageView) rootView.findViewById(R.id.iv_mine_release);
        mineOkImage = (ImageView) rootView.findViewById(R.id.iv_mine_ok);
        setContentView(rootView);
        nextButton.setOnClickListener(this);
        mineOkImage.setOnClickListener(this);
        emptyView.setVisibility(View.VISIBLE);
        // The spacer's height is the cached status-bar height plus 6dp, so content starts below
        // the status bar; its width is a fixed 200 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200,((int)cache.getAsObject("statusBarHeight")+DensityUtil.dip2px(context,6)));
        emptyView.setLayoutParams(params);
        if (mode== MODE_HOME){
            findGuideLayout.setVisibility(View.VISIBLE);
            ScreenSizeUtil.setViewPx(context,guide01Image,401,210);
            setBitmapDrawable(guide01Image,R.mipmap.guide01,"guide01");
            ScreenSizeUtil.setRelativeViewPx(context,releaseImage,435,279);
            setBitmapDrawable(releaseImage,R.mipmap.guide02,"guide02");
        }else if (mode==MODE_MINE){
            mineReleaseImage.setVisibility(View.VISIBLE);
            // Mine mode hides the spacer and positions its image with topMargin instead.
            emptyView.setVisibility(View.GONE);
            mineOkImage.setVisibility(View.VISIBLE);
            // Height scales with the window: a 1920 px window gives 1920*374/1373 = 523 px by
            // integer division. Multiplying first keeps the ratio from truncating to zero.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ScreenSizeUtil.getWinHeight(context)*374/1373);
            layoutParams.topMargin = topMargin;
            mineReleaseImage.setLayoutParams(layoutParams);
            setBitmapDrawable(mineReleaseImage,R.mipmap.guide_release,"guide_release");
        }
        step = 1;
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.alpha_anim_style);
        // With clipping off, the popup can also draw over the status bar area.
        this.setClippingEnabled(false);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // Alpha 180 on the background drawable sets how strongly the overlay dims the screen.
        getBackground().setAlpha(180);
    }


    /**
     * If the cached "skin" names anything other than "default", the image is decoded from <cache
     * dir>/skin/<skin>/<name>.png. A missing skin entry or "default" falls back to the resource
     * id.
     */
    public void setBitmapDrawable(View view,int id,String name) {
        if (cache.getAsString("skin")!=null&&!cache.getAsString("skin").equals("default")){
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getCachDir(context)+"/skin/"+cache.getAsString("skin")+"/"+name+".png");
            Drawable drawable = new BitmapDrawable(bitmap);
            view.setBackgroundDrawable(drawable);
        }else {
            view.setBackgroundResource(id);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_mine_ok:
                dismiss();
                break;
            case R.id.iv_next:
                // Step 1 to 2: hide the first guide group and show the release hint.
                if (step==1){
                    step +=1;
                    allGuideLayout.setVisibility(View.GONE);
                    releaseImage.setVisibility(View.VISIBLE);
                }else if (step==2){
                    step +=1;
                    releaseImage.setVisibility(View.GONE);
                    filterImage.setVisibility(View.VISIBLE);
                    // The next button switches to the "know" image, marking the final step.
                    nextButton.setBackgroundResource(R.mipmap.know);
                    // For the filter hint the spacer becomes title height plus status-bar height
                    // plus 8dp, with a 4dp right margin, so the hint lines up under the title bar.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200,(((int)cache.getAsObject("titleHeight"))+ScreenSizeUtil.getStatusHeight(context)+ DensityUtil.dip2px(context,8)));
                    params.setMargins(0,0,DensityUtil.dip2px(context,4),0);
                    emptyView.setLayoutParams(params);
                    ScreenSizeUtil.setRelativeViewPx(context,filterImage,457,223);
                    setBitmapDrawable(filterImage,R.mipmap.guide03,"guide03");
                }else if (step==3){
                    dismiss();
                }
                break;
        }
    }

}
