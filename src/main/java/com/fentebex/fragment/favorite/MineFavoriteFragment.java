/*
 * Shows the user's saved entries in a swipe list and lets them delete one. BaseFragment drives
 * initViews, which finds the list and attaches the adapter, then initData, which requests the
 * list, and initEvents, which wires refresh, taps and the swipe menu. Both server replies arrive
 * in onResult and are told apart by the request url. The list reply replaces favorites after
 * parseInfoData types each entry. A successful delete reply animates the row out and then removes
 * it from favorites. selectedPosition carries the swiped row from the menu click to the delete
 * reply.
 */
package com.fentebex.fragment.favorite;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fentebex.R;
import com.fentebex.activity.find.FindDetailActivity;
import com.fentebex.adapter.FavoriteAdapter;
import com.fentebex.bean.find.AreaBean;
import com.fentebex.bean.find.FindProjectBean;
import com.fentebex.bean.find.IpCollectBean;
import com.fentebex.bean.find.IpSellBean;
import com.fentebex.bean.find.JobFindBean;
import com.fentebex.bean.find.MovementBean;
import com.fentebex.bean.find.OtherBean;
import com.fentebex.bean.find.RecruitBean;
import com.fentebex.bean.mine.FavoriteBean;
import com.fentebex.callback.widget.OnListLoadingListener;
import com.fentebex.fragment.base.BaseFragment;
import com.fentebex.widget.LoadingSwipeListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFavoriteFragment extends BaseFragment {
    /**
     * Set when a row's delete item is pressed and read again once the delete reply arrives. A
     * second delete sent before the first reply overwrites it.
     */
    private int selectedPosition;

    private FavoriteAdapter adapter;

    private LoadingSwipeListView listView;

    /**
     * Holds only the login key; requestFavorites fills it, and pull-to-refresh posts the same map
     * again.
     */
    private Map<String, String> requestParams = new ArrayMap<>();
    /**
     * Passed to the adapter when it is built. It is always changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private List<FavoriteBean> favorites = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_favorite, container, false);
    }

    @Override
    protected void initViews(View view) {
        listView = (LoadingSwipeListView) view.findViewById(R.id.lv_favorite);
        initAdapter();
    }

    @Override
    protected void initData() {
        requestFavorites();
    }

    @Override
    protected void initEvents() {
        listView.setOnListLoadingListener(new OnListLoadingListener() {
            @Override
            public void onReFresh() {
                // A refresh reloads the whole list, and reaching the last row only marks it as the
                // last page, so no further pages are ever requested.
                postKeyValue("http://app.market.example/publishs/colllist", requestParams, true);
            }

            @Override
            public void onLastItemVisible() {
                listView.setLastPagerStatus(true);
            }
        });

        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FindDetailActivity.class);
                // The tapped row's position is used directly as an index into favorites to find
                // the entry's InfoId.
                intent.putExtra("id", favorites.get(position).InfoId);
                startActivity(intent);
            }
        });

        listView.getListView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only swipe-menu item 0, delete, is handled. The row stays in favorites until the
                // server confirms the delete.
                switch (index) {
                    case 0:
                        selectedPosition = position;
                        deleteFavorite(favorites.get(position).InfoId);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Fades the deleted row out over 200 ms and slides its neighbours one row height over 400 ms
     * to close the gap. The item is removed from favorites, and every child's alpha and
     * translation is reset, only when the last slide ends. The reset is needed because the list
     * reuses these row views for other items. The child index is position minus the first visible
     * position; for example, the first visible row 10 and position 12 give child 2.
     */
    private void removeItemWithAnimation(int position) {
        View toDeleteView = listView.getListView().getChildAt(position -
                listView.getListView().getFirstVisiblePosition());
        ObjectAnimator alpha = ObjectAnimator.ofFloat(toDeleteView,
                "alpha", 1, 0).setDuration(200);
        alpha.start();
        // The item goes once the rows beside it have slid into its place: the rows above at the
        // list's end or for the lowest row shown, the rows below for the top row shown or otherwise.
        if (position != listView.getListView().getFirstVisiblePosition() &&
                (listView.getListView().getFirstVisiblePosition() != 0 &&
                listView.getListView().getLastVisiblePosition() == listView.getListView().getCount() - 1 ||
                position == listView.getListView().getLastVisiblePosition() && position != listView.getListView().getCount() - 1)) {
            // Moves every shown row above the deleted one down by its height, starting just above
            // it. For example, the first visible row 5 and position 8 shift children 2, 1 and 0.
            // The end listener goes on child 0, the last one started.
            for (int j = position - 1 - listView.getListView().getFirstVisiblePosition(); j >= 0; j--) {
                ObjectAnimator translationY = ObjectAnimator.ofFloat(listView
                                .getListView().getChildAt(j), "translationY",
                        toDeleteView.getHeight()).setDuration(400);
                translationY.start();
                if (j == 0) {
                    translationY.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            favorites.remove(selectedPosition);
                            adapter.notifyDataSetChanged();
                            for (int m = 0; m < listView.getListView().getChildCount(); m++) {
                                View view = listView.getListView().getChildAt(m);
                                view.setAlpha(1);
                                view.setTranslationY(0);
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
        } else {
            // The list's final item has no rows below it, so the loop below runs zero times and
            // attaches no listener. The item must therefore be removed here at once.
            if (position == listView.getListView().getCount() - 1) {
                favorites.remove(selectedPosition);
                adapter.notifyDataSetChanged();
            }
            // Moves every shown row below the deleted one up by its height. The end listener is
            // attached to the last child, the final animation started.
            for (int i = position + 1 - listView.getListView().getFirstVisiblePosition(); i < listView.getListView().getChildCount(); i++) {
                ObjectAnimator translationY = ObjectAnimator.ofFloat(listView
                                .getListView().getChildAt(i), "translationY",
                        -toDeleteView.getHeight()).setDuration(400);
                translationY.start();
                if (i == listView.getListView().getChildCount() - 1) {
                    translationY.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            favorites.remove(selectedPosition);
                            adapter.notifyDataSetChanged();

                            for (int n = 0; n < listView.getListView().getChildCount(); n++) {
                                View view = listView.getListView().getChildAt(n);
                                view.setAlpha(1);
                                view.setTranslationY(0);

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
     * 请求成功回调
     */
    @Override
    protected void onResult(String result) {
        // Which reply this is depends on the url of the request that was sent: the list request or
        // the delete request.
        if (url == "http://app.market.example/publishs/colllist") {
            // An empty array clears the list, shows the empty-collection background and ends the
            // refresh. The adapter check covers a reply arriving before initAdapter has run.
            if (result.equals("[]")) {
                favorites.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                listView.setNoDateStatus(R.mipmap.bg_no_collection);
                listView.setOnRefreshFinsh();
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // The TypeToken keeps the element type, so Gson builds FavoriteBean objects
                    // instead of generic maps.
                    Type type = new TypeToken<ArrayList<FavoriteBean>>() {
                    }.getType();
                    Gson gson = new Gson();
                    List<FavoriteBean> list = gson.fromJson(jsonArray.toString(), type);

                    // Entries are typed before they reach favorites, so the adapter only ever sees
                    // parsed jsonInfoData.
                    parseInfoData(list);
                    favorites.clear();
                    favorites.addAll(list);
                    adapter.notifyDataSetChanged();
                    listView.setOnRefreshFinsh();
                } catch (JSONException e) {
                    // A parse failure is only logged: favorites keep their old contents and
                    // setOnRefreshFinsh is not called.
                    e.printStackTrace();
                }
            }

        } else if (url == "http://app.market.example/Publishs/CollDel") {
            try {
                JSONObject object = new JSONObject(result);
                // Only "SuccessData" equal to "1" counts as success. A reply without that key
                // throws JSONException, which is only logged, so no toast appears.
                if (object.getString("SuccessData").equals("1")) {
                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    removeItemWithAnimation(selectedPosition);

                } else {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    private void initAdapter() {
        // favorites is handed over here, so later in-place changes reach the adapter through
        // notifyDataSetChanged.
        adapter = new FavoriteAdapter(getActivity(), favorites);
        listView.setAdapter(adapter);
        listView.setOnRefresh();
    }


    private void requestFavorites() {
        // The key is stored in the shared map so later pull-to-refresh posts send it too.
        requestParams.put("key", app.getLoginKey());
        postKeyValue("http://app.market.example/publishs/colllist", requestParams, true);
    }

    private void deleteFavorite(String id) {
        // The delete uses its own map, so the shared list parameters are never altered. It posts
        // with false where the list request posts with true.
        Map<String, String> deleteParams = new ArrayMap<>();
        deleteParams.put("id", id);
        deleteParams.put("key", app.getLoginKey());
        postKeyValue("http://app.market.example/Publishs/CollDel", deleteParams, false);
    }

    /**
     * Re-reads each entry's jsonInfoData, using its toString form, into the bean class selected by
     * supplyDemandFeatureId. Several ids share a class, such as "43" to "46" all mapping to
     * AreaBean. An id not listed leaves jsonInfoData as it was. A null id throws
     * NullPointerException, because switching on a null String does.
     */
    private void parseInfoData(List<FavoriteBean> list) {
        for (int i = 0; i < list.size(); i++) {
            String type = list.get(i).supplyDemandFeatureId;
            switch (type) {
                case "1":
                    list.get(i).jsonInfoData = new Gson().fromJson(list.get(i).jsonInfoData.toString(), FindProjectBean.class);
                    break;
                case "2":
                    list.get(i).jsonInfoData = new Gson().fromJson(list.get(i).jsonInfoData.toString(), IpCollectBean.class);
                    break;
                case "39":
                    list.get(i).jsonInfoData = new Gson().fromJson(list.get(i).jsonInfoData.toString(), IpSellBean.class);
                    break;
                case "40":
                    list.get(i).jsonInfoData = new Gson().fromJson(list.get(i).jsonInfoData.toString(), RecruitBean.class);
                    break;
                case "41":
                    list.get(i).jsonInfoData = new Gson().fromJson(list.get(i).jsonInfoData.toString(), JobFindBean.class);
                    break;
                case "42":
                    list.get(i).jsonInfoData = new Gson().fromJson(list.get(i).jsonInfoData.toString(), OtherBean.class);
                    break;
                case "43":
                    list.get(i).jsonInfoData = new Gson().fromJson(list.get(i).jsonInfoData.toString(), AreaBean.class);
                    break;
                case "44":
                    list.get(i).jsonInfoData = new Gson().fromJson(list.get(i).jsonInfoData.toString(), AreaBean.class);
                    break;
                case "45":
                    list.get(i).jsonInfoData = new Gson().fromJson(list.get(i).jsonInfoData.toString(), AreaBean.class);
                    break;
                case "46":
                    list.get(i).jsonInfoData = new Gson().fromJson(list.get(i).jsonInfoData.toString(), AreaBean.class);
                    break;
                case "47":
                    list.get(i).jsonInfoData = new Gson().fromJson(list.get(i).jsonInfoData.toString(), OtherBean.class);
                    break;
                case "48":
                    list.get(i).jsonInfoData = new Gson().fromJson(list.get(i).jsonInfoData.toString(), MovementBean.class);
                    break;
            }

        }
    }
}
