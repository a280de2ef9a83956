package com.example.yinleme.zhuanzhuandashi.utils

import android.graphics.Bitmap
import android.graphics.Canvas

object BitMapUtils {
    /** A copy of src with the watermark drawn over it at (left, top). */
    @JvmStatic
    fun createWaterMaskBitmap(src: Bitmap?, watermark: Bitmap, left: Int, top: Int): Bitmap? {
        if (src == null) return null
        val result = src.copy(Bitmap.Config.ARGB_8888, true)
        Canvas(result).drawBitmap(watermark, left.toFloat(), top.toFloat(), null)
        return result
    }
}
