package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.view.View

/** The free-page notice's membership button: opens the purchase screen. */
class FileCountListener(val activity: PdfToWordActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(activity, OpenVipActivity::class.java))
    }
}
