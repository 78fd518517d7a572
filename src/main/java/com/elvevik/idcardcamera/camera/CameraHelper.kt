/*
 * Holds only the activity it was created from, so callers make one with from() where they need it.
 * The two constants form the result contract that CardCameraActivity writes and getResultPath
 * reads.
 */
package com.elvevik.idcardcamera.camera

import android.app.Activity
import android.content.Intent

/**
 * 证件相机
 * Opens the card-framed camera for result. The image comes back to the activity's onActivityResult
 * with requestCode = the type passed to openCamera and resultCode = [RESULT_CODE]; read it with
 * [getResultPath].
 */
class CameraHelper private constructor(private val activity: Activity) {

    /**
     * type is used only as the requestCode, which lets a caller that captures several cards tell
     * the results apart.
     */
    fun openCamera(type: Int) {
        activity.startActivityForResult(Intent(activity, CardCameraActivity::class.java), type)
    }

    companion object {
        const val RESULT_CODE = 0x11
        const val IMAGE_PATH = "image_path"

        @JvmStatic
        fun from(activity: Activity) = CameraHelper(activity)

        /** The saved image's path, or null when the result holds none. */
        @JvmStatic
        fun getResultPath(data: Intent?): String? = data?.getStringExtra(IMAGE_PATH)
    }
}
