/*
 * Runs one conversion in two chained steps on a single shared instance. showFileUpDialog opens a
 * non-cancelable progress dialog and posts the multipart body to the chosen server. On code 1 it
 * records a free use, picks the target path and calls download, which streams the result to a
 * temporary file, shows a percentage on the UI thread, then moves the file into place. Both steps
 * run through transfer on an io thread and deliver to the main thread. dialog and disposable are
 * shared fields: each new step replaces the handle of the last, and cleanData stops whichever is
 * current.
 */
package com.example.yinleme.zhuanzhuandashi.manager

import android.app.AlertDialog
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToWordActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.google.gson.JsonParser
import com.liulishuo.filedownloader.util.FileDownloadUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Sends one file to the conversion server and downloads the result into the app's folder, with
 * a progress dialog. A failure shows the hint view (which offers "联系客服"); a failed download also
 * shows the re-download view.
 */
class UpSingleFileManager private constructor() {
    companion object {
        private val instance = UpSingleFileManager()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Held so that download, fail and cleanData can reach the dialog that showFileUpDialog opened.
     */
    private var dialog: AlertDialog? = null
    /**
     * Only the latest transfer is kept; a download overwrites the handle of the finished upload.
     */
    private var disposable: Disposable? = null

    /**
     * Call this on the main thread, because it builds and shows a dialog; it takes over the shared
     * dialog and disposable fields.
     */
    fun showFileUpDialog(activity: BaseActivity<*>, bean: FileInForBean?, service: ServiceAddressBean, hintView: TextView, title: String,
                         body: MultipartBody, endPath: String, type: String, redownView: View) {
        val dialog = AlertDialog.Builder(activity).create()
        this.dialog = dialog
        // The dialog cannot be cancelled, so the exit icon, which calls cleanData, is the only way
        // out while it is up.
        dialog.setCancelable(false)
        // The custom layout is set after show(), once the dialog has built its own window content,
        // so that content does not replace it.
        dialog.show()
        // The window exists once the dialog is shown; the !! would throw otherwise.
        val window = dialog.window!!
        window.setContentView(R.layout.dialog_up_file_progressbar)
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets views in the dialog take focus and the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val text = window.findViewById<TextView>(R.id.dialog_up_file_progressbar_text)
        val jindu = window.findViewById<TextView>(R.id.dialog_up_file_jindu)
        val progressBar = window.findViewById<ProgressBar>(R.id.dialog_up_file_progressbar_progressbar)
        // Closing the dialog mid-transfer disposes the transfer, and tryOnError then drops its
        // later error.
        window.findViewById<ImageView>(R.id.dialog_up_file_progressbar_exit).setOnClickListener { cleanData() }
        text.text = "$title 文件转换中..."
        // Hides the re-download button left over from an earlier failed attempt.
        redownView.visibility = View.GONE
        disposable = transfer {
            val request = Request.Builder().url(service.data.address + endPath).post(body).build()
            // execute() blocks, which the io thread allows, and use closes the response once it
            // has been read. A missing body or a body that is not a JSON object throws here, and
            // the error leads to the upload-failed message.
            ApiManage.client.newCall(request).execute().use { JsonParser.parseString(it.body()!!.string()).asJsonObject }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ answer ->
            if (answer.get("code").asInt == 1) {
                // If file_name or url is missing, get() returns null and reading it throws inside
                // this handler. RxJava then routes the error to the error handler below, which
                // shows the upload-failed message.
                val data = answer.getAsJsonObject("data")
                // The use is counted as soon as the server reports success, before the download
                // and regardless of how it ends.
                countFreeUse(activity)
                // For example, a file_name of "a.docx" gives App.APP_PATH + "download/a.docx";
                // download writes there through a temporary file.
                val target = App.APP_PATH + "download/" + data.get("file_name").asString
                // Only PdfToWordActivity is given the path, and it gets it before the download
                // finishes.
                if (activity is PdfToWordActivity) activity.fileAllPath = target
                // The re-download button repeats this same download with the same url and target;
                // it stays hidden until a download fails.
                redownView.setOnClickListener { download(activity, data.get("url").asString, target, hintView, redownView, text, jindu, progressBar) }
                download(activity, data.get("url").asString, target, hintView, redownView, text, jindu, progressBar)
            } else {
                fail(hintView, "文件转换失败：" + answer.get("msg").asString + "，请重试或联系客服")
            }
        }, {
            fail(hintView, "文件上传失败，请检查网络后重试或联系客服")
        })
    }

