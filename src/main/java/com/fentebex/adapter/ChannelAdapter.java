/*
 * Shows channel logos with PlayAdapter's cells by copying each IssueChannelBean's name, url and
 * s_ico into a new PlayBean, keeping the list order.
 */
package com.fentebex.adapter;

import android.content.Context;

import com.fentebex.bean.issue.IssueChannelBean;
import com.fentebex.bean.issue.PlayBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 发行详情中其他频道的台标：与 PlayAdapter 同样的台标格子，每个频道一格
 */
public class ChannelAdapter extends PlayAdapter {

    public ChannelAdapter(Context context, List<IssueChannelBean> channelBeans) {
        super(context, toPlayBeans(channelBeans));
    }

    /**
     * Static because it runs as super's argument, before the instance exists; an empty list gives
     * no cells, and other PlayBean fields keep their defaults.
     */
    private static List<PlayBean> toPlayBeans(List<IssueChannelBean> channelBeans) {
        List<PlayBean> playBeans = new ArrayList<>();
        for (IssueChannelBean channel : channelBeans) {
            PlayBean play = new PlayBean();
            play.name = channel.name;
            play.url = channel.url;
            play.s_ico = channel.s_ico;
            playBeans.add(play);
        }
        return playBeans;
    }
}
