/*
 * Checks each permission in the table against the current grants and reports one sub item per
 * entry, in table order. A single denied permission makes the whole result Error.
 */
package com.elvevik.widgets.permisionsview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.huayanglaobindriver.R;
import com.elvevik.widgets.permisionsview.DiagnoseResult.DiagnoseState;
import com.elvevik.widgets.permisionsview.DiagnoseResult.DiagnoseSubItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用权限: each runtime permission the app needs to listen for and serve orders.
 */
public class PermissionDiagnoseItem implements DiagnoseView.DiagnoseItem {
	/**
	 * Each row pairs a manifest permission with the message shown for it; adding a row adds a sub
	 * item.
	 */
	private static final String[][] PERMISSIONS = {
			{Manifest.permission.ACCESS_FINE_LOCATION, "定位权限未开启"},
			{Manifest.permission.CAMERA, "相机权限未开启"},
			{Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限未开启"},
			{Manifest.permission.READ_PHONE_STATE, "电话状态权限未开启"},
			{Manifest.permission.CALL_PHONE, "拨打电话权限未开启"},
			{Manifest.permission.RECORD_AUDIO, "录音权限未开启"},
	};

	@Override
	public void prepare(Context context) {
	}

	@Override
	public void diagnose(Context context, DiagnoseView.ResultReporter reporter) {
		List<DiagnoseSubItem> items = new ArrayList<DiagnoseSubItem>();
		for (String[] permission : PERMISSIONS) {
			boolean granted = ContextCompat.checkSelfPermission(context, permission[0]) == PackageManager.PERMISSION_GRANTED;
			// A missing permission is always an Error, never a Warning, so denying only the camera
			// makes the result Error.
			items.add(new DiagnoseSubItem(granted ? DiagnoseState.Ok : DiagnoseState.Error, permission[1]));
		}
		reporter.report(DiagnoseResult.of("请在应用设置中开启以下权限", items));
	}

	@Override
	public int getIcon() {
		return R.drawable.diagnose_permission;
	}

	@Override
	public String getTitle() {
		return "应用权限";
	}
}
