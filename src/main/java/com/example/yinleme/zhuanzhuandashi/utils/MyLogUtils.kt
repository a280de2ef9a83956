/*
 * Thin wrappers over Log.d; testLog always logs under the tag "test".
 */
package com.example.yinleme.zhuanzhuandashi.utils

import android.util.Log

object MyLogUtils {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun testLog(msg: String) {
        Log.d("test", msg)
    }
}
