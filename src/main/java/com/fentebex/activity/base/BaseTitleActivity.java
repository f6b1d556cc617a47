/*
 * Gives an activity a layout with a white title bar and a back arrow that finishes the page.
 * Subclasses put their content into mainLayout and set the title with setTitleText. Any subclass
 * that overrides initView or initListener must call super, or titleWidget stays null.
 */
package com.fentebex.activity.base;

import android.widget.LinearLayout;

import com.fentebex.R;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.widget.TitleWidget;

/**
 * 带标题栏的 Activity：标题栏下的 mainLayout 放页面内容，返回箭头关闭页面
 */
public class BaseTitleActivity extends BaseActivity {

    private TitleWidget titleWidget;
    protected LinearLayout mainLayout;

    @Override
    protected void initView() {
        // Every titled page uses this one layout, so it must contain view_title and ll_main.
        setContentView(R.layout.activity_release);
        titleWidget = (TitleWidget) findViewById(R.id.view_title);
        titleWidget.setTitleBackGroundColor(R.color.white);
        titleWidget.setTitleLeftBackGround(R.mipmap.arrow_black_left);
        titleWidget.setBackArrowVisible();
        titleWidget.getCenterTextView().setTextColor(getResources().getColor(R.color.bottom_font_gray));
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        // Only the left arrow acts; the centre and right taps are ignored.
        titleWidget.setOnTitleCLickListener(new OnTitleCLickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onCenterClick() {
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    /**
     * Works only after initView has set titleWidget.
     */
    protected void setTitleText(String title) {
        titleWidget.setTitleCenterText(title);
    }
}
