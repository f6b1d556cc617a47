/*
 * Shows a full-screen focusable popup with update details from an UpdateBean: its introduct text,
 * its name after a version label and "V", and its size after a size label. The confirm text calls
 * UpdateListener.update without dismissing the popup. The close icon only dismisses.
 */
package com.fentebex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.bean.update.UpdateBean;
import com.fentebex.callback.widget.UpdateListener;

public class UpdatePopWindows extends PopupWindow {
	
	private TextView contentText;
	private View contentView;
	private TextView sureText;
	private TextView titleText;
	private ImageView closeIcon;
	private TextView versionNameText;
	private TextView sizeText;
	private UpdateListener updateListener;
	private UpdateBean updateBean;
	
	public UpdatePopWindows(Context context, UpdateBean updateBean){
		super(context);
		// Stored before initViews, which reads its fields to fill the texts, so a null updateBean
		// fails there.
		this.updateBean = updateBean;
		initViews(context);
	}
	
	private void initViews(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popwindow_update, null);
		contentText = (TextView) contentView.findViewById(R.id.tv_content);
		sureText = (TextView) contentView.findViewById(R.id.tv_sure);
		titleText =  (TextView) contentView.findViewById(R.id.tv_title);
		closeIcon = (ImageView) contentView.findViewById(R.id.iv_close);
		versionNameText = (TextView) contentView.findViewById(R.id.tv_version_name);
		sizeText = (TextView) contentView.findViewById(R.id.tv_size);
		contentText.setText(updateBean.introduct);
		versionNameText.setText("最新版本号：V"+updateBean.name);
		sizeText.setText("最新版本大小："+updateBean.size);
		// Lets the popup extend past the screen edges, so the backdrop is not clipped to the
		// screen bounds.
		setClippingEnabled(false);
		setContentView(contentView);
		setAnimationStyle(R.style.alpha_anim_style);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Scales the color's 0xb0 (176) alpha to about 176 × 80 / 256 ≈ 55.
		getBackground().setAlpha(80);
		sureText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Called without a null check, so setUpdateListener must run before the confirm
				// text is tapped.
				updateListener.update();
			}
		});
		closeIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	public void setUpdateListener(UpdateListener updateListener){
		this.updateListener = updateListener;
	}
}
