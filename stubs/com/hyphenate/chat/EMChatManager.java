package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the hosted chat service's SDK: conversations and messages, kept in memory for each
 * account. Sending stores the message in its conversation and reports success at once, since no
 * server takes it.
 *
 * Stand-in call (the server's part): receiveTextMessage(from, text) delivers a message from
 * another user to the logged-in one: it is stored, counted unread and passed to the message
 * listeners on a worker thread, as the service's own thread would.
 */
public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> conversationsByAccount = new ConcurrentHashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    /**
     * @return the logged-in account's conversations, keyed by the other side's name
     */
    private Map<String, EMConversation> conversations() {
        String user = EMClient.getInstance().getCurrentUser();
        String key = user == null ? "" : user;
        conversationsByAccount.putIfAbsent(key, new ConcurrentHashMap<String, EMConversation>());
        return conversationsByAccount.get(key);
    }

    /**
     * Nothing to load: conversations are kept in memory.
     */
    public void loadAllConversations() {
    }

    public Map<String, EMConversation> getAllConversations() {
        return conversations();
    }

    /**
     * @return the conversation with the given user, or null when there is none
     */
    public EMConversation getConversation(String username) {
        return conversations().get(username);
    }

    public EMConversation getConversation(String username, EMConversation.EMConversationType type,
                                          boolean createIfNotExists) {
        Map<String, EMConversation> conversations = conversations();
        EMConversation conversation = conversations.get(username);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(username, type);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    public boolean deleteConversation(String username, boolean deleteMessages) {
        // deleteMessages is ignored in this stub, and the conversation's messages go with it
        // either way; the SDK removes the stored messages only when it is true.
        return conversations().remove(username) != null;
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * In this stub, onSuccess runs on the caller's thread before sendMessage returns, and onError
     * and onProgress never run; the SDK sends in the background and reports from its own thread.
     */
    public void sendMessage(EMMessage message) {
        getConversation(message.getTo(), EMConversation.EMConversationType.Chat, true).appendMessage(message);
        EMCallBack callback = message.getMessageStatusCallback();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * This stub only ever calls onMessageReceived, from receiveTextMessage. The SDK also reports
     * command messages, read and delivery acknowledgements, and message changes.
     */
    public void addMessageListener(EMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * Stand-in call: the user {@code from} sends the logged-in user a text message. Returns once
     * the listeners have run.
     */
    public EMMessage receiveTextMessage(String from, String text) {
        final EMMessage message = new EMMessage(from, EMClient.getInstance().getCurrentUser(),
                EMMessage.Direct.RECEIVE, new EMTextMessageBody(text));
        getConversation(from, EMConversation.EMConversationType.Chat, true).appendMessage(message);
        EMClient.runOnWorker(new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener listener : messageListeners) {
                    listener.onMessageReceived(Collections.singletonList(message));
                }
            }
        });
        return message;
    }
}
