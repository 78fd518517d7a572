/*
 * Non-cancelable dialog showing a QR code image view that callers can read. The back key and
 * outside taps are disabled, so the close button is the user's only way to dismiss it.
 */
package com.elvevik.widgets

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.ImageView
import com.huayanglaobindriver.R

/**
 * 二维码 Dialog
 */
class QrCodeDialog(context: Context) : Dialog(context) {
    private lateinit var closeButton: Button
    lateinit var qrCodeImage: ImageView
        private set

    init {
        setContentView(R.layout.dialog_shouqianba)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        bindViews()
    }

    private fun bindViews() {
        qrCodeImage = findViewById(R.id.iv_Qrcode)
        closeButton = findViewById(R.id.bt_close)
        closeButton.setOnClickListener {
            dismiss()
        }
    }
}
