/*
 * Full-screen white publish panel whose NoScrollViewPager holds two pages: six category buttons
 * with a close button, then two sub-options for the chosen category. All clicks go to onClick.
 * "Project" launches straight away. Any other category stores mainType, relabels page two and
 * switches to it, and picking a sub-option stores subType. Each launch calls dismissWithAnimation,
 * which dismisses once the exit animation ends, and startTargetActivity, which opens the matching
 * release activity 200 ms later using mainType and subType as they are at that moment.
 */
package com.fentebex.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.activity.release.ReleaseActorActivity;
import com.fentebex.activity.release.ReleaseAreaActivity;
import com.fentebex.activity.release.ReleaseIpActivity;
import com.fentebex.activity.release.ReleaseOtherActivity;
import com.fentebex.activity.release.ReleaseProjectActivity;
import com.fentebex.activity.release.ReleasePropActivity;
import com.fentebex.adapter.ReleaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *  发布窗口
 */
public class ReleasePopWindow extends PopupWindow implements View.OnClickListener{

    private View rootView;
    private Context context;
    // ------------------ 第一屏开始 -------------------
    private View projectView, ipView, actorView, propView, areaView, otherView;
    private ImageView closeView;
    private NoScrollViewPager viewPager;
    // ------------------ 第一屏结束 -------------------

    // ------------------ 第二屏开始 -------------------
    private LinearLayout firstLayout, secondLayout;
    private ImageView firstIcon, secondIcon, secondBackView, secondCloseView;
    private TextView firstText, secondText;
    // ------------------ 第二屏结束 -------------------

    private ReleaseAdapter adapter;
    /**
     * Index 0 is the category page and index 1 the sub-option page; setCurrentItem relies on this
     * order.
     */
    private List<View> pages = new ArrayList<>();

    // 进入动画
    private Animation projectInAnim, ipInAnim, actorInAnim, propInAnim, areaInAnim, otherInAnim;
    // 退出动画
    private Animation outAnim, closeAnim;

    /**
     * 0 until a category is tapped; then 1 project, 2 ip, 3 actor, 4 prop, 5 area or 6 other,
     * matched by startTargetActivity.
     */
    private int mainType;
    /**
     * 0 until a sub-option is tapped; then 1 for the first option or 2 for the second. It is sent
     * as the "type" extra except for project.
     */
    private int subType;

    public ReleasePopWindow(Context context) {
        super(context);
        this.context = context;
        // Reset only here: openPanelView does not clear these values, so a reopened panel keeps
        // the previous values until a click overwrites them.
        mainType = 0;
        subType = 0;

        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_release, null);

        viewPager = (NoScrollViewPager)rootView.findViewById(R.id.vp_release);
        initViews();

        setContentView(rootView);

