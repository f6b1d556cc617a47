package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the chat service's UI kit: the base of the screens that host its fragments.
 */
public class EaseBaseActivity extends FragmentActivity {
}
