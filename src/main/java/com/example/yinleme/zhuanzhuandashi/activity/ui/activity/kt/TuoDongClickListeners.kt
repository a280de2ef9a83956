package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

/** A tap on the text overlay opens the text panel to edit it. */
class TuoDongTextClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = v.context as ImageSignActivity
        activity.findViewById<LinearLayout>(R.id.activity_image_sign_wenzi_layout).visibility = View.VISIBLE
        MyUtils.showInput(activity.findViewById<EditText>(R.id.activity_image_sign_wz_edit))
    }
}

/** A tap on a sticker brings it above the other overlays. */
class TuoDongImageClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        (v.parent as View).bringToFront()
    }
}

/** A tap on the tabs or on a panel outside the text field closes the keyboard. */
val TabLayoutClickListener = View.OnClickListener { MyUtils.hideKeyboard(it) }
val TiezhiLayoutClickListener = TabLayoutClickListener
val WenziLayoutClickListener = TabLayoutClickListener
