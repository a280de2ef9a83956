/*
 * Handles a tap on one file row of FileListActivity and either opens a tool screen for that file
 * or toggles the row's selection. Two size gates run first: a fixed 100 MB cap and, for members,
 * the App.Viplimit cap in megabytes. Titles "文档阅读", "ZIP压缩" and "解压文件" are exempt from both. In
 * single-file mode, activity.type chooses the target activity. PDF-based tools first call
 * InsertImageDOM with an empty password, and an exception mentioning "password" opens
 * showPwdDialog instead. The item usually travels as Gson JSON under "data". In multi-select mode,
 * item.isCheck, activity.dataNumber and the row's label and checkbox are updated together, subject
 * to per-plan limits.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson

/**
 * A tap on a row of the scanned list: the list, the row's label and its checkbox (the label and
 * the box are null when the screen opens a file itself, as getToIntent does).
 */
class FileClickListener(
    val activity: FileListActivity,
    private val list: List<FileInForBean>,
    private val item: FileInForBean?,
    private val textView: TextView?,
    private val chebox: CheckBox?
) : View.OnClickListener {
    /**
     * The checks run in a fixed order: the hard size cap, then the member size cap, then the mode.
     * The View argument is not read, so the same listener works whether the row or the activity
     * calls it.
     */
    override fun onClick(v: View?) {
        // 100 * 1024 * 1024 is 104,857,600 bytes. For example, a 150 MB file picked under any
        // title other than the three exempt ones stops here. dismissDialog runs first so any
        // dialog the activity has open is closed before the hint appears.
        if ((FileUtils.getFileLength(item?.path) > 100 * 1024 * 1024 && activity.title_2 != "文档阅读" && activity.title_2 != "ZIP压缩" && activity.title_2 != "解压文件")) {
            activity.dismissDialog()
            activity.showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
            return
        }
        // This cap applies only when App.isVip is the string "1", and it is measured in megabytes.
        // For example, a Viplimit of 20 gives 20,971,520 bytes, so a 30 MB file reaches
        // showSizeHintDialog with its byte length. Anything over 100 MB was already stopped above.
        if (App.isVip == "1" && FileUtils.getFileLength(item?.path) > App.Viplimit * 1024 * 1024 && activity.title_2 != "文档阅读" && activity.title_2 != "ZIP压缩" && activity.title_2 != "解压文件") {
            activity.dismissDialog()
            activity.showSizeHintDialog(FileUtils.getFileLength(item?.path))
        } else {
            // Single-file mode: open the tool for the tapped file
            if (!activity.isFileMerge && !activity.isPiLiang) {
                // In the merge case the flow finishes the list screen whether or not it opened
                // PdfMergeActivity.
                if (activity.isMerge) {
                    try {
                        // InsertImageDOM is the probe that decides between continuing and asking
                        // for a password. If it throws, nothing after it in the try block runs, so
                        // no screen is started and the list stays open.
                        activity.InsertImageDOM(item?.path, "",item)
                        // When isFrish is true, a new PdfMergeActivity is started. When it is
                        // false, the path and an empty "pwd" go back to the calling screen through
                        // setResult, so that screen adds the file itself.
                        if (activity.isFrish) {
                            val intent = Intent(activity, PdfMergeActivity::class.java)
                            intent.putExtra("type", activity.type)
                            intent.putExtra("title", activity.title_2)
                            intent.putExtra("path", item?.path)
                            intent.putExtra("pwd", "")
                            activity.startActivity(intent)
                        } else {
                            val intent = Intent()
                            intent.putExtra("path", item?.path)
                            intent.putExtra("pwd", "")
                            activity.setResult(Activity.RESULT_OK, intent)
                        }
                        activity.dismissDialog()
                        activity.finish()
                        return
                    } catch (e: Exception) {
                        activity.dismissDialog()
                        // e.message may be null; toString then gives "null", so this test is false
                        // rather than crashing. Exceptions without "password" in their message
                        // only close the dialog, and the tap ends silently.
                        if (e.message.toString().contains("password")) {
                            activity.showPwdDialog(item)
                        }
                        return
                    }
                } else {
                    // Only PDFs are probed before reading. Any other type goes straight to
                    // TbsWebviewActivity with an empty "password" extra.
                    if (activity.type == "fileread") {
                        if (MyUtils.getFileType(item?.path).uppercase()
                                .contains("PDF")
                        ) {
                            try {
                                activity.InsertImageDOM(item?.path,"",item)
                                val intent = Intent(activity, TbsWebviewActivity::class.java)
                                intent.putExtra("path", item?.path)
                                intent.putExtra("password", "")
                                intent.putExtra("title", activity.title_2)
                                activity.startActivity(intent)
                                activity.dismissDialog()
                                activity.finish()
                            } catch (e: Exception) {
                                activity.dismissDialog()
                                if (e.message.toString().contains("password")) {
                                    activity.showPwdDialog(item)
                                }
                            }
                        } else {
                            val intent =
                                Intent(activity, TbsWebviewActivity::class.java)
                            intent.putExtra("path", item?.path)
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.title_2)
                            activity.startActivity(intent)
                            activity.dismissDialog()
                            activity.finish()
                        }
                    } else if (activity.type == "pdftoimage" || activity.type == "pdfgetimage" || activity.type == "pdfrotate") {
                        try {
                            activity.InsertImageDOM(item?.path,"",item)
                            val intent =
                                Intent(activity, PdfToImageActivity::class.java)
                            intent.putExtra("data", Gson().toJson(item))
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.title_2)
                            intent.putExtra("type", activity.type)
                            activity.startActivity(intent)
                            activity.dismissDialog()
                            activity.finish()
                        } catch (e: Exception) {
                            activity.dismissDialog()
                            if (e.message.toString().contains("password")) {
                                activity.showPwdDialog(item)
                            }
                        }
                    } else if (activity.type == "wordtoimage" || activity.type == "ppttoimage" || activity.type == "exceltoimage") {
                        val intent = Intent(activity, PdfToImageActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item))
                        intent.putExtra("password", "")
                        intent.putExtra("type", activity.type)
                        intent.putExtra("title", activity.title_2)
                        activity.startActivity(intent)
                        activity.dismissDialog()
                        activity.finish()
                    } else if (activity.type == "pdfsign") {
                        try {
                            activity.InsertImageDOM(item?.path,"",item)
                            val intent =
                                Intent(activity, PdfSignActivity::class.java)
                            intent.putExtra("data", Gson().toJson(item))
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.title_2)
                            intent.putExtra("type", activity.type)
                            activity.startActivity(intent)
                            activity.dismissDialog()
                            activity.finish()
                        } catch (e: Exception) {
                            activity.dismissDialog()
                            if (e.message.toString().contains("password")) {
                                activity.showPwdDialog(item)
                            }
                        }
                    } else if (activity.type == "pdfcompress") {
                        try {
                            activity.InsertImageDOM(item?.path,"",item)
                            val intent =
                                Intent(activity, PdfCompressActivity::class.java)
                            intent.putExtra("data", Gson().toJson(item))
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.title_2)
                            intent.putExtra("type", activity.type)
                            activity.startActivity(intent)
                            activity.dismissDialog()
                            activity.finish()
                        } catch (e: Exception) {
                            activity.dismissDialog()
                            if (e.message.toString().contains("password")) {
                                activity.showPwdDialog(item)
                            }
                        }
                    } else if (activity.type == "videocompress" || activity.type == "wordcompress" || activity.type == "pptcompress") {
                        val intent = Intent(activity, PdfCompressActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item))
                        intent.putExtra("password", "")
                        intent.putExtra("type", activity.type)
                        intent.putExtra("title", activity.title_2)
                        activity.startActivity(intent)
                        activity.dismissDialog()
                        activity.finish()
                    } else if (activity.type == "pdfsplit") {
                        try {
                            // Only page counts of 0 or 1 are refused. For example, number 1 shows
                            // the toast, while number 5 or -1 continues. item must be non-null
                            // here, or !! throws, which the catch below absorbs.
                            if (item!!.number < 2 && item!!.number > -1) {
                                MyToastUtils.showToast("文档页数少于2页,不能进行拆分！")
                                return
                            }
                            // The page-count rule is checked again after the probe.
                            activity.InsertImageDOM(item?.path,"",item)
                            if (item!!.number < 2 && item!!.number > -1) {
                                MyToastUtils.showToast("文档页数少于2页,不能进行拆分！")
                                return
                            }
                            val intent =
                                Intent(activity, PdfSplitActivity::class.java)
                            intent.putExtra("data", Gson().toJson(item))
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.title_2)
                            intent.putExtra("type", activity.type)
                            activity.startActivity(intent)
                            activity.dismissDialog()
                            activity.finish()
                        } catch (e: Exception) {
                            activity.dismissDialog()
                            if (e.message.toString().contains("password")) {
                                activity.showPwdDialog(item)
                            }
                        }
                    } else if (activity.type == "pdfdecode") {
                        try {
                            activity.InsertImageDOM(item?.path,"",item)
                            activity.dismissDialog()
                            // The list is not finished here.
                            activity.showHintDialog()
                        } catch (e: Exception) {
                            activity.dismissDialog()
                            if (e.message.toString().contains("password")) {
                                activity.showPwdDialog(item)
                            }
                        }
                    } else if (activity.type == "cadtoimage" || activity.type == "cadversion") {
                        val intent =
                            Intent(activity, CadToImageActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.title_2)
                        intent.putExtra("type", activity.type)
                        activity.startActivity(intent)
                        activity.dismissDialog()
                        activity.finish()
                    } else if (activity.type == "filepack") {
                        val intent = Intent(activity, ZipFileActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item))
                        intent.putExtra("title", activity.title_2)
                        intent.putExtra("type", activity.type)
                        activity.startActivity(intent)
                        activity.dismissDialog()
                        activity.finish()
                    } else {
                        if (MyUtils.getFileType(item?.path).uppercase()
                                .contains("PDF")
                        ) {
                            try {
                                activity.InsertImageDOM(item?.path,"",item)
                                val intent =
                                    Intent(activity, PdfToWordActivity::class.java)
                                intent.putExtra("data", Gson().toJson(item))
                                intent.putExtra("password", "")
                                intent.putExtra("title", activity.title_2)
                                intent.putExtra("type", activity.type)
                                activity.startActivity(intent)
                                activity.dismissDialog()
                                activity.finish()
                            } catch (e: Exception) {
                                activity.dismissDialog()
                                if (e.message.toString().contains("password")) {
                                    activity.showPwdDialog(item)
                                }
                            }
                        } else {
                            // Under the "解压文件" title, FilesImageManager.isNoUnZip is asked about
                            // the file type first. A refused type shows a toast and stays on the
                            // list.
                            if (activity.title_2 == "解压文件") {
                                if (FilesImageManager.getInstance()
                                        .isNoUnZip(MyUtils.getFileType(item?.path))
                                ) {
                                    MyToastUtils.showToast("该文件不支持解压!")
                                    return
                                }
                            }
                            val intent =
                                Intent(activity, PdfToWordActivity::class.java)
                            intent.putExtra("data", Gson().toJson(item))
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.title_2)
                            intent.putExtra("type", activity.type)
                            activity.startActivity(intent)
                            activity.dismissDialog()
                            // For unzipping, the list is left on the back stack so the user comes
                            // back to it after the next screen.
                            if (activity.title_2 != "解压文件") {
                                activity.finish()
                            }
                        }
                    }
                }
                // This return keeps single-file mode from ever reaching the selection-toggle code
                // below.
                return
            }
            // Multi-select mode: toggle the file's checked state
            if (!item?.isCheck!!) {
                // This is the count before this tap, so a limit of N lets exactly N files be
                // checked.
                val selectItem = activity.dataNumber
                if (activity.isPiLiang) {
                    // Without batch rights (VipPiLiang 0), outside ZIP compression, only the first
                    // file can be checked. Any further tap opens showPiLiangHintDialog and checks
                    // nothing.
                    if (App.VipPiLiang == 0 && activity.title_2 != "ZIP压缩") {
                        if (selectItem > 0) {
                            // The loop leaves bean holding the last checked item in list order. If
                            // none is checked, bean stays a new FileInForBean.
                            var bean: FileInForBean = FileInForBean()
                            for ((_, item) in list.withIndex()) {
                                if (item.isCheck) {
                                    bean = item
                                }
                            }
                            // PiLiangListener receives this listener and the chosen bean, so the
                            // dialog can act on the current selection.
                            activity.showPiLiangHintDialog(
                                "批量转换",
                                PiLiangListener(this@FileClickListener, bean)
                            )
                            return
                        }
                    } else {
                        // The daily quarterly cap applies only when App.vipName contains "季".
                        if (activity.isPiLiang && (App.vipName.contains("季"))) {
                            // A value of -1 means today's quarterly count has not been loaded yet.
                            // getTodayFileCount is called and this tap is dropped, so the user must
                            // tap again.
                            if (activity.jiduTodayCishu == -1) {
                                activity.getTodayFileCount()
                                return
                            }
                            // For example, with jiduTodayCishu 3 and three files already checked,
                            // a fourth tap shows showNumberHintDialog(3). The ZIP compression
                            // title is exempt.
                            if (selectItem >= activity.jiduTodayCishu && activity.title_2 != "ZIP压缩") {
                                activity.showNumberHintDialog(activity.jiduTodayCishu)
                                return
                            }
                        }
                        // For ZIP compression, cheSelectFileName is asked whether this name
                        // clashes with the current selection. If it does, a toast stops the check.
                        if (activity.cheSelectFileName(item?.name) && activity.title_2 == "ZIP压缩") {
                            MyToastUtils.showToast("你好，暂不支持同名文件多选~")
                            return
                        }
                        // This overall cap applies to both plan paths. For example, with
                        // fileNumber 9 and nine files checked, the tenth tap only shows a toast
                        // naming 9.
                        if (selectItem >= activity.fileNumber) {
                            MyToastUtils.showToast("最多可以选择" + activity.fileNumber + "份文件!")
                            return
                        }
                    }
                }
                // The label and checkbox must be non-null in multi-select mode, since !! throws
                // otherwise. isgundong is set only when a file becomes checked, and is not cleared
                // on uncheck.
                textView!!.isSelected = true
                item?.isgundong = true
            }
            // The model flag is flipped first, and the checkbox is then set from it, so the view
            // always mirrors isCheck.
            item?.isCheck = !item?.isCheck!!
            chebox!!.isChecked = item?.isCheck!!
            // The counter text is refreshed from activity.dataNumber after the toggle, so the
            // displayed count follows each check and uncheck.
            activity.modifyNumberText(activity.dataNumber)
        }
    }
}
