/*
 * Bitmap helpers for drawing centered text onto a copy of an image, centering an image on a new
 * canvas, scaling, size checks and Base64 conversion. addWatermark sizes a Paint with dpToPx and
 * measures the text. It works out a centered x and a bottom-relative baseline, then hands them to
 * drawText, which draws on a mutable copy so the source bitmap is not changed. compressToSize and
 * isLargerThanKb both measure size by compressing into an in-memory stream. The helpers share no
 * state, so they can be called in any order.
 */
package com.elvevik.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.util.Base64
import androidx.annotation.NonNull
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

class BitmapUtils {

    companion object {

        private fun drawText(
            context: Context,
            bm: Bitmap,
            text: String,
            paint: Paint,
            bound: Rect,
            x: Int,
            y: Int
        ): Bitmap {
            val bitmapConfig = bm.config

            paint.setDither(true)
            paint.setFilterBitmap(true)

            // copy() can't take a null config, so a bitmap whose config is null is copied as
            // ARGB_8888; the copy is mutable because Canvas can only draw into a mutable bitmap.
            var bmp = bm.copy(bitmapConfig ?: Bitmap.Config.ARGB_8888, true)
            var canvas = Canvas(bmp)
            // x is the left edge of the text and y is its baseline, so descenders hang below y.
            canvas.drawText(text, x.toFloat(), y.toFloat(), paint)
            return bmp
        }


        fun compressToSize(bitmap: Bitmap, maxSizeBytes: Int): ByteArray {
            val baos = ByteArrayOutputStream()
            var bmpByteArray: ByteArray
            // A lossless PNG is tried first; if it already fits within maxSizeBytes, the PNG bytes
            // are returned and the loop never runs.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
            bmpByteArray = baos.toByteArray()

            var quality = 100

            // Later tries are JPEG at quality 100, 90 and so on down to 20, nine tries in all. The
            // loop stops once a try fits or quality reaches 10, so the result can still exceed the
            // limit, and the bytes may be PNG or JPEG.
            while (bmpByteArray.size > maxSizeBytes && quality != 10) {
                baos.reset() // 重置 ByteArrayOutputStream
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
                bmpByteArray = baos.toByteArray() // 更新 bmpByteArray 的引用
                quality -= 10 // 降低质量参数以减小文件大小
            }

            return bmpByteArray
        }


        //dp转px
        fun dpToPx(context: Context, dp: Float): Int {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
            // density 2.75 gives 27.5 + 0.5 = 28.
            return (dp * scale + 0.5f).toInt()
        }


        /**
         * @param context Context used for the dp conversion.
         * @param src Source image that needs to add timestamp
         * @param timestamp The text to apply in the form of a timestamp.
         * @param size Text size in dp
         * @param color Color in Colour class form
         * @param imgHeight Distance of the text baseline from the bottom, in dp
         *
         * @return Bitmap A copy of src with the timestamp drawn on it.
         */
        fun addWatermark(
            context: Context,
            @NonNull src: Bitmap,
            @NonNull timestamp: String,
            size: Float,
            @NonNull color: Int,
            imgHeight: Float
        ): Bitmap {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = color
                textSize = dpToPx(context, size).toFloat()
            }
            val bound = Rect()
            // bound receives the text's pixel bounds at the chosen size; only its width is used,
            // for centering.
            paint.getTextBounds(timestamp, 0, timestamp.length, bound)
            // x centers the text: a 1080 px wide image with 400 px of text gives (1080 - 400) / 2
            // = 340. y puts the baseline imgHeight dp above the bottom edge.
            return drawText(
                context,
                src,
                timestamp,
                paint,
                bound,
                (src.width - bound.width()) / 2,
                src.height - dpToPx(context, imgHeight)
            )
        }

        /**
         * @param src Source image to center
         * @param newWidth bitmap new width
         * @param newHeight bitmap new height
         *
         * @return New bitmap with src drawn at its center
         */
        fun centerOnCanvas(
            @NonNull src: Bitmap,
            newWidth: Int,
            newHeight: Int
        ): Bitmap {
            val bitmap =
                Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
            val sourceWidth = src.width
            val sourceHeight = src.height
            // Offsets use integer division, so an odd difference rounds down: a width of 500 with
            // a 301 wide source gives 99. A source larger than the new size gets negative offsets
            // and is clipped on both sides.
            canvas.drawBitmap(
                src,
                ((newWidth - sourceWidth) / 2).toFloat(),
                ((newHeight - sourceHeight) / 2).toFloat(),
                paint
            )
            canvas.save()
            canvas.restore()
            return bitmap
        }

        fun fileToBase64(path: String): String {
            val file = File(path)
            val fileInputStream = FileInputStream(file)
            // The whole file goes into one buffer sized from its length.
            val buffer = ByteArray(file.length().toInt())
            fileInputStream.read(buffer)
            fileInputStream.close()
            // Base64.DEFAULT inserts line breaks into long output.
            return Base64.encodeToString(buffer, Base64.DEFAULT)
        }

        fun isLargerThanKb(bitmap: Bitmap, sizeInKb: Int): Boolean {
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val byteArray = stream.toByteArray()
            val sizeInBytes = byteArray.size
            // Integer division drops the remainder, so 2047 bytes counts as 1 KB and a sizeInKb of
            // 1 returns false. The size is that of a quality-100 JPEG, not the bitmap's memory
            // footprint.
            val sizeInWholeKb = sizeInBytes / 1024

            return sizeInWholeKb > sizeInKb
        }

        fun scaleBitmap(bitmap: Bitmap, expectedWidth: Double, expectedHeight: Double): Bitmap {
            val originalWidth = bitmap.width.toFloat()
            val originalHeight = bitmap.height.toFloat()

            val matrix = Matrix()
            // The factors map each side to the requested size: 200x100 to 100x100 gives 0.5 and
            // 1.0. The full source rect is used with filtering on, giving a new bitmap of about
            // the expected size.
            matrix.postScale(
                expectedWidth.toFloat() / originalWidth,
                expectedHeight.toFloat() / originalHeight
            )

            return Bitmap.createBitmap(
                bitmap,
                0,
                0,
                originalWidth.toInt(),
                originalHeight.toInt(),
                matrix,
                true
            )
        }


    }
}
