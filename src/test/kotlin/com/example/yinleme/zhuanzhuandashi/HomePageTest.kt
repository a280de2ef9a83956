/*
 * Robolectric tests of MainActivity's home tab. They check that buttons and menu rows start
 * screens with the expected type and title extras, that image compression and watermarking depend
 * on the membership plan, and how the openlist.json config fills the lists. They also cover the
 * banner, the error toasts and the layouts of each variant and channel. start() builds a new
 * MainActivity, takes its only fragment as home, and after a sign-in flips to the My tab and back
 * so the fragment reloads with the profile. Intents are read from the shadow activity's queue, and
 * titles and hint text from the latest dialog. Tests that start the app more than once call
 * reset() between starts.
 */
package com.example.yinleme.zhuanzhuandashi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.*
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.*
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.google.gson.Gson
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.StandInServer
import java.io.File
import java.nio.file.Files

class HomePageTest : AppTest() {
    /**
     * Reassigned by each start(); every helper below reads the newest activity and fragment.
     */
    private lateinit var main: MainActivity
    private lateinit var home: HomePageFragment

    /** Starts the app; with a mobile, signs in and lets the My tab load the profile, then comes back. */
    private fun start(mobile: String? = null, wait: Boolean = true) {
        mobile?.let { signIn(it) }
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() throws unless MainActivity holds exactly one fragment at this point.
        home = main.supportFragmentManager.fragments.single() as HomePageFragment
        // The config loads asynchronously, and the recommended list gets its adapter only once it
        // has arrived; wait=false skips this when the requests are meant to fail.
        if (wait) waitFor { rv(R.id.fragment_home_tuijian_rv).adapter != null }
        if (mobile != null) {
            main.findViewById<RadioButton>(R.id.main_tab_my).performClick()
            waitFor { App.mobile == mobile }
            // Keeps the current adapter so the wait below can tell when the home tab has rebuilt
            // its lists after the profile loaded.
            val lists = rv(R.id.fragment_home_tuijian_rv).adapter
            main.findViewById<RadioButton>(R.id.main_tab_home).performClick()
            waitFor { rv(R.id.fragment_home_tuijian_rv).adapter !== lists }
        }
    }

    private fun <T : View> v(id: Int): T = home.view!!.findViewById(id)
    private fun rv(id: Int): RecyclerView = v(id)
    private fun click(id: Int) = v<View>(id).performClick()

    /** A row of a menu list as its adapter binds it. */
    private fun row(list: RecyclerView.Adapter<*>, i: Int): View {
        // The cast lets the test create and bind any row itself, including rows that are off
        // screen, without a layout pass.
        @Suppress("UNCHECKED_CAST") val a = list as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Every row uses view type 0, and the imagezh list only serves as the parent for
        // inflation.
        return a.createViewHolder(rv(R.id.fragment_home_imagezh_rv), 0).also { a.bindViewHolder(it, i) }.itemView
    }

    private fun started(): Intent? = shadowOf(main).nextStartedActivity
    private fun opened() = started()!!.component!!.className
    /**
     * The default started() is evaluated at each call, so it consumes the next intent unless one
     * is passed in.
     */
    private fun assertOpens(cls: Class<*>, type: String?, title: String, i: Intent? = started()) {
        assertEquals(cls.name, i!!.component!!.className)
        assertEquals(type, i.getStringExtra("type"))
        assertEquals(title, i.getStringExtra("title"))
    }

