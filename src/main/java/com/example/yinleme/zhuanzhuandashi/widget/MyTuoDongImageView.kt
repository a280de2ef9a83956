/*
 * Wraps the bitmap in an ImageView capped at 400 pixels per side, then boxes it in
 * SubtitlesImageView with the delete listener. dragWithin lets the finger move that frame inside
 * bounds, and a tap without movement reaches clickListener.
 */
package com.example.yinleme.zhuanzhuandashi.widget

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesImageView

/** A draggable sticker over the image. */
class MyTuoDongImageView(context: Context) : FrameLayout(context) {
    private var content: SubtitlesImageView? = null

    fun show(bitmap: Bitmap?, deleteListener: SubtitlesImageView.OnContentClickListener, clickListener: View.OnClickListener, bounds: View?) {
        val imageView = ImageView(context)
        imageView.setImageBitmap(bitmap)
        imageView.adjustViewBounds = true
        // The size caps only take effect because adjustViewBounds is on.
        imageView.maxWidth = 400
        imageView.maxHeight = 400
        val frame = SubtitlesImageView(context, imageView, deleteListener)
        frame.setOnClickListener(clickListener)
        dragWithin(frame, bounds)
        addView(frame, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Each show adds another frame; only the latest is kept, so cancelbg reaches that one
        // alone.
        content = frame
    }

    fun cancelbg() {
        content?.cancelbg()
    }
}
