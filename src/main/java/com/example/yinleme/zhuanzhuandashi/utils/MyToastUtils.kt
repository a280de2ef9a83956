/*
 * Shows a short or long toast against the application context; a null message shows as an empty
 * toast instead of throwing.
 */
package com.example.yinleme.zhuanzhuandashi.utils

import android.widget.Toast
import com.example.yinleme.zhuanzhuandashi.App

object MyToastUtils {
    @JvmStatic
    fun showToast(msg: String?) {
        Toast.makeText(App.getApp(), msg ?: "", Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showLongToast(msg: String?) {
        Toast.makeText(App.getApp(), msg ?: "", Toast.LENGTH_LONG).show()
    }
}
