/*
 * Checks a user's tap on a file-list checkbox before the file counts as selected, with the limits
 * read from adapter.handler.activity and App. When a box is checked, it runs guards in order: the
 * 100 MB cap, the VIP size cap, then the batch-mode limits. The first guard that fails unchecks
 * the box, shows a dialog or toast, and returns before the bean is touched. Unchecking skips every
 * guard, and both paths end by updating fileBean and calling modifyNumberText.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import com.blankj.utilcode.util.FileUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils


class FileListCheckedChangeListener(
    val adapter: ScanListAdapter,
    private val fileBean: FileInForBean?,
    private val chebox: CheckBox,
    private val textView: TextView
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // isChecked为true时为选中状态
        if (button.isPressed) {
            if (isChecked) {
                // 100 * 1024 * 1024 is 104,857,600 bytes. The cap does not apply when title_2 is
                // one of the three titles listed here.
                if ((FileUtils.getFileLength(fileBean?.path) > 100 * 1024 * 1024) && (adapter.handler.activity.title_2 != "文档阅读" && adapter.handler.activity.title_2 != "ZIP压缩"&& adapter.handler.activity.title_2 != "解压文件")) {
                    chebox.isChecked = false
                    adapter.handler.activity.showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                    return
                }
                if (App.isVip == "1") {
                    // For VIP users App.Viplimit is read as megabytes, so a value of 50 would
                    // refuse files larger than 52,428,800 bytes. The same three titles are exempt.
                    if ((FileUtils.getFileLength(fileBean?.path) > App.Viplimit * 1024 * 1024) && (adapter.handler.activity.title_2 != "文档阅读" && adapter.handler.activity.title_2 != "ZIP压缩"&& adapter.handler.activity.title_2 != "解压文件")) {
                        chebox.isChecked = false
                        adapter.handler.activity.showSizeHintDialog(FileUtils.getFileLength(fileBean?.path))
                        return
                    }
                }
                val dataNumber = adapter.handler.activity.dataNumber
                if (adapter.handler.activity.isPiLiang) {
                    // With VipPiLiang at 0, outside ZIP, the first file may be checked, and the
                    // check is refused once dataNumber is above zero.
                    if ((App.VipPiLiang == 0) && (adapter.handler.activity.title_2 != "ZIP压缩")) {
                        if (dataNumber > 0) {
                            // 取列表中最后一个已选中的文件
                            var selectBean: FileInForBean? = FileInForBean()
                            // The loop leaves selectBean as the last checked item. If no item is
                            // checked, it stays the fresh FileInForBean.
                            for (dataList in adapter.list) {
                                if (dataList!!.isCheck) {
                                    selectBean = dataList
                                }
                            }
                            val listener =
                                PiLiangConvertListener(this, selectBean)
                            chebox.isChecked = false
                            adapter.handler.activity.showPiLiangHintDialog(
                                "批量转换",
                                listener
                            )
                            return
                        }
                    } else if (adapter.handler.activity.isPiLiang) {
                        if (App.vipName.contains("季")) {
                            // A count of -1 means today's quarterly quota is not known yet. The
                            // box is unchecked and getTodayFileCount() is called, so the user has to
                            // tap again.
                            if (adapter.handler.activity.jiduTodayCishu == -1) {
                                chebox.isChecked = false
                                adapter.handler.activity.getTodayFileCount()
                                return
                            }
                            // For example, with jiduTodayCishu at 3 and dataNumber at 3, a fourth
                            // file is refused.
                            if (dataNumber >= adapter.handler.activity.jiduTodayCishu && adapter.handler.activity.title_2 != "ZIP压缩") {
                                chebox.isChecked = false
                                adapter.handler.activity.showNumberHintDialog(adapter.handler.activity.jiduTodayCishu)
                                return
                            }
                        }
                        // The !! throws if fileBean or its name is null.
                        if (adapter.handler.activity.cheSelectFileName(fileBean?.name!!) &&  adapter.handler.activity.title_2 == "ZIP压缩"){
                            chebox.isChecked = false
                            MyToastUtils.showToast("你好，暂不支持同名文件多选~")
                            return
                        }
                        // For example, with fileNumber at 9, the check is refused once nine files
                        // are counted.
                        if (dataNumber >= adapter.handler.activity.fileNumber) {
                            chebox.isChecked = false
                            MyToastUtils.showToast("最多可以选择" + adapter.handler.activity.fileNumber + "份文件!")
                            return
                        }
                    }
                }
                textView.isSelected = true
                fileBean?.isgundong = true
            }
            // Reached on uncheck with no guard, and on check only after every guard has passed.
            fileBean?.setCheck(isChecked)
            adapter.handler.activity.modifyNumberText(adapter.handler.activity.dataNumber)
        }
    }

}
