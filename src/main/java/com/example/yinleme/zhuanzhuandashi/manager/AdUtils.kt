package com.example.yinleme.zhuanzhuandashi.manager

import android.content.Context

/**
 * The build's variant and channel, and the ad state. This build is the main variant: no MaJia
 * variant is on, and no ad SDK is in the app, so no ad is ever initialised.
 */
object AdUtils {
    /** "main", or one of the MaJia variants "zzys", "zzpdf" and "pdf". */
    @JvmField
    var variant = "main"
    @JvmField
    var channel = "official"
    @JvmField
    var initAd1Success = false
    @JvmField
    var ANDRIOD_HOME_BANNER_1 = "normal"

    @JvmStatic
    fun isMaJia() = variant != "main"

    @JvmStatic
    fun isZZYSMaJia(context: Context?) = variant == "zzys"

    @JvmStatic
    fun isZZPDFMaJia(context: Context?) = variant == "zzpdf"

    /** Both PDF variants limit non-members to the free pages. */
    @JvmStatic
    fun isPDFMaJia(context: Context?) = variant == "pdf" || variant == "zzpdf"

    @JvmStatic
    fun isViVoChannel() = channel.contains("vivo")

    @JvmStatic
    fun isXiaoMiChannel() = channel.contains("xiaomi")

    /** No rewarded video can play while no ad SDK is initialised. */
    @JvmStatic
    fun isNoVideo() = !initAd1Success
}
