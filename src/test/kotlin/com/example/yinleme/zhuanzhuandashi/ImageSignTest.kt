/*
 * Drives ImageSignActivity, the editor reached after the picker hands an image back to
 * MainActivity, through its sticker and text panels, box sizing, font download and saving. editor
 * replays that hand-off on one lazily built MainActivity, and typed adds the common start of
 * typing text and opening a sub-panel. Small extension helpers find views, dialog contents, font
 * list rows and sticker overlays. touch dispatches real down and up events with the main looper
 * idled around them, which the SeekBar, CheckBox and colour picker checks use. Network-bound tests
 * call the test server through ApiManage, and convertOnServer records conversions there so that
 * the save limits can be reached.
 */
package com.example.yinleme.zhuanzhuandashi

import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.graphics.drawable.BitmapDrawable
import android.os.*
import android.support.v7.widget.RecyclerView
import android.view.*
import android.view.inputmethod.InputMethodManager
import android.widget.*
import com.blankj.utilcode.util.SPUtils
import com.example.yinleme.zhuanzhuandashi.R.id.*
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.*
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.utils.colors.ColorPickerView
import com.example.yinleme.zhuanzhuandashi.widget.MyTuoDongImageView
import com.liulishuo.filedownloader.*
import okhttp3.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.File

class ImageSignTest : AppTest() {
    /**
     * Built on first use, so a test that never calls editor or title never creates a MainActivity.
     */
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    /**
     * Places the image under DCIM, with a default size of 300x200.
     */
    private fun image(name: String, w: Int = 300, h: Int = 200) = storageImage("DCIM/$name", w, h)

    /** The editor as MainActivity opens it once the picker hands back the image. */
    private fun editor(path: String): ImageSignActivity {
        main.showSelectDialog("图片加水印")
        clickInDialog(dialog_exit_hint_ok)
        // Answers the picker request with RESULT_OK and the path, as the picker itself would;
        // MainActivity then starts the editor.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("data", path))
        // The editor is built from the intent MainActivity started and is also given window focus
        // after setup.
        return Robolectric.buildActivity(ImageSignActivity::class.java, shadowOf(main).nextStartedActivity).setup().windowFocusChanged(true).get()
    }

    /** The editor with "水印" typed and the given text sub-panel open. */
    private fun typed(panel: Int) = editor(image("a.png")).apply {
        // Tab 1 opens the text panel, so setting the text here creates the overlay before the
        // sub-panel is clicked.
        tab(1).performClick()
        v<EditText>(activity_image_sign_wz_edit).setText("水印")
        click(panel)
        // Runs the work the clicks posted, so the sub-panel is laid out before the test uses it.
        idle()
    }

    private fun <T : View> Activity.v(id: Int) = findViewById<T>(id)
    /**
     * Searches the window of the most recently shown dialog, whichever activity showed it.
     */
    private fun Activity.dialog(id: Int) = ShadowDialog.getLatestDialog().window!!.findViewById<View>(id)
    private fun ImageSignActivity.tab(i: Int) = v<ViewGroup>(activity_image_sign_tab_layout).getChildAt(i)
    private fun ImageSignActivity.text() = myTextTuoDongView!!.getTextView()!!
    /**
     * Idles first so the font list's rows are bound before it asks for position i's holder.
     */
    private fun ImageSignActivity.font(i: Int) = idle().let { v<RecyclerView>(activity_image_sign_wz_zt_rv).findViewHolderForAdapterPosition(i)!!.itemView }
    /**
     * Indices of fonts flagged isDown; chosen() does the same for isSelect.
     */
    private fun ImageSignActivity.downs() = ztBeanList.indices.filter { ztBeanList[it].isDown }
    private fun ImageSignActivity.chosen() = ztBeanList.indices.filter { ztBeanList[it].isSelect }
    /**
     * The visibility of the row's download mark: GONE for a font already on disk and VISIBLE for
     * one still to download, as the font tests expect.
     */
    private fun ImageSignActivity.mark(i: Int) = font(i).findViewById<View>(item_zi_list_down).visibility
    private fun ImageSignActivity.stickers() =
        v<ViewGroup>(activity_image_sign_gif_bg).let { g -> List(g.childCount, g::getChildAt) }.filterIsInstance<MyTuoDongImageView>()
    /**
     * The overlay's first child is a group whose second child is the delete control; the text
     * overlay and stickers are both deleted this way.
     */
    private fun deleteOf(overlay: ViewGroup) = (overlay.getChildAt(0) as ViewGroup).getChildAt(1)
    private fun Activity.keyboard() = shadowOf(getSystemService(InputMethodManager::class.java)).isSoftInputVisible
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The title text of the latest hint dialog.
     */
    private fun title() = (main.dialog(dialog_exit_hint_title) as TextView).text.toString()

