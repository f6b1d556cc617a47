package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the hosted chat service's SDK: one chat message, sent by the logged-in user or
 * received from another one.
 */
public class EMMessage {
    public enum Direct {SEND, RECEIVE}

    /** Keeps message times strictly increasing, so that the newest message is always last. */
    private static final AtomicLong lastTime = new AtomicLong();

    private final String msgId = UUID.randomUUID().toString();
    private final String from;
    private final String to;
    private final Direct direct;
    private final EMMessageBody body;
    private final long msgTime;
    private volatile boolean unread;
    private EMCallBack statusCallback;

    EMMessage(String from, String to, Direct direct, EMMessageBody body) {
        this.from = from;
        this.to = to;
        this.direct = direct;
        this.body = body;
        this.unread = direct == Direct.RECEIVE;
        long now = System.currentTimeMillis();
        long prev;
        long next;
        do {
            prev = lastTime.get();
            next = Math.max(now, prev + 1);
        } while (!lastTime.compareAndSet(prev, next));
        this.msgTime = next;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, Direct.SEND,
                new EMTextMessageBody(content));
    }

    public static EMMessage createFileSendMessage(String localUrl, String fileName, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, Direct.SEND,
                new EMNormalFileMessageBody(localUrl, fileName));
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /**
     * @return the other side of the conversation: the receiver of a sent message, the sender of
     * a received one
     */
    public String getUserName() {
        return direct == Direct.SEND ? to : from;
    }

    public Direct direct() {
        return direct;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public boolean isUnread() {
        return unread;
    }

    void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.statusCallback = callback;
    }

    EMCallBack getMessageStatusCallback() {
        return statusCallback;
    }
}
