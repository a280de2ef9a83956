/*
 * Decides what a tap on one menu item does, using the item's name and type from its MenuInforBean.
 * The branches in onClick are tested in order and only the first match runs. A match either opens
 * ImageToPdfActivity or FileListActivity through the adapter's fragment, or shows a dialog on the
 * hosting activity. Which of these happens depends on the login token and on the App VIP fields.
 * Each listener is built for one adapter and one bean and keeps no state between clicks.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.view.View
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity
import com.example.yinleme.zhuanzhuandashi.bean.MenuInforBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager

internal class ShuiYinItemClickListener(private val adapter: ShuiYinListAdapter, private val bean: MenuInforBean) : View.OnClickListener {

    override fun onClick(v: View?) {
        // "图片加水印" always leads to the select dialog, whatever the VIP state; if mActivity is null,
        // the safe call makes the tap do nothing.
        if (bean.name == "图片加水印") adapter.fragment.mActivity?.showSelectDialog(bean.name) else if (bean.name == "图片压缩" || bean.name == "图片格式转换") {
            // Any single condition sends the user to the dialog. For example, isVip "1" with a
            // vipName containing "月度" still shows it. The screen opens only when the token is
            // non-empty, vipName contains neither "周" nor "月度", and isVip is not "0".
            if (adapter.fragment.mApp?.token!!.isEmpty() || App.vipName.contains("周") || App.vipName.contains("月度") || App.isVip == "0") {
                adapter.fragment.mActivity?.showSelectDialog(bean.name)
            } else {
                val intent2 = Intent(adapter.fragment.activity, ImageToPdfActivity::class.java)
                intent2.putExtra("title", bean.name)
                adapter.fragment.startActivity(intent2)
            }
        } else if (bean.name == "图片转PDF") {
            val intent2 = Intent(adapter.fragment.activity, ImageToPdfActivity::class.java)
            intent2.putExtra("title", bean.name)
            adapter.fragment.startActivity(intent2)
        } else if (FilesImageManager.getInstance().isMergeFilePower(bean.name)) {
            // Only a VipHeBing of exactly 0 blocks the list; any other value opens it.
            if (App.VipHeBing == 0) {
                adapter.fragment.mActivity?.showPiLiangHintDialog(bean.name, null)
            } else {
                val intent1 = Intent(adapter.fragment.activity, FileListActivity::class.java)
                intent1.putExtra("type", bean.type)
                intent1.putExtra("title", bean.name)
                intent1.putExtra("isFileMerge", true)
                intent1.putExtra("isFrish", true)
                adapter.fragment.startActivity(intent1)
            }
        } else if (bean.name == "PDF合并") {
            val intent1 = Intent(adapter.fragment.activity, FileListActivity::class.java)
            intent1.putExtra("type", bean.type)
            intent1.putExtra("title", bean.name)
            // This flag is "isMerge", while the branch above sets "isFileMerge".
            intent1.putExtra("isMerge", true)
            intent1.putExtra("isFrish", true)
            adapter.fragment.startActivity(intent1)
        } else if (bean.type != "weizhi") {
            if (bean.name == "PDF解密") {
                // The file list is opened from this callback only, which runs when the decode hint
                // dialog invokes it.
                val onClickListener = View.OnClickListener {
                    val intent1 = Intent(adapter.fragment.activity, FileListActivity::class.java)
                    intent1.putExtra("type", bean.type)
                    intent1.putExtra("title", bean.name)
                    adapter.fragment.startActivity(intent1)
                }
                adapter.fragment.mActivity?.showDecodeHintDialog("", onClickListener, null)
            } else if (FilesImageManager.getInstance().isShuiYinVipPower(bean.name) && App.VipShuiYin == 0) {
                adapter.fragment.mActivity?.showPiLiangHintDialog(bean.name, null)
            } else {
                val intent1 = Intent(adapter.fragment.activity, FileListActivity::class.java)
                intent1.putExtra("type", bean.type)
                intent1.putExtra("title", bean.name)
                adapter.fragment.startActivity(intent1)
            }
        }
    }
}
