package com.elvevik.util

//常用数字
class Constants {
    /**
     * Plain vals, not const, so Java callers read them through Constants.Companion getters.
     */
    companion object{
        val ZERO = 0
        val ONE = 1
        val TWO = 2

        // The server-switch choices, read from the manifest settings.
        fun externalUrl() = AppMetaData.readMetaData("EXTERNAL_URL")
        fun primaryTestUrl() = AppMetaData.readMetaData("PRIMARY_TEST_URL")
        fun secondaryTestUrl() = AppMetaData.readMetaData("SECONDARY_TEST_URL")
    }
}
