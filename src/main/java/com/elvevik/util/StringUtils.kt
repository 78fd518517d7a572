/*
 * String checks and conversions: emptiness, an 11-digit phone number check, UTF-8 URL encoding and
 * decoding, and masking the middle of a phone number.
 */
package com.elvevik.util

import com.elvevik.utils.ConvertUtils
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.regex.Pattern

class StringUtils {
    companion object{


        /**
         * Returns true if this string is null or consists of zero characters.
         */

        val CharSequence?.isEmpty: Boolean
            get() = this == null || length == 0

        /**
         * True for null or length 0; a string of spaces counts as non-empty.
         */
        @JvmName("isEmptyText") fun isEmpty(str: CharSequence?) = str.isEmpty



        fun isPhoneNumber(phone: String?): Boolean {
            // Matches 11 digits that start with 1 followed by a digit from 2 to 9, e.g.
            // "13812345678"; the pattern is compiled on each call.
            val pattern = Pattern.compile("^((17[0-9])|(13[0-9])|(15[0-9])|(18[0-9])|(19[0-9])|(14[0-9])|(16[0-9])|(12[0-9]))\\d{8}\$", Pattern.CASE_INSENSITIVE)
            val matcher = pattern.matcher(phone)
            return matcher.matches()
        }




        // 对中文进行 URL 编码
        fun urlEncode(input: String?): String {
            // URLEncoder turns spaces into "+".
            return URLEncoder.encode(input, "UTF-8")
        }

        // 对 URL 编码进行解码
        fun urlDecode(input: String?): String {
            return URLDecoder.decode(input, "UTF-8")
        }

        fun maskPhone(phone: String?): String? {
            return if (!ConvertUtils.isNullOrEmpty(phone)) {
                // Keeps the first three characters and everything from index 7, so "13812345678"
                // gives "138****5678". A shorter non-empty number gives "", and input that
                // ConvertUtils.isNullOrEmpty flags is returned unchanged.
                if (phone!!.length >= 11) {
                    phone.substring(0, 3) + "****" + phone.substring(7, phone.length)
                } else ""
            } else phone
        }




    }
}
