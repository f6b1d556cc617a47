package com.hyphenate.chat;

/**
 * Stand-in for the hosted chat service's SDK: told how a voice or video call goes. EMCallManager
 * calls it on the main thread.
 */
public interface EMCallStateChangeListener {
    enum CallState {CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED}

    enum CallError {ERROR_NONE, ERROR_NORESPONSE, ERROR_BUSY, ERROR_UNAVAILABLE}

    void onCallStateChanged(CallState callState, CallError error);
}
