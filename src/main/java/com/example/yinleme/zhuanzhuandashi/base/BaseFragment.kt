package com.example.yinleme.zhuanzhuandashi.base

import android.content.Context
import android.support.v4.app.Fragment
import com.blankj.utilcode.util.SPUtils
import com.example.yinleme.zhuanzhuandashi.App
import io.reactivex.disposables.CompositeDisposable

/** A tab of MainActivity: its loading dialog is the host screen's. */
open class BaseFragment : Fragment() {
    lateinit var mApp: App
    val spUtils: SPUtils = SPUtils.getInstance()
    /** Requests whose answers fill the view: dropped with it. */
    val requests = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mApp = context.applicationContext as App
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requests.clear()
    }

    fun showDialog() {
        (activity as? BaseActivity<*>)?.showDialog()
    }

    fun dismissDialog() {
        (activity as? BaseActivity<*>)?.dismissDialog()
    }
}
