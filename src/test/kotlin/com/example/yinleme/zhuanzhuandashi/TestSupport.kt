package com.example.yinleme.zhuanzhuandashi

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import io.reactivex.plugins.RxJavaPlugins
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.robolectric.shadows.ShadowStatFs
import standin.StandInServer
import java.io.File
import java.io.RandomAccessFile
import java.lang.reflect.Modifier
import java.time.Duration

/**
 * The app against the stand-in server, on a free port. Robolectric keeps static state between
 * tests, so each test ends by putting back App's first values, the stored preferences, the
 * variant and the event bus.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server: StandInServer = SERVER
    /** Errors that reached RxJava with no handler: on a device each one ends the app. */
    val crashes = mutableListOf<Throwable>()

    @Before
    fun pointAtServer() {
        RxJavaPlugins.setErrorHandler { crashes += it }
        ApiManage.baseUrl = server.url
        ApiManage.fontUrl = server.url + "font/"
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 20, 1 shl 20) // 4 GB free: Robolectric's storage has none by default
    }

    @After
    fun reset() {
        SPUtils.getInstance().clear()
        APP_DEFAULTS.forEach { (field, value) -> field.set(null, value) }
        AdUtils.variant = "main"
        AdUtils.channel = "official"
        RxJavaPlugins.reset()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Signs in through the server, as the login dialog does, and keeps the token. */
    fun signIn(mobile: String) {
        val answer = ApiManage.getApi().login(mobile, "123456").blockingFirst()
        App.getApp().token = answer.data.token
        App.getApp().userId = answer.data.user_id
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The text of the latest hint dialog (dialog_exit_hint). */
    fun hintText(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
        ?.window?.findViewById<TextView>(R.id.dialog_exit_hint_text)?.text?.toString()

    /** Clicks a view of the latest dialog. */
    fun clickInDialog(id: Int) {
        ShadowDialog.getLatestDialog().window!!.findViewById<android.view.View>(id).performClick()
    }

    companion object {
        val SERVER: StandInServer by lazy { StandInServer().start() }
        val APP_DEFAULTS = App::class.java.declaredFields
            .filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) && it.name != "app" }
            .associateWith { it.get(null) }
    }
}

/**
 * Runs the main looper until the condition holds (requests answer on worker threads), starting
 * the services the app starts as Android would.
 */
@Suppress("UNCHECKED_CAST")
fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    val app = shadowOf(RuntimeEnvironment.getApplication())
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        app.nextStartedService?.let {
            Robolectric.buildService(Class.forName(it.component!!.className) as Class<Service>, it).create().startCommand(0, 1)
        }
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
        Thread.sleep(20)
    }
}

/** A file of this size (sparse) at this path of the device's storage. */
fun storageFile(path: String, size: Long = 1024): File = File(Environment.getExternalStorageDirectory(), path).apply {
    parentFile!!.mkdirs()
    RandomAccessFile(this, "rw").use { it.setLength(size) }
}

/** A real PNG image of this size in the device's storage; answers its path. */
fun storageImage(path: String, w: Int = 40, h: Int = 30): String = File(Environment.getExternalStorageDirectory(), path).apply {
    parentFile!!.mkdirs()
    outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
}.path

/** A real PDF of these pages in the device's storage, protected when a password is given, with the text on its first page. */
fun storagePdf(path: String, pages: Int = 1, password: String? = null, text: String? = null): File {
    val file = File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs() }
    PDDocument().use { doc ->
        repeat(pages) { doc.addPage(PDPage()) }
        if (text != null) PDPageContentStream(doc, doc.getPage(0)).use {
            it.beginText(); it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f); it.newLineAtOffset(50f, 700f); it.showText(text); it.endText()
        }
        if (password != null) doc.protect(StandardProtectionPolicy("owner", password, AccessPermission()))
        doc.save(file)
    }
    return file
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** The file picker opened with a tool's extras (flags: isMerge, isFrish, isFileMerge), after its scan. */
fun openFileList(type: String, title: String, vararg flags: String): FileListActivity {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    val intent = Intent(app, FileListActivity::class.java).putExtra("type", type).putExtra("title", title)
    flags.forEach { intent.putExtra(it, true) }
    val list = Robolectric.buildActivity(FileListActivity::class.java, intent).setup().get()
    waitFor { list.findViewById<RecyclerView>(R.id.activity_file_list_rv).adapter != null }
    return list
}

/** The picker's row of the file with this name. */
fun FileListActivity.row(name: String): View = row(showList.indexOfFirst { it.name == name })

/** The picker's row at this position. */
fun FileListActivity.row(i: Int): View {
    val rv = findViewById<RecyclerView>(R.id.activity_file_list_rv)
    rv.scrollToPosition(i)
    shadowOf(Looper.getMainLooper()).idle()
    return rv.findViewHolderForAdapterPosition(i)!!.itemView
}

/** A finger's tap on the row's checkbox (its listeners act only on a pressed box). */
fun View.tick() {
    val box = findViewById<CheckBox>(R.id.item_file_list_check)
    box.isPressed = true
    box.performClick()
    box.isPressed = false
}
