/*
 * Events go into a copy-on-write list that any thread may add to; getEvents returns a snapshot
 * copy.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the share/analytics service's analytics SDK: nothing is sent anywhere; page and
 * resume/pause events are recorded in memory, in order, as "pageStart:NAME", "pageEnd:NAME",
 * "resume:CLASS" and "pause:CLASS". getEvents() reads them.
 */
public class MobclickAgent {
    private static final List<String> events = new CopyOnWriteArrayList<>();

    public static void onPageStart(String page) {
        events.add("pageStart:" + page);
    }

    public static void onPageEnd(String page) {
        events.add("pageEnd:" + page);
    }

    public static void onResume(Context context) {
        events.add("resume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        events.add("pause:" + context.getClass().getSimpleName());
    }

    /**
     * Stand-in call: the events recorded so far, oldest first.
     */
    public static List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
