/*
 * Handles the package list reply for OpenVipActivity. The loading dialog closes first; a failure
 * code or an empty list ends at a toast. On success it stores the packages on the screen, checks
 * each one by its recommend flag, copies the checked package's id, price, name and expiry into the
 * screen and App's purchase fields, and binds the list to a new PackageListAdapter.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.text.Html
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_open_vip.*
import java.math.BigDecimal

/**
 * The package list's answer: fills the screen's packList, selects the recommended package and
 * shows the list through PackageListAdapter.
 */
class PackageListConsumer(val activity: OpenVipActivity) : Consumer<PackageListBean> {
    override fun accept(bean: PackageListBean) {
        activity.dismissDialog()
        if (bean.code != 1) {
            MyToastUtils.showToast(bean.msg)
            return
        }
        if (bean.data == null || bean.data.isEmpty()) {
            MyToastUtils.showToast("没有获取到套餐信息!")
            return
        }
        activity.packList = bean.data
        for (data in activity.packList) {
            // Every package is rewritten, so an earlier check is cleared; if several have
            // recommend "1", the last one's values are the ones left in the screen and App.
            data.isIscheck = data.recommend == "1"
            if (data.isIscheck) {
                activity.packId = data.id
                activity.activity_open_vip_buy_allmoney.text = data.money
                App.payMoney = BigDecimal(data.money)
                App.isSuperPack = data.id == "13"
                App.goodsId = data.id
                App.goodsName = data.name
                App.goodsNumber = 1
                activity.activity_open_vip_buy_alltime.text = Html.fromHtml("购买至<font color=\"#FA991B\">" + data.expdate + "</font>")
                activity.modifiy(data.name)
            }
        }
        // The adapter is rebuilt on each reply rather than updated.
        activity.mAdapter = PackageListAdapter(this, R.layout.item_buy_pack_list, activity.packList)
        activity.activity_open_vip_rv.adapter = activity.mAdapter
    }
}
