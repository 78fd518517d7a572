/*
 * Shows a rotating background and a horizontal strip of status cards, one per diagnose item, each
 * with a title, a white-tinted icon and a spinning loading indicator. setItems inflates the cards
 * and sizes each one to the screen width minus side margins, which gives scrollToItem a fixed
 * pixel step per card. The strip ignores touches, so only scrollToItem moves it. Views whose
 * animations start here are collected in animatedViews, and those animations are cleared when the
 * view is detached.
 */
package com.elvevik.widgets.permisionsview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huayanglaobindriver.R;

import java.util.LinkedList;
import java.util.List;

public class DiagnoseRadarView extends FrameLayout {
	private View bgView;
	private LinearLayout statusContainer;
	private HorizontalScrollView statusScroll;
	/**
	 * Views with running animations; each is cleared and the list emptied in onDetachedFromWindow.
	 */
	private List<View> animatedViews = new LinkedList<View>();
	/**
	 * Scroll step per card in pixels, set by setItems; while it is still zero, scrollToItem always
	 * scrolls to the start.
	 */
	private int itemWidth;

	public DiagnoseRadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void addStatus(String status,int id) {
		ViewGroup item = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_diagnose_radar_status, statusContainer, false);
		TextView statusView = item.findViewById(R.id.view_diagnose_radar_status_status);
		statusView.setText(status);
		Drawable drawable=getResources().getDrawable(id);
		// mutate gives this drawable its own state, so the white tint does not carry over to other
		// drawables loaded from the same resource.
		drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		ImageView icon=item.findViewById(R.id.view_diagnose_radar_status_icon);
		icon.setImageDrawable(drawable);
		View loading = item.findViewById(R.id.view_diagnose_radar_status_loading);
		// Spins the loading view about its own centre once every 1.5 s, repeating until
		// onDetachedFromWindow clears it.
		RotateAnimation anim=new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1500);
		loading.startAnimation(anim);
		animatedViews.add(item);
		statusContainer.addView(item);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_diagnose_radar, this);
		bgView = findViewById(R.id.view_diagnose_radar_bg);
		statusContainer = findViewById(R.id.view_diagnose_radar_status_container);
		statusScroll = findViewById(R.id.view_diagnose_radar_status_scroll);
		// 禁止手动滑动
		statusScroll.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the user cannot drag the strip.
				return true;
			}
		});
	}

	/**
	 * Cards are appended to the container, so a second call adds a second set of cards.
	 */
	public void setItems(List<DiagnoseView.DiagnoseItem> items) {
		for (DiagnoseView.DiagnoseItem item : items) {
			addStatus(item.getTitle(),item.getIcon());
		}
		
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Point size=new Point();
		DisplayMetrics dm=new DisplayMetrics();
		Display display=wm.getDefaultDisplay();
		display.getMetrics(dm);
		int width=0;
		int height=0;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2){
			display.getSize(size);
			width=size.x;
			height=size.y;	
		}else{
			width=display.getWidth();
			height=display.getHeight();
		}
		
		// Converts 20 dp and 10 dp to pixels with rounding; at density 2 this gives hm 40 and vm
		// 20.
		int hm = (int) ((20) * dm.density + 0.5f);
		int vm = (int) ((10) * dm.density + 0.5f);
		// With a screen width of 1080, hm 40 and vm 20, each card is 1000 wide and itemWidth
		// becomes 1020, the distance between the left edges of neighbouring cards.
		itemWidth = width - hm * 2;
		int count = statusContainer.getChildCount();
		itemWidth+=vm;
		for (int i = 0; i < count; i++) {
			View child = statusContainer.getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
			lp.width = itemWidth-vm;
			// Only the first card gets the hm left margin and only the last gets the hm right
			// margin; a single card gets just the left margin.
			if (i == 0) {
				lp.leftMargin = hm;
				// Each card but the last carries the vm gap on its right side, so cards sit one
				// step apart.
				if (count >= 2) {
					lp.rightMargin = vm;
				}
			} else if (i == count - 1) {
				lp.rightMargin = hm;
			} else {
				lp.rightMargin = vm;
			}
		}
	}

	public void scrollToItem(int index) {
		// Card i starts at hm + i * itemWidth, so scrolling to i * itemWidth puts that card at the
		// left margin hm.
		statusScroll.smoothScrollTo(index * itemWidth, 0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Turns the background once every 2 s; this runs on every attach, and bgView is added to
		// animatedViews again each time.
		RotateAnimation anim=new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(2000);
		bgView.startAnimation(anim);
		animatedViews.add(bgView);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		for (View view : animatedViews) {
			view.clearAnimation();
		}
		animatedViews.clear();
	}
}
