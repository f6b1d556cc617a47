package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the chat service's UI kit: a list of conversations built in code: avatar, name,
 * last message, its time and the unread count.
 */
public class EaseConversationList extends ListView {
    private List<EMConversation> conversations = new ArrayList<>();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createRow(conversations.get(position));
        }
    };

    public EaseConversationList(Context context) {
        super(context);
        setAdapter(adapter);
    }

    /**
     * The kit takes the list once through init and redraws it with a no-argument refresh; this
     * stub has no init and keeps the caller's list itself, without copying, on each refresh.
     */
    public void refresh(List<EMConversation> conversations) {
        this.conversations = conversations;
        adapter.notifyDataSetChanged();
    }

    public EMConversation getItem(int position) {
        return conversations.get(position);
    }

    private View createRow(EMConversation conversation) {
        Context context = getContext();
        int padding = DensityUtil.dip2px(context, 12);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);

        ImageView avatarView = new ImageView(context);
        EaseUserUtils.setUserAvatar(context, conversation.getUserName(), avatarView);
        int avatarSize = DensityUtil.dip2px(context, 48);
        row.addView(avatarView, new LinearLayout.LayoutParams(avatarSize, avatarSize));

        LinearLayout middle = new LinearLayout(context);
        middle.setOrientation(LinearLayout.VERTICAL);
        middle.setPadding(padding, 0, padding, 0);
        TextView nameView = new TextView(context);
        nameView.setText(EaseUserUtils.getUserNick(conversation.getUserName()));
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        middle.addView(nameView);
        TextView messageView = new TextView(context);
        messageView.setTextColor(Color.GRAY);
        messageView.setSingleLine(true);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        middle.addView(messageView);
        row.addView(middle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout right = new LinearLayout(context);
        right.setOrientation(LinearLayout.VERTICAL);
        right.setGravity(Gravity.END);
        TextView timeView = new TextView(context);
        timeView.setTextColor(Color.GRAY);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        right.addView(timeView);
        TextView unreadView = new TextView(context);
        unreadView.setTextColor(Color.WHITE);
        unreadView.setBackgroundColor(Color.RED);
        unreadView.setPadding(padding / 2, 0, padding / 2, 0);
        right.addView(unreadView);
        row.addView(right);

        EMMessage lastMessage = conversation.getLastMessage();
        if (lastMessage != null) {
            messageView.setText(EaseChatMessageList.describe(lastMessage));
            // The kit formats this time relative to the current date; this stub always prints
            // month, day, hour and minute.
            timeView.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
                    .format(new Date(lastMessage.getMsgTime())));
        }
        int unread = conversation.getUnreadMsgCount();
        unreadView.setText(String.valueOf(unread));
        unreadView.setVisibility(unread > 0 ? VISIBLE : GONE);
        return row;
    }
}
