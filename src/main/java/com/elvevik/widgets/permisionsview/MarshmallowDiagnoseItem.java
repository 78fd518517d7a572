/*
 * Checks two system conditions and reports them as one result. Both failures are Warnings, so this
 * item is never worse than Warning.
 */
package com.elvevik.widgets.permisionsview;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.huayanglaobindriver.R;
import com.elvevik.widgets.permisionsview.DiagnoseResult.DiagnoseState;
import com.elvevik.widgets.permisionsview.DiagnoseResult.DiagnoseSubItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Android 6.0+ 系统设置: the app must be exempt from battery optimisation to keep listening in the
 * background, and the screen should stay interactive for new orders.
 */
public class MarshmallowDiagnoseItem implements DiagnoseView.DiagnoseItem {
	/**
	 * Nothing needs setting up before diagnose.
	 */
	@Override
	public void prepare(Context context) {
	}

	@Override
	public void diagnose(Context context, DiagnoseView.ResultReporter reporter) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		List<DiagnoseSubItem> items = new ArrayList<DiagnoseSubItem>();
		// Below Android 6.0 there is no battery optimisation to be exempt from, so the check
		// counts as Ok there, and the short circuit keeps the API 23 call off older devices.
		boolean ignoring = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || pm.isIgnoringBatteryOptimizations(context.getPackageName());
		items.add(new DiagnoseSubItem(ignoring ? DiagnoseState.Ok : DiagnoseState.Warning, "未允许应用忽略电池优化，后台听单可能被系统停止"));
		// Each sub item's text states the problem; isInteractive being false means the screen was
		// off when the check ran.
		items.add(new DiagnoseSubItem(pm.isInteractive() ? DiagnoseState.Ok : DiagnoseState.Warning, "屏幕已关闭，新订单需要唤醒屏幕"));
		reporter.report(DiagnoseResult.of("请在系统设置中允许应用后台运行", items));
	}

	@Override
	public int getIcon() {
		return R.drawable.diagnose_system;
	}

	@Override
	public String getTitle() {
		return "系统设置";
	}
}
