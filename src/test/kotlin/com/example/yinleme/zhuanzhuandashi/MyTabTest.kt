/*
 * Exercises MyFragment inside MainActivity for guests and signed-in members: login validation,
 * profile and remaining-count display, tag and button choice by plan, navigation entries,
 * sign-out, pay events, and failed or late network answers. openTab rebuilds main on each call and
 * returns the single MyFragment after the tab click, so nextStartedActivity checks read from the
 * latest activity. Members come from signIn or the login dialog against the test server, and
 * recordUse adds conversions there to lower the remaining count. Many views exist in two or three
 * copies, one per header layout, so most checks cover each copy.
 */
package com.example.yinleme.zhuanzhuandashi

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.request.Request as GlideRequest
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.*
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.time.LocalDate

class MyTabTest : AppTest() {
    /**
     * Set by openTab, or directly by the test that needs a bare MainActivity.
     */
    private lateinit var main: MainActivity

    private fun openTab(): MyFragment {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioButton>(R.id.main_tab_my).performClick()
        return main.supportFragmentManager.fragments.filterIsInstance<MyFragment>().single()
    }

    /**
     * view!! fails the test if the fragment has no view yet.
     */
    private fun MyFragment.v(id: Int): View = view!!.findViewById(id)
    private fun MyFragment.text(id: Int) = (v(id) as TextView).text.toString()
    /** The tag's text while it shows, else null. */
    private fun MyFragment.tag() = (v(R.id.fragment_my_vip_tag) as TextView).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /**
     * The four header views: signed out, each one opens the login dialog; signed in, each one
     * opens PersonalInforActivity.
     */
    private val heads = listOf(R.id.fragment_my_head_layout1, R.id.fragment_my_head_layout_old1, R.id.fragment_my_head1, R.id.fragment_my_head)

    @Test
    fun signedOutTabOffersSignInFromHeadersAndOrders() {
        val my = openTab()
        assertEquals("立即登录", my.text(R.id.fragment_my_name))
        assertEquals("立即登录", my.text(R.id.fragment_my_name1))
        assertEquals("V " + AppUtils.getAppVersionName(), my.text(R.id.fragment_my_version))
        assertEquals(View.GONE, my.v(R.id.fragment_my_chehui).visibility)
        for (id in heads + R.id.fragment_my_dingdan) {
            val before = ShadowDialog.getLatestDialog()
            my.v(id).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            // Comparing with the dialog that was showing before the click shows that each click
            // opened a new dialog.
            assertNotSame(before, dialog)
            assertTrue(dialog.isShowing && dialog.window!!.findViewById<View>(R.id.dialog_login_ok) != null)
            dialog.dismiss()
            // No screen is started while signed out.
            assertNull(shadowOf(main).nextStartedActivity)
        }
    }

