/*
 * Shows a paged list of videos fetched from the server as soon as the view is set up, with
 * pull-to-refresh and load-more, and lets each item be shared to a social platform. initData
 * attaches the adapter to the videos list and requests page 1; the list listener resets or
 * advances pageIndex and calls requestVideos again, and onResult either replaces or extends
 * videos. The adapter's more button opens a reused share popup whose buttons map to platforms, and
 * shareVideo builds the share from the item at that position.
 */
package com.fentebex.fragment.video;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.adapter.VideoAdapter;
import com.fentebex.bean.issue.VideoBean;
import com.fentebex.callback.widget.OnListLoadingListener;
import com.fentebex.fragment.base.BaseFragment;
import com.fentebex.widget.LoadingListView;
import com.fentebex.widget.SharePopWindow;
import com.fentebex.widget.TitleWidget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：视频fragment
 */
public class VideoFragment extends BaseFragment {

    /**
     * Reused for every request; only the page number changes between calls.
     */
    private Map<String, String> requestParams = new ArrayMap<>();
    private TitleWidget titleWidget;
    /**
     * Rows shown by the adapter; page 1 results replace them and later pages are appended.
     */
    private List<VideoBean> videos = new ArrayList<>();
    private VideoAdapter videoAdapter;

    private LoadingListView listView;
    /**
     * Page to fetch next, starting at 1; read by onResult to choose between replacing and
     * appending.
     */
    private int pageIndex;
    private SharePopWindow sharePopWindow;

    @Override
    protected void onResult(String result) {
        super.onResult(result);
        if (url == "http://app.market.example/iapi/video/getvideos") {
            // An empty array means there are no more pages; the rows already shown are kept.
            if (result.equals("[]")) {
                listView.setLastPagerStatus(true);
            } else {
                Type type = new TypeToken<ArrayList<VideoBean>>() {
                }.getType();
                // The whole response is a JSON array of videos, parsed straight into VideoBean
                // objects.
                List<VideoBean> data = new Gson().fromJson(result, type);
                if (pageIndex == 1) {
                    videos.clear();
                }
                videos.addAll(data);
                videoAdapter.notifyDataSetChanged();
            }
            // Runs for both empty and non-empty pages so the refresh or load-more indicator stops
            // either way.
            listView.setOnRefreshFinsh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override

    protected void initViews(View view) {
        titleWidget = (TitleWidget) view.findViewById(R.id.title);
        titleWidget.setTitleCenterText("视频");
        listView = (LoadingListView) view.findViewById(R.id.loadingListView);
    }

    @Override
    protected void initData() {
        // The adapter is attached before the first request so the first result has a list to fill.
        videoAdapter = new VideoAdapter(getActivity(), videos);
        listView.setAdapter(videoAdapter);
        pageIndex = 1;
        requestVideos();
    }

    @Override

    protected void initEvents() {
        listView.setOnListLoadingListener(new OnListLoadingListener() {
            @Override
            public void onReFresh() {
                pageIndex = 1;
                requestVideos();
            }

            @Override
            public void onLastItemVisible() {
                // E.g. after page 2 has loaded, reaching the end asks for page 3 with the same
                // count of 10.
                pageIndex++;
                requestVideos();
            }
        });
        videoAdapter.setOnMoreClickListener(new VideoAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position) {
                showShareWindow(position);
            }
        });
    }

    private void requestVideos() {
        // Index carries the page number, while count stays at 10 on every call.
        requestParams.put("Index", String.valueOf(pageIndex));
        requestParams.put("count", "10");
        requestUrl("http://app.market.example/iapi/video/getvideos", requestParams);
    }
    /**
     * 显示分享窗
     */
    private void showShareWindow(final int position) {
        // Built on first use and reused; the listener is replaced on each show so it captures the
        // latest position.
        if (sharePopWindow == null) {
            sharePopWindow = new SharePopWindow(getActivity());
        }
        sharePopWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
        sharePopWindow.setOnShareClickListener(new SharePopWindow.OnShareClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_wechat:
                        shareVideo(SHARE_MEDIA.WEIXIN, position);
                        break;
                    case R.id.ll_wxcicle:
                        shareVideo(SHARE_MEDIA.WEIXIN_CIRCLE, position);
                        break;
                    case R.id.ll_weibo:
                        shareVideo(SHARE_MEDIA.SINA, position);
                        break;
                    case R.id.ll_qq:
                        shareVideo(SHARE_MEDIA.QQ, position);
                        break;
                    case R.id.ll_q_zone:
                        shareVideo(SHARE_MEDIA.QZONE, position);
                        break;
                    case R.id.ll_email:
                        shareVideo(SHARE_MEDIA.EMAIL, position);
                        break;
                    // Clicks on any other view in the popup do nothing.
                    default:
                        break;
                }
            }
        });
    }

    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Success toasts are shown for every platform except SMS.
            if (platform != SHARE_MEDIA.SMS) {
                Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_SHORT).show();
        }
    };

    private void shareVideo(SHARE_MEDIA share_media, int position) {
        // The item's title serves as both text and title, and the image address is its vimg
        // appended to the server root.
        new ShareAction(getActivity()).setPlatform(share_media)
                .withText(videos.get(position).title)
                .withTitle(videos.get(position).title)
                .withTargetUrl(videos.get(position).sourceurl)
                .withMedia(new UMImage(getActivity(), "http://app.market.example/" + videos.get(position).vimg))
                .setCallback(shareListener)
                .share();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title bar background fully opaque, 255 being the maximum alpha, each time the
        // fragment resumes.
        titleWidget.getBg().getBackground().setAlpha(255);
    }
}