    /** The title of the showing hint dialog. */
    private fun dialogTitle(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.window?.findViewById<TextView>(R.id.dialog_exit_hint_title)?.text?.toString()

    private fun assertSelectDialog(title: String) {
        assertEquals(title, dialogTitle())
        assertEquals("请选择一张图片", hintText())
        ShadowDialog.getLatestDialog().dismiss()
        assertNull(started())
    }

    @Test
    fun toolButtonsOpenTheirScreens() {
        start()
        // button (after fragment_home_) / type, when not the same, and title
        ("pdftoword PDF转Word pdftoexcel PDF转Excel pdftoppt PDF转PPT pdftohtml PDF转Html " +
            "pdftoimage PDF转图片 pdftotxt PDF转TXT wordtopdf Word转PDF exceltopdf Excel转PDF ppttopdf PPT转PDF " +
            "txttopdf TXT转PDF xpstopdf XPS转PDF wpstopdf WPS转PDF fileread 文档阅读 pdfchaifen/pdfsplit PDF拆分 " +
            "pdfdecode PDF解密 pdfrotate PDF旋转 pdfgetimage PDF图片获取 pdfcompress PDF压缩 " +
            "page_pdfyasuo/pdfcompress PDF压缩 wordtoimage Word转图片 ppttoimage PPT转图片 exceltoimage Excel转图片 " +
            "page_filepack/filepack ZIP压缩 wordcompress Word压缩 page_wordyasuo/wordcompress Word压缩 " +
            "pptcompress PPT压缩 page_pptyasuo/pptcompress PPT压缩 videocompress 视频压缩 " +
            "page_videoyasuo/videocompress 视频压缩 pdftocad PDF转CAD cadtopdf CAD转PDF cadtoimage CAD转图片 " +
            "cadbanben/cadversion CAD版本转换 cadtodwf CAD转DWF booktopdf 转成PDF booktotxt 转成TXT " +
            "booktoword 转成Word page_zipyasuo/unzipfile 解压文件 pdfhebing/pdfmerge PDF合并")
            .split(" ").chunked(2).forEach { (button, title) ->
                val (id, type) = "$button/$button".split("/")
                // "$button/$button".split("/") gives [id, type]: "pdfchaifen/pdfsplit" yields
                // pdfchaifen and pdfsplit, and extra parts are ignored; "pdftoword" yields
                // pdftoword twice. getIdentifier finds fragment_home_<id> at runtime.
                click(main.resources.getIdentifier("fragment_home_$id", "id", main.packageName))
                assertOpens(FileListActivity::class.java, type, title)
            }
        click(R.id.fragment_home_imagetopdf)
        assertEquals(ImageToPdfActivity::class.java.name, opened())
        click(R.id.fragment_home_daoru)
        assertEquals(InToFileActivity::class.java.name, opened())
        click(R.id.fragment_home_imagegeshi)
        assertSelectDialog("图片格式转换")
        click(R.id.fragment_home_pdfsign) // no watermark right
        assertEquals("PDF添加水印为高级会员功能，开通会员即可使用。", hintText())
        assertNull(started())
    }

    /** Image compression, from both buttons and every menu, opens directly only for a member not on a weekly or "月度" plan. */
    @Test
    fun imageCompressionOpensOnlyForLongerPlans() {
        // Five routes in all: the two buttons and the image-compression row of each of the three
        // menus (row 3 in imagezh, row 0 in the two ys menus).
        fun check(opens: Boolean) {
            val rows = listOf(R.id.fragment_home_imagezh_rv to 3, R.id.fragment_home_imageys_rv to 0, R.id.fragment_home_imageys_rv_vivo to 0)
                .map { (id, i) -> { row(rv(id).adapter!!, i).performClick() } }
            (listOf({ click(R.id.fragment_home_imagecompress) }, { click(R.id.fragment_home_page_imageyasuo) }) + rows).forEach {
                it()
                if (opens) assertOpens(ImageToPdfActivity::class.java, null, "图片压缩") else assertSelectDialog("图片压缩")
            }
        }
        start(); check(false)
        for (mobile in listOf("13800000003", "13800000004")) { reset(); start(mobile); check(false) }
        reset(); start("13800000002"); check(true)
        // Changing only App.vipName closes the route again, so the choice reads vipName at click
        // time.
        App.vipName = "月度会员"; check(false)
        reset(); start("13800000001"); check(true)
        // A member allowed image compression can also open the watermark picker.
        click(R.id.fragment_home_pdfsign)
        assertOpens(FileListActivity::class.java, "pdfsign", "PDF添加水印")
    }

    @Test
    fun selectDialogLeadsFromOneImageToImageSign() {
        // One image on storage and permission granted before start, so the picker's grid shows
        // exactly one cell.
        val image = File(Environment.getExternalStorageDirectory(), "DCIM/a.png").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        start()
        click(R.id.fragment_home_imagecompress)
        clickInDialog(R.id.dialog_exit_hint_ok)
        val select = started()!!
        val picker = Robolectric.buildActivity(ImageSelectActivity::class.java, select).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.activity_image_select_rv)
        waitFor { grid.childCount == 1 }
        grid.getChildAt(0).findViewById<View>(R.id.item_image_select_list_image).performClick()
        // Returns the picker's result to main as the answer to the select intent; main then starts
        // ImageSignActivity with an empty password and the image path in "data".
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        val sign = started()!!
        assertOpens(ImageSignActivity::class.java, "imagecompress", "图片压缩", sign)
        assertEquals("", sign.getStringExtra("password"))
        assertEquals(image.path, Gson().fromJson(sign.getStringExtra("data"), FileInForBean::class.java).path)
    }

