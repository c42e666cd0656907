/*
 * Holds the settings map handed to init() and reads the splash and banner on/off flags from it.
 */
package com.solneto.xbqad.utils

object AdConfig {
    var map : Map<String, String> = emptyMap()

    fun init(map : Map<String, String>) {
        this.map = map
    }

    fun showKaiping(): Boolean {
        // A missing key means shown; any other value than "true" in any letter case, such as "1",
        // means off.
        return (map["ad_show_kp"]?.lowercase())?.toBoolean() ?: true
    }

    fun showBanner(): Boolean {
        return (map["ad_show_banner"]?.lowercase())?.toBoolean() ?: true
    }
}
