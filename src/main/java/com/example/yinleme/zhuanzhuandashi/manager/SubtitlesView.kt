package com.example.yinleme.zhuanzhuandashi.manager

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.example.yinleme.zhuanzhuandashi.R

/** An overlay's frame: its content inside a dashed border, with a delete button on the corner. */
open class SubtitlesView(context: Context, content: View) : FrameLayout(context) {
    protected val delete = ImageView(context)

    init {
        val pad = ConvertUtils.dp2px(8f)
        background = GradientDrawable().apply { setStroke(2, Color.WHITE, 8f, 6f) }
        addView(content, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { setMargins(pad, pad, pad, pad) })
        delete.setImageResource(R.drawable.delete_icon)
        addView(delete, LayoutParams(2 * pad, 2 * pad, Gravity.END or Gravity.TOP))
    }

    /** Drops the border and the delete button, so that a snapshot shows the content alone. */
    fun cancelbg() {
        background = null
        delete.visibility = View.GONE
    }
}
