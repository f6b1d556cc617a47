/*
 * Drives a verification-code button from android.os.CountDownTimer. Each tick disables the button
 * and shows the seconds left, and the finish puts back the text captured at construction and
 * enables the button again.
 */
package com.fentebex.widget;

import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点击并显示剩余秒数，结束后恢复原文字并可再次点击
 */
public class CountDownTimer extends android.os.CountDownTimer {

    private TextView codeText;

    /**
     * 按钮原来的文字, such as 获取验证码
     */
    private CharSequence originalText;

    public CountDownTimer(long millisInFuture, long countDownInterval, TextView codeText) {
        super(millisInFuture, countDownInterval);
        this.codeText = codeText;
        // The text is captured only once, here, so any later change to the button's text is undone
        // when the timer finishes.
        this.originalText = codeText.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        codeText.setEnabled(false);
        // Adding 999 before dividing rounds up: 59001 ms left shows 60, and 1 ms left shows 1,
        // never 0.
        codeText.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        codeText.setText(originalText);
        codeText.setEnabled(true);
    }
}
