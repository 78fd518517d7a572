package com.elvevik.util

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.elvevik.common.BaseApplication

@SuppressLint("StaticFieldLeak")
object TorchController {
    /**
     * Switches the torch on every back-facing camera that reports a flash. Front cameras and
     * cameras without a flash are left alone. No Context is passed in, because the camera service
     * comes from the application context.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setTorch(isOn: Boolean) {
        // 判断设备是否具备闪光灯功能
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val cameraManager = BaseApplication.appContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                val cameraIdList = cameraManager.cameraIdList

                for (cameraId in cameraIdList) {
                    val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                    val flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
                    val lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING)

                    // FLASH_INFO_AVAILABLE may be null, so it is compared with true.
                    if (flashAvailable == true && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                        cameraManager.setTorchMode(cameraId, isOn)
                    }
                }
            } catch (e: CameraAccessException) {
                e.printStackTrace()
            }
        }
    }

}