    @Test
    fun compressionMenusShowNamesAndIconsAndOpenTheirTools() {
        start()
        val menu = rv(R.id.fragment_home_imagezh_rv).adapter!!
        val names = listOf("PDF压缩", "Word压缩", "PPT压缩", "图片压缩", "视频压缩", "")
        // compoundDrawables lists left, top, right, bottom, so index 2 is the right-hand icon,
        // traced back to its resource by createdFromResId.
        val icons = listOf(R.drawable.pdfcompress2, R.drawable.wordcompress2, R.drawable.pptcompress2, R.drawable.imagecompress2, R.drawable.videocompress2, R.drawable.yasuo3)
        assertEquals(6, menu.itemCount)
        names.indices.forEach {
            val text = row(menu, it).findViewById<TextView>(R.id.item_yasuo_list_text)
            assertEquals(names[it], text.text.toString())
            assertEquals(icons[it], shadowOf(text.compoundDrawables[2]).createdFromResId)
        }
        // The sixth row has an empty name and opens the unzip picker.
        row(menu, 5).performClick()
        assertOpens(FileListActivity::class.java, "unzipfile", "解压文件")
        val names1 = listOf("图片压缩", "PDF压缩", "PPT压缩", "Word压缩", "视频压缩", "图片加水印", "ZIP压缩", "ZIP解压")
        for (id in listOf(R.id.fragment_home_imageys_rv, R.id.fragment_home_imageys_rv_vivo)) {
            val menu1 = rv(id).adapter!!
            assertEquals(names1, (0 until menu1.itemCount).map { row(menu1, it).findViewById<TextView>(R.id.item_yasuo_list_text1).text.toString() })
            assertEquals(R.drawable.zipjy_icon, shadowOf(row(menu1, 7).findViewById<TextView>(R.id.item_yasuo_list_text1).compoundDrawables[2]).createdFromResId)
            row(menu1, 6).performClick()
            assertOpens(FileListActivity::class.java, "filepack", "ZIP压缩")
            row(menu1, 5).performClick()
            assertSelectDialog("图片加水印")
        }
    }

    /** The listeners' order: merge needs its right, "PDF合并" needs none, decrypting goes through the hint, watermarks need their right, unknown keys do nothing. */
    @Test
    fun menuRowsRouteInTheListenersOrder() {
        // Adapters are built from this key list rather than from config. Row 3, "未知", raises no
        // dialog (assertSame) and starts nothing.
        val keys = listOf("Word合并", "PDF解密", "PDF添加水印", "未知", "PDF合并")
        fun menus() = listOf(YasuoListAdapter(home, R.layout.item_yasuo_meun_list, keys),
            ShuiYinListAdapter(home, R.layout.item_yasuo_meun_list1, keys), ShuiYinVivoListAdapter(home, R.layout.item_yasuo_meun_list1, keys))
        start()
        for (menu in menus()) {
            row(menu, 0).performClick()
            assertEquals("Word合并为高级会员功能，开通会员即可使用。", hintText())
            row(menu, 1).performClick()
            assertNull(started())
            // The decrypt hint's OK button is what opens the picker.
            clickInDialog(R.id.dialog_exit_hint_ok)
            assertOpens(FileListActivity::class.java, "pdfdecode", "PDF解密")
            row(menu, 2).performClick()
            assertEquals("PDF添加水印为高级会员功能，开通会员即可使用。", hintText())
            val last = ShadowDialog.getLatestDialog()
            row(menu, 3).performClick()
            assertSame(last, ShadowDialog.getLatestDialog())
            assertNull(started())
            row(menu, 4).performClick()
            assertOpens(FileListActivity::class.java, "pdfmerge", "PDF合并")
        }
        reset(); start("13800000001")
        for (menu in menus()) {
            row(menu, 0).performClick()
            val merge = started()!!
            assertOpens(FileListActivity::class.java, "wordmerge", "Word合并", merge)
            // The Word merge picker is opened with isFileMerge set to true.
            assertTrue(merge.getBooleanExtra("isFileMerge", false))
            row(menu, 2).performClick()
            assertOpens(FileListActivity::class.java, "pdfsign", "PDF添加水印")
        }
    }

