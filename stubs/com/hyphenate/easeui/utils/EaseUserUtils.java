package com.hyphenate.easeui.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * Stand-in for the chat service's UI kit: shows a user's name and avatar as the app's profile
 * provider gives them. A user without an avatar gets a plain grey square.
 */
public class EaseUserUtils {
    private static final int NO_AVATAR_COLOR = 0xFFB0BEC5;

    public static EaseUser getUserInfo(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        return provider == null ? null : provider.getUser(username);
    }

    public static String getUserNick(String username) {
        EaseUser user = getUserInfo(username);
        return user != null && user.getNick() != null ? user.getNick() : username;
    }

    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        EaseUser user = getUserInfo(username);
        ColorDrawable noAvatar = new ColorDrawable(NO_AVATAR_COLOR);
        // The kit reads an all-digit avatar as a drawable resource and falls back to its default
        // avatar image; this stub does neither.
        if (user != null && user.getAvatar() != null) {
            Glide.with(context).load(user.getAvatar()).placeholder(noAvatar).into(imageView);
        } else {
            imageView.setImageDrawable(noAvatar);
        }
    }
}
