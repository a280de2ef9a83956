/*
 * Shows one selected file and, when its start button is pressed, decides whether the user may
 * process it. It then either extracts a zip archive on the device or hands the file to an upload
 * dialog for conversion on a server. The decision runs through chained requests: getFileCount
 * refreshes the free count, getInfor loads the profile and VIP limits into App-wide fields, and
 * getTodayFileCount checks the daily VIP cap, each ending in jieya, getService or a hint dialog.
 * pageTitle picks the local or server path, and through getEndPath and getRequestBody it also
 * picks the conversion endpoint and form fields. Extraction runs on a plain thread and reports
 * back through the handler, while network calls are collected in mCompositeDisposable and cleared
 * in onDestroy.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.event.FileListEvent
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.manager.UpSingleFileManager
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson
import com.liulishuo.filedownloader.util.FileDownloadUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_pdf_to_word.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat

class PdfToWordActivity : BaseActivity<BasePresent>() {

    /**
     * Parsed from the "data" extra in onCreate; its path and size feed the display, the size
     * checks, extraction and the uploaded file part.
     */
    var mBean: FileInForBean? = null
    var fileUpDialog: AlertDialog? = null
    var fileAllPath = ""
    var progressNumber = 0
    /**
     * Title from the "title" extra; one specific title switches the screen into unzip mode, and
     * the others select the endpoint in getEndPath and the form fields in getRequestBody.
     */
    var pageTitle = ""
    /**
     * Taken from the "password" extra and sent as the password form field for the conversions in
     * getRequestBody that add one.
     */
    var pwd = ""
    /**
     * Taken from the "type" extra and only forwarded to analytics, the hint dialogs and the upload
     * dialog.
     */
    var type = ""
    var downDisposable: Disposable? = null
    var upFileDisposable: Disposable? = null

    /**
     * Collects every request subscription started here so onDestroy can drop them together.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    var mDisposable: Disposable? = null

    /**
     * Created with the no-argument Handler constructor while the activity is built, so messages
     * posted from the extraction thread in unZip are handled on the looper of that creating
     * thread, where views may be touched and activities started. what 1 carries the output folder
     * path in obj; what 2 reports a failed extraction and its obj is not read.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    dismissDialog()
                    MyToastUtils.showToast("\u89e3\u538b\u6210\u529f!")
                    // Success opens the extracted folder and closes this screen.
                    gotoUnZip(msg.obj as String)
                }
                2 -> {
                    dismissDialog()
                    MyToastUtils.showToast("\u89e3\u538b\u5931\u8d25!")
                }
            }
        }
    }

    override fun createPresenter(): BasePresent? {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_to_word)
        // Sizes a spacer view to the status bar height so the content starts below it.
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        mCompositeDisposable = CompositeDisposable()
        // The file description arrives as JSON; if Gson yields null for a missing or malformed
        // extra, the mBean!! in the size lookup below throws.
        mBean = Gson().fromJson<FileInForBean>(intent.getStringExtra("data"), FileInForBean::class.java)
        pageTitle = intent.getStringExtra("title")
        pwd = intent.getStringExtra("password")
        type = intent.getStringExtra("type")
        activity_pdf_to_word_name.text = mBean?.name
        activity_pdf_to_word_size.text = MyUtils.FormetFileSize(mBean!!.size)
        activity_pdf_to_word_name.isSelected = true
        ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(this, MyUtils.getFileType(mBean?.path), 2), activity_pdf_to_word_image, R.drawable.image_default)
        // The unzip title is shown under a different heading; every other title is shown as
        // passed.
        activity_pdf_to_word_title.text = if (pageTitle.equals("\u89e3\u538b\u6587\u4ef6")) "ZIP\u89e3\u538b" else pageTitle
        activity_pdf_to_word_back.setOnClickListener {
            finish()
        }

        // Unzip mode is marked by relabelling the start button; later branches compare that label,
        // not pageTitle, to choose jieya over getService. The two server hints are hidden because
        // extraction uploads nothing.
        if (pageTitle.equals("\u89e3\u538b\u6587\u4ef6")) {
            activity_pdf_to_word_start.text = "\u5f00\u59cb\u89e3\u538b"
            activity_pdf_to_word_hint_text.visibility = View.GONE
            activity_pdf_to_word_service_hint.visibility = View.GONE
        }

        YouMengManager.getInstance().sendFileDetails(this, type)

        // Picks the first step of the permission chain. With a free count of 0 and
        // AdUtils.isNoVideo() true, it fetches the count and lets getFileCount("2") continue; a
        // logged-in user goes to getInfor; a guest is checked locally against the stored use
        // count.
        activity_pdf_to_word_start.setOnClickListener {
            if (App.mianfeiwenjian == 0 && AdUtils.isNoVideo()) {
                showDialog()
                getFileCount("2")
            } else {
                // mApp.token must be non-null here; an empty token marks a guest.
                if (mApp.token!!.isNotEmpty()) {
                    showDialog()
                    getInfor()
                } else {
                    // Guest gate: the stored "youkecishu" count must be below App.youkecishu and
                    // the free count at most App.usercishu - 1. Example: with App.usercishu 3,
                    // free counts 0 to 2 pass and 3 fails.
                    if (spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= App.usercishu - 1) {
                        // The limit is in megabytes and the file length in bytes, so a limit of 10
                        // allows up to 10485760 bytes. Archives in unzip mode skip this check.
                        if (FileUtils.getFileLength(mBean?.path)!! > App.youkelimit * 1024 * 1024 && pageTitle != "\u89e3\u538b\u6587\u4ef6") {
                            showSizeHintDialog()
                            return@setOnClickListener
                        }
                        if (activity_pdf_to_word_start.text.toString() == "\u5f00\u59cb\u89e3\u538b") {
                            // The progress dialog opens before each extraction or request; the
                            // matching callback or handler message dismisses it.
                            showDialog()
                            jieya()
                        } else {
                            showDialog()
                            getService()
                        }
                    } else {
                        // Out of guest uses: logs the VIP prompt, then an oversized file gets the
                        // size hint instead of the VIP dialog.
                        YouMengManager.getInstance().sendVipHint(this, type)
                        if (FileUtils.getFileLength(mBean?.path)!! > App.youkelimit * 1024 * 1024 && pageTitle != "\u89e3\u538b\u6587\u4ef6") {
                            showSizeHintDialog()
                            return@setOnClickListener
                        }
                        showVipHintDialog(type)
                    }
                }
            }
        }

        // Opens customer service only when the hint text contains a specific marker; getService
        // shows this view again after failures.
        activity_pdf_to_word_hint.setOnClickListener {
            if (activity_pdf_to_word_hint.text.toString().contains("\u8054\u7cfb\u5ba2\u670d"))
                startActivity(Intent(this, CustomerServiceActivity::class.java))
        }

        // Prefetches the free count with mode "1", which only stores it in App.mianfeiwenjian and
        // starts no conversion.
        if (App.mianfeiwenjian == 0 && AdUtils.isNoVideo()) {
            getFileCount("1")
        }
    }

    /**
     * Derives the output folder from the file name without its extension, e.g.
     * "/sdcard/a/report.zip" gives App.APP_ZIP_PATH + "report". The name needs a dot after the
     * last slash, otherwise substring throws.
     */
    fun jieya() {
        var filePath = mBean?.path!!
        val zfile = File(filePath)
        val unZipPath = App.APP_ZIP_PATH + filePath.substring(
                filePath.lastIndexOf("/") + 1,
                filePath.lastIndexOf(".")
        )

        // An existing folder counts as a finished extraction and is opened without extracting
        // again, whatever it contains.
        if (File(unZipPath).exists()) {
            MyToastUtils.showToast("\u5df2\u89e3\u538b\u5b8c\u6210\uff01")
            gotoUnZip(unZipPath)
            return
        }
        // Extraction runs off the main thread; its result comes back through handler.
        val runnable = Runnable { unZip(zfile, unZipPath, filePath) }
        Thread(runnable).start()
    }

    /**
     * Runs on the worker thread started by jieya and touches no views; each outcome is reported by
     * a message to handler. API 24 (N) and newer use MyUtils.unZipFiles with the given File; older
     * releases use MyUtils.upZipFile with a File rebuilt from filePath.
     */
    fun unZip(zfile: File, unZipPath: String, filePath: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                MyUtils.unZipFiles(zfile, unZipPath)
                val message = Message()
                message.what = 1
                message.obj = unZipPath
                handler.sendMessage(message)
            } catch (e: java.lang.Exception) {
                val message = Message()
                message.what = 2
                message.obj = unZipPath
                handler.sendMessage(message)
                MyLogUtils.testLog("\u89e3\u538b\u5931\u8d25==" + e.toString())
            }
        } else {
            try {
                MyUtils.upZipFile(File(filePath), unZipPath)
                val message = Message()
                message.what = 1
                message.obj = unZipPath
                handler.sendMessage(message)
            } catch (e: Exception) {
                val message = Message()
                message.what = 2
                message.obj = unZipPath
                handler.sendMessage(message)
                MyLogUtils.testLog("\u89e3\u538b\u5931\u8d25==" + e.toString())
            }
        }
    }

    /**
     * Posts FileListEvent so subscribers can refresh their lists, then opens UnZipListActivity on
     * the output folder and finishes. Called after a fresh extraction and also when the folder
     * already exists.
     */
    fun gotoUnZip(path: String) {
        dismissDialog()
        EventBus.getDefault().post(FileListEvent())
        val intent = Intent(this, UnZipListActivity::class.java)
        intent.putExtra("path", path)
        startActivity(intent)
        finish()
    }

    /**
     * Fetches this device's free-file count and stores it in App.mianfeiwenjian. Mode "1" stops
     * there; mode "2" comes from the start button and continues with gating like the button's.
     * Because onErrorReturn turns upstream errors into an item, doOnError below only sees errors
     * thrown inside doOnNext.
     */
    fun getFileCount(mType: String) {
        ApiManage.getApi().getCount(mApp.imei, "0", "1", "", "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(FileCountErrorReturn())
                .doOnNext {
                    // The dialog closes first; any step started below opens it again.
                    dismissDialog()
                    if (it != null) {
                        // Responses with another code only close the progress dialog.
                        if (it.code == 1) {
                            App.mianfeiwenjian = it.data
                            if (mType == "2") {
                                if (mApp.token!!.isNotEmpty()) {
                                    showDialog()
                                    getInfor()
                                } else {
                                    // This guest check compares the free count with App.youkecishu
                                    // - 1; with App.youkecishu 3, counts 0 to 2 pass.
                                    if (spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= App.youkecishu - 1) {
                                        if (FileUtils.getFileLength(mBean?.path)!! > App.youkelimit * 1024 * 1024 && pageTitle != "\u89e3\u538b\u6587\u4ef6") {
                                            showSizeHintDialog()
                                            return@doOnNext
                                        }

                                        // When AdUtils.isPDFMaJia is true, the guest first sees a
                                        // dialog whose text includes App.OtherFreePage; the inline
                                        // listener starts extraction or conversion, and
                                        // FileCountListener(this) is passed as the other listener.
                                        if (AdUtils.isPDFMaJia(this)) {
                                            showDecodeHintDialog("\u975e\u4f1a\u5458\u7528\u6237\u4ec5\u652f\u6301\u8f6c\u6362\u6587\u6863\u524d" + App.OtherFreePage + "\u9875,<br />\u5982\u9700\u8f6c\u6362\u5168\u90e8\u5185\u5bb9\u8bf7\u5f00\u901a\u4f1a\u5458\u3002",
                                                    FileCountListener(this), View.OnClickListener {
                                                if (activity_pdf_to_word_start.text.toString() == "\u5f00\u59cb\u89e3\u538b") {
                                                    showDialog()
                                                    jieya()
                                                } else {
                                                    showDialog()
                                                    getService()
                                                }
                                            })
                                        } else {
                                            if (activity_pdf_to_word_start.text.toString() == "\u5f00\u59cb\u89e3\u538b") {
                                                showDialog()
                                                jieya()
                                            } else {
                                                showDialog()
                                                getService()
                                            }
                                        }

                                    } else {
                                        YouMengManager.getInstance().sendVipHint(this, type)
                                        if (FileUtils.getFileLength(mBean?.path)!! > App.youkelimit * 1024 * 1024 && pageTitle != "\u89e3\u538b\u6587\u4ef6") {
                                            showSizeHintDialog()
                                            return@doOnNext
                                        }
                                        showVipHintDialog(type)
                                    }
                                }
                            }
                        }
                    }
                }
                .doOnError {
                    dismissDialog()
                }.subscribe().let { mCompositeDisposable?.add(it) }
    }

    /**
     * Asks for today's processed count and lets a VIP continue only while it is below
     * App.VipDayCiShu. Example: with a cap of 5, a count of 4 proceeds and 5 shows the limit
     * dialog. Called from getInfor only when the cap is non-zero.
     */
    fun getTodayFileCount() {
        ApiManage.getApi().getCount(mApp.imei, "0", "0", "1", "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(FileCountErrorReturn())
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data < App.VipDayCiShu) {
                                if (activity_pdf_to_word_start.text.toString() == "\u5f00\u59cb\u89e3\u538b") {
                                    showDialog()
                                    jieya()
                                } else {
                                    showDialog()
                                    getService()
                                }
                            } else {
                                showNumberHintDialog()
                            }
                        } else {
                            // Other codes show the server's message.
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        MyToastUtils.showToast("\u670d\u52a1\u5f02\u5e38!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("\u670d\u52a1\u5f02\u5e38!")
                }.subscribe().let { mCompositeDisposable?.add(it) }
    }

    /**
     * Loads the logged-in profile into App-wide fields, then gates the file by tier: VIP users by
     * Viplimit and the daily cap, other logged-in users by App.usercishu and App.userlimit, and a
     * 401 answer as a guest by App.youkecishu and App.youkelimit.
     */
    fun getInfor() {
        ApiManage.getApi().getMy(mApp.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(InforErrorReturn())
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data != null) {
                                App.isVip = it.data.isvip
                                App.vip_type = it.data.vip_type
                                App.vip_times = it.data.vip_times
                                App.free_times = it.data.free_times
                                App.getApp().userId = it.data.user_id
                                App.name = it.data.nickname
                                App.head = it.data.avatar
                                App.buySingPack = it.data.have_singleday_package
                                App.mobile = it.data.mobile
                                // Only isVip is persisted to preferences; the other profile values
                                // live in App for this process.
                                spUtils.put("isVip", App.isVip)
                                if (it.data.isvip == "1") {
                                    if (it.data.vip != null) App.vipName = it.data.vip.name
                                    // Without package_auth, Viplimit, VipDayCiShu and the other
                                    // package values keep whatever App held before.
                                    if (it.data.vip != null && it.data.vip?.package_auth != null) {
                                        // Names with any of the first three markers get
                                        // App.WeekSize, the fourth App.YearSize, the fifth
                                        // App.CJSize; only unmatched names use the server's
                                        // file_maxsize. The first matching marker wins.
                                        when {
                                            App.vipName.contains("\u5468") -> App.Viplimit = App.WeekSize.toInt()
                                            App.vipName.contains("\u5b63") -> App.Viplimit = App.WeekSize.toInt()
                                            App.vipName.contains("\u6708") -> App.Viplimit = App.WeekSize.toInt()
                                            App.vipName.contains("\u5e74") -> App.Viplimit = App.YearSize.toInt()
                                            App.vipName.contains("\u8d85\u7ea7") -> App.Viplimit = App.CJSize.toInt()
                                            else -> App.Viplimit = it.data.vip!!.package_auth!!.file_maxsize.toInt()
                                        }

                                        // A value of 0 here is read below as no daily cap.
                                        App.VipDayCiShu = it.data.vip!!.package_auth!!.file_limit_num.toInt()
                                        App.VipShuiYin = it.data.vip!!.package_auth!!.have_watermark.toInt()
                                        App.VipHeBing = it.data.vip!!.package_auth!!.table_merge.toInt()
                                        App.VipPiLiang = it.data.vip!!.package_auth!!.batch_process.toInt()
                                    }

                                    // For vip_type "1", the expiry is in epoch seconds, multiplied
                                    // by 1000 for milliseconds and shown as yyyy-MM-dd. Other
                                    // types show remaining uses as HTML with a red font tag.
                                    if (it.data.vip != null && App.vip_type == "1") {
                                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                                        val time = TimeUtils.millis2String(it.data.vip!!.exptime.toLong() * 1000, sdf)
                                        App.vipTime = it.data.vip!!.exptime
                                        App.vipTimeText = time + "\u5230\u671f"
                                    } else {
                                        App.vipTimeText = "\u4f1a\u5458\uff1a<font color=\"#FB4F4B\">\u5269\u4f59" + App.vip_times + "\u6b21</font>"
                                    }

                                    // Oversized files get the size-hint overload that receives the
                                    // byte length; unzip mode skips the check.
                                    if (FileUtils.getFileLength(mBean?.path)!! > App.Viplimit * 1024 * 1024 && pageTitle != "\u89e3\u538b\u6587\u4ef6") {
                                        showSizeHintDialog(FileUtils.getFileLength(mBean?.path)!!)
                                    } else {
                                        //判断文件次数
                                        if (App.VipDayCiShu == 0) {
                                            if (activity_pdf_to_word_start.text.toString() == "\u5f00\u59cb\u89e3\u538b") {
                                                showDialog()
                                                jieya()
                                            } else {
                                                showDialog()
                                                getService()
                                            }
                                        } else {
                                            // A capped VIP is checked against today's count before
                                            // anything starts.
                                            showDialog()
                                            getTodayFileCount()
                                        }
                                    }
                                } else {
                                    // Logged-in non-VIP: the stored "usercishu" count must be
                                    // below App.usercishu, and the free count at most
                                    // App.youkecishu - 1.
                                    if (spUtils.getInt("usercishu", 0) < App.usercishu && App.mianfeiwenjian <= App.youkecishu - 1) {
                                        if (FileUtils.getFileLength(mBean?.path)!! > App.userlimit * 1024 * 1024 && pageTitle != "\u89e3\u538b\u6587\u4ef6") {
                                            showSizeHintDialog()
                                            return@doOnNext
                                        }

                                        if (activity_pdf_to_word_start.text.toString() == "\u5f00\u59cb\u89e3\u538b") {
                                            showDialog()
                                            jieya()
                                        } else {
                                            showDialog()
                                            getService()
                                        }
                                    } else {
                                        if (FileUtils.getFileLength(mBean?.path)!! > App.userlimit * 1024 * 1024 && pageTitle != "\u89e3\u538b\u6587\u4ef6") {
                                            showSizeHintDialog()
                                            return@doOnNext
                                        }
                                        showVipHintDialog(type)
                                    }
                                }
                            } else {
                                MyToastUtils.showToast("\u83b7\u53d6\u6211\u7684\u4fe1\u606f\u5931\u8d25!")
                            }
                        } else if (it.code == 401) {
                            if (spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= App.youkecishu - 1) {
                                if (FileUtils.getFileLength(mBean?.path)!! > App.youkelimit * 1024 * 1024 && pageTitle != "\u89e3\u538b\u6587\u4ef6") {
                                    showSizeHintDialog()
                                    return@doOnNext
                                }
                                if (activity_pdf_to_word_start.text.toString() == "\u5f00\u59cb\u89e3\u538b") {
                                    showDialog()
                                    jieya()
                                } else {
                                    showDialog()
                                    getService()
                                }
                            } else {
                                YouMengManager.getInstance().sendVipHint(this, type)
                                if (FileUtils.getFileLength(mBean?.path)!! > App.youkelimit * 1024 * 1024 && pageTitle != "\u89e3\u538b\u6587\u4ef6") {
                                    showSizeHintDialog()
                                    return@doOnNext
                                }

                                showVipHintDialog(type)
                            }
                        } else {
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        MyToastUtils.showToast("\u83b7\u53d6\u6211\u7684\u4fe1\u606f\u5931\u8d25!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("\u83b7\u53d6\u6211\u7684\u4fe1\u606f\u5931\u8d25!")
                }.subscribe().let { mCompositeDisposable?.add(it) }
    }

    /**
     * Hides the service hint, fetches a conversion server, and on success passes the file, the
     * address bean, the endpoint from getEndPath and a ready multipart body to
     * UpSingleFileManager. The upload proceeds from there. The body is built before the dialog
     * opens, so each attempt gets a fresh file_key.
     */
    fun getService() {
        activity_pdf_to_word_hint.visibility = View.GONE
        ApiManage.getApi().getServiceAddress().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(ServiceErrorReturn())
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data != null) {
                                // The hint and redown views are passed in so the upload manager
                                // can update this screen.
                                UpSingleFileManager.getInstance().showFileUpDialog(this, mBean, it, activity_pdf_to_word_hint, pageTitle, getRequestBody(it), getEndPath(), type,activity_pdf_to_word_redown)
                            } else {
                                // Each failure shows the hint again, which can lead to customer
                                // service.
                                activity_pdf_to_word_hint.visibility = View.VISIBLE
                                MyToastUtils.showToast("\u83b7\u53d6\u8f6c\u6362\u5730\u5740\u5931\u8d25!")
                            }
                        } else {
                            activity_pdf_to_word_hint.visibility = View.VISIBLE
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        activity_pdf_to_word_hint.visibility = View.VISIBLE
                        MyToastUtils.showToast("\u670d\u52a1\u5f02\u5e38!")
                    }
                }
                .doOnError {
                    activity_pdf_to_word_hint.visibility = View.VISIBLE
                    dismissDialog()
                    MyToastUtils.showToast("\u670d\u52a1\u5f02\u5e38!")
                }.subscribe().let { mCompositeDisposable?.add(it) }
    }

    /**
     * Drops the pending requests and removes the downloader's temp file for fileAllPath. If no
     * download set it, this points at the temp path of an empty path.
     */
    override fun onDestroy() {
        super.onDestroy()
        // clear disposes the pending requests so their callbacks stop, and the composite stays
        // usable.
        mCompositeDisposable?.clear()
        // Resets the shared upload manager's data when this screen goes away.
        UpSingleFileManager.getInstance().cleanData()
        var toBuffer = File(FileDownloadUtils.getTempPath(fileAllPath))
        toBuffer.delete()
    }

    /**
     * Disposes only a non-null, live subscription, so null and repeated calls do nothing.
     */
    fun cancelDisposable(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * Maps pageTitle to the server path of its conversion; the unzip title and any unlisted title
     * give "", which getService still passes on.
     */
    fun getEndPath(): String {
        when (pageTitle) {
            "WPS\u8f6cPDF" -> return "/doc/wps2pdf"
            "PDF\u8f6cWord" -> return "/doc/pdf2word"
            "Word\u8f6cPDF" -> return "/doc/word2pdf"
            "PDF\u8f6cExcel" -> return "/doc/file2excel"
            "Excel\u8f6cPDF" -> return "/doc/excel2pdf"
            "PDF\u8f6cPPT" -> return "/doc/file2ppt"
            "PPT\u8f6cPDF" -> return "/doc/ppt2pdf"
            "PDF\u8f6cTXT" -> return "/doc/pdf2txt"
            "TXT\u8f6cPDF" -> return "/doc/txt2pdf"
            "XPS\u8f6cPDF" -> return "/doc/xps2pdf"
            "PDF\u8f6cHtml" -> return "/doc/pdf2html"
            "CAD\u8f6cPDF" -> return "/cad/cad2pdf"
            "PDF\u8f6cCAD" -> return "/cad/pdf2cad"
            "CAD\u8f6cDWF" -> return "/cad/cad2dwf"
            "\u8f6c\u6210Word" -> return "/ebook/eb2word"
            "\u8f6c\u6210TXT" -> return "/ebook/eb2txt"
            "\u8f6c\u6210PDF" -> return "/ebook/eb2pdf"
            "PDF\u89e3\u5bc6" -> return "/pdf/crack"
            "PDF\u5220\u51cf\u6c34\u5370" -> return "/pdf/deletewater"
        }
        return ""
    }

    /**
     * Builds the upload form: common fields, then title-specific fields, then the file part.
     * file_key is the MD5 hex of 20 random decimal digits, so any 20-digit string hashes to a
     * 32-character hex key that differs from call to call.
     */
    fun getRequestBody(bean: ServiceAddressBean): MultipartBody {
        var mText = ""
        val random = SecureRandom()
        for (i in 0..19) {
            mText += random.nextInt(10)
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", mApp.userId)
        // bean.data is non-null here because getService calls this only after checking it.
        builder.addFormDataPart("AppSecret", bean.data!!.appSecret)
        builder.addFormDataPart("serverid", bean.data!!.serverid)
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(mText))
        // Non-VIP users under AdUtils.isPDFMaJia get page_value set to App.OtherFreePage; titles
        // below that also add an empty page_value then send two parts with that name.
        if (AdUtils.isPDFMaJia(this) && App.isVip == "0"){
            builder.addFormDataPart("page_value", App.OtherFreePage.toString())
        }

        // Titles with an empty branch, and any title not listed, send only the common fields and
        // the file.
        when (pageTitle) {
            "WPS\u8f6cPDF" -> {
                // Empty strings are still sent, as present but blank fields.
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }
            "PDF\u8f6cWord" -> {
                builder.addFormDataPart("data_format", "docx")
                builder.addFormDataPart("convert_format", "1")
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
                builder.addFormDataPart("data_ocr", "")
                builder.addFormDataPart("data_quality", "")
                builder.addFormDataPart("password", pwd)
            }
            "PDF\u8f6cExcel" -> {
                builder.addFormDataPart("data_format", "xlsx")
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
                builder.addFormDataPart("password", pwd)
            }
            "PDF\u8f6cPPT" -> {
                builder.addFormDataPart("data_format", "pptx")
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
                builder.addFormDataPart("password", pwd)
            }
            "PDF\u8f6cTXT" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
                builder.addFormDataPart("password", pwd)
            }
            "TXT\u8f6cPDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }
            "PDF\u89e3\u5bc6" -> {
                builder.addFormDataPart("password", pwd)
            }
            "XPS\u8f6cPDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }
            "PDF\u8f6cHtml" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
                builder.addFormDataPart("password", pwd)
            }
            "\u8f6c\u6210Word" -> {
            }
            "\u8f6c\u6210TXT" -> {
            }
            "\u8f6c\u6210PDF" -> {
            }
            "PDF\u5220\u51cf\u6c34\u5370" -> {
                builder.addFormDataPart("password", pwd)
            }
            "Excel\u8f6cPDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }
            "PPT\u8f6cPDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }
            "Word\u8f6cPDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }
            "PDF\u8f6cCAD"->{
                builder.addFormDataPart("data_format", "dxf")
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
                builder.addFormDataPart("merge_all", "")
                builder.addFormDataPart("data_version", "")
                builder.addFormDataPart("password", pwd)
            }
            "CAD\u8f6cPDF"->{
                builder.addFormDataPart("color_type", "")
                builder.addFormDataPart("color_value", "")
            }
            "CAD\u8f6cDWF"->{

            }
        }

        // mBean must still be set; RequestBody.create with a File reads its content when the body
        // is written, not here.
        val file = File(mBean!!.path)
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        builder.addFormDataPart("file", file.name, requestBody)
        return builder.build()
    }
}
