/*
 * Maps a recognition response whose words_result holds four entries (address, ID number, name and
 * sex). Each entry is reduced to a nullable words string.
 */
package com.elvevik.data.procotol

import com.google.gson.annotations.SerializedName

class BaiduIdCardZhengResp : CommonConfig() {
    var words_result: Words_result? = null
        private set

    inner class Words_result {
        /**
         * Each field's JSON key comes from its SerializedName label. Renaming the Kotlin field
         * keeps the binding, but changing the label breaks it, and the field then stays null.
         */
        @SerializedName("住址")
        var adress: Adress? = null
            private set

        inner class Adress {
            var words: String? = null
            private set
        }

        @SerializedName("公民身份号码")
        var idCard: IdCard? = null
            private set

        inner class IdCard {
            var words: String? = null
            private set
        }

        @SerializedName( "姓名")
        var name: Name? = null
            private set

        inner class Name {
            var words: String? = null
            private set
        }

        @SerializedName("性别")
        var sex: Sex? = null
            private set

        inner class Sex {
            var words: String? = null
            private set
        }
    }
}
