/*
 * Handles a tap on one type row: it closes the drop-down, shows the label as the title and
 * switches the grid, throwing on a null label after the title changes.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View

import kotlinx.android.synthetic.main.activity_image_select.*

class TypeItemClickListener(val activity: ImageSelectActivity,val typeName:String?): View.OnClickListener {
    override fun onClick(v: View){
        activity.typePop?.dismiss()
        activity.activity_image_select_title.text = typeName
        typeName?.let {
            activity.modifyData(it)
        }?:throw NullPointerException()
    }
}
