/*
 * Puts an ImageView into the SubtitlesView frame; a tap on delete passes the frame and the image
 * to the listener.
 */
package com.example.yinleme.zhuanzhuandashi.manager

import android.content.Context
import android.widget.ImageView

/** A sticker's frame; its delete button calls the listener. */
class SubtitlesImageView(context: Context, val imageView: ImageView, listener: OnContentClickListener) : SubtitlesView(context, imageView) {
    interface OnContentClickListener {
        fun onClick(container: SubtitlesImageView, textView: ImageView)
    }

    /**
     * SubtitlesView's init has already run here, so delete exists and is attached.
     */
    init {
        delete.setOnClickListener { listener.onClick(this, imageView) }
    }
}
