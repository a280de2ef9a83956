/*
 * Base for the app's screens. onCreate fetches the App instance and builds the presenter through
 * createPresenter, and one lazily made loading dialog is shared by showDialog and dismissDialog.
 * Most hints go through showHint, which fills the dialog_exit_hint layout and makes each button
 * close the dialog before its callback; the size, usage and member-feature hints send their
 * membership button to OpenVipActivity. showloginDialog checks the input, then login chains the
 * sign-in and profile requests, fills App's user and plan fields and posts MyEvent and
 * OpenVipEvent login events.
 */
package com.example.yinleme.zhuanzhuandashi.base

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SPUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.event.OpenVipEvent
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A screen with its presenter, the loading dialog and the hint dialogs that the screens share.
 * A hint button that leads to membership opens OpenVipActivity.
 */
abstract class BaseActivity<P : BasePresent> : AppCompatActivity() {
    /**
     * Set in onCreate; as a lateinit it throws if read before that.
     */
    lateinit var mApp: App
    val spUtils: SPUtils = SPUtils.getInstance()
    var mPresenter: P? = null
    /**
     * Made on the first showDialog and reused, so repeated calls show the same dialog instead of
     * stacking new ones.
     */
    private var loadingDialog: ProgressDialog? = null

    abstract fun createPresenter(): P?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mApp = application as App
        mPresenter = createPresenter()
    }

    fun showDialog() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog(this).apply { setMessage("加载中...") }
        }
        // A finishing activity's window may already be going away, so the dialog is not shown
        // then.
        if (!isFinishing) loadingDialog?.show()
    }

    fun dismissDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * Converts through the device density, e.g. 10 dp at density 3.0 gives 30 px.
     */
    fun dpTopx(dp: Int): Int = ConvertUtils.dp2px(dp.toFloat())

    /** Hides the soft keyboard. */
    fun hidden() {
        currentFocus?.let { MyUtils.hideKeyboard(it) }
    }

    /**
     * One hint dialog on dialog_exit_hint. A button with no action closes it; a null cancelText
     * hides the cancel button.
     */
    fun showHint(title: String, text: CharSequence, okText: String, cancelText: String?, ok: (() -> Unit)?, cancel: (() -> Unit)? = null): AlertDialog {
        // The dialog is shown before its window gets the custom layout, so the window is set up
        // when setContentView replaces the builder's content.
        val dialog = AlertDialog.Builder(this).create()
        dialog.show()
        val window = dialog.window!!
        window.setContentView(R.layout.dialog_exit_hint)
        window.setBackgroundDrawableResource(R.color.transparency)
        // AlertDialog sets these flags when it has no input view of its own; clearing them lets
        // text fields in a custom layout take focus and raise the keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window.findViewById<TextView>(R.id.dialog_exit_hint_title).text = title
        window.findViewById<TextView>(R.id.dialog_exit_hint_text).text = text
        val okView = window.findViewById<TextView>(R.id.dialog_exit_hint_ok)
        okView.text = okText
        // Dismissing before the callback means a callback that opens another screen or dialog
        // finds this one already closed.
        okView.setOnClickListener {
            dialog.dismiss()
            ok?.invoke()
        }
        val cancelView = window.findViewById<TextView>(R.id.dialog_exit_hint_cancel)
        if (cancelText == null) {
            cancelView.visibility = View.GONE
        } else {
            cancelView.text = cancelText
        }
        cancelView.setOnClickListener {
            dialog.dismiss()
            cancel?.invoke()
        }
        return dialog
    }

    private fun openVip() {
        startActivity(Intent(this, OpenVipActivity::class.java))
    }

    /**
     * An empty text is the PDF-decode notice, confirmed through the first listener. A text with
     * a third listener offers two ways: the first listener (membership) and the third (go on).
     */
    fun showDecodeHintDialog(html: String, listener1: View.OnClickListener?, listener2: View.OnClickListener?) {
        if (html.isEmpty()) {
            showHint("PDF解密", "PDF解密需要输入文档的打开密码，解密后的文档打开时不再需要密码。", "确定", "取消", { listener1?.onClick(null) })
        } else if (listener2 != null) {
            showHint("温馨提示", Html.fromHtml(html), "继续转换", "开通会员", { listener2.onClick(null) }, { listener1?.onClick(null) })
        } else {
            showHint("温馨提示", Html.fromHtml(html), "确定", null, { listener1?.onClick(null) })
        }
    }

    /** A free user's file is over the free size. */
    fun showSizeHintDialog() {
        // An empty token means signed out, so the text quotes youkelimit; a signed-in user sees
        // userlimit.
        val limit = if (mApp.token.isEmpty()) App.youkelimit else App.userlimit
        showHint("文件过大", "非会员只能转换${limit}M以内的文件，开通会员可转换更大的文件。", "开通会员", "取消", { openVip() })
    }

    /** A member's file is over the plan's size. */
    fun showSizeHintDialog(size: Long) {
        showHint("文件过大", "您的文件大小为${MyUtils.FormetFileSize(size)}，超过了当前会员${App.Viplimit}M的限制。", "升级会员", "取消", { openVip() })
    }

    /** The free uses are spent; the callers send the hint's analytics event with the tool type. */
    fun showVipHintDialog(type: String) {
        showHint("免费次数已用完", "开通会员即可继续转换文件。", "开通会员", "取消", { openVip() })
    }

    /** Today's uses of the plan are spent. */
    fun showNumberHintDialog() {
        showHint("今日次数已用完", "您今日的${App.VipDayCiShu}次转换已用完，升级会员可转换更多。", "升级会员", "取消", { openVip() })
    }

    /** A member feature; the listener, when given, goes on without it. */
    fun showPiLiangHintDialog(name: String?, listener: View.OnClickListener?) {
        // With no listener the second button reads 取消 and only closes; with one it reads 转换已选文件
        // and runs it with a null view.
        showHint("温馨提示", "${name}为高级会员功能，开通会员即可使用。", "开通会员", if (listener == null) "取消" else "转换已选文件", { openVip() }, { listener?.onClick(null) })
    }

    /**
     * Signs in through the server, keeps the token, loads the profile into App and tells the
     * My tab and the purchase screen.
     */
    fun showloginDialog() {
        val dialog = AlertDialog.Builder(this).create()
        dialog.show()
        val window = dialog.window!!
        window.setContentView(R.layout.dialog_login)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window.findViewById<TextView>(R.id.dialog_login_cancel).setOnClickListener { dialog.dismiss() }
        window.findViewById<TextView>(R.id.dialog_login_ok).setOnClickListener {
            val mobile = window.findViewById<EditText>(R.id.dialog_login_mobile).text.toString().trim()
            val password = window.findViewById<EditText>(R.id.dialog_login_password).text.toString()
            // Only the length of the trimmed phone is checked, not its characters.
            if (mobile.length != 11) {
                MyToastUtils.showToast("请输入11位手机号!")
            } else if (password.isEmpty()) {
                MyToastUtils.showToast("请输入密码!")
            } else {
                // The loading dialog opened here is closed by login in doOnNext or doOnError.
                showDialog()
                login(mobile, password, dialog)
            }
        }
    }

    private fun login(mobile: String, password: String, dialog: AlertDialog) {
        // Both requests run on the io scheduler and the handlers on the main thread, where views
        // and toasts are touched; the empty subscribe handlers leave all work to doOnNext and
        // doOnError.
        ApiManage.getApi().login(mobile, password)
            .flatMap {
                // A failed sign-in becomes an IllegalStateException carrying the server message,
                // which skips the profile request and goes to doOnError.
                if (it.code != 1) throw IllegalStateException(it.msg)
                // Token and user id are kept before the profile call, so they stay set even if
                // that call fails.
                mApp.token = it.data.token
                mApp.userId = it.data.user_id
                ApiManage.getApi().getMy(mApp.token)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                dismissDialog()
                dialog.dismiss()
                val data = it.data
                // A profile reply with a failing code or no data still ends in the success toast
                // and both login events, with App's profile fields unchanged.
                if (it.code == 1 && data != null) {
                    App.name = data.nickname
                    App.head = data.avatar
                    App.mobile = data.mobile
                    App.isVip = data.isvip
                    App.vip_type = data.vip_type
                    App.vip_times = data.vip_times
                    App.buySingPack = data.have_singleday_package
                    App.free_times = data.free_times
                    spUtils.put("isVip", App.isVip)
                    // Plan fields change only for isvip "1" with a plan object; otherwise earlier
                    // values such as vipName and Viplimit stay as they were.
                    if (data.isvip == "1" && data.vip != null) {
                        App.vipName = data.vip.name
                        // The My tab's redraw after sign-in reads the plan's name from goodsName.
                        App.goodsName = data.vip.name
                        data.vip.package_auth?.let {
                            App.Viplimit = it.file_maxsize.toInt()
                            App.VipDayCiShu = it.file_limit_num.toInt()
                            App.VipShuiYin = it.have_watermark.toInt()
                            App.VipHeBing = it.table_merge.toInt()
                            App.VipPiLiang = it.batch_process.toInt()
                        }
                        App.vipTime = data.vip.exptime
                        // For vip_type "1" exptime is taken as seconds, multiplied by 1000 and
                        // formatted as yyyy-MM-dd followed by 到期; any other type shows the
                        // remaining vip_times inside a font tag.
                        App.vipTimeText = if (data.vip_type == "1") SimpleDateFormat("yyyy-MM-dd").format(Date(data.vip.exptime.toLong() * 1000)) + "到期"
                        else "会员：<font color=\"#FB4F4B\">剩余" + data.vip_times + "次</font>"
                    }
                }
                MyToastUtils.showToast("登录成功!")
                EventBus.getDefault().post(MyEvent("login"))
                EventBus.getDefault().post(OpenVipEvent("login"))
            }
            .doOnError {
                dismissDialog()
                // Only the server's own failure message is shown as is; any other error shows the
                // fixed service-error text.
                MyToastUtils.showToast(if (it is IllegalStateException) it.message else "服务异常!")
            }
            .subscribe({}, {})
    }
}
