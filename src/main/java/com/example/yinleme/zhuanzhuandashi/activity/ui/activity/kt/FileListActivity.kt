/*
 * Lists the files on external storage that a tool can take and hands the chosen ones on to that
 * tool. onCreate derives the accepted endings from the tool type, builds the type row and the
 * folder tabs, then scan walks storage on a worker and posts the result to FileListHandler, which
 * calls showScanned on the main thread. allFileList holds every match, wxFileList and qqFileList
 * hold the same bean objects filtered by folder, and showList is the sorted, type-filtered view
 * the adapters draw; the isCheck flags on those shared beans are the selection. goOn sends checked
 * files to merge, zip or, one by one, through getToIntent; protected PDFs go through showPwdDialog
 * and openWithPassword.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.TitleSelectBean
import com.example.yinleme.zhuanzhuandashi.event.FileListEvent
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.manager.ThreadManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.text.SimpleDateFormat

/**
 * The file picker of every tool: the storage's files of the tool's types, in all, WeChat and QQ
 * lists, narrowed by the type row. A tap opens the tool for the file; in merge and batch mode
 * the rows are checked and the checked files go on together.
 */
class FileListActivity : BaseActivity<BasePresent>() {
    /**
     * The tool type from the intent; it picks the accepted endings from TYPES and, in
     * openWithPassword, the screen to open.
     */
    var type = ""
    var title_2 = ""
    var isMerge = false
    var isFrish = false
    var isFileMerge = false
    var isPiLiang = false
    /**
     * Cap for select-all: only the first this many rows of showList are checked.
     */
    var fileNumber = 20
    /** Files the quarterly plan may still convert today; -1 until getTodayFileCount answers. */
    var jiduTodayCishu = -1
    /** 1 all, 2 WeChat, 3 QQ. */
    var selectMuLu = 1
    /**
     * The ending chosen in the type row; empty means every type, as matches reads it.
     */
    var endStr = ""
    var allFileList: MutableList<FileInForBean> = ArrayList()
    var wxFileList: MutableList<FileInForBean> = ArrayList()
    var qqFileList: MutableList<FileInForBean> = ArrayList()
    var showList: MutableList<FileInForBean> = ArrayList()
    var typeBeanList: MutableList<TitleSelectBean> = ArrayList()
    var typeCodeList: MutableList<String> = ArrayList()
    private var endings: List<String> = emptyList()
    val handler = FileListHandler(this)

    /**
     * Counts checked rows of the shown list only, not of the other folder lists.
     */
    val dataNumber: Int
        get() = showList.count { it.isCheck }

