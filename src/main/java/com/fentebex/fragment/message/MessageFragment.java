/*
 * Builds the messages screen: initData adds a ChatListFragment into the fl_contact container, asks
 * the server for the visitor count and checks whether to show the no-contact image, and initEvents
 * wires taps on the visitor row and on conversations. Tapping a conversation opens ChatActivity
 * with a FindBean for the other user, taken from the cache when present and otherwise fetched from
 * the server first. chatTarget is shared by the tap handler and the network callback, and the
 * visitor count is requested again when the visitor screen returns result code 5.
 */
package com.fentebex.fragment.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.activity.chat.ChatActivity;
import com.fentebex.activity.message.VisitActivity;
import com.fentebex.bean.find.FindBean;
import com.fentebex.fragment.base.BaseFragment;
import com.fentebex.util.network.OKHttpUtil;
import com.fentebex.util.store.ACache;
import com.fentebex.widget.TitleWidget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息界面
 */

@SuppressLint("ValidFragment")
public class MessageFragment extends BaseFragment {
    private ChatListFragment chatListFragment;
    private TitleWidget titleWidget;// 标题
    private RelativeLayout visitLayout;// 看过我的
    private TextView visitorCountView;// 访客人数
    private ImageView noContactImage;// 没有联系人图片
    private ACache cache2;
    /**
     * Replaced on each conversation tap, and again by the server record when one has to be
     * fetched.
     */
    private FindBean chatTarget = new FindBean();// 要聊天对象

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cache2 = ACache.get(getActivity());
    }

    @Override
    protected void onResult(String s) {
        super.onResult(s);
        try {
            JSONObject obj = new JSONObject(s);
            // SuccessData holds the visitor count as text; "0" or "null" hides the badge, any
            // other value is shown as is. A missing key throws JSONException, which is caught and
            // leaves the badge unchanged.
            String successData = obj.getString("SuccessData");
            if (successData.equals("0") || successData == null || successData.equals("null")) {
                visitorCountView.setVisibility(View.GONE);
            } else {
                visitorCountView.setText(successData);
                visitorCountView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews(View view) {
        titleWidget = (TitleWidget) view.findViewById(R.id.view_title);
        titleWidget.setTitleCenterText("消息");

        visitLayout = (RelativeLayout) view.findViewById(R.id.rl_visit);
        noContactImage = (ImageView) view.findViewById(R.id.iv_no_contact);
        visitorCountView = (TextView) view.findViewById(R.id.tv_visitor_count);
    }

    @Override
    protected void initData() {
        // A new child list each time initData runs; initEvents uses it, so it must run after this.
        chatListFragment = new ChatListFragment();

        // The list goes into fl_contact through the activity's fragment manager and is committed
        // even if state was already saved.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id
                .fl_contact, chatListFragment).commitAllowingStateLoss();

        requestVisitCount();

        // 是否显示空对话界面
        setIsShowNoneContact();
    }

    /**
     * 刷新标题背景色
     */
    public void refreshTitleBg() {
        titleWidget.refreshBg();
    }

    /**
     * 是否显示空对话界面
     */
    public void setIsShowNoneContact() {
        // Delayed 100 ms so the child list has a chance to create its view; if it is not there yet
        // the image is left as it is. An empty list shows the no-contact image, otherwise it is
        // hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (noContactImage != null && chatListFragment.getEaseConversationList() !=
                        null) {
                    if (chatListFragment.getEaseConversationList().getCount() == 0) {
                        noContactImage.setVisibility(View.VISIBLE);
                    } else {
                        noContactImage.setVisibility(View.GONE);
                    }
                }
            }
        }, 100);

    }

    @Override
    protected void initEvents() {
        visitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VisitActivity.class);
                // Request code 5; onActivityResult checks the result code instead and refreshes
                // the count only when the visitor screen returns 5.
                startActivityForResult(intent, 5);
            }
        });

        // 设置item点击事件
        chatListFragment.setConversationListItemClickListener(new EaseConversationListFragment
                .EaseConversationListItemClickListener
                () {

            @Override
            public void onListItemClicked(EMConversation conversation) {
                // Each tap starts a new chat target, whose mob is the trimmed user name.
                chatTarget = new FindBean();
                chatTarget.mob = conversation.getUserName().trim();


                // The cache is looked up by the untrimmed user name while mob holds the trimmed
                // one.
                if (cache.getAsObject(conversation.getUserName()) == null) {

                    loadUserAndOpenChat(conversation.getUserName().trim());
                } else {
                    FindBean info = (FindBean) cache.getAsObject(conversation.getUserName());
                    // A cached entry without a name falls back to the trimmed user name.
                    if (info.myName != null) {
                        chatTarget.myName = info.myName;
                    } else {
                        chatTarget.myName = conversation.getUserName()
                                .trim();
                    }

                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("info", chatTarget);
                    intent.putExtra("conversationFlag", "flag");
                    startActivity(intent);
                }
            }
        });

        chatListFragment.setOnLastItemDeleteListener(new ChatListFragment
                .OnLastItemDeleteListener() {
            @Override
            public void deleteLast() {
                // Shows the no-contact image when ChatListFragment reports that its last
                // conversation is being deleted.
                noContactImage.setVisibility(View.VISIBLE);
            }
        });
    }

    public void refresh() {
        // The child list exists only after initData, so it is skipped when absent; the no-contact
        // check still runs.
        if (chatListFragment != null) {
            chatListFragment.refresh();
        }


        setIsShowNoneContact();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 访客页面需刷新
        if (resultCode == 5) {
            requestVisitCount();
        }

    }

    /**
     * 请求访问人数接口
     */
    private void requestVisitCount() {
        Map<String, String> params = new ArrayMap<>();
        params.put("key", app.getLoginKey());
        postKeyValue("http://app.shop.example/message/isvisit", params, false);
    }

    private void loadUserAndOpenChat(final String phone) {
        Map<String, String> params = new ArrayMap<>();
        // The phone is wrapped in single quotes, so a phone P is sent as 'P' in the arrs field.
        params.put("arrs", "'" + phone + "'");

        OKHttpUtil.postKeyValue("http://app.shop.example/user/phonearr", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's background thread, so the chat is started from a Runnable
                // posted to the main looper below.
                String s = response.body().string();
                Log.e("lp", s);

                try {
                    // Parsing as a JSONArray first makes a non-array reply throw JSONException,
                    // which is caught and opens nothing.
                    JSONArray jsonArray = new JSONArray(s);

                    Type type = new TypeToken<ArrayList<FindBean>>() {
                    }.getType();
                    // Only the first entry is used; a phone the server does not know gets an
                    // empty array and opens no chat.
                    List<FindBean> list = new Gson().fromJson(jsonArray.toString(), type);
                    if (list.isEmpty()) {
                        return;
                    }

                    // The record is cached under its own mob, which a later conversation tap looks
                    // up by user name.
                    cache.put(list.get(0).mob, list.get(0));

                    chatTarget = list.get(0);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A reply that arrives after the user has left the screen opens no chat.
                            if (!isAdded()) {
                                return;
                            }
                            // 拿到对方资料开始聊天
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("info", chatTarget);
                            intent.putExtra("conversationFlag", "flag");
                            startActivity(intent);
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing for this screen starts here and ends in onPause under the same
        // page name.
        MobclickAgent.onPageStart("messagefragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("messagefragment");
    }
}