    /** A guest's or a signed-in non-member's conversion uses one of the free uses. */
    private fun countFreeUse(activity: BaseActivity<*>) {
        // A member's conversions are not counted.
        if (App.isVip == "1") return
        // An empty token means a guest, so guests and signed-in users are counted under separate
        // keys.
        val key = if (activity.mApp.token.isEmpty()) "youkecishu" else "usercishu"
        // The count is read, raised by one and written back: a stored 2 becomes 3, and a missing
        // key starts from 0.
        activity.spUtils.put(key, activity.spUtils.getInt(key, 0) + 1)
    }

    private fun download(activity: BaseActivity<*>, url: String, target: String, hintView: TextView, redownView: View,
                         text: TextView, jindu: TextView, progressBar: ProgressBar) {
        // A re-download shows the dialog again after fail() has closed it; after cleanData the
        // field is null, so the download runs with no dialog.
        if (dialog?.isShowing != true) dialog?.show()
        text.text = "文件下载中..."
        // The button stays hidden while a try runs; only the error branch shows it again.
        redownView.visibility = View.GONE
        disposable = transfer {
            // The file is written to the downloader's temporary path for the target, so a partial
            // file never sits under the target name.
            val temp = File(FileDownloadUtils.getTempPath(target))
            // Creates the download folder the first time it is needed.
            temp.parentFile?.mkdirs()
            ApiManage.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                // contentLength() is -1 when the server sends no length, and then no progress is
                // shown.
                val total = response.body()!!.contentLength()
                var done = 0L
                response.body()!!.byteStream().use { input ->
                    temp.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            // Each chunk posts an update to the UI thread: 4 MB done of 8 MB gives
                            // 50 on the bar and "50%". The posted block reads done when it runs,
                            // not when it is posted, so the value shown can be ahead of this
                            // chunk.
                            if (total > 0) activity.runOnUiThread {
                                progressBar.progress = (done * 100 / total).toInt()
                                jindu.text = (done * 100 / total).toString() + "%"
                            }
                        }
                    }
                }
            }
            // Clears any earlier file at the target before the temporary file is moved there; if
            // the move fails, the step ends in an error.
            File(target).delete()
            if (!temp.renameTo(File(target))) throw IOException("rename")
            // The path becomes the value passed to the success handler.
            target
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Shows the saved path both in the hint view and as a toast.
            dialog?.dismiss()
            hintView.visibility = View.VISIBLE
            hintView.text = "转换成功！文件已保存至：$it"
            MyToastUtils.showToast("转换成功!已保存至$it")
        }, {
            fail(hintView, "文件下载失败，请重新下载或联系客服")
            // Only a download failure offers the re-download button; its click handler was set
            // before the first download.
            redownView.visibility = View.VISIBLE
        })
    }

    /**
     * The work on a worker. Once cleanData() has stopped it, its failure (the interrupted transfer)
     * goes nowhere: an error that no one receives would end the app.
     */
    private fun <T : Any> transfer(work: () -> T): Observable<T> = Observable.create { emitter ->
        try {
            val result = work()
            // Emits exactly one value and then completes, so each step delivers either once or as
            // a single error.
            emitter.onNext(result)
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.tryOnError(e)
        }
    }

    /**
     * The shared failure path closes the dialog and shows the message in the hint view and as a
     * toast. The dialog field is kept, so a re-download can show the dialog again.
     */
    private fun fail(hintView: TextView, message: String) {
        dialog?.dismiss()
        hintView.visibility = View.VISIBLE
        hintView.text = message
        MyToastUtils.showToast(message)
    }

    /** Stops the transfer under way and closes its dialog. */
    fun cleanData() {
        // After this, neither handler of the stopped transfer runs.
        disposable?.dispose()
        disposable = null
        dialog?.dismiss()
        // Cleared so that a later download does not show this closed dialog again.
        dialog = null
    }
}
