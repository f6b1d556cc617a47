package com.hyphenate.chat;

/**
 * Stand-in for the hosted chat service's SDK: told how a voice or video call goes. EMCallManager
 * calls it on the main thread.
 */
public interface EMCallStateChangeListener {
    enum CallState {CONNECTING, ACCEPTED, DISCONNECTED}

    enum CallError {ERROR_NONE, ERROR_NORESPONSE}

    void onCallStateChanged(CallState callState, CallError error);
}
