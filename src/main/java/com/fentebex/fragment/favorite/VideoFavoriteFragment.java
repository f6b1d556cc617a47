/*
 * Shows the signed-in user's favorited videos in a pull-to-refresh swipe list and lets the user
 * open, delete or share each one. initViews builds the adapter over the favorites list and starts
 * the refresh, and initData posts the list request. Every server reply comes back through
 * onResult, which tells the list reply from the delete reply by the url field. A swipe-menu delete
 * stores the row in deletePosition and posts the delete; on success deleteItem animates the row
 * away, removes it from favorites and requests the list again. The adapter's "more" button stores
 * sharePosition and opens a share popup whose choice goes to shareTo.
 */
package com.fentebex.fragment.favorite;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fentebex.R;
import com.fentebex.activity.video.VideoDetailActivity;
import com.fentebex.adapter.VideoFavoriteAdapter;
import com.fentebex.bean.mine.FavoriteBean;
import com.fentebex.callback.widget.OnListLoadingListener;
import com.fentebex.fragment.base.BaseFragment;
import com.fentebex.widget.LoadingSwipeListView;
import com.fentebex.widget.SharePopWindow;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：视频收藏列表fragment
 **/

public class VideoFavoriteFragment extends BaseFragment {

    private LoadingSwipeListView favoriteListView;
    /**
     * Filled once by requestFavorites and reused unchanged by pull-to-refresh and by the reloads
     * after a delete, so every list request sends the same pid, index and count.
     */
    private Map<String, String> listParams = new ArrayMap<>();
    /**
     * Handed to the adapter when it is built; every change here is followed by
     * notifyDataSetChanged so the rows follow the list.
     */
    private List<FavoriteBean> favorites = new ArrayList<>();
    private VideoFavoriteAdapter adapter;
    private int pageIndex = 1;                 //默认显示第一页
    /**
     * Reused for each delete; put overwrites vid and pid, so each request carries only the latest
     * values.
     */
    private Map<String, String> clearParams = new ArrayMap<>();
    /**
     * Set by the swipe menu before the delete request, then read when the reply arrives and again
     * when the removal animation ends.
     */
    private int deletePosition;
    private SharePopWindow sharePopWindow;
    /**
     * Row index set by the adapter's "more" button; shareTo reads the title, target url and image
     * of that row.
     */
    private int sharePosition;

