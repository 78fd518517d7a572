/*
 * Checks the location providers and the accelerometer and reports them as one result whose
 * severity depends on which sub item fails.
 */
package com.elvevik.widgets.permisionsview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;

import com.huayanglaobindriver.R;
import com.elvevik.widgets.permisionsview.DiagnoseResult.DiagnoseState;
import com.elvevik.widgets.permisionsview.DiagnoseResult.DiagnoseSubItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位与传感器: GPS and network location must be on; the accelerometer helps the navigation.
 */
public class SensorDiagnoseItem implements DiagnoseView.DiagnoseItem {
	@Override
	public void prepare(Context context) {
	}

	@Override
	public void diagnose(Context context, DiagnoseView.ResultReporter reporter) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		List<DiagnoseSubItem> items = new ArrayList<DiagnoseSubItem>();
		// Only GPS counts as an Error; network location and the accelerometer are Warnings. So GPS
		// off gives Error, and GPS on with network off gives Warning.
		items.add(new DiagnoseSubItem(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? DiagnoseState.Ok : DiagnoseState.Error, "GPS定位未开启"));
		items.add(new DiagnoseSubItem(lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? DiagnoseState.Ok : DiagnoseState.Warning, "网络定位未开启"));
		// A null default sensor means the device has no accelerometer.
		items.add(new DiagnoseSubItem(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null ? DiagnoseState.Ok : DiagnoseState.Warning, "未检测到加速度传感器"));
		// The description names location services, the only checks here the user can switch on.
		reporter.report(DiagnoseResult.of("请打开定位服务", items));
	}

	@Override
	public int getIcon() {
		return R.drawable.diagnose_sensor;
	}

	@Override
	public String getTitle() {
		return "定位与传感器";
	}
}
