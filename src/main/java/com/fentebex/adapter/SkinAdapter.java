/*
 * Lists SkinBean entries as rows with an image and a name. A check mark appears only on entries
 * whose isSelect is true.
 */
package com.fentebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.bean.skin.SkinBean;
import com.fentebex.util.screen.ScreenSizeUtil;

import java.util.List;

/**
 * Description:
 *  皮肤适配器
 */
public class SkinAdapter extends BaseAdapter {
    private Context context;
    private List<SkinBean> skins;

    public SkinAdapter(Context context, List<SkinBean> skins) {
        this.context = context;
        this.skins = skins;
    }

    @Override
    public int getCount() {
        return skins.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_skin,null);
        ImageView skin = (ImageView) view.findViewById(R.id.iv_skin);
        ImageView select = (ImageView) view.findViewById(R.id.iv_select);
        TextView name = (TextView) view.findViewById(R.id.tv_name);

        // The skin image is sized by ScreenSizeUtil from the pair 220 by 360 before it loads. The
        // load that follows casts context to BaseActivity, so this adapter needs an activity of
        // that type as its context.
        ScreenSizeUtil.setRelativeViewPx(context,skin,220,360);
        ((BaseActivity)context).loadImage(skins.get(position).img,skin,0);
        name.setText(skins.get(position).Name);
        // The mark reflects isSelect at bind time, so changing the flag needs a data-changed call
        // before it redraws.
        if (skins.get(position).isSelect) {
            select.setVisibility(View.VISIBLE);
        } else {
            select.setVisibility(View.GONE);
        }
        return view;
    }
}
