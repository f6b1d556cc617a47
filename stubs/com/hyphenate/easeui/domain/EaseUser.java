package com.hyphenate.easeui.domain;

/**
 * Stand-in for the chat service's UI kit: the name and avatar shown for a user.
 */
public class EaseUser {
    private final String nick;
    private String avatar;

    public EaseUser(String nick) {
        this.nick = nick;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
