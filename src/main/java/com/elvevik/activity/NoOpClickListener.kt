package com.elvevik.activity

import android.content.DialogInterface

/**
 * One shared instance for dialog buttons that need no action of their own.
 */
private object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // No-op
    }
}
