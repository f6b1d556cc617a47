/*
 * Wraps an EditText and a counter TextView, inflated from one layout, into a single view that
 * shows how many characters have been typed out of a limit. A TextWatcher on the input updates the
 * "n/max" counter after each edit and trims the text when it exceeds maxLength. Call setMaxText
 * before the user types: maxLength starts at 0, and until it is set, every typed character is
 * removed again.
 */
package com.fentebex.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentebex.R;

/**
 * 带限制字符长度的输入框
 */
public class NumberEditText extends LinearLayout {

    private Context context;
    private int maxLength;
    private EditText editText;
    private TextView numberText;

    /**
     * 绑定布局
     */
    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.widget_edittext, this);
        editText = (EditText) view.findViewById(R.id.et_input);
        numberText = (TextView) view.findViewById(R.id.tv_text_num);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the last character is dropped, and the setText call re-enters this watcher.
                // For example, with max 10, pasting up to 13 characters sets the text to 12, then
                // 11, then 10 through repeated callbacks. The counter is written only on that
                // final pass and shows 10/10.
                if (s.length() > maxLength) {
                    editText.setText(s.toString().substring(0, s.length() - 1));
                    // setText puts the cursor at the start, so it is moved back to the end of the
                    // kept text.
                    editText.setSelection(editText.getText().length());
                } else {
                    numberText.setText(s.length() + "/" + maxLength);
                }
            }
        });
    }

    /**
     * 设置最多编辑字数
     */
    public void setMaxText(int maxLength) {
        this.maxLength = maxLength;
        // Always shows zero, even if text is already present; the real count appears only after
        // the next edit.
        numberText.setText("0/" + this.maxLength);
    }

    public String getEditTextContent() {
        return editText.getText().toString();
    }

    public void setHintText(String hintText) {
        editText.setHint(hintText);
    }

    /**
     * 设置内容
     */
    public void setText(String text) {
        // Goes through the watcher, so the counter and the length trim apply to text set here as
        // well.
        editText.setText(text);
    }

    public NumberEditText(Context context) {
        super(context);
        initView(context);
    }

    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
}
