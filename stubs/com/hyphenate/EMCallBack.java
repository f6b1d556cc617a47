package com.hyphenate;

/**
 * Stand-in for the hosted chat service's SDK: the result callback of an asynchronous call
 * (login, sending a message).
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
