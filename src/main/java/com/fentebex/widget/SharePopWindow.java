/*
 * Shows a full-screen focusable popup of six share targets over a dimmed backdrop. Every target
 * routes through this class's onClick to one OnShareClickListener, which tells them apart by the
 * clicked view's id, such as R.id.ll_wechat. The popup stays open after a target tap unless the
 * listener dismisses it. Taps on topDismissView or bottomDismissView only dismiss.
 */
package com.fentebex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fentebex.R;

public class SharePopWindow extends PopupWindow implements View.OnClickListener{
	
	private View contentView;
	
	private LinearLayout wechatLayout;
	
	private LinearLayout momentsLayout;
	
	private LinearLayout weiboLayout;
	
	private LinearLayout qqLayout;
	
	private LinearLayout qzoneLayout;
	
	private LinearLayout emailLayout;
	
	private View topDismissView;
	
	private View bottomDismissView;
	
	/**
	 * Must be set before any target is tapped, since onClick calls it without a null check.
	 */
	OnShareClickListener shareListener;
	
	public SharePopWindow(Context context){
		super(context);
		contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_share, null);
		initViews();
		initListeners();
	}
	
	private void initViews(){
		setContentView(contentView);
		wechatLayout = (LinearLayout) contentView.findViewById(R.id.ll_wechat);
		momentsLayout = (LinearLayout) contentView.findViewById(R.id.ll_wxcicle);
		weiboLayout = (LinearLayout) contentView.findViewById(R.id.ll_weibo);
		qqLayout = (LinearLayout) contentView.findViewById(R.id.ll_qq);
		qzoneLayout = (LinearLayout) contentView.findViewById(R.id.ll_q_zone);
		emailLayout = (LinearLayout) contentView.findViewById(R.id.ll_email);
		topDismissView = contentView.findViewById(R.id.v_1);
		bottomDismissView = contentView.findViewById(R.id.v_2);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.alpha_anim_style);
		// Lets the popup extend past the screen edges, so the full-screen backdrop is not clipped.
		setClippingEnabled(false);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Alpha 120 scales the color's 0xb0 (176) alpha to about 176 × 120 / 256 ≈ 82.
		getBackground().setAlpha(120);
	}
	
	private void initListeners(){
		wechatLayout.setOnClickListener(this);
		momentsLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		qzoneLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		topDismissView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		bottomDismissView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		shareListener.onClick(v);
	}
	
	public void setOnShareClickListener(OnShareClickListener shareListener){
		this.shareListener = shareListener;
	}
	
	public interface OnShareClickListener{
		public void onClick(View v);
	}
	
}
