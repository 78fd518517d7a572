/*
 * Maps a recognition response whose words_result holds two date entries, and each entry exposes
 * only its words text.
 */
package com.elvevik.data.procotol

import com.google.gson.annotations.SerializedName

class BaiduIdCardFanResp : CommonConfig() {
    var words_result: Words_result? = null
        private set

    inner class Words_result {
        /**
         * Gson binds this field to the JSON key named here, not to the field name. Private setters
         * leave filling to deserialization.
         */
        @SerializedName("签发日期")
        var fzrq: Fzrq? = null
            private set

        inner class Fzrq {
            var words: String? = null
            private set
        }

        @SerializedName("失效日期")
        var sxrq: Sxrq? = null
            private set

        inner class Sxrq {
            var words: String? = null
            private set
        }
    }
}