        setAnimationStyle(R.style.alpha_anim_style);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Lets the popup extend past the screen bounds instead of being clipped to them.
        setClippingEnabled(false);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));

        // The entry animation runs as soon as the window is built; openPanelView stays public so
        // it can be replayed.
        openPanelView();
    }

    private void initViews() {
        // Both pages are inflated without a parent and attached by ReleaseAdapter through the
        // pager.
        View v1 = LayoutInflater.from(context).inflate(R.layout.item_realease_01, null);
        projectView = v1.findViewById(R.id.ll_project);
        ipView = v1.findViewById(R.id.ll_ip);
        actorView = v1.findViewById(R.id.ll_actor);
        propView = v1.findViewById(R.id.ll_prop);
        areaView = v1.findViewById(R.id.ll_area);
        otherView = v1.findViewById(R.id.ll_other);
        closeView = (ImageView)v1.findViewById(R.id.iv_close);

        // Every button on both pages shares the onClick dispatcher, which switches on the view id.
        projectView.setOnClickListener(this);
        ipView.setOnClickListener(this);
        actorView.setOnClickListener(this);
        propView.setOnClickListener(this);
        areaView.setOnClickListener(this);
        otherView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // 加入第一屏
        pages.add(v1);

        View v2 = LayoutInflater.from(context).inflate(R.layout.item_realease_02, null);
        firstLayout = (LinearLayout)v2.findViewById(R.id.ll_first);
        firstIcon = (ImageView) v2.findViewById(R.id.iv_first_ioc);
        firstText = (TextView) v2.findViewById(R.id.tv_first);
        secondLayout = (LinearLayout)v2.findViewById(R.id.ll_second);
        secondIcon = (ImageView) v2.findViewById(R.id.iv_second_ioc);
        secondText = (TextView) v2.findViewById(R.id.tv_second);
        secondBackView = (ImageView)v2.findViewById(R.id.iv_back);
        secondCloseView = (ImageView)v2.findViewById(R.id.iv_close_second);

        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        secondBackView.setOnClickListener(this);
        secondCloseView.setOnClickListener(this);

        // 加入第二屏
        pages.add(v2);

        // Must run before openPanelView, which starts these animations; the constructor calls
        // initViews first.
        initAnimations();

        // 适配器
        adapter = new ReleaseAdapter(pages);
        viewPager.setAdapter(adapter);
    }



    private void initAnimations() {
        // Each button gets its own instance because openPanelView gives each a different duration,
        // and one shared instance would hold only the last value set.
        projectInAnim = AnimationUtils.loadAnimation(context, R.anim.button_in);
        ipInAnim = AnimationUtils.loadAnimation(context, R.anim.button_in);
        actorInAnim = AnimationUtils.loadAnimation(context, R.anim.button_in);
        propInAnim = AnimationUtils.loadAnimation(context, R.anim.button_in);
        areaInAnim = AnimationUtils.loadAnimation(context, R.anim.button_in);
        otherInAnim = AnimationUtils.loadAnimation(context, R.anim.button_in);

        outAnim = AnimationUtils.loadAnimation(context, R.anim.button_out);
        // A separate instance from outAnim, so running it never triggers the dismiss listener
        // attached to outAnim.
        closeAnim = AnimationUtils.loadAnimation(context, R.anim.button_out);
    }

    /**
     * Staggers the entry: project keeps the resource's duration, then ip 450, actor 550, prop 650,
     * area 750 and other 850 ms. The buttons therefore settle one after another, 100 ms apart.
     */
    public void openPanelView() {
        projectView.startAnimation(projectInAnim);
        ipInAnim.setDuration(450);
        ipView.startAnimation(ipInAnim);
        actorInAnim.setDuration(550);
        actorView.startAnimation(actorInAnim);
        propInAnim.setDuration(650);
        propView.startAnimation(propInAnim);
        areaInAnim.setDuration(750);
        areaView.startAnimation(areaInAnim);
        otherInAnim.setDuration(850);
        otherView.startAnimation(otherInAnim);

        closeView.startAnimation(closeAnim);
        // Reopening always starts on the category page.
        viewPager.setCurrentItem(0);
    }

    /**
     * One outAnim instance drives every exit view, and its end callback cancels all animations and
     * dismisses the window. Fill-after keeps the views in their end state until the window is
     * gone.
     */
    private void dismissWithAnimation() {
        outAnim.setFillAfter(true);

        projectView.startAnimation(outAnim);

        ipView.startAnimation(outAnim);

        actorView.startAnimation(outAnim);

        propView.startAnimation(outAnim);

        areaView.startAnimation(outAnim);

        otherView.startAnimation(outAnim);

        secondBackView.startAnimation(outAnim);

        closeView.startAnimation(closeAnim);

        secondCloseView.startAnimation(closeAnim);

        outAnim.setFillAfter(true);
        firstLayout.startAnimation(outAnim);

        secondLayout.startAnimation(outAnim);

        // Attaching the listener after the start calls still works, because the animations only
        // run on later drawn frames.
        outAnim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // All animations are cancelled before dismiss, so none keeps running on the
                // detached views.
                cancelAnimations();
                dismiss();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismissWithAnimation();
                break;
            case R.id.ll_project:
                // Project has no second page, so it launches directly with subType unchanged.
                dismissWithAnimation();
                mainType = 1;
                startTargetActivity();
                break;
            case R.id.ll_ip:
                // The pager moves to the sub-option page with animation, and its icons and labels
                // are rewritten for the tapped category.
                viewPager.setCurrentItem(1, true);
                // The background is cleared before the new icon resource is set.
                firstIcon.setBackgroundResource(0);
                firstIcon.setBackgroundResource(R.mipmap.ioc_release_ip_find);
                secondIcon.setBackgroundResource(0);
                firstText.setText("剧本征集");
                secondIcon.setBackgroundResource(R.mipmap.ioc_release_ip_sell);
                secondText.setText("IP出售");
                mainType = 2;
                break;
            case R.id.ll_prop:
                viewPager.setCurrentItem(1, true);
                firstIcon.setBackgroundResource(0);
                firstIcon.setBackgroundResource(R.mipmap.ioc_release_actor_find);
                secondIcon.setBackgroundResource(0);
                firstText.setText("道具求租");
                secondIcon.setBackgroundResource(R.mipmap.ioc_release_ip_sell);
                secondText.setText("道具出租");
                mainType = 4;
                break;
            case R.id.ll_area:
                viewPager.setCurrentItem(1, true);
                firstIcon.setBackgroundResource(0);
                firstIcon.setBackgroundResource(R.mipmap.ioc_release_actor_find);
                secondIcon.setBackgroundResource(0);
                firstText.setText("场地求租");
                secondIcon.setBackgroundResource(R.mipmap.ioc_release_ip_sell);
                secondText.setText("场地出租");
                mainType = 5;
                break;
            case R.id.ll_other:
                viewPager.setCurrentItem(1, true);
                firstIcon.setBackgroundResource(0);
                firstIcon.setBackgroundResource(R.mipmap.ioc_release_actor_find);
                secondIcon.setBackgroundResource(0);
                firstText.setText("其他需求");
                secondIcon.setBackgroundResource(R.mipmap.ioc_release_ip_sell);
                secondText.setText("其他提供");
                mainType = 6;
                break;
            case R.id.ll_actor:
                viewPager.setCurrentItem(1, true);
                firstIcon.setBackgroundResource(0);
                firstIcon.setBackgroundResource(R.mipmap.ioc_release_actor_recuite);
                secondIcon.setBackgroundResource(0);
                firstText.setText("人才招募");
                secondIcon.setBackgroundResource(R.mipmap.ioc_release_actor_find);
                secondText.setText("人才求职");
                mainType = 3;
                break;
            case R.id.iv_back:
                // Going back keeps mainType; the next category tap overwrites it.
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.ll_first:
                dismissWithAnimation();
                // Set before startTargetActivity. Its runnable reads the fields when it runs, so
                // that ordering is not required by the delay itself.
                subType = 1;
                startTargetActivity();
                break;
            case R.id.ll_second:
                dismissWithAnimation();
                subType = 2;
                startTargetActivity();
                break;
            case R.id.iv_close_second:
                dismissWithAnimation();
                break;
        }
    }

    private void startTargetActivity() {
        // The Handler is created on the calling thread's looper, and the 200 ms delay lets the
        // exit animation begin first. For example, tapping actor and then the first option gives
        // mainType 3 and subType 1, which opens ReleaseActorActivity with type 1. If mainType is
        // 0, nothing is launched.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (mainType) {
                    case 1:
                        Intent projectIntent = new Intent(context, ReleaseProjectActivity.class);
                        context.startActivity(projectIntent);
                        break;
                    case 2:
                        Intent ipIntent = new Intent(context, ReleaseIpActivity.class);
                        ipIntent.putExtra("type", subType);
                        context.startActivity(ipIntent);
                        break;
                    case 3:
                        Intent actorIntent = new Intent(context, ReleaseActorActivity.class);
                        actorIntent.putExtra("type", subType);
                        context.startActivity(actorIntent);
                        break;
                    case 4:
                        Intent propIntent = new Intent(context, ReleasePropActivity.class);
                        propIntent.putExtra("type", subType);
                        context.startActivity(propIntent);
                        break;
                    case 5:
                        Intent areaIntent = new Intent(context, ReleaseAreaActivity.class);
                        areaIntent.putExtra("type", subType);
                        context.startActivity(areaIntent);
                        break;
                    case 6:
                        Intent otherIntent = new Intent(context, ReleaseOtherActivity.class);
                        otherIntent.putExtra("type", subType);
                        context.startActivity(otherIntent);
                        break;
                }
            }
        }, 200);
    }

    /**
     * Stops every animation loaded in initAnimations, including the shared outAnim whose end
     * triggered this call.
     */
    private void cancelAnimations() {

        projectInAnim.cancel();
        ipInAnim.cancel();
        actorInAnim.cancel();
        propInAnim.cancel();
        areaInAnim.cancel();
        otherInAnim.cancel();
        outAnim.cancel();
        closeAnim.cancel();
    }
}