    @Test
    fun loginDialogRefusesMistakesThenSignsInAndTellsTheTab() {
        val my = openTab()
        my.v(R.id.fragment_my_head).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val w = dialog.window!!
        clickInDialog(R.id.dialog_login_ok)
        // An empty mobile number is refused before the password is checked.
        assertEquals("请输入11位手机号!", toast())
        w.findViewById<EditText>(R.id.dialog_login_mobile).setText("13800000002")
        clickInDialog(R.id.dialog_login_ok)
        assertEquals("请输入密码!", toast())
        assertSame(dialog, ShadowDialog.getLatestDialog()) // no loading dialog: no request
        assertTrue(dialog.isShowing)
        // The token stays empty because no request was sent.
        assertEquals("", App.getApp().token)

        w.findViewById<EditText>(R.id.dialog_login_password).setText("123456")
        clickInDialog(R.id.dialog_login_ok)
        // The open tab updates without being rebuilt, so the login result reaches the fragment
        // directly.
        waitFor { !dialog.isShowing && my.text(R.id.fragment_my_name) == "季度会员小李" }
        assertEquals("登录成功!", toast())
        assertTrue(App.getApp().token.isNotEmpty())
        assertEquals(App.getApp().token, SPUtils.getInstance().getString("token"))
        assertEquals("季度会员小李", my.text(R.id.fragment_my_name1))
        // The expected expiry is 60 days from today's date.
        assertEquals(LocalDate.now().plusDays(60).toString() + "到期", my.text(R.id.fragment_my_time))
        assertEquals("季度会员", my.tag())
        assertEquals("立即升级", my.text(R.id.fragment_my_vip_text))
        waitFor { my.v(R.id.fragment_my_cishu).visibility == View.VISIBLE }
        // Reads today's used count from the same API, so the expectation holds whatever earlier
        // calls recorded; the plan allows 5 a day.
        val used = ApiManage.getApi().getCount(App.getApp().imei, "0", "0", "1", "1").blockingFirst().data!!
        assertEquals("今日剩余压缩次数：${5 - used}次", my.text(R.id.fragment_my_cishu))

        storageFile("mid.docx", 30L shl 20) // under the plan's 50M
        val list = openFileList("wordtoimage", "Word转图片")
        waitFor { list.showList.size == 1 }
        // After sign-in, the Word list opens this 30 MiB file (30 shl 20 bytes) in
        // PdfToImageActivity.
        list.row("mid.docx").performClick()
        assertEquals(PdfToImageActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    /** One use recorded by the stand-in's conversion server for the user. */
    private fun recordUse(userId: String) {
        val service = ApiManage.getApi().getServiceAddress().blockingFirst().data!!
        // serverid is taken from the service response here, while convertOnServer in ImageSignTest
        // sends a fixed "1".
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("AppSecret", service.appSecret).addFormDataPart("serverid", service.serverid)
            .addFormDataPart("userid", userId)
            .addFormDataPart("file", "a.jpg", RequestBody.create(null, byteArrayOf(1, 2, 3)))
            .build()
        // The response is closed without being read.
        ApiManage.client.newCall(Request.Builder().url(service.address + "/img/compress").post(body).build()).execute().close()
    }

    @Test
    fun signedInTabLoadsProfileAndTodaysRemainingCount() {
        signIn("13800000002")
        recordUse("10002")
        // Two recorded uses, so the remaining count shown can be at most 3.
        recordUse("10002")
        val my = openTab()
        waitFor { my.v(R.id.fragment_my_cishu).visibility == View.VISIBLE }
        assertEquals("季度会员小李", my.text(R.id.fragment_my_name))
        assertEquals("季度会员小李", my.text(R.id.fragment_my_name1))
        // Glide keeps its Request as the view's tag, so a GlideRequest tag shows that an avatar
        // load was started on both headers.
        for (head in listOf(R.id.fragment_my_head, R.id.fragment_my_head1)) assertNotNull(my.v(head).tag as? GlideRequest)
        waitFor { (my.v(R.id.fragment_my_head).tag as GlideRequest).isComplete } // the shown header's avatar
        assertEquals(LocalDate.now().plusDays(60).toString() + "到期", my.text(R.id.fragment_my_time1))
        // Sign-in state lands in App statics and SharedPreferences: isVip "1", the mobile number,
        // 5 daily uses and a limit of 50.
        assertEquals("1", App.isVip)
        assertEquals("1", SPUtils.getInstance().getString("isVip"))
        assertEquals("13800000002", App.mobile)
        assertEquals(5, App.VipDayCiShu)
        assertEquals(50, App.Viplimit)
        assertEquals("季度会员", my.tag())
        assertEquals("立即升级", my.text(R.id.fragment_my_vip_text))
        val used = ApiManage.getApi().getCount(App.getApp().imei, "0", "0", "1", "1").blockingFirst().data!!
        assertTrue(used >= 2)
        assertEquals("今日剩余压缩次数：${5 - used}次", my.text(R.id.fragment_my_cishu))
        assertEquals("今日剩余压缩次数：${5 - used}次", my.text(R.id.fragment_my_cishu1))
    }

    @Test
    fun expiredTokenAsksToSignInAgain() {
        // An unknown token makes the tab's profile load end in the sign-in-again toast.
        App.getApp().token = "no-such-token"
        openTab()
        waitFor { toast() == "请重新登录!" }
    }

    @Test
    fun failedOrLateAnswersLeaveTheAppRunning() {
        signIn("13800000002")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.findViewById<RecyclerView>(R.id.fragment_home_tuijian_rv).adapter != null } // the home tab's requests are done
        // Rebasing onto a path the server does not answer makes the next requests fail.
        ApiManage.baseUrl = server.url + "down/"
        main.findViewById<RadioButton>(R.id.main_tab_my).performClick() // the profile
        waitFor { toast() == "服务异常!" }
        // isVip and goodsName are set by hand so the login event goes on to request today's count,
        // which also fails and toasts.
        App.isVip = "1"
        App.goodsName = "季度会员"
        ShadowToast.reset()
        EventBus.getDefault().post(MyEvent("login")) // today's count
        waitFor { toast() == "服务异常!" }

        ShadowToast.reset()
        ApiManage.baseUrl = server.url
        val gate = CountDownLatch(1)
        val io = Executors.newCachedThreadPool()
        // Every io-scheduler task now waits on gate in a pool thread, so no answer can arrive
        // before the activity is destroyed.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { r -> io.execute { gate.await(); r.run() } } }
        val late = Robolectric.buildActivity(MainActivity::class.java).setup()
        late.get().findViewById<RadioButton>(R.id.main_tab_my).performClick()
        late.pause().stop().destroy() // gone before the home lists and the profile come
        // Releasing the gate lets the held requests run; the pool then drains within 10 s, and
        // idling the main looper runs any callbacks they posted.
        gate.countDown()
        io.shutdown()
        io.awaitTermination(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        // No toast and no recorded crash: answers for the destroyed activity change nothing
        // visible.
        assertNull(toast())
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun vipNameChoosesTagAndButtonByPlanAndDaysLeft() {
        val my = openTab()
        // Sets vipTimeText to an expiry daysLeft days away, or to the non-member text when null,
        // then calls checkVipName directly.
        fun show(name: String, daysLeft: Long?): String {
            App.vipTimeText = daysLeft?.let { LocalDate.now().plusDays(it).toString() + "到期" } ?: "您尚不是会员"
            my.checkVipName(name)
            return my.text(R.id.fragment_my_vip_text)
        }
        // 立即续费 shows at 7 days left for the annual and super plans and at 1 day for the quarterly
        // plan; one more day switches to 立即升级, or 续费会员 for the super plan.
        assertEquals("立即续费", show("年度会员", 7))
        assertEquals("年度会员", my.tag())
        assertEquals("立即升级", show("年度会员", 8))
        assertEquals("立即续费", show("超级会员", 7))
        assertEquals("超级会员", my.tag())
        assertEquals("续费会员", show("超级会员", 8))
        assertEquals("立即续费", show("季度会员", 1))
        assertEquals("季度会员", my.tag())
        assertEquals("立即升级", show("季度会员", 2))
        // The weekly plan's tag reads 周卡会员, not the name passed in.
        assertEquals("立即升级", show("周会员", 2))
        assertEquals("周卡会员", my.tag())
        show("月度会员", 2)
        assertEquals("月度会员", my.tag())
        // The sign-in name or an empty name hides the tag and picks 开通VIP or 立即开通.
        assertEquals("开通VIP", show("立即登录", null))
        assertNull(my.tag())
        assertEquals("立即开通", show("", null))
        assertNull(my.tag())
    }

    @Test
    fun entriesOpenTheirScreens() {
        // With this channel and a signed-in member, the chehui entry turns visible and opens
        // CheHuiActivity.
        AdUtils.channel = "xiaomi"
        // checkActivities(true) makes Robolectric reject starting an activity missing from the
        // manifest, so every target below must be declared.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        signIn("13800000001")
        val my = openTab()
        // Waits for the profile to load, so the intents carry the member's data.
        waitFor { my.tag() == "年度会员" }
        fun open(id: Int): android.content.Intent {
            my.v(id).performClick()
            return shadowOf(main).nextStartedActivity
        }
        for (id in heads) {
            val intent = open(id)
            assertEquals(PersonalInforActivity::class.java.name, intent.component!!.className)
            assertEquals("年度会员小王", intent.getStringExtra("name"))
            assertEquals("1", intent.getStringExtra("isVip"))
            assertEquals("13800000001", intent.getStringExtra("phone"))
            assertEquals("年度会员", intent.getStringExtra("packName"))
            assertEquals(App.vipTimeText, intent.getStringExtra("vipTimeText"))
            // Each header passes the same profile extras, including the avatar URL.
            assertTrue(intent.getStringExtra("head")!!.endsWith("avatar1.png"))
        }
        val orders = open(R.id.fragment_my_dingdan)
        assertEquals(OrderRecordActivity::class.java.name, orders.component!!.className)
        assertEquals("年度会员", orders.getStringExtra("packName"))
        assertEquals("年度会员小王", orders.getStringExtra("name"))
        val screens = mapOf(
            R.id.fragment_my_vip to OpenVipActivity::class.java, R.id.fragment_my_vip1 to OpenVipActivity::class.java,
            R.id.fragment_my_vip1_1 to OpenVipActivity::class.java, R.id.fragment_my_guanyu to AboutActivity::class.java,
            R.id.fragment_my_guanyu1 to AboutActivity::class.java, R.id.fragment_my_guanyu3 to AboutActivity::class.java,
            R.id.fragment_my_kefu to CustomerServiceActivity::class.java, R.id.fragment_my_kefu1 to CustomerServiceActivity::class.java,
            R.id.fragment_my_kefu3 to CustomerServiceActivity::class.java, R.id.fragment_my_chehui to CheHuiActivity::class.java)
        for ((id, screen) in screens) assertEquals(screen.name, open(id).component!!.className)
        for ((ids, title) in listOf(listOf(R.id.fragment_my_yinsi, R.id.fragment_my_yinsi1, R.id.fragment_my_yinsi3) to "隐私政策",
            listOf(R.id.fragment_my_xieyi, R.id.fragment_my_xieyi1, R.id.fragment_my_xieyi3) to "用户协议")) {
            for (id in ids) {
                val intent = open(id)
                assertEquals(LookTextActivity::class.java.name, intent.component!!.className)
                assertEquals(title, intent.getStringExtra("title"))
            }
        }
        val files = open(R.id.fragment_my_wenjian3)
        assertEquals(MainActivity::class.java.name, files.component!!.className)
        // The files entry restarts MainActivity with isFlies set to true.
        assertTrue(files.getBooleanExtra("isFlies", false))
        assertEquals(View.VISIBLE, my.v(R.id.fragment_my_chehui).visibility)
    }

    @Test
    fun profileScreenShowsTheProfileAndSignsOut() {
        signIn("13800000002")
        val my = openTab()
        waitFor { my.v(R.id.fragment_my_cishu).visibility == View.VISIBLE }
        my.v(R.id.fragment_my_head).performClick()
        val profile = Robolectric.buildActivity(PersonalInforActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("季度会员小李", profile.text(R.id.activity_personal_infor_name))
        assertEquals("13800000002", profile.text(R.id.activity_personal_infor_phone))

        // Logout finishes the profile screen and clears the stored token, and the tab shows the
        // signed-out state without being reopened.
        profile.click(R.id.activity_personal_infor_logout)
        assertTrue(profile.isFinishing)
        assertEquals("", SPUtils.getInstance().getString("token"))
        assertEquals("立即登录", my.text(R.id.fragment_my_name))
        assertEquals("立即登录", my.text(R.id.fragment_my_name1))
        assertEquals("登录后畅享更多功能", my.text(R.id.fragment_my_time))
        assertEquals(View.GONE, my.v(R.id.fragment_my_cishu).visibility)
        assertNull(my.tag())
        // Afterwards a head tap opens the login dialog again instead of the profile screen.
        my.v(R.id.fragment_my_head).performClick()
        assertNotNull(ShadowDialog.getLatestDialog().window!!.findViewById<View>(R.id.dialog_login_ok))
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun payEventMarksMemberAndReloads() {
        signIn("13800000002")
        val my = openTab()
        waitFor { my.v(R.id.fragment_my_cishu).visibility == View.VISIBLE }
        // The logout event clears isVip on the fragment at once.
        EventBus.getDefault().post(MyEvent("logout"))
        assertEquals("0", my.isVip)

        // A pay event carries the plan name, which at once becomes the tag and hides the ad. The
        // reload that follows brings back the server's quarterly plan.
        EventBus.getDefault().post(MyEvent("pay", "年度会员"))
        assertEquals("1", my.isVip)
        assertEquals("年度会员", my.tag())
        assertEquals(View.GONE, my.v(R.id.fragment_my_ad).visibility)
        waitFor { my.text(R.id.fragment_my_name) == "季度会员小李" }
        assertEquals("季度会员", my.tag())
    }
}
