/*
 * Builds its layout in code: a SurfaceView preview, an overlay view that draws the card frame, and
 * a shutter button. The camera opens only once the surface exists and camera permission is
 * granted, and it is released when the surface goes away. A shutter press captures a JPEG. A
 * background thread then decodes it, crops it to the same rectangle the overlay drew and writes it
 * to a file, and the UI thread returns the path or cancels.
 */
package com.elvevik.idcardcamera.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageButton
import java.io.File
import java.io.FileOutputStream

/**
 * 证件拍摄页
 * A landscape camera preview with an ID-card-shaped frame and a shutter. The picture is cut to the
 * frame, saved as JPEG and returned with CameraHelper.RESULT_CODE; leaving without one returns
 * RESULT_CANCELED.
 */
@Suppress("DEPRECATION")
class CardCameraActivity : Activity(), SurfaceHolder.Callback {

    private var camera: Camera? = null
    private var surfaceReady = false
    private var permissionAsked = false
    private lateinit var preview: SurfaceView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        preview = SurfaceView(this)
        preview.holder.addCallback(this)
        val stroke = 2 * resources.displayMetrics.density
        val frame = object : View(this) {
            private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                color = Color.WHITE
                strokeWidth = stroke
            }

            override fun onDraw(canvas: Canvas) {
                // The overlay fills the same FrameLayout as the preview, so its size equals the
                // preview's and this rectangle matches the crop computed later from the preview
                // size.
                canvas.drawRect(frameRect(width, height), paint)
            }
        }
        val shutter = ImageButton(this)
        shutter.setImageResource(android.R.drawable.ic_menu_camera)
        shutter.setOnClickListener { takePicture(shutter) }
        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)
        root.addView(preview, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        root.addView(frame, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        root.addView(shutter, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
        setContentView(root)
    }

    /** The frame has an ID card's proportions (85.6 x 54 mm) and 75% of the height, at most 80% of the width. */
    private fun frameRect(width: Int, height: Int): Rect {
        // For a 1920x1080 view, h = 810 and w = 1284, which is under 1536, so the result is
        // Rect(318, 135, 1602, 945). For a 1000-wide view, w is capped at 800 and h becomes 504,
        // giving Rect(100, 287, 900, 791).
        var h = height * 0.75f
        var w = h * 85.6f / 54f
        if (w > width * 0.8f) {
            w = width * 0.8f
            h = w * 54f / 85.6f
        }
        val left = ((width - w) / 2).toInt()
        val top = ((height - h) / 2).toInt()
        return Rect(left, top, left + w.toInt(), top + h.toInt())
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        openCamera()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    /**
     * Releasing here frees the camera when the activity leaves the screen; a new surfaceCreated
     * reopens it.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        camera?.release()
        camera = null
    }

    private fun openCamera() {
        // openCamera is reached from both surfaceCreated and the permission result, so it waits
        // until the surface exists and skips if a camera is already held.
        if (camera != null || !surfaceReady) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asks at most once, even if the surface is recreated while the dialog is up;
            // onRequestPermissionsResult later reopens the camera or cancels.
            if (!permissionAsked) requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)
            permissionAsked = true
            return
        }
        try {
            // Camera.open() returns null when there is no back-facing camera, and then the
            // activity ends with RESULT_CANCELED.
            val opened = Camera.open() ?: return cancel()
            camera = opened
            val parameters = opened.parameters
            if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }
            parameters.supportedPictureSizes?.maxByOrNull { it.width * it.height }?.let { parameters.setPictureSize(it.width, it.height) }
            // Changes to the fetched Parameters take effect only when they are assigned back.
            opened.parameters = parameters
            opened.setPreviewDisplay(preview.holder)
            opened.startPreview()
        } catch (e: Exception) {
            cancel()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array comes from an interrupted request and is treated like a
        // denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) openCamera() else cancel()
    }

    private fun takePicture(shutter: View) {
        val opened = camera ?: return
        // Blocks a second capture while this one is saved; it is never re-enabled because both
        // outcomes finish the activity.
        shutter.isEnabled = false
        // The sizes are read now because the callback runs later, and frameRect needs the same
        // numbers the overlay drew with.
        val width = preview.width
        val height = preview.height
        opened.takePicture(null, null) { data, _ ->
            Thread {
                val path = save(data, frameRect(width, height), width, height)
                runOnUiThread {
                    if (path == null) {
                        cancel()
                    } else {
                        setResult(CameraHelper.RESULT_CODE, Intent().putExtra(CameraHelper.IMAGE_PATH, path))
                        finish()
                    }
                }
            }.start()
        }
    }

    /** Cuts the picture to the frame (scaled from the preview's size to the picture's) and saves it; null on failure. */
    private fun save(data: ByteArray, frame: Rect, width: Int, height: Int): String? = try {
        val options = BitmapFactory.Options()
        // The bounds-only pass fills outWidth without allocating pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(data, 0, data.size, options)
        var sample = 1
        // Doubles the sample size until the decoded width is at most 2560. A 4000-wide picture
        // gives sample 2 and a width of 2000.
        while (options.outWidth / sample > 2560) sample *= 2
        options.inSampleSize = sample
        options.inJustDecodeBounds = false
        val picture = BitmapFactory.decodeByteArray(data, 0, data.size, options)
        // The crop is scaled per axis. With a 2000x1500 picture and a 1920x1080 preview, Rect(318,
        // 135, 1602, 945) becomes x = 331, y = 187, width 1337 and height 1125.
        val sx = picture.width.toFloat() / width
        val sy = picture.height.toFloat() / height
        val x = (frame.left * sx).toInt()
        val y = (frame.top * sy).toInt()
        val card = Bitmap.createBitmap(picture, x, y,
            (frame.width() * sx).toInt().coerceAtMost(picture.width - x), (frame.height() * sy).toInt().coerceAtMost(picture.height - y))
        // Falls back to cacheDir when external storage is unavailable and getExternalFilesDir
        // returns null.
        val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: cacheDir
        dir.mkdirs()
        // The millisecond timestamp keeps each capture from overwriting an earlier file.
        val file = File(dir, "card_" + System.currentTimeMillis() + ".jpg")
        // use closes the stream even if compress throws.
        FileOutputStream(file).use { card.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        file.path
    } catch (e: Exception) {
        // Any decode, crop or write failure becomes null, which takePicture turns into a cancelled
        // result.
        null
    }

    /**
     * RESULT_CANCELED differs from CameraHelper.RESULT_CODE, so the caller can tell that no path
     * was returned.
     */
    private fun cancel() {
        setResult(RESULT_CANCELED)
        finish()
    }
}