    @Override
    protected void onResult(String response) {
        // Chooses the handler by comparing the url field with the two endpoint strings.
        if (url == "http://app.shop.example/iapi/video/allCollet") {
            // Only the exact text "[]" counts as empty: the list is cleared, the no-collection
            // background is shown and the refresh ends. Other text, such as "[ ]", goes to the
            // parser below and yields an empty list without that background.
            if (response.equals("[]")) {
                favorites.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                favoriteListView.setNoDateStatus(R.mipmap.bg_no_collection);
                favoriteListView.setOnRefreshFinsh();
            } else {
                try {
                    // Parsing with JSONArray first makes malformed text throw JSONException, which
                    // is caught below and leaves favorites as it was; Gson then maps the array to
                    // FavoriteBean objects.
                    JSONArray jsonArray = new JSONArray(response);

                    Type listType = new TypeToken<ArrayList<FavoriteBean>>() {

                    }.getType();
                    List<FavoriteBean> beanList = new Gson().fromJson(jsonArray.toString(), listType);
                    // The list is replaced, not appended to, because each reply holds the whole
                    // first page of up to 100 items.
                    favorites.clear();
                    favorites.addAll(beanList);
                    adapter.notifyDataSetChanged();

                    favoriteListView.setOnRefreshFinsh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (url == "http://app.shop.example/iapi/video/clearCollet") {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only State "1" counts as success, and only then is the stored row animated away;
                // a missing State key throws and is caught below.
                if (jsonObject.getString("State").equals("1")) {
                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    deleteItem(deletePosition);
                } else {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_favorite, container, false);
    }

    @Override
    protected void initViews(View view) {
        favoriteListView = (LoadingSwipeListView) view.findViewById(R.id.lv_favorite);
        //开始加载数据
        initAdapter();
    }

    @Override
    protected void initData() {
        requestFavorites();
    }

    @Override
    protected void initEvents() {
        favoriteListView.setOnListLoadingListener(new OnListLoadingListener() {
            @Override
            public void onReFresh() {
                // Refresh re-posts the stored parameters, so it always reloads the same page.
                postUrl("http://app.shop.example/iapi/video/allCollet",listParams);
            }

            @Override
            public void onLastItemVisible() {
                // No further page is requested; the list is only marked as having reached its last
                // page.
                favoriteListView.setLastPagerStatus(true);


            }
        });

        //点击跳转到视频详情页
        favoriteListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                // The clicked position indexes favorites directly, and the video's vid is passed
                // under the "id" extra.
                intent.putExtra("id", favorites.get(position).vid);
                startActivity(intent);
            }
        });

        favoriteListView.getListView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only menu index 0 (delete) is handled; returning false lets the library close
                // the open menu.
                switch (index) {
                    case 0:
                        deletePosition = position;
                        deleteFavorite(favorites.get(position).vid);
                        break;
                }
                return false;
            }
        });

        // Needs the adapter that initAdapter built in initViews, so this must run after initViews.
        adapter.setOnMoreOnClickListener(new VideoFavoriteAdapter.OnMoreOnClickListener() {
            @Override
            public void onMoreClick(int position) {
                sharePosition = position;
                showShareDialog();
            }
        });
    }

    private void deleteItem(final int position) {

        // getChildAt counts only visible rows, so the first visible position is subtracted:
        // position 7 with row 5 at the top gives child 2.
        final View currentItem = favoriteListView.getListView().getChildAt(position - favoriteListView.getListView().getFirstVisiblePosition());
        // The row fades in 200 ms, while its neighbours slide for 400 ms.
        ObjectAnimator touchAnimator = ObjectAnimator.ofFloat(currentItem, "alpha", 1,0).setDuration(200);
        touchAnimator.start();

        // The item goes once the rows beside it have slid into its place: the rows above at the
        // list's end or for the lowest row shown, the rows below for the top row shown or otherwise.
        if (position != favoriteListView.getListView().getFirstVisiblePosition() && (favoriteListView.getListView().getFirstVisiblePosition() != 0 && favoriteListView.getListView().getLastVisiblePosition() == favoriteListView.getListView().getCount() - 1
                || position == favoriteListView.getListView().getLastVisiblePosition() && position != favoriteListView.getListView().getCount() - 1)) {

            // Slides every visible row above the deleted one down by its height, from the nearest
            // row up to child 0. With position 7 and row 5 at the top, children 1 and 0 move. The
            // position check above guarantees at least one such row.
            for (int i = position - 1 - favoriteListView.getListView().getFirstVisiblePosition(); i >= 0; i--) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(favoriteListView.getListView().getChildAt(i), "translationY", currentItem.getHeight()).setDuration(400);

                animator.start();
                // The listener goes on child 0, the last animator started, so the removal runs
                // once all slides have been started.
                if (i == 0) {
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Data changes only after the slide. Alpha and translationY are then
                            // reset on every child because the list reuses these views for other
                            // rows, which would otherwise show faded or shifted. The list is then
                            // requested again to match the server.
                            favorites.remove(deletePosition);
                            adapter.notifyDataSetChanged();
                            for (int i = 0; i < favoriteListView.getListView().getChildCount(); i++) {
                                View clearView = favoriteListView.getListView().getChildAt(i);
                                clearView.setAlpha(1);
                                clearView.setTranslationY(0);
                            }
                            postUrl("http://app.shop.example/iapi/video/allCollet", listParams);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }
        } else {
            // For the list's last row this branch has no rows below, so the loop adds no listener;
            // the item is removed and the list reloaded here instead.
            if (position == favoriteListView.getListView().getCount() - 1) {
                favorites.remove(deletePosition);
                adapter.notifyDataSetChanged();
                postUrl("http://app.shop.example/iapi/video/allCollet", listParams);
            }
            // Slides the visible rows below the deleted one up by its height. With six children,
            // position 7 and row 5 at the top, children 3 to 5 move and the listener goes on child
            // 5.
            for (int i = position + 1 - favoriteListView.getListView().getFirstVisiblePosition(); i < favoriteListView.getListView().getChildCount(); i++) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(favoriteListView.getListView().getChildAt(i), "translationY", -currentItem.getHeight()).setDuration(400);

                animator.start();
                if (i == favoriteListView.getListView().getChildCount() - 1) {
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            favorites.remove(deletePosition);
                            adapter.notifyDataSetChanged();
                            postUrl("http://app.shop.example/iapi/video/allCollet", listParams);
                            for (int i = 0; i < favoriteListView.getListView().getChildCount(); i++) {
                                View clearView = favoriteListView.getListView().getChildAt(i);
                                clearView.setAlpha(1);
                                clearView.setTranslationY(0);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }
        }
    }

    /**
     * 设置适配器并开始刷新列表
     */
    private void initAdapter( ) {
        adapter = new VideoFavoriteAdapter(getActivity(), favorites);
        favoriteListView.setAdapter(adapter);
        favoriteListView.setOnRefresh();
    }

    /**
     * 请求网络加载数据
     */
    private void requestFavorites() {
        // pid is the app's login key; count 100 asks for up to 100 favorites in one page.
        listParams.put("pid", app.getLoginKey());
        listParams.put("index",String.valueOf(pageIndex));
        listParams.put("count", "100");
        postUrl("http://app.shop.example/iapi/video/allCollet", listParams);
    }

    private void deleteFavorite(String vid) {
        // pid is set again on each delete, so the current login key is always sent.
        clearParams.put("vid", vid);
        clearParams.put("pid", app.getLoginKey());

        postUrl("http://app.shop.example/iapi/video/clearCollet", clearParams);
    }

    /**
     * show分享视窗
     */
    private void showShareDialog() {
        // The popup is built once and reused, and its click listener is set again on every show.
        if (sharePopWindow == null) {
            sharePopWindow = new SharePopWindow(getActivity());
        }

        //显示分享对话框
        sharePopWindow.showAtLocation(favoriteListView, Gravity.CENTER, 0, 0);

        //设置分享菜单点击事件
        sharePopWindow.setOnShareClickListener(new SharePopWindow.OnShareClickListener() {
            @Override
            public void onClick(View v) {
                // Each option's view id picks a SHARE_MEDIA target; other ids do nothing.
                switch (v.getId()) {
                    case R.id.ll_wechat:
                        shareTo(SHARE_MEDIA.WEIXIN);
                        break;
                    case R.id.ll_wxcicle:
                        shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case R.id.ll_weibo:
                        shareTo(SHARE_MEDIA.SINA);
                        break;
                    case R.id.ll_qq:
                        shareTo(SHARE_MEDIA.QQ);
                        break;
                    case R.id.ll_q_zone:
                        shareTo(SHARE_MEDIA.QZONE);
                        break;
                    case R.id.ll_email:
                        shareTo(SHARE_MEDIA.EMAIL);
                        break;
                }
            }
        });
    }

    private void shareTo(SHARE_MEDIA shareMedia) {
        // Uses the row chosen when the popup opened. The title also serves as the share text, and
        // the image address is the site root followed by the row's vimg path.
        new ShareAction(getActivity())
                .setPlatform(shareMedia)//传入平台
                .withTitle(favorites.get(sharePosition).title)
                .withText(favorites.get(sharePosition).title)
                .withTargetUrl(favorites.get(sharePosition).sourceurl)
                .withMedia(new UMImage(getActivity(), "http://app.shop.example/" + favorites.get(sharePosition).vimg))
                .setCallback(shareListener)//回调监听器
                .share();
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            // An SMS share shows no success toast, while errors and cancels show a toast for every
            // platform.
            if (platform != SHARE_MEDIA.SMS) {
                Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_SHORT).show();
        }
    };
}
