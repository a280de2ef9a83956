/*
 * Maps a tap on a menu item in the YasuoListAdapter rows to a screen or a dialog, keyed on the
 * bean's name and type. onClick walks ordered branches and runs only the first match. These
 * branches launch ImageToPdfActivity or FileListActivity with "type", "title" and merge-flag
 * extras, or they show a hint or select dialog on the fragment's activity. Gating reads the
 * fragment's app token and the static App VIP fields.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.view.View
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity
import com.example.yinleme.zhuanzhuandashi.bean.MenuInforBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager

internal class YasuoItemClickListener(private val adapter: YasuoListAdapter, private val bean: MenuInforBean) : View.OnClickListener {

    override fun onClick(v: View?) {
        // "图片加水印" has no branch of its own here, so the first test covers only compression and
        // format conversion.
        if (bean.name == "图片压缩" || bean.name == "图片格式转换") {
            // The select dialog appears if the token is empty, vipName contains "周" or "月度", or
            // isVip is "0"; all four must fail before ImageToPdfActivity opens.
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
            // VipHeBing 0 shows the batch hint; any other value opens the list with isFileMerge
            // set.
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
            intent1.putExtra("isMerge", true)
            intent1.putExtra("isFrish", true)
            adapter.fragment.startActivity(intent1)
        } else if (bean.type != "weizhi") {
            if (bean.name == "PDF解密") {
                // The list opens from inside this callback, so nothing starts until the decode
                // dialog calls it.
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
