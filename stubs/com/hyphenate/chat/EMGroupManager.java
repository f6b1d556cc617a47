package com.hyphenate.chat;

/**
 * Stand-in for the hosted chat service's SDK: groups. The app creates and joins none, so there
 * are none to load.
 */
public class EMGroupManager {
    EMGroupManager() {
    }

    public void loadAllGroups() {
    }
}
