/*
 * Handles a tap on one file-list row and decides what happens to the chosen file. It first screens
 * the file against size caps. In multi-select mode it toggles the row's checked state, subject to
 * selection limits. In merge mode it hands the file on or returns it as the result. Otherwise it
 * opens a screen chosen by `outer.activity.type`, passing the bean as Gson JSON. Every decision
 * reads state held on `outer.activity` (`title_2`, `type`, `isFileMerge`, `isPiLiang`, `isMerge`,
 * `dataNumber`), and any `"password"` exception from `InsertImageDOM` is turned into
 * `showPwdDialog(bean)` instead of navigation.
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

/** Click handler for one row of the file list, with the row's TextView and CheckBox. */
class FileConvertClickListener(private val outer: FileListActivity.UpDataListAdapter, private val bean: FileInForBean?, private val textView: TextView, private val chebox: CheckBox) : View.OnClickListener{
    /**
     * The size checks run first and can end the click before any mode is looked at. After them
     * exactly one of three paths runs: multi-select toggle, merge, or type-based navigation. Each
     * path ends by returning early, toggling the row, or starting a screen.
     */
    override fun onClick(v: View?) {
        // The hard cap is 100 * 1024 * 1024 = 104,857,600 bytes. It applies to every title except
        // "文档阅读", "ZIP压缩" and "解压文件". For example, a 150 MB file picked under any other title
        // shows the hint dialog and nothing else happens.
        if (FileUtils.getFileLength(bean?.path) > 100 * 1024 * 1024 && outer.activity.title_2 != "文档阅读" && outer.activity.title_2 != "ZIP压缩" && outer.activity.title_2 != "解压文件") {
            outer.activity.dismissDialog()
            outer.activity.showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
            return
        }
        // A second cap applies when `App.isVip` is "1": `App.Viplimit` counts megabytes, so a
        // `Viplimit` of 50 means 52,428,800 bytes. The cap exempts the same three titles. Files
        // above 100 MB were already stopped above, so this check only catches files between the
        // two limits.
        if (App.isVip == "1" && FileUtils.getFileLength(bean?.path) > App.Viplimit * 1024 * 1024 && outer.activity.title_2 != "文档阅读" && outer.activity.title_2 != "ZIP压缩" && outer.activity.title_2 != "解压文件") {
            outer.activity.showSizeHintDialog(FileUtils.getFileLength(bean?.path))
            return
        }
        // Multi-select mode: toggle the item's checked state
        if(outer.activity.isFileMerge || outer.activity.isPiLiang) {
            // The limits below are checked only when an unchecked row is being checked. Unchecking
            // a row skips straight to the toggle, so it can never be blocked.
            if (bean?.isCheck == false) {
                // This snapshot of the activity's count is taken before this row is toggled, so
                // the comparisons below see the selection without the tapped row.
                var dataNumber: Int = outer.activity.dataNumber
                if(outer.activity.isPiLiang){
                    // With `App.VipPiLiang` at 0, outside "ZIP压缩", only one file may be chosen.
                    // Once `dataNumber` is above 0, a further pick opens the batch hint dialog and
                    // the tapped row stays unchecked.
                    if(App.VipPiLiang == 0 && outer.activity.title_2 !="ZIP压缩"){
                        if(dataNumber > 0){
                            var selectBean = FileInForBean()
                            // The loop keeps the last checked item in list order; the index from
                            // `withIndex` is unused. If nothing is checked, `selectBean` stays the
                            // fresh empty `FileInForBean` created above.
                            for ((_ ,item) in outer.list.withIndex()){
                                if(item.isCheck){
                                    selectBean = item
                                }
                            }
                            // Confirming the dialog continues with the already-selected item
                            // through `getToIntent`, not with the row that was just tapped.
                            outer.activity.showPiLiangHintDialog("批量转换", View.OnClickListener {
                                outer.activity.getToIntent(selectBean)
                            })
                            return
                        }
                    }else{
                        if(outer.activity.isPiLiang ){
                            // For a `vipName` containing "季", a `jiduTodayCishu` of -1 triggers
                            // `getTodayFileCount()` and lets this pick through unchecked.
                            // Otherwise the pick is refused once `dataNumber` reaches that value.
                            // For example, with a limit of 3 and 3 already chosen, the number
                            // dialog is shown.
                            if(App.vipName.contains("季")){
                                if(outer.activity.jiduTodayCishu == -1){
                                    outer.activity.getTodayFileCount()
                                }else{
                                    if(dataNumber >= outer.activity.jiduTodayCishu ){
                                        outer.activity.showNumberHintDialog()
                                        return
                                    }
                                }
                            }
                            // `cheSelectFileName` is called for every title because it comes first
                            // in the condition, but only "ZIP压缩" refuses a name that is already
                            // selected.
                            if(outer.activity.cheSelectFileName(bean?.name) && outer.activity.title_2 =="ZIP压缩"){
                                MyToastUtils.showToast("你好，暂不支持同名文件多选~")
                                return
                            }
                            // `fileNumber` is an inclusive cap on the selection. With `fileNumber`
                            // 9 and 9 already chosen, the toast reads "最多可以选择9份文件!" and the row
                            // stays unchecked.
                            if(dataNumber >= outer.activity.fileNumber){
                                MyToastUtils.showToast("最多可以选择"+outer.activity.fileNumber+"份文件!")
                                return
                            }
                        }
                    }
                }
                // The selected text state and `isgundong` are set only when checking; unchecking
                // leaves both as they were.
                textView.setSelected(true)
                bean?.isgundong = true
            }
            // The CheckBox is set from the bean after the flip, so the widget always mirrors
            // `bean.isCheck`. The count text then reads `dataNumber` from the activity again
            // rather than using the local snapshot.
            bean?.isCheck = !(bean!!.isCheck)
            chebox.setChecked(bean.isCheck)
            outer.activity.modifyNumberText(outer.activity.dataNumber)
        }else if(outer.activity.isMerge ){
            try {
                // `"" ?: null` evaluates to "" because the left side is non-null, so an empty
                // string is what gets passed.
                outer.activity.InsertImageDOM(bean?.path,"" ?: null,bean)
                if(outer.activity.isFrish){
                    val intent = Intent(outer.activity, PdfMergeActivity::class.java)
                    intent.putExtra("type",outer.activity.type)
                    intent.putExtra("title",outer.activity.title_2)
                    intent.putExtra("path",bean?.path)
                    intent.putExtra("pwd","")
                    outer.activity.startActivity(intent)
                }else{
                    val intent = Intent()
                    intent.putExtra("path",bean?.path)
                    intent.putExtra("pwd","")
                    outer.activity.setResult(Activity.RESULT_OK,intent)
                }
                outer.activity.finish()
            } catch (e: Exception) {
                // `toString()` on a null message yields "null", so such exceptions never match
                // "password". They, and any other non-password failure, are dropped without
                // feedback.
                if (e.message.toString().contains("password")) {
                    outer.activity.showPwdDialog(bean)
                }
            }
        }else{
            // Navigation depends on `type`, tested in this order. A type matching none of the
            // named branches falls through to the final branch that opens `PdfToWordActivity`.
            if (outer.activity.type  == "fileread") {
                // The type is found by uppercasing the result of `getFileType` and looking for
                // "PDF". Only PDFs go through `InsertImageDOM` and the password handling; other
                // files open directly.
                if (MyUtils.getFileType(bean?.path).toUpperCase().contains("PDF")) {
                    try {
                        outer.activity.InsertImageDOM(bean?.path,"" ?: null,bean)
                        val intent = Intent(outer.activity, TbsWebviewActivity::class.java)
                        intent.putExtra("path",bean?.path)
                        intent.putExtra("password","")
                        intent.putExtra("title",outer.activity.title_2)
                        outer.activity.startActivity(intent)
                        outer.activity.finish()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            outer.activity.showPwdDialog(bean)
                        }
                    }
                } else {
                    val intent = Intent(outer.activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path",bean?.path ?: null)
                    intent.putExtra("password","")
                    intent.putExtra("title",outer.activity.title_2)
                    outer.activity.startActivity(intent)
                    outer.activity.finish()
                }
            } else if (outer.activity.type == "pdftoimage" || outer.activity.type == "pdfgetimage" || outer.activity.type == "pdfrotate") {
                try {
                    outer.activity.InsertImageDOM(bean?.path,"" ?: null,bean)
                    val intent = Intent(outer.activity, PdfToImageActivity::class.java)
                    intent.putExtra("data",Gson().toJson(bean))
                    intent.putExtra("password","")
                    intent.putExtra("type",outer.activity.type)
                    intent.putExtra("title",outer.activity.title_2)
                    outer.activity.startActivity(intent)
                    outer.activity.finish()
                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        outer.activity.showPwdDialog(bean)
                    }
                }
            } else if (outer.activity.type  == "wordtoimage" || outer.activity.type == "ppttoimage" || outer.activity.type == "exceltoimage") {
                // Office-format types reuse the same screen but skip `InsertImageDOM`, so no
                // password prompt can arise here.
                val intent = Intent(outer.activity, PdfToImageActivity::class.java)
                intent.putExtra("data",Gson().toJson(bean))
                intent.putExtra("password","")
                intent.putExtra("type",outer.activity.type)
                intent.putExtra("title",outer.activity.title_2)
                outer.activity.startActivity(intent)
                outer.activity.finish()
            } else if (outer.activity.type == "pdfcompress") {
                try {
                    outer.activity.InsertImageDOM(bean?.path,"" ?: null,bean)
                    val intent = Intent(outer.activity, PdfCompressActivity::class.java)
                    intent.putExtra("data",Gson().toJson(bean))
                    intent.putExtra("password","")
                    intent.putExtra("title",outer.activity.title_2)
                    intent.putExtra("type",outer.activity.type)
                    outer.activity.startActivity(intent)
                    outer.activity.finish()
                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        outer.activity.showPwdDialog(bean)
                    }
                }
            } else if (outer.activity.type  == "videocompress" || outer.activity.type  == "wordcompress" || outer.activity.type  == "pptcompress") {
                val intent = Intent(outer.activity, PdfCompressActivity::class.java)
                intent.putExtra("data",Gson().toJson(bean))
                intent.putExtra("password","")
                intent.putExtra("type",outer.activity.type)
                intent.putExtra("title",outer.activity.title_2)
                outer.activity.startActivity(intent)
                outer.activity.finish()
            } else if (outer.activity.type == "pdfsign") {
                try {
                    outer.activity.InsertImageDOM(bean?.path,"" ?: null,bean)
                    val intent = Intent(outer.activity, PdfSignActivity::class.java)
                    intent.putExtra("data",Gson().toJson(bean))
                    intent.putExtra("password","")
                    intent.putExtra("title",outer.activity.title_2)
                    intent.putExtra("type",outer.activity.type)
                    outer.activity.startActivity(intent)
                    outer.activity.dismissDialog()
                    outer.activity.finish()
                } catch (e: Exception) {
                    outer.activity.dismissDialog()
                    if (e.message.toString().contains("password")) {
                        outer.activity.showPwdDialog(bean)
                    }
                }
            } else if (outer.activity.type  == "pdfsplit") {
                try {
                    // A page count of 0 or 1 is rejected. A `number` of -1 or lower passes, so,
                    // for example, `number` 1 shows the toast while -1 goes on to split. The same
                    // check is repeated after `InsertImageDOM` returns.
                    if(bean!!.number < 2 && bean!!.number > -1){
                        MyToastUtils.showToast("文档页数少于2页,不能进行拆分！")
                        return
                    }
                    outer.activity.InsertImageDOM(bean?.path,"" ?: null,bean)
                    if(bean!!.number < 2 && bean!!.number > -1){
                        MyToastUtils.showToast("文档页数少于2页,不能进行拆分！")
                        return
                    }
                    val intent = Intent(outer.activity, PdfSplitActivity::class.java)
                    intent.putExtra("data",Gson().toJson(bean))
                    intent.putExtra("password","")
                    intent.putExtra("title",outer.activity.title_2)
                    intent.putExtra("type",outer.activity.type)
                    outer.activity.startActivity(intent)
                    outer.activity.finish()
                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        outer.activity.showPwdDialog(bean)
                    }
                }
            } else if (outer.activity.type  == "pdfdecode") {
                // Decoding opens no new screen; after `InsertImageDOM` succeeds, the activity
                // shows its hint dialog and stays open.
                try {
                    outer.activity.InsertImageDOM(bean?.path,"" ?: null,bean)
                   outer.activity.showHintDialog()
                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        outer.activity.showPwdDialog(bean)
                    }
                }
            } else if(outer.activity.type =="cadtoimage" || outer.activity.type =="cadversion"){
                // The CAD and "filepack" branches start their screen without finishing, so the
                // file list stays on the back stack.
                val intent = Intent(outer.activity, CadToImageActivity::class.java)
                intent.putExtra("data",Gson().toJson(bean))
                intent.putExtra("password","")
                intent.putExtra("type",outer.activity.type)
                intent.putExtra("title",outer.activity.title_2)
                outer.activity.startActivity(intent)
            }else if(outer.activity.type =="filepack"){
                val intent = Intent(outer.activity, ZipFileActivity::class.java)
                intent.putExtra("data",Gson().toJson(bean))
                intent.putExtra("title", outer.activity.title_2)
                intent.putExtra("type",outer.activity.type)
                outer.activity.startActivity(intent)
            } else {
                // The default branch sends PDFs through `InsertImageDOM` and its password check
                // before opening `PdfToWordActivity`.
                if ( MyUtils.getFileType(bean?.path).toUpperCase().contains("PDF")) {
                    try {
                        outer.activity.InsertImageDOM(bean?.path,"" ?: null,bean)
                        val intent = Intent(outer.activity, PdfToWordActivity::class.java)
                        intent.putExtra("data",Gson().toJson(bean))
                        intent.putExtra("password","")
                        intent.putExtra("type",outer.activity.type)
                        intent.putExtra("title",outer.activity.title_2)
                        outer.activity.startActivity(intent)
                        outer.activity.finish()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            outer.activity.showPwdDialog(bean)
                        }
                    }
                } else {
                    // Under "解压文件", file types that `FilesImageManager` reports through
                    // `isNoUnZip` are refused with a toast before any screen opens.
                    if(
                        (outer.activity.title_2 == "解压文件" && FilesImageManager.getInstance().isNoUnZip(MyUtils.getFileType(bean?.path ?: null))) )
                    {
                        MyToastUtils.showToast("该文件不支持解压!")
                        return
                    }
                    val intent = Intent(outer.activity, PdfToWordActivity::class.java)
                    intent.putExtra("data",Gson().toJson(bean))
                    intent.putExtra("type",outer.activity.type)
                    intent.putExtra("password","")
                    intent.putExtra("title",outer.activity.title_2)
                    outer.activity.startActivity(intent)
                    // For "解压文件" the list activity is kept open, so returning lands back on the
                    // file list; every other title finishes it.
                    if(outer.activity.title_2 != "解压文件"){
                        outer.activity.finish()
                    }
                }
            }
        }
    }

}
