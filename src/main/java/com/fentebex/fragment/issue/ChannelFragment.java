/*
 * Shows the channels for one id as a grid: requestChannels posts the id kept in the arguments,
 * onResult turns a JSON array into IssueChannelBean objects and hands them to a ChannelAdapter,
 * and tapping a cell opens that bean's url in WebViewActivity. The grid found in initViews and the
 * list set in onResult are shared with the click listener, which reads channelBeans by the clicked
 * position.
 */
package com.fentebex.fragment.issue;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fentebex.R;
import com.fentebex.activity.webview.WebViewActivity;
import com.fentebex.adapter.ChannelAdapter;
import com.fentebex.bean.issue.IssueChannelBean;
import com.fentebex.fragment.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The channel id comes in through the constructor, which keeps it in the arguments so that a
 * fragment the system recreates through the no-argument constructor still has it. The lint check
 * against the other constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class ChannelFragment extends BaseFragment {
    private List<IssueChannelBean> channelBeans;
    private GridView gridView;
    private ChannelAdapter channelAdapter;

    public ChannelFragment() {
    }

    public ChannelFragment(String channelId) {
        Bundle arguments = new Bundle();
        arguments.putString("channelId", channelId);
        setArguments(arguments);
    }

    /**
     * Returns null until the first response has been parsed in onResult.
     */
    public List<IssueChannelBean> getIssueChannelBeanList() {
        return channelBeans;
    }

    @Override
    protected void onResult(String result) {
        super.onResult(result);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // IssueChannelBean objects instead of untyped maps.
        Type type = new TypeToken<ArrayList<IssueChannelBean>>() {
        }.getType();

        // Each result replaces both the list and the adapter, so the grid shows only the latest
        // response.
        channelBeans = new Gson().fromJson(result, type);

        channelAdapter = new ChannelAdapter(getActivity(), channelBeans);
        gridView.setAdapter(channelAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel, container, false);
    }

    @Override
    protected void initViews(View view) {
        gridView = (GridView) view.findViewById(R.id.gv_channel);
    }

    @Override
    protected void initData() {
        requestChannels();
    }

    @Override
    protected void initEvents() {
        // The clicked position indexes channelBeans, so the list must be the one the current
        // adapter was built from; before the first result the grid has no adapter and so no cells
        // to tap.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url",
                        channelBeans.get(position).url));
            }
        });
    }

    public void requestChannels() {
        Map<String, String> params = new ArrayMap<>();
        // Needs the arguments set by the one-argument constructor; the id goes out as the "id"
        // form field.
        params.put("id", getArguments().getString("channelId"));
        postUrl("http://api.portal.example/iapi/apiFx/GetDmChan", params);
    }
}
