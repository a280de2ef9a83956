/*
 * Robolectric tests of the file picker (FileListActivity), which scans external storage, sorts
 * files into the all, WeChat and QQ tabs and into type rows, and starts a tool screen with the
 * chosen file as JSON in the "data" extra. Each test first writes files to storage, opens the
 * picker through the shared helpers and taps rows. It then checks the activity's showList,
 * allFileList and typeBeanList fields, the intent it started, and any dialog or toast text.
 * Plan-dependent cases call member() before opening the picker, so the plan is already in App when
 * the picker reads it.
 */
package com.example.yinleme.zhuanzhuandashi

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.*
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.event.FileListEvent
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class FileListTest : AppTest() {
    /**
     * A folder prefix: storagePdf(wx + name) puts the file where the picker counts it under the 微信
     * tab.
     */
    private val wx = FileListActivity.WX_FOLDER
    /**
     * Robolectric removes the intent from its queue when it is read, so each call returns the next
     * started screen, and null means nothing new was started.
     */
    private fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity
    private fun Intent.screen() = component!!.className
    /**
     * Reads "data" as one FileInForBean; the merge and zip tests read it as an array instead.
     */
    private fun Intent.bean() = Gson().fromJson(getStringExtra("data"), FileInForBean::class.java)
    private fun FileListActivity.count() = text(R.id.activity_file_list_all_number)
    /**
     * Only positions that have been laid out have view holders, so this scrolls first and waits
     * for position i to be bound before clicking it; position 0 is the 全部 row.
     */
    private fun FileListActivity.pickType(i: Int) = findViewById<RecyclerView>(R.id.activity_file_list_type_rv).run {
        scrollToPosition(i)
        waitFor { findViewHolderForAdapterPosition(i) != null }
        findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    /** Opens the picker and taps the file's row. */
    private fun tap(type: String, title: String, name: String, vararg flags: String) = openFileList(type, title, *flags).apply {
        // The scan runs asynchronously, so the row is tapped only once the file is in showList.
        waitFor { showList.any { it.name == name } }
        row(name).performClick()
    }

    /** Signs in; the My tab loads the plan into the app as it does at start. */
    private fun member(mobile: String) {
        signIn(mobile)
        // Signing in alone leaves App without the plan; clicking the My tab loads it, and the wait
        // holds until App.isVip is "1".
        Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<View>(R.id.main_tab_my).performClick()
        waitFor { App.isVip == "1" }
    }

    @Test
    fun homeToolListsStorageInTabsNewestFirstAndRescansOnEvent() {
        // Fixed times make the order certain: new.pdf keeps the current time, then q (3,000,000),
        // w (2,000,000), old (1,000,000). x.docx is not in the count of 4 because this tool lists
        // only PDFs.
        storagePdf("old.pdf").setLastModified(1_000_000)
        storagePdf("Docs/new.pdf")
        storagePdf(wx + "w.pdf").setLastModified(2_000_000)
        storagePdf(FileListActivity.QQ_FOLDER + "q.pdf").setLastModified(3_000_000)
        storageFile("x.docx")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.fragment_home_pdftoword).performClick()
        // Granted after the tap but before the picker is built, so its scan during setup can read
        // storage.
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val list = Robolectric.buildActivity(FileListActivity::class.java, main.started()).setup().get()
        waitFor { list.text(R.id.activity_file_list_all) == "全部(4)" }
        assertEquals("微信(1)", list.text(R.id.activity_file_list_weixin))
        assertEquals("QQ(1)", list.text(R.id.activity_file_list_qq))
        assertEquals(listOf("new.pdf", "q.pdf", "w.pdf", "old.pdf"), list.showList.map { it.name })
        assertEquals(4, list.findViewById<RecyclerView>(R.id.activity_file_list_rv).adapter!!.itemCount)

        // Switching tabs filters the scanned rows; nothing is rescanned.
        list.findViewById<RadioButton>(R.id.activity_file_list_weixin).performClick()
        assertEquals(listOf("w.pdf"), list.showList.map { it.name })
        storagePdf(wx + "w2.pdf")
        // The event makes the open picker rescan: totals become 5 and 微信(2), the 微信 tab stays
        // selected, and w2.pdf comes first as the newest file.
        EventBus.getDefault().post(FileListEvent())
        waitFor { list.text(R.id.activity_file_list_weixin) == "微信(2)" }
        assertEquals("全部(5)", list.text(R.id.activity_file_list_all))
        assertEquals(listOf("w2.pdf", "w.pdf"), list.showList.map { it.name })
    }

    @Test
    fun typeRowNarrowsTheListAndClearsTheSelection() {
        storageFile("a.doc")
        storageFile("b.docx")
        storageFile(wx + "c.docx")
        // With these flags a row tap checks the file instead of opening a tool, as the selected
        // count shows.
        val list = openFileList("wordmerge", "Word合并", "isFileMerge", "isFrish")
        waitFor { list.showList.size == 3 }
        // Type rows follow the extensions that were found, so pickType(2) chooses DOCX.
        assertEquals(listOf("全部", "DOC", "DOCX"), list.typeBeanList.map { it.title })
        list.row("a.doc").performClick()
        assertEquals("（已选：1份）", list.count())

        // Choosing a type recounts the tabs for that type only (c.docx is the one 微信 file) and
        // unchecks every file, so the count returns to 0.
        list.pickType(2)
        assertEquals(setOf("b.docx", "c.docx"), list.showList.map { it.name }.toSet())
        assertEquals("全部(2)", list.text(R.id.activity_file_list_all))
        assertEquals("微信(1)", list.text(R.id.activity_file_list_weixin))
        assertEquals("（已选：0份）", list.count())
        assertTrue(list.allFileList.none { it.isCheck })
    }

    @Test
    fun tapOpensEachToolWithItsExtras() {
        // Two pages let the split tool accept this file; one.pdf below has a single page and is
        // refused.
        storagePdf("two.pdf", pages = 2)
        for ((type, title, screen) in listOf(
            Triple("pdftoword", "PDF转Word", PdfToWordActivity::class.java),
            Triple("pdftoimage", "PDF转图片", PdfToImageActivity::class.java),
            Triple("pdfcompress", "PDF压缩", PdfCompressActivity::class.java),
            Triple("pdfsign", "PDF添加水印", PdfSignActivity::class.java),
            Triple("pdfsplit", "PDF拆分", PdfSplitActivity::class.java))) {
            // Each tool gets a fresh picker. A tap starts the tool with type, title, an empty
            // password for an unlocked PDF and the page count in the bean, then finishes the
            // picker.
            val list = tap(type, title, "two.pdf")
            val intent = list.started()!!
            assertEquals(screen.name, intent.screen())
            assertEquals(listOf(type, title, ""), listOf("type", "title", "password").map { intent.getStringExtra(it) })
            assertEquals(2, intent.bean().number)
            assertTrue(list.isFinishing)
        }
        storageFile("d.dwg")
        assertEquals(CadToImageActivity::class.java.name, tap("cadtoimage", "CAD转图片", "d.dwg").started()!!.screen())
        storageFile("r.docx")
        val read = tap("fileread", "文档阅读", "r.docx").started()!!
        assertEquals(TbsWebviewActivity::class.java.name, read.screen())
        assertTrue(read.getStringExtra("path")!!.endsWith("/r.docx"))
        // With isMerge and isFrish the tap starts PdfMergeActivity with the path. With isMerge
        // alone the picker returns the path as RESULT_OK instead of starting anything.
        val merge = tap("pdfmerge", "PDF合并", "two.pdf", "isMerge", "isFrish").started()!!
        assertEquals(PdfMergeActivity::class.java.name, merge.screen())
        assertTrue(merge.getStringExtra("path")!!.endsWith("/two.pdf"))
        val back = tap("pdfmerge", "PDF合并", "two.pdf", "isMerge")
        assertEquals(Activity.RESULT_OK, shadowOf(back).resultCode)
        assertTrue(shadowOf(back).resultIntent.getStringExtra("path")!!.endsWith("/two.pdf"))

        storageFile("a.zip")
        // A zip opens the next screen but the picker stays open; a rar only gets a toast.
        val unzip = tap("unzipfile", "解压文件", "a.zip")
        assertEquals(PdfToWordActivity::class.java.name, unzip.started()!!.screen())
        assertFalse(unzip.isFinishing)
        storageFile("b.rar")
        assertNull(tap("unzipfile", "解压文件", "b.rar").started())
        assertEquals("该文件不支持解压!", toast())
        // Decrypting an unlocked PDF shows a hint dialog instead of a screen.
        assertNull(tap("pdfdecode", "PDF解密", "two.pdf").started())
        assertEquals("该文档没有设置密码，无需解密。", hintText())
        storagePdf("one.pdf")
        assertNull(tap("pdfsplit", "PDF拆分", "one.pdf").started())
        assertEquals("文档页数少于2页,不能进行拆分！", toast())
    }

    @Test
    fun protectedPdfAsksItsPasswordAndGoesOnWithTheRightOne() {
        storagePdf(FileListActivity.QQ_FOLDER + "locked.pdf", pages = 2, password = "abc")
        // Runs once from the 全部 rows and once from the QQ tab rows, so both lists ask for the
        // password.
        for (tab in listOf(R.id.activity_file_list_all, R.id.activity_file_list_qq)) {
            val list = openFileList("pdftoword", "PDF转Word")
            waitFor { list.showList.isNotEmpty() }
            list.findViewById<RadioButton>(tab).performClick()
            list.row("locked.pdf").performClick()
            assertNull(list.started())
            // The dialog's content is the EditText. A wrong password raises a toast and leaves the
            // same dialog usable, so the right one can be tried on it.
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            val edit = shadowOf(dialog).view as EditText
            edit.setText("bad")
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertEquals("密码错误!", toast())
            edit.setText("abc")
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            val intent = list.started()!!
            assertEquals(PdfToWordActivity::class.java.name, intent.screen())
            assertEquals("abc", intent.getStringExtra("password"))
            // The page count of 2 is read through the password.
            assertEquals(2, intent.bean().number)
        }
    }

    @Test
    fun filesOverTheSizeLimitsGetTheirDialogs() {
        // 150L shl 20 is 150 × 1,048,576 bytes (150 MiB), over the 100M cap. 60L shl 20 is 60 MiB,
        // under that cap but over the 50M limit the member hint names.
        storageFile("big.pdf", 150L shl 20)
        storageFile("big.txt", 150L shl 20)
        storageFile("mid.pdf", 60L shl 20)
        assertNull(tap("pdftoword", "PDF转Word", "big.pdf").started())
        assertEquals("您的文件大小已超过100M,\n请选择其他文件。", hintText())
        // The reader opens files over 100M.
        assertEquals(TbsWebviewActivity::class.java.name, tap("fileread", "文档阅读", "big.txt").started()!!.screen())

        member("13800000002")
        assertNull(tap("pdftoword", "PDF转Word", "mid.pdf").started())
        assertTrue(hintText()!!.contains("超过了当前会员50M的限制"))
        val list = openFileList("pdftoword", "PDF转Word")
        list.findViewById<View>(R.id.activity_file_list_piliang).performClick()
        // Clears the dialog record, so the hint checked next can only come from the tick.
        ShadowDialog.reset()
        list.row("mid.pdf").tick()
        assertTrue(hintText()!!.contains("超过了当前会员50M的限制"))
        assertFalse(list.row("mid.pdf").findViewById<CheckBox>(R.id.item_file_list_check).isChecked)
    }

    @Test
    fun mergeToolChecksFilesAndGoesOnWithThem() {
        storageFile("a.docx")
        storageFile("b.docx")
        val list = openFileList("wordmerge", "Word合并", "isFileMerge", "isFrish")
        waitFor { list.showList.size == 2 }
        // In merge mode a tap toggles the check just as a tick does; the third click checks a.docx
        // again, so both files are sent.
        list.row("a.docx").performClick()
        list.row("b.docx").tick()
        assertEquals("（已选：2份）", list.count())
        list.row("a.docx").performClick()
        assertEquals("（已选：1份）", list.count())
        list.row("a.docx").performClick()
        list.findViewById<View>(R.id.activity_file_list_ok).performClick()
        val intent = list.started()!!
        assertEquals(PdfMergeActivity::class.java.name, intent.screen())
        val files = Gson().fromJson(intent.getStringExtra("data"), Array<FileInForBean>::class.java)
        // Compared as sets because the order of the array is not checked.
        assertEquals(setOf("a.docx", "b.docx"), files.map { it.name }.toSet())
        assertTrue(list.isFinishing)
    }

    @Test
    fun batchWithoutTheOptionOffersToGoOnWithTheCheckedFile() {
        storagePdf(wx + "a.pdf")
        storagePdf(wx + "b.pdf")
        // the scan's rows, then the rows of a tab
        for (tab in listOf(R.id.activity_file_list_all, R.id.activity_file_list_weixin)) {
            val list = openFileList("pdftoword", "PDF转Word")
            waitFor { list.showList.size == 2 }
            list.findViewById<View>(R.id.activity_file_list_piliang).performClick()
            list.findViewById<RadioButton>(tab).performClick()
            list.row("a.pdf").performClick()
            list.row("b.pdf").performClick()
            // In batch mode without the option, the first check is allowed and the second raises
            // the membership hint.
            assertEquals("批量转换为高级会员功能，开通会员即可使用。", hintText())
            clickInDialog(R.id.dialog_exit_hint_ok)
            assertEquals(OpenVipActivity::class.java.name, list.started()!!.screen())
            // The tick after OK leaves only a.pdf checked, and the hint's cancel then goes on to
            // the tool with that one file.
            list.row("b.pdf").tick()
            assertEquals("（已选：1份）", list.count())
            clickInDialog(R.id.dialog_exit_hint_cancel)
            val intent = list.started()!!
            assertEquals(PdfToWordActivity::class.java.name, intent.screen())
            assertEquals("a.pdf", intent.bean().name)
        }
    }

    @Test
    fun quarterlyPlanStopsAtTodaysCount() {
        (1..6).forEach { storageFile("f$it.pdf") }
        member("13800000002")
        val list = openFileList("pdftoword", "PDF转Word")
        waitFor { list.showList.size == 6 }
        list.findViewById<View>(R.id.activity_file_list_piliang).performClick()
        // Before jiduTodayCishu is loaded it is -1, and a tick then selects nothing.
        list.row(0).tick()
        assertEquals("（已选：0份）", list.count())
        waitFor { list.jiduTodayCishu != -1 }
        val left = list.jiduTodayCishu
        (0 until left).forEach { list.row(it).performClick() }
        assertEquals("（已选：${left}份）", list.count())
        list.row(left).performClick()
        assertEquals("您今日还可转换${left}份文件，已达到上限。", hintText())
        assertEquals("（已选：${left}份）", list.count())
    }

    @Test
    fun zipToolRefusesSameNamesAndStopsAtTheFileNumber() {
        // Two files named x.pdf in different folders: the second is refused with a toast. 21 txt
        // files plus these two make 23 rows.
        storageFile("a/x.pdf")
        storageFile("b/x.pdf")
        (1..21).forEach { storageFile("n$it.txt") }
        val list = openFileList("filepack", "ZIP压缩")
        waitFor { list.showList.size == 23 }
        list.row(list.showList.indexOfFirst { it.name == "x.pdf" }).performClick()
        list.row(list.showList.indexOfLast { it.name == "x.pdf" }).tick()
        assertEquals("你好，暂不支持同名文件多选~", toast())
        assertEquals("（已选：1份）", list.count())

        // The type row chosen here must leave at least 21 rows, since rows 0 to 20 are tapped.
        list.pickType(8)
        (0 until 20).forEach { list.row(it).performClick() }
        // The 21st check is refused with a toast, so 20 files reach ZipFileActivity.
        list.row(20).tick()
        assertEquals("最多可以选择20份文件!", toast())
        assertEquals("（已选：20份）", list.count())
        list.findViewById<View>(R.id.activity_file_list_ok).performClick()
        val intent = list.started()!!
        assertEquals(ZipFileActivity::class.java.name, intent.screen())
        assertEquals(20, Gson().fromJson(intent.getStringExtra("data"), Array<FileInForBean>::class.java).size)
    }
}
