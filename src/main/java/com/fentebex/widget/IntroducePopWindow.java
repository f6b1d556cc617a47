package com.fentebex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentebex.R;

public class IntroducePopWindow extends PopupWindow {

    private View contentView;
    private TextView cancelText;
    private TextView confirmText;
    private TextView titleText;
    private NumberEditText contentEditText;

    public IntroducePopWindow(Context context) {
        super(context);
        // Inflated without a parent, so the layout root's own params are dropped and the popup's
        // MATCH_PARENT size governs.
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.popwindow_project_introduct, null);
        contentEditText = (NumberEditText) contentView.findViewById(R.id.et_content);
        titleText = (TextView) contentView.findViewById(R.id.tv_title);
        cancelText = (TextView) contentView.findViewById(R.id.tv_cancel);
        confirmText = (TextView) contentView.findViewById(R.id.tv_confirm);
        initClickListeners();
        setContentView(contentView);

        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.alpha_anim_style);
        // Focusable so the edit field can take keyboard input; with a background set, outside
        // touches also dismiss.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // Alpha 60 gives a much lighter dim than the guide overlay uses.
        getBackground().setAlpha(60);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public String getEditTextContent() {
        return contentEditText.getEditTextContent();
    }

    public void setContentHintText(String Text) {
        contentEditText.setHintText(Text);
    }

    public void setContentText(String Text) {
        // A null text leaves whatever the field already holds.
        if (Text != null) {
            contentEditText.setText(Text);
        }
    }

    public void setMaxText(int number) {
        contentEditText.setMaxText(number);
    }

    private void initClickListeners() {
        // Confirm and cancel behave the same, so the caller gets the result only by calling
        // getEditTextContent.
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
