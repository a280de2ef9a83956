/*
 * Robolectric tests of the conversion screen as FileListActivity starts it. open picks the file in
 * the list, answers the password dialog if given, and builds the started intent into a resumed
 * PdfToWordActivity. Each test presses start and polls with waitFor for hint text, toasts, dialogs
 * or the next started activity. It then checks the outputs written under App.APP_PATH "download/".
 * Some tests change shared state within the test: ApiManage.baseUrl, AdUtils.variant, SPUtils
 * counters and the signed-in user.
 */
package com.example.yinleme.zhuanzhuandashi

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.SPUtils
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.*
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.liulishuo.filedownloader.util.FileDownloadUtils
import okio.Buffer
import org.apache.pdfbox.Loader
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ConvertTest : AppTest() {
    /**
     * Kept as a field so a later check can still read the list after the screen finishes, as the
     * unzip test does.
     */
    private lateinit var list: FileListActivity

    /** The conversion screen as the picker opens it for the file, after its password for a protected one. */
    private fun open(type: String, title: String, name: String, password: String? = null): ActivityController<PdfToWordActivity> {
        list = openFileList(type, title)
        // The list fills asynchronously, so the row is awaited before it is clicked.
        waitFor { list.showList.any { it.name == name } }
        list.row(name).performClick()
        if (password != null) {
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            (shadowOf(dialog).view as EditText).setText(password)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // nextStartedActivity takes the picker's intent; setup runs the screen through create,
        // start and resume.
        return Robolectric.buildActivity(PdfToWordActivity::class.java, shadowOf(list).nextStartedActivity).setup()
    }
    /**
     * Tests that must drive the lifecycle themselves call open instead, to keep the controller.
     */
    private fun screen(type: String, title: String, name: String, password: String? = null) = open(type, title, name, password).get()
    private fun PdfToWordActivity.start() = findViewById<View>(R.id.activity_pdf_to_word_start).performClick()
    private fun PdfToWordActivity.hint() = text(R.id.activity_pdf_to_word_hint)
    private fun PdfToWordActivity.next() = shadowOf(this).nextStartedActivity?.component?.className
    /**
     * The upload dialog is recognised by its progress text view.
     */
    private fun upDialogs() = ShadowDialog.getShownDialogs().filter { it.findViewById<View>(R.id.dialog_up_file_progressbar_text) != null }
    private fun download(name: String) = File(App.APP_PATH + "download/" + name)

    /**
     * Checks the name, the size as FormetFileSize prints it and the title. A click on the hint
     * must open customer service, and back must finish the screen.
     */
    @Test
    fun showsTheFileAndLeadsToSupport() {
        val file = storagePdf("report.pdf")
        val screen = screen("pdftoword", "PDF转Word", "report.pdf")
        assertEquals("report.pdf", screen.text(R.id.activity_pdf_to_word_name))
        assertEquals(MyUtils.FormetFileSize(file.length()), screen.text(R.id.activity_pdf_to_word_size))
        assertEquals("PDF转Word", screen.text(R.id.activity_pdf_to_word_title))
        screen.findViewById<View>(R.id.activity_pdf_to_word_hint).performClick()
        assertEquals(CustomerServiceActivity::class.java.name, screen.next())
        screen.findViewById<View>(R.id.activity_pdf_to_word_back).performClick()
        assertTrue(screen.isFinishing)
    }

    /**
     * A guest conversion writes the extracted text to download/report.txt, dismisses its single
     * upload dialog and raises "youkecishu" to 1. The hint is no longer a link afterwards.
     */
    @Test
    fun guestConvertsAPdfEndToEnd() {
        storagePdf("report.pdf", pages = 2, text = "Quarterly report")
        val screen = screen("pdftotxt", "PDF转TXT", "report.pdf")
        screen.start()
        waitFor { screen.hint().startsWith("转换成功") }
        assertEquals("转换成功！文件已保存至：" + download("report.txt").path, screen.hint())
        assertEquals("Quarterly report", download("report.txt").readText().trim())
        assertFalse(upDialogs().single().isShowing)
        screen.findViewById<View>(R.id.activity_pdf_to_word_hint).performClick()
        assertNull(screen.next())
        assertEquals(1, SPUtils.getInstance().getInt("youkecishu"))

        // the next file with the API server gone: the error helpers' beans end in the service error
        val next = screen("pdftotxt", "PDF转TXT", "report.pdf")
        // App.mianfeiwenjian must reach 1 before baseUrl changes.
        waitFor { App.mianfeiwenjian == 1 }
        // The setter drops the cached ApiService, so the next getApi targets this address and the
        // request fails.
        ApiManage.baseUrl = "http://127.0.0.1:9/"
        next.start()
        waitFor { toast() == "服务异常!" }
        assertEquals(View.VISIBLE, next.findViewById<View>(R.id.activity_pdf_to_word_hint).visibility)
    }

    @Test
    fun startChoosesTheJobOrADialogForGuestUserAndMember() {
        // 11L shl 20 is 11 MiB, over the guest's 10M limit; the later 2 for "youkecishu" exhausts
        // the guest's uses.
        storageFile("big.docx", 11L shl 20)
        screen("wordtopdf", "Word转PDF", "big.docx").start()
        waitFor { hintText()?.contains("非会员只能转换10M以内的文件") == true }
        storageFile("w.docx")
        SPUtils.getInstance().put("youkecishu", 2)
        screen("wordtopdf", "Word转PDF", "w.docx").start()
        waitFor { hintText() == "开通会员即可继续转换文件。" }

        // A signed-in non-member gets 20M, so 21 MiB is refused and the small file goes to upload.
        signIn("13800000004")
        storageFile("user.docx", 21L shl 20)
        screen("wordtopdf", "Word转PDF", "user.docx").start()
        waitFor { hintText()?.contains("非会员只能转换20M以内的文件") == true }
        screen("wordtopdf", "Word转PDF", "w.docx").start()
        waitFor { upDialogs().isNotEmpty() }

        // Clears the dialogs shown so far so upDialogs sees only the next one.
        ShadowDialog.reset()
        signIn("13800000002")
        // 51 MiB is over the member's 50M limit.
        storageFile("member.docx", 51L shl 20)
        screen("wordtopdf", "Word转PDF", "member.docx").start()
        waitFor { hintText()?.contains("超过了当前会员50M的限制") == true }
        screen("wordtopdf", "Word转PDF", "w.docx").start()
        waitFor { upDialogs().isNotEmpty() }

        ShadowDialog.reset()
        signIn("13800000005") // a member by count, with no plan
        screen("wordtopdf", "Word转PDF", "w.docx").start()
        waitFor { upDialogs().isNotEmpty() }
    }

    /**
     * In the "pdf" variant the dialog names App.OtherFreePage. Cancel leads to OpenVipActivity and
     * OK converts, sending page_value and an empty password in the multipart form.
     */
    @Test
    fun pdfVariantTellsOfTheFreePagesFirst() {
        AdUtils.variant = "pdf"
        storagePdf("report.pdf")
        val screen = screen("pdftoword", "PDF转Word", "report.pdf")
        screen.start()
        waitFor { hintText()?.contains(App.OtherFreePage.toString()) == true }
        clickInDialog(R.id.dialog_exit_hint_cancel)
        assertEquals(OpenVipActivity::class.java.name, screen.next())
        screen.start()
        waitFor { hintText() != null }
        clickInDialog(R.id.dialog_exit_hint_ok)
        waitFor { screen.hint().startsWith("转换成功") }
        // Each form part becomes a pair of its Content-Disposition name and its body read as
        // UTF-8.
        val form = screen.getRequestBody(ApiManage.getApi().getServiceAddress().blockingFirst()).parts().map {
            Regex("name=\"([^\"]+)\"").find(it.headers()!!.get("Content-Disposition")!!)!!.groupValues[1] to
                Buffer().also { b -> it.body().writeTo(b) }.readUtf8()
        }
        assertTrue(("page_value" to App.OtherFreePage.toString()) in form)
        assertTrue(("password" to "") in form)
    }

    @Test
    fun eachTitleReachesItsConversion() {
        storagePdf("p.pdf")
        storageFile("b.epub")
        signIn("13800000001")
        // Each entry is tool key, title and file, paired with the output name the conversion must
        // produce.
        for ((tool, output) in listOf(arrayOf("pdftoexcel", "PDF转Excel", "p.pdf") to "p.xlsx",
                arrayOf("booktoword", "转成Word", "b.epub") to "b.docx")) {
            val screen = screen(tool[0], tool[1], tool[2])
            screen.start()
            waitFor { screen.hint().startsWith("转换成功") }
            assertTrue(download(output).isFile)
        }

        // decryption: the password given in the picker goes with the file, and the result opens without one
        storagePdf("locked.pdf", password = "abc")
        val screen = screen("pdfdecode", "PDF解密", "locked.pdf", password = "abc")
        screen.start()
        waitFor { screen.hint().startsWith("转换成功") }
        // Loader opens the result with no password, and it must report itself unencrypted.
        Loader.loadPDF(download("locked.pdf")).use { assertFalse(it.isEncrypted) }
    }

    /**
     * Deleting the source after opening makes the upload fail. A folder in place of download/w.pdf
     * makes the download fail until it is removed and redownload is pressed.
     */
    @Test
    fun failedTransfersShowTheHintAndRedownload() {
        storageFile("gone.docx")
        var screen = screen("wordtopdf", "Word转PDF", "gone.docx")
        File(screen.mBean!!.path).delete()
        screen.start()
        waitFor { screen.hint() == "文件上传失败，请检查网络后重试或联系客服" }
        screen.findViewById<View>(R.id.activity_pdf_to_word_hint).performClick()
        assertEquals(CustomerServiceActivity::class.java.name, screen.next())

        val file = storageFile("w.docx", 3000)
        val blocker = File(download("w.pdf"), "x").apply { parentFile.mkdirs(); createNewFile() }
        screen = screen("wordtopdf", "Word转PDF", "w.docx")
        screen.start()
        waitFor { screen.hint() == "文件下载失败，请重新下载或联系客服" }
        val redown = screen.findViewById<View>(R.id.activity_pdf_to_word_redown)
        assertEquals(View.VISIBLE, redown.visibility)
        blocker.parentFile.deleteRecursively()
        redown.performClick()
        waitFor { screen.hint().startsWith("转换成功") }
        // The redownloaded result must equal the uploaded file byte for byte.
        assertArrayEquals(file.readBytes(), download("w.pdf").readBytes())
    }

    @Test
    fun leavingTheScreenStopsTheTransferAndDropsTheTempFile() {
        storageFile("w.docx")
        File(download("w.pdf"), "x").apply { parentFile.mkdirs(); createNewFile() }
        var controller = open("wordtopdf", "Word转PDF", "w.docx")
        controller.get().start()
        waitFor { controller.get().hint() == "文件下载失败，请重新下载或联系客服" }
        // FileDownloader's temp file for the target remains after the failed download.
        val temp = File(FileDownloadUtils.getTempPath(controller.get().fileAllPath))
        assertTrue(temp.isFile)
        // Destroying the screen must delete that temp file.
        controller.pause().stop().destroy()
        assertFalse(temp.exists())

        // leaving during the upload: the transfer stops, and its end crashes no worker (on Android, the app)
        val crashes = ArrayList<Throwable>()
        // The previous handler is restored in finally so later tests keep it.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // 9 MiB stays under the guest's 10M limit, so the upload starts.
            storageFile("long.docx", 9L shl 20)
            controller = open("wordtopdf", "Word转PDF", "long.docx")
            controller.get().start()
            waitFor { upDialogs().any { it.isShowing } }
            controller.pause().stop().destroy()
            assertTrue(upDialogs().none { it.isShowing })
            // An always-false wait just lets 1000 ms pass for late callbacks; runCatching absorbs
            // the timeout.
            runCatching { waitFor(1000) { false } }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(View.GONE, controller.get().findViewById<View>(R.id.activity_pdf_to_word_hint).visibility)
        assertEquals(emptyList<Throwable>(), crashes)
    }

    /**
     * Unpacks into App.APP_ZIP_PATH plus the archive name and opens UnZipListActivity on that
     * folder. A second run with the folder present opens it without extracting again. A
     * non-archive only shows the failure toast.
     */
    @Test
    fun unzipsIntoTheAppFolderAndOpensIt() {
        // The archive holds "a.txt" with "hello" and an empty "inner/b.zip" with no directory
        // entry for "inner".
        ZipOutputStream(storageFile("pack.zip", 0).outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("a.txt"))
            zip.write("hello".toByteArray())
            zip.putNextEntry(ZipEntry("inner/b.zip"))
        }
        var screen = screen("unzipfile", "解压文件", "pack.zip")
        assertEquals("ZIP解压", screen.text(R.id.activity_pdf_to_word_title))
        screen.start()
        waitFor { toast() == "解压成功!" }
        val folder = App.APP_ZIP_PATH + "pack"
        assertEquals("hello", File(folder, "a.txt").readText())
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(UnZipListActivity::class.java.name, intent.component!!.className)
        assertEquals(folder, intent.getStringExtra("path"))
        assertTrue(screen.isFinishing)
        // Afterwards the picker's list holds two entries.
        waitFor { list.showList.size == 2 }

        File(folder, "a.txt").delete()
        screen = screen("unzipfile", "解压文件", "pack.zip")
        screen.start()
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(UnZipListActivity::class.java.name, screen.next())
        // a.txt is not recreated, so nothing was extracted the second time.
        assertFalse(File(folder, "a.txt").exists())

        // Plain text fails to open as an archive, so no screen is started.
        storageFile("broken.zip").writeText("no archive")
        screen = screen("unzipfile", "解压文件", "broken.zip")
        screen.start()
        waitFor { toast() == "解压失败!" }
        assertNull(screen.next())
    }
}
