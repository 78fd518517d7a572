/*
 * A read-only, small, five-star rating bar; setStarMark sets the rating shown, and as an indicator
 * it ignores touches.
 */
package com.elvevik.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.RatingBar

/**
 * 评分星级(只读)
 */
class StarBar(context: Context, attrs: AttributeSet?) : RatingBar(context, attrs, android.R.attr.ratingBarStyleSmall) {
    init {
        setIsIndicator(true)
        numStars = 5
    }

    fun setStarMark(mark: Float) {
        rating = mark
    }
}
