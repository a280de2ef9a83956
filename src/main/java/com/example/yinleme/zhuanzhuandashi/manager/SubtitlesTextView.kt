package com.example.yinleme.zhuanzhuandashi.manager

import android.content.Context
import android.widget.TextView

/** A text overlay's frame; its delete button calls the listener. */
class SubtitlesTextView(context: Context, val textView: TextView, listener: OnContentClickListener) : SubtitlesView(context, textView) {
    interface OnContentClickListener {
        fun onClick(container: SubtitlesTextView, textView: TextView)
    }

    init {
        delete.setOnClickListener { listener.onClick(this, textView) }
    }
}
