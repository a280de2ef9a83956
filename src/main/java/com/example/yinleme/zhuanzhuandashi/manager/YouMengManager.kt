package com.example.yinleme.zhuanzhuandashi.manager

import android.content.Context
import com.umeng.analytics.MobclickAgent

/** Analytics events of the conversion screens. */
class YouMengManager private constructor() {
    companion object {
        private val instance = YouMengManager()

        @JvmStatic
        fun getInstance() = instance
    }

    /** A file was opened for a tool. */
    fun sendFileDetails(context: Context?, type: String?) {
        MobclickAgent.onEvent(context, "file_details", hashMapOf("type" to (type ?: "")))
    }

    /** The membership prompt was shown for a tool. */
    fun sendVipHint(context: Context?, type: String?) {
        MobclickAgent.onEvent(context, "vip_hint", hashMapOf("type" to (type ?: "")))
    }
}
