/*
 * A single shared click listener whose onClick does nothing, reused wherever a button should
 * ignore taps.
 */
package com.elvevik.activity

import android.view.View

internal class EmptyClickListener private constructor() : View.OnClickListener {
    override fun onClick(v: View?) {
        // pass
    }

    companion object {
        //饿汉式单例1、恶汉式
        val instance = EmptyClickListener()


    }
}
