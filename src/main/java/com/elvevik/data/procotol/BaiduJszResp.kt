/*
 * Maps a recognition response whose words_result yields two words strings: the date under the
 * first key and the value under the 至 key.
 */
package com.elvevik.data.procotol

import com.google.gson.annotations.SerializedName

class BaiduJszResp : CommonConfig() {
    var words_result: Words_result? = null
        private set

    inner class Words_result {
        @SerializedName("初次领证日期")
        var chuciLingzheng: ChuciLingzheng? = null
            private set

        inner class ChuciLingzheng {
            var words: String? = null
            private set
        }

        /**
         * Bound to the single-character key shown, so youxiaoqi receives whatever text the
         * response places under that key.
         */
        @SerializedName("至")
        var youxiaoqi: Youxiaoqi? = null
            private set

        inner class Youxiaoqi {
            var words: String? = null
            private set
        }
    }
}
