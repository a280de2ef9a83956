package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent

/** A screen the others open; this part of the app holds nothing of what it shows. */
class PdfMergeActivity : BaseActivity<BasePresent>() {
    override fun createPresenter() = BasePresent()
}
