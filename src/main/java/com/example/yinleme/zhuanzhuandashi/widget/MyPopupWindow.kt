/*
 * A PopupWindow built from a content view and size; it adds nothing of its own.
 */
package com.example.yinleme.zhuanzhuandashi.widget

import android.view.View
import android.widget.PopupWindow

class MyPopupWindow(contentView: View, width: Int, height: Int) : PopupWindow(contentView, width, height)
