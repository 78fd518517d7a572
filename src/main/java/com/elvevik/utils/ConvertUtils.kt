/*
 * Text-to-number conversions that tolerate null and round doubles by formatting them. An object
 * offers static wrappers that forward to these functions. Parsing never throws: null, empty or
 * malformed text gives zero.
 */
package com.elvevik.utils

import com.elvevik.util.StringUtils
import java.text.DecimalFormat

fun String?.toNonEmptyString(): String =
    if (this != null && !StringUtils.isEmpty(this)) this.toString() else ""
fun isNullOrEmpty(str: String?): Boolean =
    str.isNullOrEmpty()

/**
 * Rounds to four places through text. For example, 1.23456 formats as "1.2346" and parses back.
 * DecimalFormat rounds half-even by default.
 */
fun Double.formatDecimal():Double = DecimalFormat("0.0000").format(this).toDouble()

/**
 * Null, empty or non-numeric text gives 0.0.
 */
fun String?.parseDoubleOrZero(): Double = if(StringUtils.isEmpty(this) || this==null) 0.0 else
    this.trim().toDoubleOrNull() ?: 0.0

/**
 * The trailing space in the pattern ends up in the text, for example 2.46 becomes "2.5 ". Parsing
 * drops the space again.
 */
fun Double.formatOneDecimal():Double = DecimalFormat("0.0 ").format(this).toDouble()

/**
 * Decimal text such as "3.5" gives 0, not 3, because toLongOrNull rejects a fraction.
 */
fun String?.parseLongOrZero(): Long = if(StringUtils.isEmpty(this) || this==null) 0 else
    this.trim().toLongOrNull() ?: 0

/**
 * The same conversions for callers that write ConvertUtils.x(value), Java included.
 */
object ConvertUtils {
    @JvmStatic fun toNonEmptyString(str: String?) = str.toNonEmptyString()
    @JvmStatic fun isNullOrEmpty(str: String?) = str.isNullOrEmpty()
    @JvmStatic fun isEmpty(str: String?) = str.isNullOrEmpty()
    @JvmStatic fun parseDoubleOrZero(str: String?) = str.parseDoubleOrZero()
    @JvmStatic fun parseLongOrZero(str: String?) = str.parseLongOrZero()
    @JvmStatic fun formatOneDecimal(value: Double) = value.formatOneDecimal()
    @JvmStatic fun formatDecimal(value: Double) = value.formatDecimal()
}
