package com.hyphenate;

/**
 * Stand-in for the hosted chat service's SDK: the reasons a connection is lost, as passed to
 * EMConnectionListener.onDisconnected.
 */
public class EMError {
    /** The account was deleted on the server. */
    public static final int USER_REMOVED = 1;
    /** The same account logged in on another device. */
    public static final int USER_LOGIN_ANOTHER_DEVICE = 2;
}
