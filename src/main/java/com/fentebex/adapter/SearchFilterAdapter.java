/*
 * Shows a FilterBean as a two-level expandable list. Each entry of its c list is a group headed by
 * its name, and that entry's item list supplies the children. Group headers show an up or down
 * arrow to match their expanded state. Each child shows a check image only when its isSelect flag
 * is true. Selection state lives in the beans, so the mark moves only after the adapter is told
 * the data changed.
 */
package com.fentebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.bean.search.FilterBean;

/**
 * Description:
 *  筛选适配器
 */
public class SearchFilterAdapter extends BaseExpandableListAdapter {
    private Context context;
    private FilterBean filterBean;

    public SearchFilterAdapter(Context context, FilterBean filterBean) {
        this.context = context;
        this.filterBean = filterBean;
    }

    @Override
    public int getGroupCount() {
        // A null bean and a null c list both mean no groups, so an empty filter shows nothing.
        if (filterBean != null) {
            if (filterBean.c != null) {
                return filterBean.c.size();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (filterBean != null) {
            if (filterBean.c != null) {
                return filterBean.c.get(groupPosition).item.size();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Group and child lookups return null, and every id is 0 with unstable ids, so callers
        // reach the bean data by position.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new header is inflated on each call and convertView is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_group,null);
        TextView text = (TextView) view.findViewById(R.id.tv_group);
        ImageView image = (ImageView) view.findViewById(R.id.iv_arrow);
        text.setText(filterBean.c.get(groupPosition).name);
        // The arrow mirrors the state the list passes in and points up while the group is open.
        if (isExpanded) {
            image.setBackgroundResource(R.mipmap.arrow_gray_up);
        } else {
            image.setBackgroundResource(R.mipmap.arrow_gray_down);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_child,null);
        TextView text = (TextView) view.findViewById(R.id.tv_child);
        ImageView image = (ImageView) view.findViewById(R.id.iv_select);
        text.setText(filterBean.c.get(groupPosition).item.get(childPosition).Name);
        if (filterBean.c.get(groupPosition).item.get(childPosition).isSelect) {
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves selectable so that child click listeners on the list receive
        // taps.
        return true;
    }
}
