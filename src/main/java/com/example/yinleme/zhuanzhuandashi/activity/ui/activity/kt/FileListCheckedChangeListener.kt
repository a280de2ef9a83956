package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import com.blankj.utilcode.util.FileUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils

import kotlin.jvm.internal.Ref

class FileListCheckedChangeListener(
    val handleMessage7: FileListHandleMessage7,
    private val fileBean: FileInForBean?,
    private val chebox: Ref.ObjectRef<*>,
    private val textView: Ref.ObjectRef<*>
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // isChecked为true时为选中状态
        if (button.isPressed) {
            if (isChecked) {
                // Files over 100 MB are refused unless the screen title is one of the three exempt
                // modes. For example, a 150 MB file is rejected when converting but allowed for
                // ZIP compression.
                if ((FileUtils.getFileLength(fileBean?.path) > 100 * 1024 * 1024) && (handleMessage7.handler.activity.title_2 != "文档阅读" && handleMessage7.handler.activity.title_2 != "ZIP压缩"&& handleMessage7.handler.activity.title_2 != "解压文件")) {
                    (chebox.element as CheckBox).isChecked = false
                    handleMessage7.handler.activity.showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                    return
                }
                // The VIP limit is App.Viplimit in megabytes, so Viplimit 50 rejects a 60 MB file
                // outside the exempt modes.
                if (App.isVip == "1") {
                    if ((FileUtils.getFileLength(fileBean?.path) > App.Viplimit * 1024 * 1024) && (handleMessage7.handler.activity.title_2 != "文档阅读" && handleMessage7.handler.activity.title_2 != "ZIP压缩"&& handleMessage7.handler.activity.title_2 != "解压文件")) {
                        (chebox.element as CheckBox).isChecked = false
                        handleMessage7.handler.activity.showSizeHintDialog2(FileUtils.getFileLength(fileBean?.path))
                        return
                    }
                }
                val dataNumber = handleMessage7.handler.activity.dataNumber
                if (handleMessage7.handler.activity.isPiLiang) {
                    // When App.VipPiLiang is 0, batch selection stops once one file is already
                    // checked, and a batch hint dialog is shown instead.
                    if ((App.VipPiLiang == 0) && (handleMessage7.handler.activity.title_2 != "ZIP压缩")) {
                        if (dataNumber > 0) {
                            // 取列表中最后一个已选中的文件
                            val fileBean1 = Ref.ObjectRef<FileInForBean?>()
                            fileBean1.element = FileInForBean()
                            for (dataList in handleMessage7.list.element) {
                                if (dataList!!.isCheck) {
                                    fileBean1.element = dataList
                                }
                            }
                            val listener =
                                PiLiangConvertListener(this, fileBean1)
                            (chebox.element as CheckBox).isChecked = false
                            handleMessage7.handler.activity.showPiLiangHintDialog2(
                                "批量转换",
                                listener as View.OnClickListener
                            )
                            return
                        }
                    } else if (handleMessage7.handler.activity.isPiLiang) {
                        if (App.vipName.contains("季")) {
                            // A count of -1 means today's quarterly quota is not known yet. The
                            // box is unchecked and getFileCount1() is called, so the user has to
                            // tap again.
                            if (handleMessage7.handler.activity.jiduTodayCishu == -1) {
                                (chebox.element as CheckBox).isChecked = false
                                handleMessage7.handler.activity.getFileCount1()
                                return
                            }
                            // ZIP compression is exempt from the daily quota. With a quota of 5
                            // and 5 files already selected, a sixth is refused.
                            if (dataNumber >= handleMessage7.handler.activity.jiduTodayCishu && handleMessage7.handler.activity.title_2 != "ZIP压缩") {
                                (chebox.element as CheckBox).isChecked = false
                                handleMessage7.handler.activity.showNumberHintDialog1(handleMessage7.handler.activity.jiduTodayCishu)
                                return
                            }
                        }
                        // In ZIP mode, two files with the same name cannot both be selected. A
                        // null name throws here.
                        if (handleMessage7.handler.activity.cheSelectFileName(fileBean?.name!!) &&  handleMessage7.handler.activity.title_2 == "ZIP压缩"){
                            (chebox.element as CheckBox).isChecked = false
                            MyToastUtils.showToast("你好，暂不支持同名文件多选~")
                            return
                        }
                        if (dataNumber >= handleMessage7.handler.activity.fileNumber) {
                            (chebox.element as CheckBox).isChecked = false
                            MyToastUtils.showToast("最多可以选择" + handleMessage7.handler.activity.fileNumber + "份文件!")
                            return
                        }
                    }
                }
                (textView.element as TextView).isSelected = true
                // Unchecking skips all limits and goes straight to setCheck(false) and the count
                // update.
                fileBean?.isgundong = true
            }
            fileBean?.setCheck(isChecked)
            handleMessage7.handler.activity.modifyNumberText(handleMessage7.handler.activity.dataNumber)
        }
    }

}
