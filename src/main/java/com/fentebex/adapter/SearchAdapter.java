/*
 * Feeds a list of SearchBean entries into a list view and shows each entry's content text in its
 * own item_search row.
 */
package com.fentebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.bean.search.SearchBean;

import java.util.List;

/**
 * Description:
 *  搜索适配器
 */
public class SearchAdapter extends BaseAdapter {
    private Context context;
    private List<SearchBean> searchBeans;

    public SearchAdapter(Context context, List<SearchBean> searchBeans) {
        this.context = context;
        this.searchBeans = searchBeans;
    }

    @Override
    public int getCount() {
        // The row count follows the list passed to the constructor, so that list must not be null.
        return searchBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // No item is offered, so callers must index the constructor's list themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so rows are never
        // reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_search,null);
        TextView text = (TextView) view.findViewById(R.id.tv_history);
        text.setText(searchBeans.get(position).content);
        return view;
    }
}
