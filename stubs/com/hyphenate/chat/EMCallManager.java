package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the hosted chat service's SDK: voice and video calls. No media flows and no other
 * device is reached. An outgoing call reports CONNECTING, then, unanswered, DISCONNECTED with
 * ERROR_NORESPONSE after NO_ANSWER_MILLIS, unless endCall() ends it first (ERROR_NONE).
 * Listeners are called on the main thread.
 *
 * Stand-in calls (the server's part): receiveIncomingCall(context, from, type) hands in a call from
 * another user; it is broadcast with getIncomingCallBroadcastAction() and the extras "from" and
 * "type" ("voice" or "video"). answerCall() then reports ACCEPTED; rejectCall() and endCall()
 * report DISCONNECTED. answerOutgoingCall() is the called user answering the current outgoing
 * call: it reports ACCEPTED and stops the no-answer timeout; endCall() then reports DISCONNECTED.
 */
public class EMCallManager {
    public static final long NO_ANSWER_MILLIS = 5000;

    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable noAnswer = new Runnable() {
        @Override
        public void run() {
            finishCall(CallError.ERROR_NORESPONSE);
        }
    };
    /** The other side of the current call; null when there is none. */
    private String peer;
    private boolean incoming;
    private boolean accepted;

    EMCallManager() {
    }

    public String getIncomingCallBroadcastAction() {
        return EMClient.getInstance().getContext().getPackageName() + ".action.INCOMING_CALL";
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    public void makeVoiceCall(String username) {
        makeCall(username);
    }

    public void makeVideoCall(String username) {
        // Here it does the same as makeVoiceCall: no camera or video stream is set up and the kind
        // of call is not kept, whereas the SDK's video call carries video.
        makeCall(username);
    }

    private void makeCall(String username) {
        handler.removeCallbacks(noAnswer);
        peer = username;
        incoming = false;
        accepted = false;
        report(CallState.CONNECTING, CallError.ERROR_NONE);
        handler.postDelayed(noAnswer, NO_ANSWER_MILLIS);
    }

    /**
     * Stand-in call: the user {@code from} calls the logged-in user; type is "voice" or "video".
     */
    public void receiveIncomingCall(Context context, String from, String type) {
        handler.removeCallbacks(noAnswer);
        peer = from;
        incoming = true;
        accepted = false;
        context.sendBroadcast(new Intent(getIncomingCallBroadcastAction())
                .putExtra("from", from)
                .putExtra("type", type));
    }

    public void answerCall() {
        accept(true);
    }

    /**
     * Stand-in call: the called user answers the current outgoing call.
     */
    public void answerOutgoingCall() {
        accept(false);
    }

    private void accept(boolean incomingCall) {
        if (peer != null && incoming == incomingCall && !accepted) {
            handler.removeCallbacks(noAnswer);
            accepted = true;
            report(CallState.ACCEPTED, CallError.ERROR_NONE);
        }
    }

    public void rejectCall() {
        if (peer != null && incoming && !accepted) {
            finishCall(CallError.ERROR_NONE);
        }
    }

    public void endCall() {
        if (peer != null) {
            finishCall(CallError.ERROR_NONE);
        }
    }

    private void finishCall(CallError error) {
        handler.removeCallbacks(noAnswer);
        peer = null;
        report(CallState.DISCONNECTED, error);
    }

    private void report(final CallState state, final CallError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EMCallStateChangeListener listener : listeners) {
                    listener.onCallStateChanged(state, error);
                }
            }
        });
    }
}
