/*
 * Builds a title bar from the widget_title layout with back, centre title and arrow, search,
 * camera and right-side controls. Clicks go to one onClick, which dispatches by view id to the
 * OnTitleCLickListener or, for the search icon, the OnSearchClickListener. A centre click turns
 * the arrow up, and showFindSortPopWindow turns it back down when the sort popup is dismissed. The
 * background image follows the "skin" key in ACache, read at construction and again in refreshBg.
 */
package com.fentebex.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.callback.widget.OnSearchClickListener;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.constant.list.SortFiled;
import com.fentebex.util.file.FileUtil;
import com.fentebex.util.store.ACache;

public class TitleWidget extends RelativeLayout implements View.OnClickListener {

	//自定义背景
	private ImageView bgImage;

	//透明状态栏
	private View statusView;

	//左返回
	private ImageView backIcon;

	//文字标题(居中)
	private TextView titleText;

	//居中下拉箭头
	private ImageView arrowIcon;

	//居中布局
	private LinearLayout centerLayout;

	//右侧图标
	private ImageView rightIcon;

	//右侧布局
	private LinearLayout rightLayout;

	//搜索按钮
	private ImageView searchIcon;

	//拍照搜索
	private LinearLayout cameraLayout;

	//拍照搜索
	private ImageView cameraIcon;

	//右侧文字
	private TextView rightText;

	//发现分类选择框	
	private FindSortPopWindow sortPopWindow;

	//左边布局
	private LinearLayout leftLayout;

	//标题栏点击事件
	private OnTitleCLickListener titleClickListener;

	//标题栏右侧搜索监听
	private OnSearchClickListener searchClickListener;

	//箭头动画
	private RotateAnimation arrowAnimation;

	/**
	 * Shared cache read for the "skin" and "loadType" keys.
	 */
	private ACache cache;

	private Context context;

