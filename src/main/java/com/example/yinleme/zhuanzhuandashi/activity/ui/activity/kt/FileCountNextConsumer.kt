package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.blankj.utilcode.util.FileUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * The watermark editor's free-count answer. mType "1" only stores the count; "2" is the save
 * button: a signed-in user's profile is fetched first (a stored one may be stale or lack the plan's
 * limits), then by the sizes and the counts (a member's uses today, a free user's free uses) it
 * saves the image (getZhuanHuan) or shows the size, count or VIP prompt.
 */
class FileCountNextConsumer(val activity: ImageSignActivity, val mType: String) : Consumer<FileCountBean> {
    private val size get() = FileUtils.getFileLength(activity.mBean?.path)

    override fun accept(bean: FileCountBean) {
        activity.dismissDialog()
        if (bean.code != 1) return
        App.mianfeiwenjian = bean.data
        if (mType != "2") return
        if (activity.mApp.token.isEmpty()) {
            checkFree(true)
            return
        }
        activity.showDialog()
        ApiManage.getApi().getMy(activity.mApp.token)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(InforErrorFunction)
            .subscribe({ my ->
                activity.dismissDialog()
                val data = my.data
                val auth = data?.vip?.package_auth
                if (my.code == 401) {
                    checkFree(true)
                } else if (my.code != 1 || data == null) {
                    MyToastUtils.showToast(my.msg)
                } else if (data.isvip == "1" && auth != null) {
                    App.isVip = data.isvip
                    App.Viplimit = auth.file_maxsize.toInt()
                    App.VipDayCiShu = auth.file_limit_num.toInt()
                    checkMember()
                } else {
                    App.isVip = data.isvip
                    checkFree(false)
                }
            }, { failed() })
    }

    private fun checkMember() {
        if (size > App.Viplimit * 1024L * 1024) {
            activity.showSizeHintDialog(size)
        } else if (App.VipDayCiShu == 0) {
            activity.getZhuanHuan()
        } else {
            // The plan's daily limit is on the member's own uses today, as getTodayFileCount counts them.
            activity.showDialog()
            ApiManage.getApi().getCount(activity.mApp.imei, "0", "0", "1", "1")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(FileCountErrorFunction)
                .subscribe({ today ->
                    activity.dismissDialog()
                    if (today.code != 1) {
                        MyToastUtils.showToast(today.msg)
                    } else if (today.data < App.VipDayCiShu) {
                        activity.getZhuanHuan()
                    } else {
                        activity.showNumberHintDialog()
                    }
                }, { failed() })
        }
    }

    private fun checkFree(guest: Boolean) {
        val times = if (guest) App.youkecishu else App.usercishu
        val used = activity.spUtils.getInt(if (guest) "youkecishu" else "usercishu", 0)
        if (size > (if (guest) App.youkelimit else App.userlimit) * 1024L * 1024) {
            activity.showSizeHintDialog()
        } else if (used < times && App.mianfeiwenjian <= times - 1) {
            activity.getZhuanHuan()
        } else {
            YouMengManager.getInstance().sendVipHint(activity, activity.type)
            activity.showVipHintDialog(activity.type)
        }
    }

    private fun failed() {
        activity.dismissDialog()
        MyToastUtils.showToast("服务异常!")
    }
}
