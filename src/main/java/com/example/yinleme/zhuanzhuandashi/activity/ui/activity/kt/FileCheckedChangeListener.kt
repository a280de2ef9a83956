/*
 * Decides whether a user's tap on a file row's checkbox is allowed, and records the result. If a
 * check breaks a rule, the box is unchecked again and a dialog or toast explains why. The rules
 * cover file size, free or limited batch mode, a daily quota for one plan, duplicate names in ZIP
 * mode, and the most files allowed. An accepted change is written to bean.isCheck and the
 * activity's count label is refreshed. All rules read shared state from owner.activity (title_2,
 * isPiLiang, dataNumber, fileNumber) and from App.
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

class FileCheckedChangeListener(val owner: FileListActivity.UpDataListAdapter,val bean: FileInForBean?,val checkBox: CheckBox,val textView: TextView) :CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(view: CompoundButton?, isChecked: Boolean) {
        // Changes made while the view is not pressed are ignored, so bean.isCheck and the count
        // are left untouched.
        if (view!!.isPressed) {
            if (isChecked) {
                // 100 * 1024 * 1024 is 104,857,600 bytes. For example, a 120 MB file is refused
                // unless title_2 is one of the three exempt titles.
                if (FileUtils.getFileLength(bean?.path) > 100 * 1024 * 1024 && owner.activity.title_2 != "文档阅读" && owner.activity.title_2 != "ZIP压缩" && owner.activity.title_2 != "解压文件") {
                    checkBox.isChecked = false
                    owner.activity.showDecodeHintDialog(
                        "您的文件大小已超过100M,<br />请选择其他文件。",
                        null,
                        null
                    )
                    return
                } else if (App.isVip == "1" && FileUtils.getFileLength(bean?.path) > App.Viplimit * 1024 * 1024 && owner.activity.title_2 != "文档阅读" && owner.activity.title_2 != "ZIP压缩" && owner.activity.title_2 != "解压文件") {
                    checkBox.isChecked = false
                    owner.activity.showSizeHintDialog(FileUtils.getFileLength(bean?.path))
                    return
                }
                // This is read before this tap's change is applied, so it counts the files already
                // selected.
                val dataNumber = owner.activity.dataNumber
                if (owner.activity.isPiLiang) {
                    if (App.VipPiLiang == 0 && owner.activity.title_2 != "ZIP压缩") {
                        if (dataNumber > 0) {
                            var fileInForBean = FileInForBean()
                            // Keeps the last checked bean in owner.list, which the dialog's button
                            // passes to getToIntent. If nothing is checked, an empty FileInForBean
                            // is passed.
                            for (beans in owner.list) {
                                if (beans.isCheck) {
                                    fileInForBean = beans
                                }
                            }
                            checkBox.isChecked = false
                            owner.activity.showPiLiangHintDialog(
                                "批量转换",
                                View.OnClickListener { owner.activity.getToIntent(fileInForBean) })
                            return
                        }
                    } else if (owner.activity.isPiLiang) {
                        if (App.vipName.contains("季")) {
                            // A value of -1 means the quota is not loaded yet. getTodayFileCount
                            // is started and this tap is not blocked by the quota.
                            if (owner.activity.jiduTodayCishu == -1) {
                                owner.activity.getTodayFileCount()
                            } else if (dataNumber >= owner.activity.jiduTodayCishu) {
                                checkBox.isChecked = false
                                owner.activity.showNumberHintDialog()
                                return
                            }
                        }
                        if (owner.activity.cheSelectFileName(bean!!.name) && owner.activity.title_2 == "ZIP压缩") {
                            checkBox.isChecked = false
                            MyToastUtils.showToast("你好，暂不支持同名文件多选~")
                            return
                        } else if (dataNumber >= owner.activity.fileNumber) {
                            checkBox.isChecked = false
                            MyToastUtils.showToast("最多可以选择" + owner.activity.fileNumber + "份文件!")
                            return
                        }
                    }
                }
                textView.isSelected = true
                bean?.isgundong = true
            }
            // Unchecking skips every rule above and comes straight here.
            bean?.isCheck = isChecked
            owner.activity.modifyNumberText(owner.activity.dataNumber)
        }
    }
}
