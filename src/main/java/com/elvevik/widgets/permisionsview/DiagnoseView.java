/*
 * Runs a list of diagnose items one after another while the radar view scrolls to the current
 * item, then slides in the result list. startDiagnose prepares every item, builds the radar cards
 * and starts the first item. Each item reports through reporter, which stamps the result with the
 * item's icon and title, stores it and posts the next step on the handler, so that each item stays
 * on screen for at least 2 s. After the last item, showResults animates the radar out and the
 * results in. Once the view is detached, pending steps and late reports do nothing.
 */
package com.elvevik.widgets.permisionsview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.huayanglaobindriver.R;

import java.util.LinkedList;
import java.util.List;

public class DiagnoseView extends FrameLayout {
	public interface DiagnoseViewCallback {
	}

	public interface DiagnoseItem {
		/**
		 * Called for every item before any item is diagnosed.
		 */
		void prepare(Context context);

		/**
		 * The chain waits until reporter.report is called, and each call moves on by one item.
		 */
		void diagnose(Context context, ResultReporter reporter);

		int getIcon();
		String getTitle();
	}

	public interface ResultReporter {
		void report(DiagnoseResult result);
	}

	public DiagnoseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/** 雷达扫描动画 */
	private DiagnoseRadarView radarView;
	/** 检查结果列表 */
	private DiagnoseResultView resultView;
	/** 待检查项 */
	private List<DiagnoseItem> items;
	/** 正在检查的项 */
	private int currentIndex;
	/** 检查结果 */
	private List<DiagnoseResult> results = new LinkedList<DiagnoseResult>();
	/**
	 * Start time of the current item, used to keep each item on screen for at least 2 s.
	 */
	private long lastStepTime;
	/**
	 * Set on detach; after that, runNextItem and report return at once.
	 */
	private boolean detached = false;

	private void runNextItem() {
		if (detached) {
			return;
		}
		if (currentIndex >= items.size()) {
			showResults();
			return;
		}
		lastStepTime = System.currentTimeMillis();
		radarView.scrollToItem(currentIndex);
		items.get(currentIndex).diagnose(getContext(), reporter);
	}

	/**
	 * Bound to the looper of the thread that builds the view, so the next steps run on that
	 * thread.
	 */
	private Handler handler = new Handler();
	private ResultReporter reporter = new ResultReporter() {

		@Override
		public void report(DiagnoseResult result) {
			if (detached) {
				return;
			}
			// currentIndex still points at the reporting item here; it moves on only after the
			// result is stored.
			DiagnoseItem item = items.get(currentIndex);
			result.icon = item.getIcon();
			result.title = item.getTitle();
			results.add(result);
			long now = System.currentTimeMillis();
			// 每项至少显示2秒
			long nextStepTime = lastStepTime + 2000;
			currentIndex++;
			// An item started at t=1000 that reports at t=1500 waits 1500 ms; if it reports at
			// t=3500, the delay is max(0, -500) = 0 and the next step is posted at once.
			handler.postDelayed(nextStep, Math.max(0, nextStepTime - now));
		}
	};

	private Runnable nextStep = new Runnable() {

		@Override
		public void run() {
			runNextItem();
		}
	};

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_diagnose, this);
		radarView = findViewById(R.id.activity_diagnose_radar);
		resultView = findViewById(R.id.activity_diagnose_result);
	}

	private void showResults() {
		resultView.setVisibility(View.VISIBLE);
		resultView.setData(results);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}

		// Results begin one radar height lower and fully transparent.
		resultView.setTranslationY(radarView.getHeight());
		resultView.setAlpha(0);
		ValueAnimator va = ValueAnimator.ofFloat(0, 1);
		va.setDuration(500);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// With ratio 0.5 and a radar height of 800, the radar moves up 400 and is half
					// faded, while the results sit 400 down and half opaque; at 1 the results take
					// the radar's former place.
					float ratio = (float) animation.getAnimatedValue();
					float move = radarView.getHeight() * ratio;
					radarView.setTranslationY(-move);
					radarView.setAlpha(1 - ratio);
					resultView.setTranslationY(radarView.getHeight() - move);
					resultView.setAlpha(ratio);
				}
			}
		});
		va.start();
	}

	private void start() {
		runNextItem();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
	}

	/**
	 * 开始诊断
	 */
	public void startDiagnose(List<DiagnoseItem> items) {
		// A null or empty list does nothing, and no results are shown.
		if (items == null || items.isEmpty()) {
			return;
		}
		this.items = items;
		for (DiagnoseItem item : items) {
			item.prepare(getContext());
		}
		radarView.setItems(items);
		start();
	}

	/**
	 * Only stored; no code here calls it.
	 */
	private DiagnoseViewCallback callback;

	public void setDiagnoseViewCallback(DiagnoseViewCallback callback) {
		this.callback = callback;
	}
}
