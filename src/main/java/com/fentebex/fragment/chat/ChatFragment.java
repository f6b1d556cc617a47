/*
 * Customizes the library chat screen for a single conversation partner. onActivityCreated restores
 * the partner's FindBean from the "info" argument, colours the title bar and message background
 * from cached settings, and adds voice-call, video-call and file items to the input menu. It also
 * wires the message list's click callbacks. A file picked through openFilePicker comes back in
 * onActivityResult under FILE_REQUEST_CODE and is passed to sendFileByUri. onResume and onPause
 * bracket the screen as one analytics page.
 */
package com.fentebex.fragment.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.activity.call.VideoCallActivity;
import com.fentebex.activity.call.VoiceCallActivity;
import com.fentebex.activity.find.PersonHomePageActivity;
import com.fentebex.bean.find.FindBean;
import com.fentebex.util.file.FileUtil;
import com.fentebex.util.store.ACache;
import com.fentebex.widget.ChatDialog;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ValidFragment")
public class ChatFragment extends EaseChatFragment {

    /**
     * Indexed in step with itemStrings and itemIds in registerExtendMenuItem, so it needs at least
     * as many entries as itemStrings.
     */
    private int[] extendMenuIcons = {R.mipmap.icon_chat_photo, R.mipmap.icon_chat_image, R.mipmap.icon_chat_location};
    /**
     * The chat partner; onActivityCreated replaces whatever the constructor set with the "info"
     * argument, so both constructors end up with the same value.
     */
    private FindBean findBean;
    private ACache cache;

    private ChatDialog chatDialog;

    /**
     * Lets onActivityResult tell the file picker's result apart from any other request made
     * through this fragment.
     */
    private static final int FILE_REQUEST_CODE = 12;

    public ChatFragment() {

    }

    public ChatFragment(FindBean findBean) {
        this.findBean = findBean;
    }

    /**
     * Keeps the layout's background when no "skin" is cached or the skin is "default". Otherwise
     * it loads chat_bg.png from that skin's folder under the cache directory; for skin "blue" the
     * path is <cacheDir>/skin/blue/chat_bg.png.
     */
    private void applySkinBackground() {
        if (cache.getAsString("skin") == null) {
            return;
        }
        if (!cache.getAsString("skin").equals("default")) {
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getCachDir(getActivity()) +
                    "/skin/" + cache.getAsString("skin") + "/chat_bg.png");
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            messageList.setBackgroundDrawable(bitmapDrawable);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // cache has to be ready before the title colour and applySkinBackground read from it
        // below.
        cache = ACache.get(getActivity());
        // 系统重建时用无参构造，对方资料从参数取回
        findBean = (FindBean) getArguments().getSerializable("info");
        extendMenuIcons = new int[]{R.mipmap.icon_chat_photo, R.mipmap.icon_chat_image, R.mipmap.icon_chat_location};
        titleBar.setTitle(findBean.myName);
        // Color.parseColor accepts only colour strings such as "#RRGGBB", so the cached "color"
        // must be stored in that form.
        titleBar.setBackgroundColor(Color.parseColor(cache.getAsString("color")));
        titleBar.getRightLayout().setVisibility(View.GONE);
        titleBar.setRightImageResource(R.drawable.ioc_back);
        applySkinBackground();
        // Each of these listeners ignores itemId and acts only for its own item. A call is opened
        // with the partner's mob as "username" and isComingCall false, which marks it as outgoing.
        inputMenu.registerExtendMenuItem(R.string.attach_voice_call, R.mipmap.icon_chat_phone, 4, new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
            @Override
            public void onClick(int itemId, View view) {   //拨打语音电话
                startActivity(new Intent(getActivity(), VoiceCallActivity.class)
                        .putExtra("username", findBean.mob)
                        .putExtra("isComingCall", false));
            }
        });
        inputMenu.registerExtendMenuItem(R.string.attach_video_call, R.mipmap.icon_chat_video, 5, new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
            @Override
            public void onClick(int itemId, View view) {    //拨打视频电话
                startActivity(new Intent(getActivity(), VideoCallActivity.class)
                        .putExtra("username", findBean.mob)
                        .putExtra("isComingCall", false));
            }
        });

        inputMenu.registerExtendMenuItem("文件", R.mipmap.icon_chat_file, 6, new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
            @Override
            public void onClick(int itemId, View view) {
                openFilePicker();
            }
        });

        messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
            @Override
            public void onResendClick(EMMessage message) {

            }

            @Override
            public boolean onBubbleClick(EMMessage message) {
                return false;
            }

            @Override
            public void onBubbleLongClick(final EMMessage message) {
                // A new dialog is built on every long press; the field keeps the latest one so
                // copy and delete can dismiss it.
                chatDialog = new ChatDialog(getActivity(), R.style.Chat_Dialog);
                chatDialog.show();
                chatDialog.setItemSelectListener(new ChatDialog.ItemSelectListener() {
                    @Override
                    public void copy() {
                        try {
                            // Only text bodies can be copied; any other body type fails the cast,
                            // shows a failure toast, and the dialog is still dismissed below.
                            clipboard.setPrimaryClip(ClipData.newPlainText(null, ((EMTextMessageBody) message.getBody()).getMessage()));
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "复制失败", Toast.LENGTH_SHORT).show();
                        }
                        chatDialog.dismiss();
                    }

                    @Override
                    public void delete() {
                        // Removes the message from the conversation found by the message's user
                        // name, then refreshes the list so the removed bubble disappears.
                        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(message.getUserName());
                        Log.e("name", message.getUserName());
                        conversation.removeMessage(message.getMsgId());
                        messageList.refresh();
                        chatDialog.dismiss();
                    }
                });
            }

            @Override
            public void onUserAvatarClick(String username) {
                // Tapping one's own avatar, whose name matches the cached "minePhone", does
                // nothing. Any other avatar in this one-to-one chat opens the partner's page with
                // findBean.
                if (!username.equals(cache.getAsString("minePhone"))) {
                    Intent intent = new Intent(getActivity(), PersonHomePageActivity.class);
                    intent.putExtra("personInfo", findBean);
                    startActivity(intent);
                }
            }


            @Override
            public void onUserAvatarLongClick(String username) {

            }
        });
    }

    @Override
    protected void registerExtendMenuItem() {
        for (int i = 0; i < itemStrings.length; i++) {
            inputMenu.registerExtendMenuItem(itemStrings[i], extendMenuIcons[i], itemIds[i], extendMenuItemClickListener);
        }

    }


    protected void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, FILE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a different request code, or a missing intent or URI is ignored
        // without a message.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FILE_REQUEST_CODE) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        sendFileByUri(uri);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visible period is
        // counted once.
        MobclickAgent.onPageStart("chatFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("chatFragment");
    }
}
