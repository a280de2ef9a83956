package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean

/** The batch hint's "go on with the checked file", from a row's checkbox. */
class PiLiangConvertListener(private val listener: FileListCheckedChangeListener, private val bean: FileInForBean?) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.adapter.handler.activity.getToIntent(bean)
    }
}

/** The batch hint's "go on with the checked file", from a row's tap. */
class PiLiangListener(private val listener: FileClickListener, private val bean: FileInForBean) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.activity.getToIntent(bean)
    }
}