	public TitleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
		// bindClickListeners must follow init, which finds the views it registers on.
		bindClickListeners();
	}


	public TitleWidget(Context context) {
		super(context);
		this.context = context;
		init(context);
		bindClickListeners();
	}


	private void init(Context context) {
		// Casts the context to Activity, so this widget must be created with an Activity context.
		cache = ACache.get(((Activity)context).getApplication());
		View view = LayoutInflater.from(context).inflate(
				R.layout.widget_title, this);
		backIcon  = (ImageView) view.findViewById(R.id.iv_back);
		bgImage = (ImageView) view.findViewById(R.id.iv_title_bg);
		leftLayout = (LinearLayout) view.findViewById(R.id.ll_title_left);
		rightLayout = (LinearLayout) view.findViewById(R.id.ll_title_right);
		titleText = (TextView) view.findViewById(R.id.tv_title_name);
		arrowIcon = (ImageView) view.findViewById(R.id.iv_arrow);
		cameraIcon = (ImageView) view.findViewById(R.id.iv_camera);
		rightText = (TextView) view.findViewById(R.id.tv_right);
		centerLayout = (LinearLayout) view.findViewById(R.id.ll_center);
		searchIcon = (ImageView) view.findViewById(R.id.iv_search);
		rightIcon = (ImageView) view.findViewById(R.id.iv_right);
		statusView = view.findViewById(R.id.view_status);
		cameraLayout = (LinearLayout) view.findViewById(R.id.ll_camera);
		sortPopWindow = new FindSortPopWindow(context, SortFiled.getFindSortFiled());
		// A null or "default" skin keeps the layout's own background. Any other name loads
		// title_bg.png from that skin's folder under the cache directory; if the file is missing,
		// decodeFile returns null and no image is drawn.
		if(cache.getAsString("skin")!=null && !cache.getAsString("skin").equals("default")){
			Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getCachDir(context)+"/skin/"+cache.getAsString("skin")+"/title_bg.png");
			BitmapDrawable bd= new BitmapDrawable(bitmap);
			bgImage.setBackgroundDrawable(bd);
		}
	}
	
	public View getView_status(){
		return statusView;		
	}

	private void bindClickListeners() {
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		rightIcon.setOnClickListener(this);
		cameraLayout.setOnClickListener(this);
	}

	public void refreshBg(){
		// Unlike init, an explicit "default" restores the built-in title_bg here, so switching
		// back from a skin works; a null skin leaves the current background.
		if(cache.getAsString("skin")!=null){
			if(!cache.getAsString("skin").equals("default")){
				Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getCachDir(context)+"/skin/"+cache.getAsString("skin")+"/title_bg.png");
				BitmapDrawable bd= new BitmapDrawable(bitmap);
				bgImage.setBackgroundDrawable(bd);
			}else{
				bgImage.setBackgroundResource(R.mipmap.title_bg);
			}
		}
	}
	public void setTitleCenterText(String name){
		titleText.setText(name);
	}

	public void setTitleRightText(String name){
		rightText.setText(name);
	}

	public void setTitleRightBg(int idRes){
		rightIcon.setImageResource(idRes);
		rightIcon.setVisibility(View.VISIBLE);
	}

	public void setArrowVisible(){
		arrowIcon.setVisibility(View.VISIBLE);
	}

	public void setBackArrowVisible(){
		leftLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * bindClickListeners does not register centerLayout, so centre clicks, with the arrow turn and
	 * onCenterClick, reach onClick only after this is called.
	 */
	public void setCenterClickAble(){
		centerLayout.setOnClickListener(this);
	}

	/**
	 * resId is a color resource id, resolved here to a color value.
	 */
	public void setTitleBackGroundColor(int resId){
		bgImage.setBackgroundColor(getResources().getColor(resId));
	}
	
	public ImageView getBg(){
		return bgImage;
	}
	
	public void setTitleLeftBackGround(int resId){
		backIcon.setBackgroundResource(resId);
	}

	public TextView getCenterTextView(){
		return titleText;
	}

	public String getCenterText(){
		return titleText.getText().toString();
	}
	
	public TextView getRightTextView(){
		return rightText;
	}

	public void setSearchVisible(){

		searchIcon.setVisibility(View.VISIBLE);
	}

	public void setCameraVisible(){

		cameraIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * alpha runs from 0 (clear) to 255 (opaque) and changes the background drawable in place.
	 */
	public void setTitleAlpha(int alpha){
		bgImage.getBackground().setAlpha(alpha);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_left:
			if(titleClickListener!=null){
				titleClickListener.onLeftClick();
			}
			break;
		case R.id.ll_center:
			rotateArrow(true);
			if(titleClickListener!=null){
				titleClickListener.onCenterClick();
			}
			break;
		case R.id.ll_title_right:
			if(titleClickListener!=null){
				titleClickListener.onRightClick();
			}
			break;
		// The camera area and the right icon both report as onRightClick, the same as the right
		// layout.
		case R.id.ll_camera:
			if(titleClickListener!=null){
				titleClickListener.onRightClick();
			}
			break;
		case R.id.iv_search:
			// Called without a null check, so setOnSearchClickListener must run before the search
			// icon is shown and tapped.
			searchClickListener.onSearch();
			break;
		case R.id.iv_right:
			if(titleClickListener!=null){
				titleClickListener.onRightClick();
			}
			break;
		}		
	}

	public void setOnTitleCLickListener(OnTitleCLickListener titleClickListener){
		this.titleClickListener = titleClickListener;
	}

	public void setOnSearchClickListener(OnSearchClickListener searchClickListener){
		this.searchClickListener = searchClickListener;
	}

	public FindSortPopWindow getFindSortPopWindow(){
		return sortPopWindow;
	}

	public void showFindSortPopWindow(View parent){
		// The item marked selected comes from the cached "loadType" value each time the popup
		// opens.
		sortPopWindow.setItemSelect(cache.getAsString("loadType"));
		sortPopWindow.setHeight();
		sortPopWindow.showAsDropDown(parent, 0,0);
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				rotateArrow(false);				
			}
		});

	}

	private void rotateArrow(boolean up){
		if(up){
			arrowIcon.setBackgroundResource(0);
			arrowIcon.setBackgroundResource(R.mipmap.ioc_arrow_up);
		}else{
			arrowIcon.setBackgroundResource(0);
			arrowIcon.setBackgroundResource(R.mipmap.ioc_arrow_down);
		}
		// The rotation is built once and reused. It turns the icon from -180 to 0 degrees about
		// its centre over 500 ms in both directions, while the swapped icon sets which way it ends
		// up pointing.
		if(arrowAnimation==null){
			arrowAnimation = new RotateAnimation(-180,     0,  
					Animation.RELATIVE_TO_SELF, 0.5f,  
					Animation.RELATIVE_TO_SELF, 0.5f);
			arrowAnimation.setDuration(500);  
			arrowAnimation.setFillAfter(true);  
		}
		// Clearing first lets a new click restart the shared animation from the beginning.
		arrowIcon.clearAnimation();
		arrowIcon.setAnimation(arrowAnimation);
		arrowAnimation.startNow();
	}

}
