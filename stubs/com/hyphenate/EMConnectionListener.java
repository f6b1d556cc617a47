package com.hyphenate;

/**
 * Stand-in for the hosted chat service's SDK: told when the connection to the chat server is made
 * or lost. EMClient.disconnect(int) plays the server's part of dropping it.
 */
public interface EMConnectionListener {
    void onConnected();

    /**
     * @param error one of the EMError codes
     */
    void onDisconnected(int error);
}