    @Test
    fun configIsSplitByFlagBeforeGroup() {
        start()
        // openlist.json: 5 recommended (two also "file"), 4 "file" (two in pdf1), 1 other pdf1, 2 other topdf
        assertEquals(listOf(5, 1, 2, 4), listOf(R.id.fragment_home_tuijian_rv, R.id.fragment_home_pdftoother_rv,
            R.id.fragment_home_othertopdf_rv, R.id.fragment_home_filemanage_rv).map { rv(it).adapter!!.itemCount })
    }

    @Test
    fun configuredRowsShowTheirToolAndOpenIt() {
        start()
        val list = rv(R.id.fragment_home_tuijian_rv).adapter!!
        val rows = (0 until list.itemCount).map { row(list, it) }
        fun name(r: View) = r.findViewById<TextView>(R.id.item_icon_list_text).text.toString()
        assertEquals("PDF转Word", name(rows[0]))
        rows[0].performClick()
        assertOpens(FileListActivity::class.java, "pdftoword", "PDF转Word")
        // The 图片转PDF row opens ImageToPdfActivity directly, with no type extra.
        rows.single { name(it) == "图片转PDF" }.performClick()
        assertOpens(ImageToPdfActivity::class.java, null, "图片转PDF")
    }

    @Test
    fun configToastsAnEmptyAnswerOrAFailure() {
        // Copies the server data to a temporary folder and replaces openlist.json with an empty
        // array, then serves it from a second server that the finally block stops.
        val dir = Files.createTempDirectory("standin").toFile()
        File(System.getProperty("standin.data", "../stubs/server/data")).copyRecursively(dir, true)
        File(dir, "openlist.json").writeText("[]")
        val empty = StandInServer(dir).start()
        try {
            ApiManage.baseUrl = empty.url
            Robolectric.buildActivity(MainActivity::class.java).setup()
            waitFor { toast() == "没有配置数据!" }
        } finally { empty.stop() }
        // A base URL under which the config request fails, as the 服务异常 toast shows.
        ApiManage.baseUrl = server.url + "down/"
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { toast() == "服务异常!" }
    }

    @Test
    fun bannerShowsTheServerImagesAndBanner6OpensMembership() {
        // A value already stored before start; with it the ad banner stays hidden.
        SPUtils.getInstance().put("isVip", "1") // a member stored by an earlier run
        start()
        waitFor { v<View>(R.id.fragment_home_banner).visibility == View.VISIBLE }
        assertEquals((1..3).map { server.url + "static/banner$it.png" }, home.images)
        assertEquals(View.GONE, v<View>(R.id.fragment_home_adbanner).visibility)
        // Cleared so the log check sees only the event logged by this click.
        ShadowLog.clear()
        click(R.id.fragment_home_banner6)
        assertEquals(OpenVipActivity::class.java.name, opened())
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").any { it.msg.startsWith("event page_banner_1 ") })
    }

    @Test
    fun showingTheTabAgainRepeatsTheRequests() {
        // Both the banner and the config request fail first; showing the home tab again repeats
        // them against the working URL.
        ApiManage.baseUrl = server.url + "down/"
        start(wait = false) // both first requests fail
        ApiManage.baseUrl = server.url
        main.findViewById<RadioButton>(R.id.main_tab_my).performClick()
        main.findViewById<RadioButton>(R.id.main_tab_home).performClick()
        waitFor { v<View>(R.id.fragment_home_banner).visibility == View.VISIBLE && rv(R.id.fragment_home_tuijian_rv).adapter != null }
    }

    @Test
    fun variantsShowTheirViews() {
        // Checked in three setups: the default, the zzys variant, and zzys with the vivo channel.
        // AdUtils is set before each start, since the views are chosen when the fragment is built.
        val ids = listOf(R.id.layout6, R.id.layout11, R.id.fragment_home_imagezh_rv, R.id.fragment_home_top_layout, R.id.fragment_home_top_layout1,
            R.id.fragment_homeys_banner, R.id.fragment_home_imageys_rv, R.id.fragment_home_imageys_rv_vivo)
        fun shown() = ids.map { v<View>(it).visibility == View.VISIBLE }
        start()
        assertEquals(listOf(true, false, true, true, false, false, false, false), shown())
        waitFor { v<View>(R.id.fragment_home_banner).visibility == View.VISIBLE }
        AdUtils.variant = "zzys"
        start()
        assertEquals(listOf(false, true, false, false, true, true, true, false), shown())
        AdUtils.channel = "vivo"
        start()
        assertEquals(listOf(false, true, false, false, true, false, false, true), shown())
        // Lets delayed main-looper work run; in the vivo setup the banner stays gone afterward.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, v<View>(R.id.fragment_home_banner).visibility)
    }
}
