/*
 * Reads the city name from AppPrefs2 on every call; nothing is kept here.
 */
package com.elvevik.util

/**
 * 定位得到的城市名(CityLocator.selectCity 存入)
 */
object AppStore {
    fun getCity() = AppPrefs2.city
}
