/*
 * An EditText forced to a single line in both constructors; the one-argument constructor passes a
 * null attribute set to the two-argument one.
 */
package com.fentebex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 单行输入框，标签文字由布局的 hint 给出
 */
public class EditTextBar extends EditText {

    public EditTextBar(Context context) {
        this(context, null);
    }

    public EditTextBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }
}
