package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat service's UI kit: the messages of one conversation, oldest first, built
 * in code: the sender's avatar beside a bubble, own messages on the right.
 */
public class EaseChatMessageList extends ListView {
    private EMConversation conversation;
    private List<EMMessage> messages = new ArrayList<>();
    private MessageListItemClickListener itemClickListener;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createRow(messages.get(position));
        }
    };

    public EaseChatMessageList(Context context) {
        super(context);
        setDivider(null);
        setAdapter(adapter);
    }

    /**
     * The kit's init also takes a chat type and a custom row provider; this stub takes only the
     * peer's name and always opens a one-to-one (Chat) conversation, creating it if it does not
     * exist.
     */
    public void init(String toChatUsername) {
        conversation = EMClient.getInstance().chatManager()
                .getConversation(toChatUsername, EMConversation.EMConversationType.Chat, true);
        refreshSelectLast();
    }

    public void refresh() {
        messages = conversation.getAllMessages();
        adapter.notifyDataSetChanged();
    }

    public void refreshSelectLast() {
        refresh();
        setSelection(messages.size() - 1);
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private View createRow(final EMMessage message) {
        Context context = getContext();
        boolean sent = message.direct() == EMMessage.Direct.SEND;
        int padding = DensityUtil.dip2px(context, 8);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(sent ? Gravity.END : Gravity.START);

        ImageView avatarView = new ImageView(context);
        EaseUserUtils.setUserAvatar(context, message.getFrom(), avatarView);
        int avatarSize = DensityUtil.dip2px(context, 40);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);

        TextView bubble = new TextView(context);
        bubble.setText(describe(message));
        bubble.setTextColor(Color.BLACK);
        bubble.setBackgroundColor(sent ? 0xFFA5E46E : Color.WHITE);
        bubble.setPadding(padding, padding, padding, padding);
        bubble.setMaxWidth(DensityUtil.dip2px(context, 240));
        LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bubbleParams.leftMargin = padding;
        bubbleParams.rightMargin = padding;

        if (sent) {
            row.addView(bubble, bubbleParams);
            row.addView(avatarView, avatarParams);
        } else {
            row.addView(avatarView, avatarParams);
            row.addView(bubble, bubbleParams);
        }

        bubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleClick(message);
                }
            }
        });
        bubble.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleLongClick(message);
                }
                return true;
            }
        });
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onUserAvatarClick(message.getFrom());
                }
            }
        });
        avatarView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onUserAvatarLongClick(message.getFrom());
                }
                return true;
            }
        });
        return row;
    }

    /**
     * @return the text shown for a message: its text, or the name of the file it carries
     */
    static String describe(EMMessage message) {
        if (message.getBody() instanceof EMTextMessageBody) {
            return ((EMTextMessageBody) message.getBody()).getMessage();
        }
        return "[文件] " + ((EMNormalFileMessageBody) message.getBody()).getFileName();
    }

    public interface MessageListItemClickListener {
        /**
         * This stub never calls onResendClick, as its rows have no send status or resend control,
         * and it ignores what onBubbleClick returns, where the kit falls back to its own bubble
         * handling on false.
         */
        void onResendClick(EMMessage message);

        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);
    }
}
