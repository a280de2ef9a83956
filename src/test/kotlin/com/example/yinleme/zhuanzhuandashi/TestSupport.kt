package com.example.yinleme.zhuanzhuandashi

import android.app.AlertDialog
import android.app.Service
import android.os.Looper
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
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
import standin.StandInServer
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

    @Before
    fun pointAtServer() {
        ApiManage.baseUrl = server.url
        ApiManage.fontUrl = server.url + "font/"
    }

    @After
    fun reset() {
        SPUtils.getInstance().clear()
        APP_DEFAULTS.forEach { (field, value) -> field.set(null, value) }
        AdUtils.variant = "main"
        AdUtils.channel = "official"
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