    /**
     * Defaults to the view's centre.
     */
    private fun touch(v: View, x: Float = v.width / 2f, y: Float = v.height / 2f) {
        idle()
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Down and up share one position and are 20 ms apart, so the view sees a tap rather than a
        // drag or a long press; the idles before and after let layout and posted callbacks run.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** Conversions of this device recorded on the server ("" for a guest). */
    private fun convertOnServer(userId: String, times: Int) = repeat(times) {
        // Each round fetches the service address first, since the upload goes to that address with
        // its AppSecret.
        val at = ApiManage.getApi().getServiceAddress().blockingFirst().data
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("AppSecret", at.appSecret).addFormDataPart("serverid", "1")
            .addFormDataPart("userid", userId).addFormDataPart("file", "a.png", RequestBody.create(null, ByteArray(8))).build()
        // The response is closed without being read.
        ApiManage.client.newCall(Request.Builder().url(at.address + "/img/compress").post(body).build()).execute().close()
    }

    private fun ImageSignActivity.save() = apply {
        click(activity_image_sign_save)
        // Waits until the editor either finishes or shows a hint dialog, so callers can then check
        // isFinishing or title().
        waitFor { isFinishing || hintText() != null }
    }

    @Test
    fun opensTheImageAndTabsTogglePanels() {
        val sign = editor(image("a.png", 300, 200))
        val box = sign.v<View>(activity_image_sign_gif_bg).layoutParams
        val shown = (sign.v<ImageView>(activity_image_sign_gif_image).drawable as BitmapDrawable).bitmap
        // A 300x200 image on the default screen sits in a 600x600 box, while the bitmap keeps its
        // own 300x200 size.
        assertEquals(listOf(600, 600, 300, 200), listOf(box.width, box.height, shown.width, shown.height))
        val panels = { sign.v<View>(activity_image_sign_tiezhi_layout).isShown to sign.v<View>(activity_image_sign_wenzi_layout).isShown }
        // The sticker panel shows first and the text panel is hidden.
        assertEquals(true to false, panels())
        sign.tab(1).performClick()
        // Tab 1 swaps to the text panel and raises the keyboard; clicking the panel itself hides
        // the keyboard again.
        assertTrue(panels() == (false to true) && sign.keyboard())
        sign.click(activity_image_sign_wenzi_layout)
        assertFalse(sign.keyboard())
        // Tab 1 again closes the text panel, tab 0 opens the sticker panel, and a second tab 0
        // closes it, so each tab toggles its own panel.
        for ((tab, shown) in listOf(1 to (false to false), 0 to (true to false), 0 to (false to false))) {
            sign.tab(tab).performClick()
            assertEquals(shown, panels())
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h1000dp-mdpi")
    fun boxFollowsTheSizingRules() {
        fun box(w: Int, h: Int) = editor(image("b${w}x$h.png", w, h)).v<View>(activity_image_sign_gif_bg).layoutParams.let { it.width to it.height }
        val layout = editor(image("a.png")).v<View>(activity_image_sign_gif_bg_layout)
        // mw and mh are the bounds the expectations below use: the full layout width, and its
        // height minus 32 px.
        val (mw, mh) = layout.width to layout.height - 32
        assertEquals(800, mw)
        // 700x650 fits inside both bounds, so the box keeps the image's size.
        assertEquals(700 to 650, box(700, 650))
        // 1600x400 is wider than mw, so the width becomes mw and the height scales: 400 * 800 /
        // 1600 = 200.
        assertEquals(mw to 400 * mw / 1600, box(1600, 400))
        // 400x1600 is too tall, so the height becomes mh and the width scales by mh / 1600 as a
        // float before truncating.
        assertEquals((400 * (mh / 1600f)).toInt() to mh, box(400, 1600))
        // 1600x1200 also hits the width bound: 800 wide and 1200 * 800 / 1600 = 600 high.
        assertEquals(mw to 1200 * mw / 1600, box(1600, 1200))
    }

    @Test
    fun typingMakesAnOverlayThatColourAndOpacityChange() {
        val sign = typed(activity_image_sign_wz_ys)
        val overlay = sign.myTextTuoDongView!!
        sign.v<EditText>(activity_image_sign_wz_edit).setText("水印文字")
        // Changing the text again updates the same overlay inside the image box instead of adding
        // a second one.
        assertTrue(overlay.parent === sign.v<View>(activity_image_sign_gif_bg) && overlay === sign.myTextTuoDongView)
        assertEquals("水印文字", sign.text().text.toString())

        sign.click(activity_image_sign_wz_hei)
        assertEquals(Color.BLACK, sign.text().currentTextColor)
        sign.click(activity_image_sign_wz_zidingyi)
        val picker = sign.dialog(dialog_zidingyi_color_picker_view) as ColorPickerView
        // A tap a third of the way across, near the top, picks a colour other than black, and the
        // text takes it at once.
        touch(picker, picker.width / 3f, 10f)
        assertTrue(picker.color != Color.BLACK && picker.color == sign.text().currentTextColor)
        val seek = sign.v<SeekBar>(activity_image_sign_wz_toumingdu)
        // The tap lands at 40% of the track between the paddings, so the text alpha comes out near
        // 0.4; the 0.011 tolerance allows for rounding.
        touch(seek, seek.paddingLeft + 0.4f * (seek.width - seek.paddingLeft - seek.paddingRight))
        assertEquals(0.4f, sign.text().alpha, 0.011f)
    }

    @Test
    fun modifyTextTypeCombinesTheStyleFlags() {
        val sign = typed(activity_image_sign_wz_ys)
        val (under, strike) = Paint.UNDERLINE_TEXT_FLAG to Paint.STRIKE_THRU_TEXT_FLAG
        fun tap(id: Int, style: Int, flags: Int) {
            touch(sign.v<CheckBox>(id))
            assertEquals(style to flags, sign.text().typeface.style to (sign.text().paintFlags and (under or strike)))
        }
        // Bold and italic combine into the typeface style, while underline and strike-through are
        // separate paint flags. Each tap toggles one of them and leaves the rest: after italic and
        // bold the style is BOLD_ITALIC, and unticking italic later leaves BOLD.
        tap(activity_image_sign_wz_xieti, Typeface.ITALIC, 0)
        tap(activity_image_sign_wz_jiazu, Typeface.BOLD_ITALIC, 0)
        tap(activity_image_sign_wz_xiahua, Typeface.BOLD_ITALIC, under)
        tap(activity_image_sign_wz_shanchu, Typeface.BOLD_ITALIC, under or strike)
        tap(activity_image_sign_wz_xieti, Typeface.BOLD, under or strike)
        tap(activity_image_sign_wz_xiahua, Typeface.BOLD, strike)
        tap(activity_image_sign_wz_jiazu, Typeface.NORMAL, strike)
        tap(activity_image_sign_wz_shanchu, Typeface.NORMAL, 0)
    }

    @Test
    fun deletingOrEmptyingTheOverlayResetsControls() {
        val sign = typed(activity_image_sign_wz_ys)
        val edit = sign.v<EditText>(activity_image_sign_wz_edit)
        sign.click(activity_image_sign_wz_hong)
        touch(sign.v<CheckBox>(activity_image_sign_wz_jiazu))
        val overlay = sign.myTextTuoDongView!!
        // Deleting the overlay clears myTextTuoDongView and resets the controls: bold unticked,
        // colour back to the white button, opacity 100 and empty text.
        deleteOf(overlay).performClick()
        assertTrue(sign.myTextTuoDongView == null && overlay.parent == null && !sign.v<CheckBox>(activity_image_sign_wz_jiazu).isChecked)
        assertEquals(activity_image_sign_wz_bai, sign.v<RadioGroup>(activity_image_sign_wz_ys_color_radiogroup).checkedRadioButtonId)
        assertEquals(100 to "", sign.v<SeekBar>(activity_image_sign_wz_toumingdu).progress to edit.text.toString())

        edit.setText("留下")
        // OK closes the panel but keeps the overlay and its text.
        sign.click(activity_image_sign_wz_ok)
        assertFalse(sign.v<View>(activity_image_sign_wenzi_layout).isShown)
        assertEquals("留下", sign.text().text.toString())
        sign.tab(1).performClick()
        edit.setText("")
        // Cancel with empty text drops the overlay.
        sign.click(activity_image_sign_wz_cancel)
        assertNull(sign.myTextTuoDongView)
    }

    @Test
    fun checkZiTiMarksFontsFoundInTheFontFolder() {
        // With nothing in the font folder, only index 0 counts as downloaded; its selectZtFilePath
        // is the empty string.
        assertEquals(listOf(0), editor(image("a.png")).downs())
        val dejavu = File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")
        // Any TrueType file will do, so the host's DejaVu Sans is copied under three names;
        // afterwards only indices 3 and 4 join index 0.
        for (name in listOf("站酷高端黑.ttf", "站酷文艺体.TTF", "胡晓波男神体.ttf")) dejavu.copyTo(File(App.ZT_DOWN_PATH + name))
        val sign = typed(activity_image_sign_wz_zt)
        assertEquals(listOf(0, 3, 4), sign.downs())
        assertEquals(View.GONE to View.VISIBLE, sign.mark(3) to sign.mark(5))
        // Choosing a downloaded font sets selectZtFilePath to its file, and choosing index 0
        // resets the path to empty.
        sign.font(3).performClick()
        assertEquals(listOf(3) to App.ZT_DOWN_PATH + "站酷高端黑.ttf", sign.chosen() to sign.selectZtFilePath)
        sign.font(0).performClick()
        assertEquals(listOf(0) to "", sign.chosen() to sign.selectZtFilePath)
    }

    @Test
    fun missingFontIsDownloadedSelectedAndApplied() {
        var task: BaseDownloadTask? = null
        // The global monitor captures the task when it is requested, so its byte total can be
        // compared with the file once the download lands.
        FileDownloadMonitor.setGlobalMonitor(object : FileDownloadMonitor.IMonitor {
            override fun onRequestStart(count: Int, serial: Boolean, lis: FileDownloadListener) {}
            override fun onRequestStart(t: BaseDownloadTask) { task = t }
            override fun onTaskBegin(t: BaseDownloadTask) {}
            override fun onTaskStarted(t: BaseDownloadTask) {}
            override fun onTaskOver(t: BaseDownloadTask) {}
        })
        val sign = typed(activity_image_sign_wz_zt)
        val before = sign.text().typeface
        sign.font(1).performClick()
        // A missing font asks before it downloads; confirming starts the download behind
        // downDialog.
        assertEquals("是否下载该字体？", hintText())
        clickInDialog(dialog_exit_hint_ok)
        val progress = sign.downDialog!!.window!!
        waitFor { sign.ztBeanList[1].isDown }
        val font = App.ZT_DOWN_PATH + "阿里巴巴普惠体.ttf"
        assertTrue(File(font).length() > 0 && !sign.downDialog!!.isShowing)
        assertEquals(File(font).length(), task!!.largeFileTotalBytes) // the total the listener was given
        // Released here so the monitor does not outlive this test.
        FileDownloadMonitor.releaseGlobalMonitor()
        // The progress bar ends at 100, and the new font is both selected and applied to the
        // overlay text as a new typeface.
        assertEquals(100, progress.findViewById<ProgressBar>(dialog_up_file_progressbar_progressbar).progress)
        assertEquals(listOf(1), sign.chosen())
        assertTrue(font == sign.selectZtFilePath && before !== sign.text().typeface)
    }

    @Test
    fun failedFontDownloadToastsAndCancelAsks() {
        val sign = typed(activity_image_sign_wz_zt)
        // fontUrl now points at a path the test server does not serve, so the download fails.
        ApiManage.fontUrl = server.url + "missing/"
        sign.font(3).performClick()
        clickInDialog(dialog_exit_hint_ok)
        waitFor { toast() == "下载出错!" }
        // The failure closes the progress dialog and leaves index 3 not downloaded.
        assertFalse(sign.downDialog!!.isShowing || sign.ztBeanList[3].isDown)

        sign.font(2).performClick()
        clickInDialog(dialog_exit_hint_ok)
        // Leaving the progress dialog asks for confirmation; confirming closes both the progress
        // dialog and caozuoDialog.
        clickInDialog(dialog_up_file_progressbar_exit)
        assertEquals("确定取消下载该字体？", hintText())
        clickInDialog(dialog_exit_hint_ok)
        assertFalse(sign.downDialog!!.isShowing || sign.caozuoDialog!!.isShowing)
    }

    @Test
    fun stickerComesFromThePickerAndItsDeleteRemovesIt() {
        // Granted so that the picker opened below scans storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
        val sign = editor(image("s.png", 80, 60))
        sign.click(activity_image_sign_tiezhi_add)
        // The add button starts the picker for a result, and the test expects request code 10022.
        val request = shadowOf(sign).nextStartedActivityForResult.also { assertEquals(10022, it.requestCode) }
        // The picker is built from the editor's own request intent.
        val picker = Robolectric.buildActivity(ImageSelectActivity::class.java, request.intent).setup().get()
        val grid = picker.v<RecyclerView>(activity_image_select_rv)
        // s.png is the only image in storage, so the grid has one cell.
        waitFor { grid.childCount == 1 }
        grid.getChildAt(0).findViewById<View>(item_image_select_list_image).performClick()
        val back = { shadowOf(sign).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent) }
        // Each delivery of the same result adds a new sticker whose bitmap keeps the source's
        // 80x60 size.
        back()
        val first = sign.stickers().single()
        val shown = ((first.getChildAt(0) as ViewGroup).getChildAt(0) as ImageView).drawable as BitmapDrawable
        assertEquals(80 to 60, shown.bitmap.width to shown.bitmap.height)

        back()
        val second = sign.stickers()[1]
        // Deleting the first sticker leaves only the second.
        deleteOf(first).performClick()
        assertEquals(listOf(second), sign.stickers())
    }

    @Test
    fun saveStoresAndRecordsTheComposedImage() {
        assertTrue(typed(activity_image_sign_wz_ys).save().isFinishing)
        val saved = File(MyUtils.getSaveImagePath()).listFiles()!!.single()
        // The toast names the save directory followed by the new file's name.
        assertEquals("保存成功!已保存至" + MyUtils.getSaveImagePath() + saved.name, toast())
        val record = SPUtils.getInstance().getString("saveRecord")
        // The save record in SharedPreferences is JSON that holds the file name and the output
        // size, 600x600px, the box size of the default 300x200 image.
        assertTrue(record.contains("\"name\":\"${saved.name}\"") && record.contains("600x600px"))
    }

    @Test
    fun guestSaveStopsAtSizeAndFreeUseLimits() {
        // Appending 11 MiB pushes the file over the guest size limit, so save stops with a hint
        // dialog instead of finishing.
        val big = image("big.png").also { File(it).appendBytes(ByteArray(11 * 1024 * 1024)) }
        assertFalse(editor(big).save().isFinishing)
        assertEquals("文件过大", title())

        // App.youkecishu conversions recorded under the empty guest userid use up the free count,
        // so a small image now stops on that limit.
        convertOnServer("", App.youkecishu)
        assertFalse(editor(image("a.png")).save().isFinishing)
        assertEquals("免费次数已用完", title())
    }

    @Test
    fun memberSaveGoesByFreshProfileAndTodaysCount() {
        // A separate server is started so baseUrl can be switched for this test alone; stop() in
        // finally runs even when an assertion fails.
        val own = StandInServer().start()
        try {
            ApiManage.baseUrl = own.url
            // Signs in through the login dialog rather than signIn, so the save works from the
            // profile that login loaded.
            main.showloginDialog()
            (main.dialog(dialog_login_mobile) as EditText).setText("13800000001")
            (main.dialog(dialog_login_password) as EditText).setText("123456")
            clickInDialog(dialog_login_ok)
            waitFor { toast() == "登录成功!" }
            // With no conversions recorded yet, the member's save goes through.
            assertTrue(editor(image("a.png")).save().isFinishing)
            signIn("13800000002")
            // After switching account, five conversions under that user's id use up the daily
            // count, and the next save stops on that limit.
            convertOnServer(App.getApp().userId, 5)
            assertFalse(editor(image("b.png")).save().isFinishing)
            assertEquals("今日次数已用完", title())
        } finally {
            own.stop()
        }
    }
}
