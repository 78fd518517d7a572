/*
 * Encodes the text into a ZXing bit matrix of the requested size and turns that matrix into an
 * ARGB pixel array and a bitmap. When a logo is given, it is drawn on a mutable copy of that
 * bitmap.
 */
package com.elvevik.util

import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

/**
 * 二维码图片
 */
object QrCodeGenerator {
    /**
     * content 按 charset 编码；errorCorrection 为纠错级别(L/M/Q/H)，margin 为留白格数。
     * 深色格用 colorBlack(给了 blackBitmap 时取它对应位置的颜色)，浅色格用 colorWhite；
     * logo 不为空时按宽度的 logoPercent 画在正中。内容为空或编码失败时返回 null。
     */
    fun createQrCode(
        content: String, width: Int, height: Int, charset: String, errorCorrection: String, margin: String,
        colorBlack: Int, colorWhite: Int, logo: Bitmap?, logoPercent: Float, blackBitmap: Bitmap?
    ): Bitmap? {
        if (content.isEmpty()) return null
        return try {
            val hints = mapOf(
                EncodeHintType.CHARACTER_SET to charset,
                EncodeHintType.ERROR_CORRECTION to errorCorrection,
                EncodeHintType.MARGIN to margin
            )
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            // Scaled to the output size so that getPixel(x, y) stays in range for every cell.
            val black = blackBitmap?.let { Bitmap.createScaledBitmap(it, width, height, false) }
            // Pixels are in row-major order: index i is the cell x = i % width, y = i / width, so
            // with width 3 index 4 is the cell (1, 1).
            val pixels = IntArray(width * height) {
                val x = it % width
                val y = it / width
                if (matrix[x, y]) black?.getPixel(x, y) ?: colorBlack else colorWhite
            }
            val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
            if (logo == null) bitmap else addLogo(bitmap, logo, logoPercent)
        } catch (e: WriterException) {
            null
        }
    }

    private fun addLogo(qr: Bitmap, logo: Bitmap, logoPercent: Float): Bitmap {
        // createBitmap from a pixel array gives an immutable bitmap, so a mutable copy is needed
        // before a Canvas can draw on it.
        val result = qr.copy(Bitmap.Config.ARGB_8888, true)
        val scale = qr.width * logoPercent / logo.width
        val canvas = Canvas(result)
        // The logo is drawn centred at full size on a canvas scaled about the centre. A 400-pixel
        // code, a 100-pixel logo and 0.2 give a scale of 0.8, so the logo spans pixels 160 to 240,
        // 80 pixels wide.
        canvas.scale(scale, scale, qr.width / 2f, qr.height / 2f)
        canvas.drawBitmap(logo, (qr.width - logo.width) / 2f, (qr.height - logo.height) / 2f, null)
        return result
    }
}
