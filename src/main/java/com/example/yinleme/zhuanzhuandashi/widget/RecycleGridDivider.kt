package com.example.yinleme.zhuanzhuandashi.widget

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/** Even gaps of space pixels between the cells of a grid. */
class RecycleGridDivider(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space / 2, space / 2, space / 2, space / 2)
    }
}
