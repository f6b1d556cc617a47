package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the share/analytics service's share SDK: one per application (the application
 * calls UMShareAPI.get(context) at start-up). No platform app is opened: each share is recorded
 * here and reported to its listener as done. getShares() reads the record.
 */
public class UMShareAPI {
    private static UMShareAPI instance;

    private final Context context;
    private final List<ShareAction> shares = new CopyOnWriteArrayList<>();

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new UMShareAPI(appContext);
        }
        return instance;
    }

    void share(ShareAction action) {
        shares.add(action);
    }

    /**
     * Stand-in call: the shares made so far, oldest first.
     */
    public List<ShareAction> getShares() {
        return new ArrayList<>(shares);
    }

    /**
     * No platform app is opened, so no result comes back through here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
