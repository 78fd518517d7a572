package com.elvevik.utils

import com.elvevik.util.StringUtils
import java.text.DecimalFormat

/**
 * Null and empty both become an empty string, so callers never get null.
 */
fun String?.ifStringNullReturn(): String =
    if (this != null && !StringUtils.isEmpty(this)) this.toString() else ""
fun isNullOrEmpty(str: String?): Boolean =
    str.isNullOrEmpty()

/**
 * Rounds to four places, so 1.23456 becomes 1.2346.
 */
fun Double.keepFourDecimalValue():Double = DecimalFormat("0.0000").format(this).toDouble()

/**
 * Null or empty gives 0.0, but other non-numeric text throws NumberFormatException.
 */
fun String?.setDoubleValue(): Double = if(StringUtils.isEmpty(this) || this==null) 0.0 else
    this.toDouble()

fun Double.setStringOneValue():Double = DecimalFormat("0.0 ").format(this).toDouble()

fun String?.setLongValue(): Long = if(StringUtils.isEmpty(this) || this==null) 0 else
    this.toLong()
