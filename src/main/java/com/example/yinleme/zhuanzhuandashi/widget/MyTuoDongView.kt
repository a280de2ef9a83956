/*
 * The text counterpart of the sticker. It builds a 20sp TextView in the given colour, wraps it in
 * SubtitlesTextView with the delete listener, and adds it draggable within bounds. It keeps the
 * frame so later colour and text changes go to the frame's textView. Before show, the setters do
 * nothing and getTextView returns null.
 */
package com.example.yinleme.zhuanzhuandashi.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesTextView

/** A draggable text overlay over the image. */
class MyTuoDongView(context: Context) : FrameLayout(context) {
    private var content: SubtitlesTextView? = null

    fun show(text: String, color: Int, deleteListener: SubtitlesTextView.OnContentClickListener, clickListener: View.OnClickListener, bounds: View?) {
        val textView = TextView(context)
        textView.text = text
        textView.setTextColor(color)
        // textSize takes scaled pixels, so the text follows the user's font-size setting.
        textView.textSize = 20f
        val frame = SubtitlesTextView(context, textView, deleteListener)
        frame.setOnClickListener(clickListener)
        dragWithin(frame, bounds)
        addView(frame, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        content = frame
    }

    fun setTextColor(color: Int) {
        // After several show calls, only the latest frame is changed.
        content?.textView?.setTextColor(color)
    }

    fun setTextViewText(text: String) {
        content?.textView?.text = text
    }

    fun getTextView(): TextView? = content?.textView

    fun cancelbg() {
        content?.cancelbg()
    }
}
