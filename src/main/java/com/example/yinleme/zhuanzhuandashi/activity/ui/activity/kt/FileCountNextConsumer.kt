package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.blankj.utilcode.util.FileUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import io.reactivex.functions.Consumer

/**
 * The watermark editor's free-count answer. mType "1" only stores the count; "2" is the save
 * button: by the stored profile, the sizes and the counts it saves the image (getZhuanHuan) or
 * shows the size, count or VIP prompt.
 */
class FileCountNextConsumer(val activity: ImageSignActivity, val mType: String) : Consumer<FileCountBean> {
    override fun accept(bean: FileCountBean) {
        activity.dismissDialog()
        if (bean.code != 1) return
        App.mianfeiwenjian = bean.data
        if (mType != "2") return
        val size = FileUtils.getFileLength(activity.mBean?.path)
        if (activity.mApp.token.isNotEmpty() && App.isVip == "1") {
            if (size > App.Viplimit * 1024L * 1024) {
                activity.showSizeHintDialog2(size)
            } else if (App.VipDayCiShu != 0 && App.mianfeiwenjian >= App.VipDayCiShu) {
                activity.showNumberHintDialog()
            } else {
                activity.getZhuanHuan()
            }
            return
        }
        val guest = activity.mApp.token.isEmpty()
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
}
