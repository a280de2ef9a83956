package com.example.yinleme.zhuanzhuandashi.manager

import com.liulishuo.filedownloader.FileDownloader

/** The font downloads of the watermark editor. */
class DownLoadManager private constructor() {
    companion object {
        private val instance = DownLoadManager()

        @JvmStatic
        fun getInstance() = instance
    }

    /** Stops the downloads under way. */
    fun clearDown() {
        FileDownloader.getImpl().pauseAll()
    }
}
