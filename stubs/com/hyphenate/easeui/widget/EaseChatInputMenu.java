package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the chat service's UI kit: the chat input built in code: a text field, a "+"
 * button that shows or hides the extend menu, and a send button.
 */
public class EaseChatInputMenu extends LinearLayout {
    /**
     * The kit ships no resources, so the names of its own menu items are given by these ids,
     * indexes into KIT_ITEM_NAMES; resource ids are never this small.
     */
    public static final int NAME_TAKE_PICTURE = 0;
    public static final int NAME_PICTURE = 1;
    public static final int NAME_LOCATION = 2;
    private static final String[] KIT_ITEM_NAMES = {"拍照", "图片", "位置"};

    private final EditText editText;
    private final EaseChatExtendMenu extendMenu;
    private ChatInputMenuListener listener;

    /**
     * Ready once constructed, unlike the kit's menu, which must also be set up through init and
     * offers voice and emoji input that this stub lacks.
     */
    public EaseChatInputMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF5F5F5);

        LinearLayout inputRow = new LinearLayout(context);
        editText = new EditText(context);
        inputRow.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button moreButton = new Button(context);
        moreButton.setText("+");
        inputRow.addView(moreButton);
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        inputRow.addView(sendButton);
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        extendMenu = new EaseChatExtendMenu(context);
        extendMenu.setVisibility(GONE);
        addView(extendMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = editText.getText().toString();
                if (!TextUtils.isEmpty(content) && listener != null) {
                    listener.onSendMessage(content);
                    editText.setText("");
                }
            }
        });
    }

    public void registerExtendMenuItem(String name, int drawableRes, int itemId,
                                       EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        extendMenu.registerMenuItem(name, drawableRes, itemId, listener);
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId,
                                       EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        String name = nameRes >= 0 && nameRes < KIT_ITEM_NAMES.length
                ? KIT_ITEM_NAMES[nameRes] : getContext().getString(nameRes);
        registerExtendMenuItem(name, drawableRes, itemId, listener);
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Only onSendMessage here; the kit's listener also has callbacks for big expressions and the
     * press-to-speak button, which this stub never raises.
     */
    public interface ChatInputMenuListener {
        void onSendMessage(String content);
    }
}
