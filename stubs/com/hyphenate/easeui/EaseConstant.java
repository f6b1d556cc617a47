package com.hyphenate.easeui;

/**
 * Stand-in for the chat service's UI kit: the keys of the chat screen's arguments.
 */
public class EaseConstant {
    public static final String EXTRA_USER_ID = "userId";
}
