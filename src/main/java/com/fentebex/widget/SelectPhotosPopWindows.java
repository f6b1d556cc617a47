/*
 * Builds a full-screen focusable popup over a dimmed backdrop offering take-photo, pick-photo and
 * cancel actions. The first two dismiss the popup and then call the matching SelectPhotoListener
 * method, so setSelectPhotoListener must run before either is tapped. Cancel only plays the exit
 * slide and dismisses. topLayout starts sliding in from the bottom when the popup is constructed.
 */
package com.fentebex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentebex.R;

public class SelectPhotosPopWindows extends PopupWindow {

	private View contentView;
	private SelectPhotoListener photoListener;
	private Animation inAnimation;
	private Animation outAnimation;
	private TextView cancelText;
	private TextView takePhotoText;
	private TextView selectPhotoText;
	private LinearLayout topLayout;

	public SelectPhotosPopWindows(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater
				.inflate(R.layout.popwindow_select_photos, null);
		takePhotoText = (TextView) contentView.findViewById(R.id.tv_take_photo);
		selectPhotoText = (TextView) contentView
				.findViewById(R.id.tv_select_photo);
		cancelText = (TextView) contentView.findViewById(R.id.tv_cancel);
		topLayout = (LinearLayout) contentView.findViewById(R.id.ll_top);
		inAnimation = AnimationUtils.loadAnimation(context, R.anim.umeng_socialize_slide_in_from_bottom);
		// setFillAfter keeps topLayout at the animation's end position instead of snapping back
		// when it finishes.
		inAnimation.setFillAfter(true);
		outAnimation = AnimationUtils.loadAnimation(context, R.anim.umeng_socialize_slide_out_from_bottom);
		outAnimation.setFillAfter(true);
		setContentView(contentView);
		setAnimationStyle(R.style.alpha_anim_style);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// With focus and a background drawable set, the popup takes touches and the back key
		// dismisses it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Scales the color's own alpha of 0xb0 (176) by this value, to about 176 × 80 / 256 ≈ 55
		// of 255, so the backdrop is only lightly dimmed.
		getBackground().setAlpha(80);
		selectPhotoText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				photoListener.selectPhoto();
			}
		});
		takePhotoText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				photoListener.takePhoto();
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startExitAnimation();
				dismiss();
			}
		});
		startAnimation();
	}

	/**
	 * 拍照、选择监听器
	 * 
	 * @param photoListener
	 */
	public void setSelectPhotoListener(SelectPhotoListener photoListener) {
		this.photoListener = photoListener;
	}

	/**
	 * 执行入场动画
	 */
	public void startAnimation() {
		topLayout.startAnimation(inAnimation);
	}

	/**
	 * 执行出场动画
	 */
	private void startExitAnimation() {
		topLayout.startAnimation(outAnimation);
	}

	/**
	 * Receives the chosen action; the popup is already dismissed when either method runs.
	 */
	public interface SelectPhotoListener {
		public void takePhoto();

		public void selectPhoto();
	}
}
