/*
 * Lists favourited supply-and-demand posts with a reused ViewHolder per row. Each row shows a
 * circular head image loaded through the hosting BaseActivity, a title of the form
 * "[featureName]name", a description and the favourite time. getNameAndContent picks name and
 * description by the class of jsonInfoData, since each kind of post keeps them in differently
 * named fields.
 */
package com.fentebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.bean.find.AreaBean;
import com.fentebex.bean.find.FindProjectBean;
import com.fentebex.bean.find.IpCollectBean;
import com.fentebex.bean.find.IpSellBean;
import com.fentebex.bean.find.JobFindBean;
import com.fentebex.bean.find.MovementBean;
import com.fentebex.bean.find.OtherBean;
import com.fentebex.bean.find.RecruitBean;
import com.fentebex.bean.mine.FavoriteBean;
import com.fentebex.util.date.DataUtil;
import com.fentebex.widget.RoundImageView;

import java.util.List;

/**
 * 收藏的供求信息：头像、[分类]名称、描述和收藏时间；名称和描述取自 jsonInfoData 中该分类的 bean
 */
public class FavoriteAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; the caller refreshes the adapter after changing it.
     */
    private List<FavoriteBean> favorites;

    public FavoriteAdapter(Context context, List<FavoriteBean> favorites) {
        this.context = context;
        this.favorites = favorites;
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The context must be a BaseActivity, which loads the head image.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row inflates its views once and keeps them in a ViewHolder tag; a recycled row
        // only reads the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite, null);
            viewHolder.headImage = (RoundImageView) convertView.findViewById(R.id.iv_head_img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FavoriteBean favorite = favorites.get(position);
        ((BaseActivity) context).loadCircleImage(favorite.headPhoto, viewHolder.headImage, context.getResources().getInteger(R.integer.thumbnail));
        String[] info = getNameAndContent(favorite.jsonInfoData);
        // e.g. featureName "A" and name "B" give "[A]B"; a kind with no name gives just "[A]".
        viewHolder.title.setText("[" + favorite.featureName + "]" + info[0]);
        viewHolder.content.setText(info[1]);
        // collectTime is turned into display text by DataUtil.stampToDate.
        viewHolder.date.setText(DataUtil.stampToDate(favorite.collectTime));
        return convertView;
    }

    /**
     * 名称和描述, as InvolveAdapter shows them for each kind; data that was not parsed into a bean
     * gives two empty texts
     */
    private String[] getNameAndContent(Object data) {
        // A null or unknown data object fails every instanceof test and falls through to two empty
        // strings.
        if (data instanceof FindProjectBean) {
            return new String[]{((FindProjectBean) data).Name, ((FindProjectBean) data).Blurb};
        } else if (data instanceof IpCollectBean) {
            return new String[]{((IpCollectBean) data).TypeName, ((IpCollectBean) data).ContentWant};
        } else if (data instanceof IpSellBean) {
            return new String[]{((IpSellBean) data).Name, ((IpSellBean) data).Highlights};
        } else if (data instanceof RecruitBean) {
            return new String[]{((RecruitBean) data).Name, ((RecruitBean) data).Depict};
        } else if (data instanceof JobFindBean) {
            return new String[]{((JobFindBean) data).Name, ((JobFindBean) data).Advantage};
        } else if (data instanceof OtherBean) {
            return new String[]{((OtherBean) data).Name, ((OtherBean) data).Depict};
        } else if (data instanceof AreaBean) {
            return new String[]{((AreaBean) data).Name, ((AreaBean) data).Depict};
        } else if (data instanceof MovementBean) {
            // A MovementBean has no name field, so only its content is shown.
            return new String[]{"", ((MovementBean) data).content};
        }
        return new String[]{"", ""};
    }

    /**
     * Static so it holds no reference to the adapter; it keeps the child views found once per row
     * view.
     */
    static class ViewHolder {
        RoundImageView headImage;
        TextView title, content, date;
    }
}
