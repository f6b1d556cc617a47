package com.fentebex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentebex.R;

public class LoadingDialog extends Dialog {

    private Context context;
    private String message;
    private TextView tipsText;
    private ImageView loadingImage;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.loading_dialog);
        this.context = context;
        this.message = message;
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        tipsText = (TextView) rootView.findViewById(R.id.tv_load_text);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        tipsText.setText(message);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Window alpha 0.6 makes the whole dialog partly transparent, text included.
        lp.alpha = 0.6f;
        window.setAttributes(lp);
        setContentView(rootView);
        loadingImage.setImageResource(R.drawable.loading);
        // The cast requires R.drawable.loading to be an animation-list drawable, or it throws.
        AnimationDrawable animationDrawable =  (AnimationDrawable) loadingImage.getDrawable();
        animationDrawable.start();
        this.setCancelable(false);
    }

    public void showTips(String message){
        // Before the first show tipsText is still null, so earlier calls are dropped and the
        // constructor's message is what appears.
        if (tipsText!=null){
            tipsText.setText(message);
        }
    }

}
