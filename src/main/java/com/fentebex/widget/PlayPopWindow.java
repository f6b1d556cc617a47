/*
 * Full-screen popup that lists PlayBean items in a grid. Tapping an item opens WebViewActivity
 * with that item's url and the title given at construction, then closes the popup. Tapping either
 * mask view also closes it. The column count depends on how many items were passed in.
 */
package com.fentebex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.fentebex.R;
import com.fentebex.activity.webview.WebViewActivity;
import com.fentebex.adapter.PlayAdapter;
import com.fentebex.bean.issue.PlayBean;

import java.util.List;

/**
 * 首页剧本、租赁、招聘的Popwindow
 */
public class PlayPopWindow extends PopupWindow {

    private Context context;
    private GridView gridView;
    private PlayAdapter adapter;
    private List<PlayBean> plays;
    private View maskViewFirst, maskViewSecond;
    private String title;

    public PlayPopWindow(Context context, List<PlayBean> plays, String title) {
        super(context);
        this.context = context;
        this.plays = plays;
        this.title = title;

        View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_play, null);
        gridView = (GridView) contentView.findViewById(R.id.gv_play);
        maskViewFirst = contentView.findViewById(R.id.v_1);
        maskViewSecond = contentView.findViewById(R.id.v_2);

        adapter = new PlayAdapter(context, plays);
        gridView.setAdapter(adapter);

        // For example, 2 items give 2 columns in one row, and 5 items give 3 columns over two
        // rows.
        if (plays.size() < 3) {
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(3);
        }

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Semi-transparent black fill behind the inflated content.
        setBackgroundDrawable(new ColorDrawable(0xa0000000));
        setAnimationStyle(R.style.alpha_anim_style);

        //对相应控件进行监听处理
        bindListeners();
    }

    private void bindListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes plays directly because the adapter was built from the same
                // list, so that list must not change apart from the adapter.
                context.startActivity(new Intent(context, WebViewActivity.class)
                        .putExtra("url", plays.get(position).url)
                        .putExtra("title", title));
                dismiss();
            }
        });

        // Dismissal needs no cleanup here; the listener does nothing.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        // Both mask views close the popup when tapped.
        maskViewFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        maskViewSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Casts the context to Activity, so it works only when the popup was created with an Activity.
     * Sets that window's alpha: for example, 0.5f makes it half transparent and 1f restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }
}
