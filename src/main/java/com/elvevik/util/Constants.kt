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
    }
}
