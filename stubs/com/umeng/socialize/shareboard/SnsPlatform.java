/*
 * Holds no icons or platform, unlike the real class.
 */
package com.umeng.socialize.shareboard;

/**
 * Stand-in for the share/analytics service's share SDK: one entry of the share board, handed to
 * ShareBoardlistener.onclick.
 */
public class SnsPlatform {
    /** The entry's keyword: the platform's name, or the keyword of a button added with addButton. */
    public final String mKeyword;
    /** The word shown for the entry. */
    public final String mShowWord;

    public SnsPlatform(String keyword, String showWord) {
        this.mKeyword = keyword;
        this.mShowWord = showWord;
    }
}
