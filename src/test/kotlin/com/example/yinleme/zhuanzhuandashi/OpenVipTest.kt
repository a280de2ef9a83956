/*
 * Drives the VIP purchase screen under Robolectric against AppTest's server. It checks package
 * choice, per-count pricing, signing in before paying, payment answers, failed requests and
 * teardown. Every test except the PayResult check reaches the screen through open(), which goes
 * from the main activity's My tab to the activity that tab starts. The tests read results from the
 * screen's views, its public fields and App's static fields, which AppTest's reset puts back after
 * each test. Tests that need a signed-in user call signIn before opening the screen.
 */
package com.example.yinleme.zhuanzhuandashi

import android.os.Handler
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.PayResult
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal
import java.time.LocalDate

class OpenVipTest : AppTest() {
    /**
     * Set by open(); the paid-answer test uses it to find the My tab fragment that receives the
     * payment events.
     */
    private lateinit var main: MainActivity

    /** The purchase screen as the My tab's VIP entry opens it, with its package list loaded. */
    private fun open(): ActivityController<OpenVipActivity> {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioButton>(R.id.main_tab_my).performClick()
        main.findViewById<View>(R.id.fragment_my_vip).performClick()
        // Robolectric records the started intent but doesn't launch it, so the screen is built
        // from that intent by hand.
        val controller = Robolectric.buildActivity(OpenVipActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val rv = controller.get().findViewById<RecyclerView>(R.id.activity_open_vip_rv)
        // The package list arrives from the server on a worker thread, so the looper runs until
        // its rows are drawn.
        waitFor { rv.childCount > 0 }
        return controller
    }


    @Test
    fun packageListLoadsWithRecommendedSelectedAndTapSelectsAnother() {
        val vip = open().get()
        // Four packages come back, and id 14 is preselected: its total is 99.9 and it runs for 365
        // days from today.
        assertEquals(4, vip.packList.size)
        assertEquals("14", vip.packId)
        assertEquals("99.9", vip.text(R.id.activity_open_vip_buy_allmoney))
        assertEquals("购买至" + LocalDate.now().plusDays(365), vip.text(R.id.activity_open_vip_buy_alltime))
        assertEquals("年度会员", App.goodsName)
        assertEquals(View.VISIBLE, vip.findViewById<View>(R.id.activity_open_vip_zhezhao3).visibility)
        assertEquals("≤50M", vip.text(R.id.activity_open_vip_week_size1))
        assertEquals("≤100M", vip.text(R.id.activity_open_vip_year_size1))
        assertEquals("无限制", App.YearNumber)

        val rv = vip.findViewById<RecyclerView>(R.id.activity_open_vip_rv)
        // Row 1 is the quarterly package; after the tap, only index 1 of packList is checked, and
        // the totals follow its 69.9 and 90 days.
        val quarter = rv.getChildAt(1)
        assertEquals("季度会员", quarter.findViewById<TextView>(R.id.item_buy_pack_list_title).text.toString())
        quarter.performClick()
        assertEquals("12", vip.packId)
        assertEquals("69.9", vip.text(R.id.activity_open_vip_buy_allmoney))
        assertEquals("购买至" + LocalDate.now().plusDays(90), vip.text(R.id.activity_open_vip_buy_alltime))
        assertEquals(BigDecimal("69.9"), App.payMoney)
        assertEquals("12", App.goodsId)
        assertEquals("季度会员", App.goodsName)
        assertEquals(listOf(false, true, false, false), vip.packList.map { it.isIscheck })
        assertEquals(View.VISIBLE, vip.findViewById<View>(R.id.activity_open_vip_zhezhao2).visibility)
        assertEquals(View.INVISIBLE, vip.findViewById<View>(R.id.activity_open_vip_zhezhao3).visibility)
    }

    @Test
    fun perCountPurchaseUsesSinglePriceAndPackagesReload() {
        val vip = open().get()
        vip.click(R.id.activity_open_vip_radiocishu)
        // The single price is a separate request, so the test waits until the total shows one unit
        // at 2.9.
        waitFor { vip.text(R.id.activity_open_vip_buy_allmoney) == "2.9" }
        assertEquals("20", vip.packId)
        assertEquals(View.GONE, vip.findViewById<View>(R.id.activity_open_vip_rv_layout).visibility)
        vip.click(R.id.activity_open_vip_cishu_add)
        // Add raises the count from 1 to 2, so the total is 2 × 2.9 = 5.8 and App.goodsNumber
        // follows.
        assertEquals("5.8", vip.text(R.id.activity_open_vip_buy_allmoney))
        assertEquals(2, App.goodsNumber)

        vip.click(R.id.activity_open_vip_radiotc)
        // Switching back clears packId at once; it only becomes 14 again after the package list
        // reloads.
        assertEquals("", vip.packId)
        waitFor { vip.packId == "14" }
        assertEquals("99.9", vip.text(R.id.activity_open_vip_buy_allmoney))
        assertEquals(View.GONE, vip.findViewById<View>(R.id.activity_open_vip_cishu_layout).visibility)
    }

    @Test
    fun countStaysWithinOneTo999AndTotalIsCountTimesPrice() {
        val vip = open().get()
        vip.click(R.id.activity_open_vip_radiocishu)
        waitFor { vip.text(R.id.activity_open_vip_buy_allmoney) == "2.9" }
        val number = vip.findViewById<EditText>(R.id.activity_open_vip_cishu_number)
        // Minus at a count of 1 is refused with a toast and leaves the count at 1.
        vip.click(R.id.activity_open_vip_cishu_minus)
        assertEquals("最少购买一次!", toast())
        assertEquals("1", number.text.toString())
        // An empty field counts as zero here, so add sets it to 1 rather than failing.
        number.setText("")
        vip.click(R.id.activity_open_vip_cishu_add)
        assertEquals("1", number.text.toString())
        // Setting the text alone updates the total, 7 × 2.9 = 20.3, with no button press.
        number.setText("7")
        assertEquals("20.3", vip.text(R.id.activity_open_vip_buy_allmoney))
        assertEquals("可使用共7份", vip.text(R.id.activity_open_vip_buy_alltime))
        number.setText("999")
        // At 999, add is refused with a toast; the total stays 999 × 2.9 = 2897.1, and minus then
        // gives 998 × 2.9 = 2894.2.
        vip.click(R.id.activity_open_vip_cishu_add)
        assertEquals("一次最多购买999份!", toast())
        assertEquals("999", number.text.toString())
        assertEquals("2897.1", vip.text(R.id.activity_open_vip_buy_allmoney))
        vip.click(R.id.activity_open_vip_cishu_minus)
        assertEquals("2894.2", vip.text(R.id.activity_open_vip_buy_allmoney))
        assertEquals(998, App.goodsNumber)
    }

    @Test
    fun signedOutBuySignsInThenGoesOnToWeChat() {
        // Signed out, buy opens the login dialog; after login the token is stored and the purchase
        // goes on to WeChat, which the Robolectric device lacks.
        val controller = open()
        val vip = controller.get()
        assertTrue(EventBus.getDefault().isRegistered(vip))
        vip.click(R.id.activity_open_vip_ok)
        val w = ShadowDialog.getLatestDialog().window!!
        w.findViewById<EditText>(R.id.dialog_login_mobile).setText("13800000001")
        w.findViewById<EditText>(R.id.dialog_login_password).setText("123456")
        clickInDialog(R.id.dialog_login_ok)
        waitFor { toast() == "该设备没有安装微信!" }
        assertTrue(App.getApp().token.isNotEmpty())
        // Destroying the screen unregisters it from the event bus; the first assertion shows it
        // registers when opened.
        controller.pause().stop().destroy()
        assertFalse(EventBus.getDefault().isRegistered(vip))
    }

    @Test
    fun buyWithoutPackageIsRefused() {
        signIn("13800000004")
        val vip = open().get()
        // Clicked without waiting, so no single price and no packId yet when buy is pressed.
        vip.click(R.id.activity_open_vip_radiocishu) // the single price is not in yet
        vip.click(R.id.activity_open_vip_ok)
        assertEquals("请先选择购买的套餐!", toast())
    }

    @Test
    fun alipayAnswersUnpaidAndNobodyBecomesMember() {
        signIn("13800000004")
        val vip = open().get()
        vip.click(R.id.activity_open_vip_alipay)
        vip.click(R.id.activity_open_vip_ok)
        // The Alipay path answers slowly here, hence the longer wait; the unpaid answer leaves
        // isVip at "0" and the screen open.
        waitFor(60000) { toast()?.startsWith("支付失败") == true }
        assertEquals("支付失败5000/重复请求", toast())
        assertEquals("0", App.isVip)
        assertFalse(vip.isFinishing)
    }

    @Test
    fun paidAnswerPostsItsEventsToTheMyTab() {
        signIn("13800000004")
        val vip = open().get()
        val my = main.supportFragmentManager.fragments.filterIsInstance<MyFragment>().single()
        waitFor { my.name.isNotEmpty() }
        // The private payment handler is read by reflection. A message with what 1 and
        // resultStatus 9000 stands for a paid answer.
        val handler = OpenVipActivity::class.java.getDeclaredField("mHandler").apply { isAccessible = true }.get(vip) as Handler
        handler.sendMessage(Message.obtain(handler, 1, mapOf("resultStatus" to "9000")))
        // A paid answer finishes the screen, sets App.isVip, and through events updates the My
        // tab, whose tag shows the preselected package's name.
        waitFor { vip.isFinishing }
        assertEquals("支付成功", toast())
        assertEquals("1", App.isVip)
        assertEquals("1", my.isVip)
        assertEquals("年度会员", my.view!!.findViewById<TextView>(R.id.fragment_my_vip_tag).text.toString())
    }

    @Test
    fun failedRequestsToastAndTheAppGoesOn() {
        signIn("13800000004")
        val vip = open().get()
        // Pointing the API under "down/" makes every request fail. Each of the three buttons must
        // show the service-error toast, and crashes must stay empty, so no error goes unhandled in
        // RxJava.
        ApiManage.baseUrl = server.url + "down/"
        for (button in listOf(R.id.activity_open_vip_ok, R.id.activity_open_vip_radiocishu, R.id.activity_open_vip_radiotc)) {
            // Cleared so that the wait can't match the previous button's toast.
            ShadowToast.reset()
            vip.click(button) // the order, the single price, the package list again
            waitFor { toast() == "服务异常!" }
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun agreementOpensAndBackClosesLeavingNoAmount() {
        val controller = open()
        val vip = controller.get()
        vip.click(R.id.activity_open_vip_tiaokuan)
        val intent = shadowOf(vip).nextStartedActivity
        assertEquals(LookTextActivity::class.java.name, intent.component!!.className)
        assertEquals("用户协议", intent.getStringExtra("title"))
        // App.payMoney keeps the chosen total while the screen lives; once it is destroyed, the
        // amount is back to zero.
        assertEquals(BigDecimal("99.9"), App.payMoney)
        vip.click(R.id.activity_open_vip_back)
        assertTrue(vip.isFinishing)
        controller.pause().stop().destroy()
        assertEquals(0, App.payMoney.signum())
    }

    @Test
    fun payResultReadsStatusAndMemo() {
        // PayResult reads the map's keys; a null map or a missing key gives an empty string.
        val result = PayResult(mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户中途取消"))
        assertEquals("6001", result.getResultStatus())
        assertEquals("用户中途取消", result.memo)
        assertEquals("", PayResult(null).getResultStatus())
        assertEquals("", PayResult(emptyMap()).memo)
    }
}
