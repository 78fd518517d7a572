/*
 * Checks a set of runtime permissions and asks the system only for the ones not yet granted. The
 * user's answer comes back to the Activity's onRequestPermissionsResult with the given request
 * code.
 */
package com.elvevik.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** 动态权限申请工具。 */
public class PermissionUtils {

    /** 返回 true 表示权限已全部具备，false 表示已触发系统授权弹窗。 */
    public static boolean requestPermissions(Context context,
                                             int requestCode,
                                             String[] permissions) {
        List<String> permissionList = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(p);
            }
        }

        // When anything is missing the context is cast to Activity, so callers must pass an
        // Activity in that case. An empty or fully granted array returns true without showing a
        // dialog.
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(
                    (Activity) context,
                    permissionList.toArray(new String[permissionList.size()]),
                    requestCode);
            return false;
        }

        return true;
    }

}