    override fun createPresenter() = BasePresent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_list)
        PDFBoxResourceLoader.init(applicationContext)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        type = intent.getStringExtra("type") ?: ""
        title_2 = intent.getStringExtra("title") ?: ""
        isMerge = intent.getBooleanExtra("isMerge", false)
        isFrish = intent.getBooleanExtra("isFrish", false)
        isFileMerge = intent.getBooleanExtra("isFileMerge", false)
        // The ZIP tool starts in batch mode, since its files go on together.
        isPiLiang = title_2 == "ZIP压缩"
        findViewById<TextView>(R.id.activity_file_list_title).text = title_2
        findViewById<ImageView>(R.id.activity_file_list_back).setOnClickListener { finish() }

        // The first key set holding the type wins; for "wordmerge" that gives ["doc", "docx"], and
        // a type found in no set falls back to ["pdf"].
        endings = TYPES.entries.firstOrNull { type in it.key }?.value ?: listOf("pdf")
        // The empty code is the "全部" entry, so for Word the row becomes 全部, DOC, DOCX with 全部
        // checked first.
        typeCodeList.add("")
        typeCodeList.addAll(endings)
        for (code in typeCodeList) {
            typeBeanList.add(TitleSelectBean().apply {
                title = if (code.isEmpty()) "全部" else code.toUpperCase()
                isCheck = code.isEmpty()
            })
        }
        val typeRv = findViewById<RecyclerView>(R.id.activity_file_list_type_rv)
        typeRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        typeRv.adapter = FileTypeAdapter(this, R.layout.item_file_type, typeBeanList)
        findViewById<RecyclerView>(R.id.activity_file_list_rv).layoutManager = LinearLayoutManager(this)

        findViewById<RadioGroup>(R.id.activity_file_list_radiogroup).setOnCheckedChangeListener { _, id ->
            selectMuLu = when (id) {
                R.id.activity_file_list_weixin -> 2
                R.id.activity_file_list_qq -> 3
                else -> 1
            }
            // A folder tab change rebuilds the list from that folder's files, filtered and sorted,
            // with nothing checked.
            upDataList(sort(folderList()))
        }

        val piLiang = findViewById<TextView>(R.id.activity_file_list_piliang)
        // Batch stays hidden while merging and for the types in NO_BATCH, which take one file at a
        // time.
        piLiang.visibility = if (isMerge || isFileMerge || type in NO_BATCH) View.GONE else View.VISIBLE
        piLiang.setOnClickListener {
            isPiLiang = !isPiLiang
            piLiang.text = if (isPiLiang) "取消批量" else "批量转换"
            // Toggling batch clears every check so no selection from the other mode carries over.
            resetSelection()
            findViewById<RecyclerView>(R.id.activity_file_list_rv).adapter?.notifyDataSetChanged()
        }
        findViewById<CheckBox>(R.id.activity_file_list_all_select).setOnCheckedChangeListener { box, checked ->
            if (!box.isPressed) return@setOnCheckedChangeListener
            // A non-member (VipPiLiang 0) cannot select all in batch mode, except in the ZIP tool;
            // the box is unset and the prompt shown.
            if (checked && isPiLiang && App.VipPiLiang == 0 && title_2 != "ZIP压缩") {
                box.isChecked = false
                showPiLiangHintDialog("批量转换", null)
                return@setOnCheckedChangeListener
            }
            // With 25 rows and checked true, rows 0 to 19 are checked and 20 to 24 unchecked; with
            // checked false every row is cleared.
            showList.forEachIndexed { i, bean -> bean.isCheck = checked && i < fileNumber }
            findViewById<TextView>(R.id.activity_file_list_all_text).text = if (checked) "取消全选" else "全选"
            modifyNumberText(dataNumber)
            findViewById<RecyclerView>(R.id.activity_file_list_rv).adapter?.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.activity_file_list_ok).setOnClickListener { goOn() }

        EventBus.getDefault().register(this)
        // The scan only starts with read permission; otherwise it waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            scan()
        } else {
            MyUtils.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant of the first permission asked for, read storage, starts the scan; a refusal
        // leaves the list empty.
        if (requestCode == App.MY_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) scan()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Drops a scan result still queued, so showScanned does not run after the screen is gone.
        handler.removeCallbacksAndMessages(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFileListEvent(event: FileListEvent) {
        // Any FileListEvent redoes the whole scan, replacing all three lists.
        scan()
    }

    /** Walks the storage for the tool's types on a worker; the handler shows the result (what 7). */
    fun scan() {
        showDialog()
        ThreadManager.getInstance().run(Runnable {
            // onEnter skips directories whose names start with ".", so nothing inside them is
            // walked; the ending is lowercased, so "A.PDF" matches "pdf".
            val files = Environment.getExternalStorageDirectory().walkTopDown()
                .onEnter { !it.name.startsWith(".") }
                .filter { it.isFile && MyUtils.getFileType(it.path).toLowerCase() in endings }
                .map { file ->
                    FileInForBean().apply {
                        name = file.name
                        path = file.path
                        size = file.length()
                        time = file.lastModified()
                    }
                }.toMutableList()
            // The worker cannot touch views, so the list travels as message 7 to the handler on
            // the main thread.
            val message = Message()
            message.what = 7
            message.obj = files
            handler.sendMessage(message)
        })
    }

    fun showScanned(files: MutableList<FileInForBean>, adapterHandler: FileListHandler) {
        dismissDialog()
        allFileList = files
        // The WeChat and QQ lists hold the same bean objects as allFileList, chosen by a substring
        // of the path.
        wxFileList = files.filter { it.path.contains(WX_FOLDER) }.toMutableList()
        qqFileList = files.filter { it.path.contains(QQ_FOLDER) }.toMutableList()
        updateCounts()
        // Clearing allFileList's flags is enough, since every bean in the other lists is also in
        // it.
        resetSelection()
        showList = sort(folderList())
        findViewById<RecyclerView>(R.id.activity_file_list_rv).adapter =
            ScanListAdapter(adapterHandler, showList)
    }

    /** The files of the chosen folder tab. */
    private fun folderList() = when (selectMuLu) {
        2 -> wxFileList
        3 -> qqFileList
        else -> allFileList
    }

    private fun updateCounts() {
        // The counts respect the chosen type, so each tab shows how many rows it would list.
        findViewById<RadioButton>(R.id.activity_file_list_all).text = "全部(" + getFileNumber(allFileList) + ")"
        findViewById<RadioButton>(R.id.activity_file_list_weixin).text = "微信(" + getFileNumber(wxFileList) + ")"
        findViewById<RadioButton>(R.id.activity_file_list_qq).text = "QQ(" + getFileNumber(qqFileList) + ")"
    }

    private fun resetSelection() {
        allFileList.forEach { it.isCheck = false }
        findViewById<CheckBox>(R.id.activity_file_list_all_select).isChecked = false
        findViewById<TextView>(R.id.activity_file_list_all_text).text = "全选"
        modifyNumberText(0)
        // The bottom bar with select-all and confirm shows only in batch or file-merge mode.
        findViewById<View>(R.id.activity_file_list_bottom_layout).visibility = if (isPiLiang || isFileMerge) View.VISIBLE else View.GONE
    }

    /**
     * A non-empty endStr must equal the file's ending ignoring case, so "DOC" matches report.doc.
     */
    private fun matches(bean: FileInForBean) = endStr.isEmpty() || MyUtils.getFileType(bean.path).equals(endStr, true)

    /** The list's files of the chosen type, newest first. */
    fun sort(list: List<FileInForBean>): MutableList<FileInForBean> {
        // Newest first by last-modified time; the result is a new list, so the caller's list is
        // untouched.
        return list.filter { matches(it) }.sortedByDescending { it.time }.toMutableList()
    }

    fun getFileNumber(list: List<FileInForBean>) = list.count { matches(it) }

    /** Shows the list with no file checked. */
    fun upDataList(list: MutableList<FileInForBean>) {
        resetSelection()
        showList = list
        // A fresh adapter per call, whose rows use FileConvertClickListener and
        // FileCheckedChangeListener rather than the scan list's listeners.
        findViewById<RecyclerView>(R.id.activity_file_list_rv).adapter = UpDataListAdapter(list)
    }

    fun modifyNumberText(number: Int) {
        findViewById<TextView>(R.id.activity_file_list_all_number).text = "（已选：" + number + "份）"
    }

    /** Whether a checked file already has this name (a zip cannot hold two). */
    fun cheSelectFileName(name: String?) = showList.any { it.isCheck && it.name == name }

    /** Today's uses of the quarterly plan: jiduTodayCishu is what is left of App.VipDayCiShu. */
    fun getTodayFileCount() {
        ApiManage.getApi().getCount(mApp.imei, "0", "0", "1", "1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(FileCountErrorReturn())
            .subscribe {
                // With VipDayCiShu 10 and 3 used today this leaves 7; a failed request becomes a
                // bean whose code is not 1, and its msg is shown.
                if (it.code == 1) jiduTodayCishu = App.VipDayCiShu - it.data else MyToastUtils.showToast(it.msg)
            }
    }

    /** Opens the tool for one file, as a tap in single mode does. */
    fun getToIntent(bean: FileInForBean?) {
        // isPiLiang is cleared before the listener runs; goOn calls this for each checked file, so
        // batch mode is off after the first of them.
        isPiLiang = false
        FileClickListener(this, showList, bean, null, null).onClick(null)
    }

    /** The checked files go on: merged, zipped, or in batch each to its tool. */
    private fun goOn() {
        val files = showList.filter { it.isCheck }
        if (files.isEmpty()) {
            MyToastUtils.showToast("请先选择文件!")
        } else if (isFileMerge || title_2 == "ZIP压缩") {
            val intent = Intent(this, if (isFileMerge) PdfMergeActivity::class.java else ZipFileActivity::class.java)
            intent.putExtra("data", Gson().toJson(files))
            intent.putExtra("title", title_2)
            intent.putExtra("type", type)
            startActivity(intent)
            finish()
        } else {
            // Batch mode: each checked file is opened in turn, in list order.
            files.forEach { getToIntent(it) }
        }
    }

    /** Opens the PDF to count its pages; a protected PDF throws with "password" in its message. */
    fun InsertImageDOM(path: String?, pwd: String?, bean: FileInForBean?) {
        // use closes the document even when loading fails; a null password is tried as empty, and
        // the page count is written into the bean.
        PDDocument.load(File(path), pwd ?: "").use { bean?.number = it.numberOfPages }
    }

    /** A protected PDF: the right password goes on to the tool with it. */
    fun showPwdDialog(bean: FileInForBean?) {
        val edit = EditText(this)
        edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        val dialog = AlertDialog.Builder(this).setTitle("该文档已加密，请输入密码").setView(edit)
            .setNegativeButton("取消", null).setPositiveButton("确定", null).show()
        // The listener is set on the shown dialog's button so that a wrong password keeps the
        // dialog open; the builder's own positive button would close it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val pwd = edit.text.toString()
            try {
                InsertImageDOM(bean?.path, pwd, bean)
                dialog.dismiss()
                // The dialog closes and the tool opens only once the document has loaded with this
                // password.
                openWithPassword(bean!!, pwd)
            } catch (e: Exception) {
                // A message naming "password" means a wrong password; any other failure means the
                // file itself could not be opened.
                MyToastUtils.showToast(if (e.message.toString().contains("password")) "密码错误!" else "文件打开失败!")
            }
        }
    }

    private fun openWithPassword(bean: FileInForBean, pwd: String) {
        // number was just filled by InsertImageDOM, so a one-page PDF is refused for splitting.
        if (type == "pdfsplit" && bean.number < 2) {
            MyToastUtils.showToast("文档页数少于2页,不能进行拆分！")
            return
        }
        if (isMerge && !isFrish) {
            // Picking a file for a merge already running: path and password go back to the caller
            // through the result.
            setResult(Activity.RESULT_OK, Intent().putExtra("path", bean.path).putExtra("pwd", pwd))
            finish()
            return
        }
        // The checks run top down, so isMerge wins over any type; a type not listed opens
        // PdfToWordActivity.
        val screen = when {
            isMerge -> PdfMergeActivity::class.java
            type == "fileread" -> TbsWebviewActivity::class.java
            type == "pdftoimage" || type == "pdfgetimage" || type == "pdfrotate" -> PdfToImageActivity::class.java
            type == "pdfsign" -> PdfSignActivity::class.java
            type == "pdfcompress" -> PdfCompressActivity::class.java
            type == "pdfsplit" -> PdfSplitActivity::class.java
            else -> PdfToWordActivity::class.java
        }
        val intent = Intent(this, screen)
        if (isMerge || type == "fileread") {
            intent.putExtra("path", bean.path)
            // The merge screen reads the password as "pwd", the reader as "password"; the other
            // tools get the whole bean as JSON.
            intent.putExtra(if (isMerge) "pwd" else "password", pwd)
        } else {
            intent.putExtra("data", Gson().toJson(bean))
            intent.putExtra("password", pwd)
        }
        intent.putExtra("title", title_2)
        intent.putExtra("type", type)
        startActivity(intent)
        finish()
    }

    /** PDF decoding of a file that opens without a password. */
    fun showHintDialog() {
        showHint("温馨提示", "该文档没有设置密码，无需解密。", "确定", null, null)
    }

    /** The quarterly plan's files for today are all chosen. */
    fun showNumberHintDialog(number: Int) {
        // number is the count of files still allowed today; the button opens the purchase screen.
        showHint("温馨提示", "您今日还可转换" + number + "份文件，已达到上限。", "升级会员", "取消", {
            startActivity(Intent(this, OpenVipActivity::class.java))
        })
    }

    /** Fills a file row; the caller hands the row's name and box to the row's listeners. */
    fun bindFileRow(helper: BaseViewHolder, item: FileInForBean): Pair<TextView, CheckBox> {
        val name = helper.getView<TextView>(R.id.item_file_list_name)
        name.text = item.name
        name.isSelected = item.isgundong
        helper.setText(R.id.item_file_list_info, MyUtils.FormetFileSize(item.size) + "  " + TimeUtils.millis2String(item.time, SimpleDateFormat("yyyy-MM-dd HH:mm")))
        helper.getView<ImageView>(R.id.item_file_list_image).setImageResource(FilesImageManager.getInstance().getFileImage(this, MyUtils.getFileType(item.path), 1))
        val box = helper.getView<CheckBox>(R.id.item_file_list_check)
        // A recycled row keeps the listener of the item it showed before; cleared first, setting
        // isChecked cannot fire it for the wrong item.
        box.setOnCheckedChangeListener(null)
        box.isChecked = item.isCheck
        // Boxes show only where several files can be checked.
        box.visibility = if (isFileMerge || isPiLiang) View.VISIBLE else View.GONE
        return name to box
    }

    /** The rows of a list shown by upDataList. */
    inner class UpDataListAdapter(val list: MutableList<FileInForBean>) : BaseQuickAdapter<FileInForBean, BaseViewHolder>(R.layout.item_file_list, list) {
        /**
         * Lets the row listeners reach the screen through the adapter.
         */
        val activity: FileListActivity
            get() = this@FileListActivity

        override fun convert(helper: BaseViewHolder, item: FileInForBean) {
            val (name, box) = bindFileRow(helper, item)
            helper.itemView.setOnClickListener(FileConvertClickListener(this, item, name, box))
            box.setOnCheckedChangeListener(FileCheckedChangeListener(this, item, box, name))
        }
    }

    companion object {
        /**
         * Matched as substrings of a path, so these folders are found under any storage root.
         */
        const val WX_FOLDER = "/tencent/MicroMsg/Download/"
        const val QQ_FOLDER = "/tencent/QQfile_recv/"
        /**
         * Types whose files go on one at a time; the batch button is hidden for them.
         */
        private val NO_BATCH = setOf("fileread", "unzipfile", "filepack")
        /**
         * Ending lists shared by TYPES; fileread and filepack take several of them joined.
         */
        private val PDF = listOf("pdf")
        private val WORD = listOf("doc", "docx")
        private val EXCEL = listOf("xls", "xlsx")
        private val PPT = listOf("ppt", "pptx")
        /** Tool types -> the file types they take. */
        private val TYPES = mapOf(
            setOf("wordtopdf", "wordtoimage", "wordcompress", "wordmerge") to WORD,
            setOf("exceltopdf", "exceltoimage", "excelmerge") to EXCEL,
            setOf("ppttopdf", "ppttoimage", "pptcompress") to PPT,
            setOf("txttopdf") to listOf("txt"),
            setOf("xpstopdf") to listOf("xps"),
            setOf("wpstopdf") to listOf("wps"),
            setOf("fileread") to PDF + WORD + EXCEL + PPT + "txt",
            setOf("cadtopdf", "cadtoimage", "cadversion", "cadtodwf") to listOf("dwg", "dxf"),
            setOf("booktopdf", "booktotxt", "booktoword") to listOf("epub", "mobi", "azw3"),
            setOf("videocompress") to listOf("mp4", "3gp", "avi", "mov"),
            setOf("filepack") to PDF + WORD + EXCEL + PPT + listOf("txt", "jpg", "png"),
            setOf("unzipfile") to listOf("zip", "rar", "7z")
        )
    }
}

/** Hands the scan's result (what 7) to the screen on the main thread. */
class FileListHandler(val activity: FileListActivity) : Handler() {
    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(msg: Message) {
        // Only message 7, sent by scan, carries a file list; other messages are ignored.
        if (msg.what == 7) activity.showScanned(msg.obj as MutableList<FileInForBean>, this)
    }
}

/** The rows of the list that a scan shows first. */
class ScanListAdapter(val handler: FileListHandler, val list: List<FileInForBean>) :
    BaseQuickAdapter<FileInForBean?, BaseViewHolder>(R.layout.item_file_list, list) {
    override fun convert(helper: BaseViewHolder, item: FileInForBean?) {
        val (name, box) = handler.activity.bindFileRow(helper, item!!)
        // Rows of the first scanned list use FileClickListener and FileListCheckedChangeListener,
        // both given the row's name and box.
        helper.itemView.setOnClickListener(FileClickListener(handler.activity, list, item, name, box))
        box.setOnCheckedChangeListener(FileListCheckedChangeListener(this, item, box, name))
    }
}
