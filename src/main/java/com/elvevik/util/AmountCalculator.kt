/*
 * Sums and formats money values. sumToString adds Double fees into a one-decimal string.
 * addAmounts cleans two loosely formatted amount strings with normalizeAmount and adds them as
 * BigDecimal.
 */
package com.elvevik.util

import com.elvevik.utils.ConvertUtils
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.regex.Pattern

/**
 * 金额计算与格式化
 */
object AmountCalculator {

    private fun newFormat(pattern: String): DecimalFormat = DecimalFormat(pattern)

    private val formatter: DecimalFormat = newFormat("0.00")
    private val pattern = Pattern.compile("[^-0-9.]")

    /**
     * 将金额字符串规范化
     * @param raw 原始金额字符串，可能为 null、空串或包含非数字字符
     * @return 清洗后的金额字符串，无效时返回 "0.00"
     */
    private fun normalizeAmount(raw: String?): String {
        if (raw.isNullOrEmpty()) return "0.00"
        // Drops every character other than digits, '.' and '-', so "¥1,234.5 " becomes "1234.5".
        val cleaned = pattern.matcher(raw).replaceAll("").trim()
        return cleaned.ifEmpty { "0.00" }
    }

    /** 累加各项费用（不含 highwayFee） */
    fun sumToString(
        waitFee: Double, airportFee: Double,
        amount: Double, deposit: Double, depositFee: Double, highwayFee: Double, parkingFee: Double,
    ): String {
        return ConvertUtils.formatOneDecimal(waitFee + airportFee + amount + deposit + depositFee + parkingFee).toString()
    }

    /** 相加金额字符串 */
    fun addAmounts(amount: String?, pundAmount: String?): String {
        val value = BigDecimal(normalizeAmount(amount))
        val augend = BigDecimal(normalizeAmount(pundAmount))
        // Formats with two decimals, e.g. "12.5" plus null gives 12.5 + 0.00, printed as "12.50".
        return formatter.format(value.add(augend))
    }
}
