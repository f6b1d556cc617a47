package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * Stand-in for the chat service's UI kit: its entry point. The application calls
 * init(context, null) once at start-up, after starting EMClient itself.
 */
public class EaseUI {
    private static final EaseUI instance = new EaseUI();

    private EaseUserProfileProvider userProvider;

    public static EaseUI getInstance() {
        return instance;
    }

    /**
     * @param options when given, the kit starts EMClient with them; null when the app has done so
     */
    public void init(Context context, EMOptions options) {
        if (options != null) {
            EMClient.getInstance().init(context, options);
        }
        userProvider = null;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    /**
     * Supplies the name and avatar that the kit shows for a user.
     */
    public interface EaseUserProfileProvider {
        /**
         * @return the user's profile, or null when it is not known
         */
        EaseUser getUser(String username);
    }
}
