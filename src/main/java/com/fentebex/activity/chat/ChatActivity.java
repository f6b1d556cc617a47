/*
 * Opens a chat screen for the person passed in the "info" extra. When no conversation flag is
 * given, it caches that person's details, then attaches a ChatFragment set to chat type 1 with the
 * person's mob as the user id.
 */
package com.fentebex.activity.chat;

import android.os.Bundle;

import com.fentebex.R;
import com.fentebex.bean.find.FindBean;
import com.fentebex.fragment.chat.ChatFragment;
import com.fentebex.util.store.ACache;
import com.hyphenate.easeui.ui.EaseBaseActivity;

/**
 * 聊天界面
 */

public class ChatActivity extends EaseBaseActivity {
    private ChatFragment chatFragment;
    private FindBean findBean;
    private ACache cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        findBean = (FindBean) getIntent().getSerializableExtra("info");

        /**
         * 加载信息
         * 若是新聊则需要将个人信息存储进本地
         */
        String conversationFlag = getIntent().getStringExtra("conversationFlag");
        // A missing conversationFlag marks a new chat, so the profile is stored under its mob key
        // where later lookups by that id can find it.
        if (conversationFlag == null) {
            cache = ACache.get(this);
            cache.put(findBean.mob, findBean);
        }

        //新建一个fragment（界面重建时由系统恢复原有的fragment）
        if (savedInstanceState == null) {
            chatFragment = new ChatFragment(findBean);
            //传入参数
            Bundle bundle = new Bundle();
            bundle.putInt("chatType", 1);
            bundle.putString("userId", findBean.mob);
            bundle.putSerializable("info", findBean);
            chatFragment.setArguments(bundle);
            //将fragment加载到布局容器上
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        }
    }

}
