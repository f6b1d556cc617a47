/*
 * Adds deleting to the chat library's conversation list: a long press on a conversation offers one
 * menu entry, which deletes that conversation, refreshes the list and asks MainActivity to update
 * its unread count. A listener set by the host is told when the last conversation is being
 * deleted, and the title bar is hidden.
 */
package com.fentebex.fragment.message;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.fentebex.activity.main.MainActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.easeui.widget.EaseConversationList;

public class ChatListFragment extends EaseConversationListFragment {
    private OnLastItemDeleteListener deleteListener;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registering the list gives its rows the long-press context menu built below.
        registerForContextMenu(conversationListView);

        hideTitleBar();

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The single entry has item id 0, which onContextItemSelected matches.
        menu.add(Menu.FIRST, 0, 0, "删除该聊天");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // The row position from the menu info picks the conversation to delete.
        EMConversation tobeDeleteCons = conversationListView.getItem(menuInfo.position);

        // With one row left this delete empties the list, so the listener is told before deleting;
        // it must be set before the menu is used.
        if (conversationListView.getCount() == 1) {
            deleteListener.deleteLast();
        }

        switch (item.getItemId()) {
            case 0:
                try {
                    EMClient.getInstance().chatManager().deleteConversation(tobeDeleteCons
                            .getUserName(), true);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
        }

        // Reloads the list so the deleted row disappears.
        refresh();

        // 更新主页消息显示
        ((MainActivity) getActivity()).refreshUnreadMsg();

        return true;
    }

    /**
     * 删除最后一条信息回调接口
     */
    interface OnLastItemDeleteListener {
        void deleteLast();
    }

    public void setOnLastItemDeleteListener(OnLastItemDeleteListener listener) {
        this.deleteListener = listener;
    }

    public EaseConversationList getEaseConversationList() {
        return conversationListView;
    }
}
