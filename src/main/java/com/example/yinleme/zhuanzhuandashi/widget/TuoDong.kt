/*
 * Installs a touch listener that moves the view by its translation, clamped so it stays within the
 * bounds' width and height. On release it calls performClick only if no move step passed the touch
 * slop. The drag state lives in this closure, one copy per view.
 */
package com.example.yinleme.zhuanzhuandashi.widget

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Lets the finger drag the view inside the bounds view; a touch that does not move is a click.
 */
@SuppressLint("ClickableViewAccessibility")
fun dragWithin(view: View, bounds: View?) {
    val slop = ViewConfiguration.get(view.context).scaledTouchSlop
    var startX = 0f
    var startY = 0f
    var moved = false
    view.setOnTouchListener { v, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Storing the finger's offset from the current translation keeps the view from
                // jumping to the finger on the first move.
                startX = event.rawX - v.translationX
                startY = event.rawY - v.translationY
                moved = false
            }
            MotionEvent.ACTION_MOVE -> {
                val x = event.rawX - startX
                val y = event.rawY - startY
                if (Math.abs(x - v.translationX) > slop || Math.abs(y - v.translationY) > slop) moved = true
                // With null bounds the limit is 0, pinning the view in place. coerceAtLeast keeps
                // max from going negative, which would make coerceIn throw when the view is larger
                // than bounds.
                val maxX = ((bounds?.width ?: 0) - v.width).coerceAtLeast(0).toFloat()
                val maxY = ((bounds?.height ?: 0) - v.height).coerceAtLeast(0).toFloat()
                v.translationX = x.coerceIn(0f, maxX)
                v.translationY = y.coerceIn(0f, maxY)
            }
            // Returning true consumes every event, so the view's click listener is reached only
            // through this performClick; ACTION_CANCEL is ignored.
            MotionEvent.ACTION_UP -> if (!moved) v.performClick()
        }
        true
    }
}
