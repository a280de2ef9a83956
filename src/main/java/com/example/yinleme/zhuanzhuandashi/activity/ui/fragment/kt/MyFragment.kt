/*
 * Shows the signed-in user's account page with name, avatar, membership tag, expiry or
 * remaining-use text, and the matching renew or upgrade buttons. onViewCreated wires every click
 * target, picks one of two header layouts and one of three bottom menus from the AdUtils channel
 * checks, and fetches the profile only when a token exists. getInfor copies the server profile
 * into this fragment's fields, into static App fields and into the isVip preference, then calls
 * checkVipName, which reads App.vipTimeText back; App.vipTimeText must therefore be set before
 * checkVipName runs. getFileCount adds a remaining-daily-count line for plans whose names contain
 * 季 or 周. EventBus events and onHiddenChanged re-run the same paths; registration happens in
 * onViewCreated and unregistration in onDestroyView.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AboutActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CheHuiActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OrderRecordActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PersonalInforActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment for the account page, kept in sync with login, profile and payment state.
 */
class MyFragment : BaseFragment() {
    /**
     * Assigned by casting the host activity in onViewCreated, so the cast throws if any other
     * activity hosts this fragment.
     */
    var mainActivity: MainActivity? = null
    /**
     * Display name from the last profile load or from App.name; reset to empty on logout.
     */
    var name: String = ""
    /**
     * "1" for a member and "0" otherwise, as the server's isvip field; passed as a string extra.
     */
    var isVip: String = "0"
    /**
     * Raw exptime from the server, in seconds, since getInfor multiplies it by 1000 before
     * formatting.
     */
    var vipTime: String = ""
    /**
     * May hold HTML font markup, so every place that shows it goes through Html.fromHtml; this
     * default is restored on logout.
     */
    var vipTimeText: String = "您尚不是会员"
    var head: String = ""
    var phone: String = ""
    var mHasShowDownloadActive = false
    var startTime = 0L
    /**
     * Last plan name given to checkVipName; forwarded to the personal info and order screens.
     */
    var packName=""

    var isAdShow = false

    /**
     * Inflates fragment_my without attaching it, because the fragment manager adds the returned
     * view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cached so click handlers can open the host's login dialog without casting again.
        mainActivity = activity as MainActivity

        // Sizes the spacer at the top to the status bar height so page content starts below the
        // bar.
        view.findViewById<View>(R.id.layout_status_height).layoutParams.height =
            MyUtils.getStatusBarHeight(
                activity
            )
        // EventBus throws if the same subscriber registers twice, so this must stay paired with
        // the unregister in onDestroyView; each view lifecycle then registers exactly once.
        EventBus.getDefault().register(this)

        view.findViewById<TextView>(R.id.fragment_my_version).text =
            "V " + AppUtils.getAppVersionName()
        // Analytics page-view event; onHiddenChanged sends the same event each time the page is
        // shown again.
        val map = HashMap<String, String>()
        map["page"] = "我的"
        MobclickAgent.onEvent(activity, "page_my", map)

        // Without a token the host's login dialog opens instead. The extras are a snapshot of the
        // fields as the last getInfor, updataView or logout left them.
        view.findViewById<LinearLayout>(R.id.fragment_my_head_layout1).setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showloginDialog()
                return@setOnClickListener
            }
            val intent1 = Intent(activity, PersonalInforActivity::class.java)
            if (name.isEmpty()) {
                name=""
            }
            intent1.putExtra("name", name)
            intent1.putExtra("isVip", isVip)
            intent1.putExtra("vipTime", vipTime)
            intent1.putExtra("vipTimeText", vipTimeText)
            intent1.putExtra("head", head)
            intent1.putExtra("phone", phone)
            intent1.putExtra("packName", packName)
            startActivity(intent1)
        }
        // Same handler as above, repeated for the other header variant and for both avatar images,
        // so all four blocks must be changed together.
        view.findViewById<RelativeLayout>(R.id.fragment_my_head_layout_old1).setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showloginDialog()
                return@setOnClickListener
            }
            val intent1 = Intent(activity, PersonalInforActivity::class.java)
            if (name.isEmpty()) {
                name=""
            }
            intent1.putExtra("name", name)
            intent1.putExtra("isVip", isVip)
            intent1.putExtra("vipTime", vipTime)
            intent1.putExtra("vipTimeText", vipTimeText)
            intent1.putExtra("head", head)
            intent1.putExtra("phone", phone)
            intent1.putExtra("packName", packName)
            startActivity(intent1)
        }
        view.findViewById<ImageView>(R.id.fragment_my_head1).setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showloginDialog()
                return@setOnClickListener
            }
            val intent1 = Intent(activity, PersonalInforActivity::class.java)
            if (name.isEmpty()) {
                name=""
            }
            intent1.putExtra("name", name)
            intent1.putExtra("isVip", isVip)
            intent1.putExtra("vipTime", vipTime)
            intent1.putExtra("vipTimeText", vipTimeText)
            intent1.putExtra("head", head)
            intent1.putExtra("phone", phone)
            intent1.putExtra("packName", packName)
            startActivity(intent1)
        }
        view.findViewById<ImageView>(R.id.fragment_my_head).setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showloginDialog()
                return@setOnClickListener
            }
            val intent1 = Intent(activity, PersonalInforActivity::class.java)
            if (name.isEmpty()) {
                name=""
            }
            intent1.putExtra("name", name)
            intent1.putExtra("isVip", isVip)
            intent1.putExtra("vipTime", vipTime)
            intent1.putExtra("vipTimeText", vipTimeText)
            intent1.putExtra("head", head)
            intent1.putExtra("phone", phone)
            intent1.putExtra("packName", packName)
            startActivity(intent1)
        }

        // Three targets, one per layout variant, log the page_my_vip event and open
        // OpenVipActivity; unlike the profile targets there is no token check.
        view.findViewById<LinearLayout>(R.id.fragment_my_vip1).setOnClickListener {
            val map = HashMap<String, String>()
            map["page"] = "我的进购买会员页"
            MobclickAgent.onEvent(
                activity,
                "page_my_vip", map
            )
            val intent1 = Intent(activity, OpenVipActivity::class.java)
            startActivity(intent1)
        }
        view.findViewById<TextView>(R.id.fragment_my_vip1_1).setOnClickListener {
            val map = HashMap<String, String>()
            map["page"] = "我的进购买会员页"
            MobclickAgent.onEvent(
                activity,
                "page_my_vip", map
            )
            val intent1 = Intent(activity, OpenVipActivity::class.java)
            startActivity(intent1)
        }
        view.findViewById<LinearLayout>(R.id.fragment_my_vip).setOnClickListener {
            val map = HashMap<String, String>()
            map["page"] = "我的进购买会员页"
            MobclickAgent.onEvent(
                activity,
                "page_my_vip", map
            )
            val intent1 = Intent(activity, OpenVipActivity::class.java)
            startActivity(intent1)
        }
        // About, privacy, agreement and customer service each have three targets with suffixes
        // none, 1 and 3, matching the bottom menu variants chosen further down.
        view.findViewById<LinearLayout>(R.id.fragment_my_guanyu).setOnClickListener {
            val intent1 = Intent(activity, AboutActivity::class.java)
            startActivity(intent1)
        }
        view.findViewById<LinearLayout>(R.id.fragment_my_guanyu1).setOnClickListener {
            val intent1 = Intent(activity, AboutActivity::class.java)
            startActivity(intent1)
        }
        view.findViewById<LinearLayout>(R.id.fragment_my_guanyu3).setOnClickListener {
            val intent1 = Intent(activity, AboutActivity::class.java)
            startActivity(intent1)
        }
        // LookTextActivity picks what to show from the "title" extra, so the privacy and agreement
        // entries differ only in that string.
        view.findViewById<LinearLayout>(R.id.fragment_my_yinsi).setOnClickListener {
            val intent1 = Intent(activity, LookTextActivity::class.java)
            intent1.putExtra("title", "隐私政策")
            startActivity(intent1)
        }
        view.findViewById<LinearLayout>(R.id.fragment_my_yinsi1).setOnClickListener {
            val intent1 = Intent(activity, LookTextActivity::class.java)
            intent1.putExtra("title", "隐私政策")
            startActivity(intent1)
        }
        view.findViewById<LinearLayout>(R.id.fragment_my_yinsi3).setOnClickListener {
            val intent1 = Intent(activity, LookTextActivity::class.java)
            intent1.putExtra("title", "隐私政策")
            startActivity(intent1)
        }
        view.findViewById<LinearLayout>(R.id.fragment_my_xieyi).setOnClickListener {
            val intent = Intent(activity, LookTextActivity::class.java)
            intent.putExtra("title", "用户协议")
            startActivity(intent)
        }
        view.findViewById<LinearLayout>(R.id.fragment_my_xieyi1).setOnClickListener {
            val intent = Intent(activity, LookTextActivity::class.java)
            intent.putExtra("title", "用户协议")
            startActivity(intent)
        }
        view.findViewById<LinearLayout>(R.id.fragment_my_xieyi3).setOnClickListener {
            val intent = Intent(activity, LookTextActivity::class.java)
            intent.putExtra("title", "用户协议")
            startActivity(intent)
        }
        view.findViewById<LinearLayout>(R.id.fragment_my_kefu).setOnClickListener {
            val intent = Intent(activity, CustomerServiceActivity::class.java)
            startActivity(intent)
        }
        view.findViewById<LinearLayout>(R.id.fragment_my_kefu1).setOnClickListener {
            val intent = Intent(activity, CustomerServiceActivity::class.java)
            startActivity(intent)
        }
        view.findViewById<LinearLayout>(R.id.fragment_my_kefu3).setOnClickListener {
            val intent = Intent(activity, CustomerServiceActivity::class.java)
            startActivity(intent)
        }
        // Needs a token; the extras match the profile screen's except that phone is not passed.
        view.findViewById<LinearLayout>(R.id.fragment_my_dingdan).setOnClickListener {
            if (mApp.token.isNotEmpty()) {
                val intent = Intent(activity, OrderRecordActivity::class.java)
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("packName", packName)
                startActivity(intent)
            }else{
                mainActivity?.showloginDialog()
            }
        }
        // Reopens MainActivity with the isFlies flag rather than a separate screen.
        view.findViewById<LinearLayout>(R.id.fragment_my_wenjian3).setOnClickListener {
            val intent1 = Intent(activity, MainActivity::class.java)
            intent1.putExtra("isFlies", true)
            startActivity(intent1)

        }

        // First load only when logged in. No loading dialog is shown here, while onHiddenChanged
        // shows one before calling getInfor.
        if (mApp.token.isNotEmpty()) {
            getInfor()
        }

        // Hides the ad area from the cached preference before any network answer; getInfor
        // rewrites this key on each successful load.
        if ("1" == spUtils.getString("isVip")) {
            view.findViewById<LinearLayout>(R.id.fragment_my_ad).visibility = View.GONE
        }

        // Channel-specific layout: this branch shows header variant 1 and bottom menu 3 on the
        // vivo channel or bottom menu 2 otherwise. The other branch shows header variant 0 and
        // bottom menu 1, and adds the chehui entry only on the Xiaomi channel.
        if(AdUtils.isZZYSMaJia(activity)){
            view.findViewById<View>(R.id.layout_status_height).background = mainActivity!!.getDrawable(R.color.white)
            view.findViewById<LinearLayout>(R.id.fragment_head_layout).visibility=View.GONE
            view.findViewById<LinearLayout>(R.id.fragment_head_layout1).visibility=View.VISIBLE
            view.findViewById<LinearLayout>(R.id.fragment_my_bottom_select_layout1).visibility=View.GONE
            if(AdUtils.isViVoChannel()){
                view.findViewById<LinearLayout>(R.id.fragment_my_bottom_select_layout3).visibility=View.VISIBLE
            }else{
                view.findViewById<LinearLayout>(R.id.fragment_my_bottom_select_layout2).visibility=View.VISIBLE
            }
        }else{
            view.findViewById<LinearLayout>(R.id.fragment_head_layout).visibility=View.VISIBLE
            view.findViewById<LinearLayout>(R.id.fragment_head_layout1).visibility=View.GONE
            view.findViewById<LinearLayout>(R.id.fragment_my_bottom_select_layout1).visibility=View.VISIBLE
            view.findViewById<LinearLayout>(R.id.fragment_my_bottom_select_layout2).visibility=View.GONE

            if(AdUtils.isXiaoMiChannel()){
                view.findViewById<LinearLayout>(R.id.fragment_my_chehui).visibility=View.VISIBLE
            }
        }

        // Wired in every case; it can only be tapped where the branch above made the entry
        // visible.
        view.findViewById<LinearLayout>(R.id.fragment_my_chehui).setOnClickListener {
            val intent1 = Intent(activity, CheHuiActivity::class.java)
            startActivity(intent1)
        }
    }

    /**
     * Loads the profile and paints it. The request runs on the io scheduler and results arrive on
     * the main thread. Because onErrorReturn comes before doOnError, a failed request is turned
     * into an empty MyBean and handled in doOnNext, not in doOnError. The disposable is stored in
     * requests.
     */
    fun getInfor() {
        ApiManage.getApi().getMy(mApp.token)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { MyBean() }
            .doOnNext {
                // Closes the dialog that onHiddenChanged or mainEvent opened, whatever the
                // outcome; the initial load opened none.
                dismissDialog()
                if (it != null) {
                    if (it.code == 1) {
                        if (it.data != null) {
                            // Values go both to fields used for intent extras and to static App
                            // fields that updataView and other screens read later.
                            App.getApp().userId = it.data!!.user_id
                            name = it.data!!.nickname
                            isVip = it.data!!.isvip
                            view!!.findViewById<TextView>(R.id.fragment_my_name1).text = name
                            view!!.findViewById<TextView>(R.id.fragment_my_name).text = name
                            head = it.data!!.avatar
                            phone = it.data!!.mobile
                            ImageLoadUtils.loadCircleCropImage(
                                it.data!!.avatar,
                                view!!.findViewById<ImageView>(R.id.fragment_my_head1),
                                R.drawable.icon_ln_healt_me
                            )
                            ImageLoadUtils.loadCircleCropImage(
                                it.data!!.avatar,
                                view!!.findViewById<ImageView>(R.id.fragment_my_head),
                                R.drawable.icon_ln_healt_me
                            )

                            App.isVip = it.data!!.isvip
                            App.vip_type = it.data!!.vip_type
                            App.vip_times = it.data!!.vip_times
                            App.free_times = it.data!!.free_times
                            App.buySingPack = it.data!!.have_singleday_package
                            App.name = name
                            App.head = head
                            App.mobile = phone
                            // Persisted so the ad check in onViewCreated and onHiddenChanged sees
                            // membership before the next request returns.
                            spUtils.put("isVip", App.isVip)

                            if (it.data!!.isvip == "1") {
                                view!!.findViewById<LinearLayout>(R.id.fragment_my_ad).visibility = View.GONE
                                if (it.data!!.vip != null) {
                                    App.vipName = it.data!!.vip!!.name
                                }

                                // package_auth values arrive as strings and go through toInt, so
                                // each must be a decimal integer string.
                                if (it.data!!.vip !=null&&it.data!!.vip!!.package_auth!=null) {
                                    // getFileCount reads App.VipDayCiShu, which is assigned just
                                    // below. Its result is delivered later on the main thread,
                                    // after this doOnNext returns, so the limit is set by then.
                                    if ((App.vipName).contains("季") || (App.vipName).contains("周")) {
                                        getFileCount()
                                    }

                                    App.Viplimit = it.data!!.vip!!.package_auth!!.file_maxsize.toInt()
                                    App.VipDayCiShu = it.data!!.vip!!.package_auth!!.file_limit_num.toInt()
                                    App.VipShuiYin = it.data!!.vip!!.package_auth!!.have_watermark.toInt()
                                    App.VipHeBing = it.data!!.vip!!.package_auth!!.table_merge.toInt()
                                    App.VipPiLiang = it.data!!.vip!!.package_auth!!.batch_process.toInt()
                                }

                                // vip_type "1" marks a time-based plan. exptime in seconds is
                                // multiplied by 1000 to get milliseconds, formatted as yyyy-MM-dd
                                // and followed by 到期. checkVipName later strips 到期 and parses the
                                // date back.
                                if (it.data!!.vip!=null&&App.vip_type == "1") {//剩余时间
                                    val sDateFormat = SimpleDateFormat("yyyy-MM-dd")
                                    val stringBuilder1 =
                                        TimeUtils.millis2String((it.data!!.vip!!.exptime.toLong() * 1000), sDateFormat)


                                    vipTime = it.data!!.vip!!.exptime
                                    vipTimeText = "$stringBuilder1" + "到期"
                                    App.vipTime = vipTime
                                    App.vipTimeText = vipTimeText

                                    view!!.findViewById<TextView>(R.id.fragment_my_time1).text =
                                        Html.fromHtml(vipTimeText)
                                    view!!.findViewById<TextView>(R.id.fragment_my_time).text =
                                        Html.fromHtml(vipTimeText)
                                } else {                                            //剩余次数
                                    vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>"
                                    App.vipTimeText = vipTimeText

                                    view!!.findViewById<TextView>(R.id.fragment_my_time1).text =
                                        Html.fromHtml(vipTimeText)
                                    view!!.findViewById<TextView>(R.id.fragment_my_time).text =
                                        Html.fromHtml(vipTimeText)
                                }
                                // Must come after App.vipTimeText is set above, since checkVipName
                                // reads it. A member with no vip object is labelled 按次购买, which
                                // contains none of the plan keywords and lands in checkVipName's
                                // final branch.
                                if (it.data!!.vip != null) {
                                    checkVipName(it.data!!.vip!!.name)
                                } else {
                                    checkVipName("按次购买")
                                }
                            } else {
                                // Non-member: the empty name sends checkVipName to its last
                                // branch, which shows the open-membership button.
                                view!!.findViewById<TextView>(R.id.fragment_my_time1).text = "您尚不是会员"
                                view!!.findViewById<TextView>(R.id.fragment_my_time).text = "您尚不是会员"
                                checkVipName("")
                            }
                        } else {
                            MyToastUtils.showToast("获取我的信息失败!")
                        }
                    } else if (it.code == 401) {
                        MyToastUtils.showToast("请重新登录!")
                    } else {
                        MyToastUtils.showToast(it.msg)
                    }

                } else {
                    MyToastUtils.showToast("获取我的信息失败!")
                }
            }
            .doOnError {
                dismissDialog()
                MyToastUtils.showToast("获取我的信息失败!")
            }.subscribe().let { requests.add(it) }
    }

    /**
     * Sets the tags in both headers and the buy, renew or upgrade buttons from the keywords in the
     * plan name. Names without 周, 月 or 季 are tested for 年, then 超级, then 登录, and anything else
     * counts as non-member. Names with any of those three get the grey periodic tag, tested for 周
     * first, then 月, with 季 as the rest. Example: "立即登录" contains none of 周/月/季 nor 年/超级 but
     * contains 登录, so it hides both tags and shows 开通VIP.
     */
    fun checkVipName(name: String) {
        packName=name
        if (!name.contains("周") && !name.contains("月") && !name.contains("季")) {
            if (name.contains("年")) {
                view!!.findViewById<LinearLayout>(R.id.fragment_my_vip1).visibility =
                    View.GONE
                // Only time-based plans carry 到期. The date is parsed as local midnight, and the
                // gap to now decides the button text; count-based text leaves these buttons as
                // they were.
                if (App.vipTimeText.contains("到期")) {
                    val sDateFormat = SimpleDateFormat("yyyy-MM-dd")
                    val cha = TimeUtils.string2Millis(
                        App.vipTimeText.replace("到期", ""),
                        sDateFormat
                    ) - System.currentTimeMillis()

                    // 7*24*60*60*1000 = 604,800,000 ms, which still fits in Int. An expiry 3 days
                    // away gives about 259,200,000 ms, below the limit, so the renew text shows.
                    if (cha < 7 * 24 * 60 * 60 * 1000) {
                        view!!.findViewById<TextView>(R.id.fragment_my_vip_text).text =
                            "立即续费"
                        view!!.findViewById<TextView>(R.id.fragment_my_vip1_1).visibility =
                            View.VISIBLE
                        view!!.findViewById<TextView>(R.id.fragment_my_vip1_1).text =
                            "立即续费"
                    } else {
                        view!!.findViewById<TextView>(R.id.fragment_my_vip_text).text =
                            "立即升级"
                        view!!.findViewById<TextView>(R.id.fragment_my_vip1_1).visibility =
                            View.VISIBLE
                        view!!.findViewById<TextView>(R.id.fragment_my_vip1_1).text =
                            "立即续费"
                    }
                }
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag).visibility =
                    View.VISIBLE
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag).text =
                    "年度会员"
                // Both tag views are set because only one of the two header variants is visible,
                // depending on the channel.
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag)
                    .setBackgroundResource(R.drawable.bg_bae0ff_10)

                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag1).visibility =
                    View.VISIBLE
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag1).text =
                    "年度会员"
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag1)
                    .setBackgroundResource(R.drawable.bg_bae0ff_10)
            } else if (name.contains("超级")) {
                view!!.findViewById<LinearLayout>(R.id.fragment_my_vip1).visibility =
                    View.GONE
                if (App.vipTimeText.contains("到期")) {
                    val sDateFormat = SimpleDateFormat("yyyy-MM-dd")
                    val cha = TimeUtils.string2Millis(
                        App.vipTimeText.replace("到期", ""),
                        sDateFormat
                    ) - System.currentTimeMillis()

                    if (cha < 7 * 24 * 60 * 60 * 1000) {
                        view!!.findViewById<TextView>(R.id.fragment_my_vip_text).text =
                            "立即续费"
                        view!!.findViewById<TextView>(R.id.fragment_my_vip1_1).visibility =
                            View.VISIBLE
                        view!!.findViewById<TextView>(R.id.fragment_my_vip1_1).text =
                            "立即续费"
                    } else {
                        view!!.findViewById<TextView>(R.id.fragment_my_vip_text).text =
                            "续费会员"
                        view!!.findViewById<TextView>(R.id.fragment_my_vip1_1).visibility =
                            View.VISIBLE
                        view!!.findViewById<TextView>(R.id.fragment_my_vip1_1).text =
                            "续费会员"
                    }
                }

                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag).visibility =
                    View.VISIBLE
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag).text =
                    "超级会员"
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag)
                    .setBackgroundResource(R.drawable.bg_ffcd92_10)

                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag1).visibility =
                        View.VISIBLE
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag1).text =
                        "超级会员"
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag1)
                        .setBackgroundResource(R.drawable.bg_ffcd92_10)
            } else if (name.contains("登录")) {
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag).visibility =
                    View.GONE
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag1).visibility =
                        View.GONE
                view!!.findViewById<LinearLayout>(R.id.fragment_my_vip1).visibility =
                    View.VISIBLE
                view!!.findViewById<TextView>(R.id.fragment_my_vip_text).text =
                    "开通VIP"
                view!!.findViewById<TextView>(R.id.fragment_my_vip1_1).visibility =
                    View.GONE
            } else {
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag).visibility =
                    View.GONE
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag1).visibility =
                        View.GONE
                view!!.findViewById<LinearLayout>(R.id.fragment_my_vip1).visibility =
                    View.VISIBLE
                view!!.findViewById<TextView>(R.id.fragment_my_vip_text).text =
                    "立即开通"
                view!!.findViewById<TextView>(R.id.fragment_my_vip1_1).visibility =
                    View.GONE
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.fragment_my_vip1).visibility =
                View.GONE
            view!!.findViewById<TextView>(R.id.fragment_my_vip_tag).visibility =
                View.VISIBLE
            if (name.contains("周")) {
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag).text =
                    "周卡会员"
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag1).text =
                        "周卡会员"
            } else if (name.contains("月")) {
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag).text =
                    "月度会员"
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag1).text =
                        "月度会员"
            } else {
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag).text =
                    "季度会员"
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag1).text =
                        "季度会员"
            }
            view!!.findViewById<TextView>(R.id.fragment_my_vip_tag)
                .setBackgroundResource(R.drawable.bg_eeeeee_10)

            view!!.findViewById<TextView>(R.id.fragment_my_vip_tag1).visibility =
                    View.VISIBLE
            view!!.findViewById<TextView>(R.id.fragment_my_vip_tag1)
                    .setBackgroundResource(R.drawable.bg_eeeeee_10)
            if (App.vipTimeText.contains("到期")) {
                val sDateFormat = SimpleDateFormat("yyyy-MM-dd")
                val cha = TimeUtils.string2Millis(
                    App.vipTimeText.replace("到期", ""),
                    sDateFormat
                ) - System.currentTimeMillis()

                // The threshold here is one day, 86,400,000 ms, against seven days for annual and
                // super plans. An expiry 30 hours away gives 108,000,000 ms, so upgrade shows
                // rather than renew.
                if (cha < 24 * 60 * 60 * 1000) {
                    view!!.findViewById<TextView>(R.id.fragment_my_vip_text).text =
                        "立即续费"
                    view!!.findViewById<TextView>(R.id.fragment_my_vip1_1).visibility =
                        View.VISIBLE
                    view!!.findViewById<TextView>(R.id.fragment_my_vip1_1).text =
                        "立即续费"
                } else {
                    view!!.findViewById<TextView>(R.id.fragment_my_vip_text).text =
                        "立即升级"
                    view!!.findViewById<TextView>(R.id.fragment_my_vip1_1).visibility =
                        View.VISIBLE
                    view!!.findViewById<TextView>(R.id.fragment_my_vip1_1).text =
                        "立即升级"
                }
            }
        }
    }

    /**
     * Called when the host shows or hides this fragment, not on first creation, which
     * onViewCreated handles. Each time the page becomes visible it re-checks the ad area and
     * either reloads the profile or resets to logged-out defaults.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if ("1" == spUtils.getString("isVip")) {
                view!!.findViewById<LinearLayout>(R.id.fragment_my_ad).visibility = View.GONE
            } else {
                if (view!!.findViewById<LinearLayout>(R.id.fragment_my_ad).visibility == View.GONE) {
                }
            }


            // With a token, a dialog is shown and getInfor closes it. Without one, the texts,
            // avatars and fields go back to their logged-out values, the same as the logout branch
            // of mainEvent.
            if (mApp.token.isNotEmpty()) {
                showDialog()
                getInfor()
            } else {
                view!!.findViewById<TextView>(R.id.fragment_my_name1).text = "立即登录"
                view!!.findViewById<TextView>(R.id.fragment_my_name).text = "立即登录"
                ImageLoadUtils.loadCircleCropImage(
                    R.drawable.icon_ln_healt_me,
                    view!!.findViewById<ImageView>(R.id.fragment_my_head1),
                    R.drawable.icon_ln_healt_me
                )
                ImageLoadUtils.loadCircleCropImage(
                    R.drawable.icon_ln_healt_me,
                    view!!.findViewById<ImageView>(R.id.fragment_my_head),
                    R.drawable.icon_ln_healt_me
                )
                // The 登录 keyword selects the logged-out branch of checkVipName.
                checkVipName("立即登录")
                name = ""
                isVip = "0"
                vipTime = ""
                vipTimeText = "您尚不是会员"
                head = ""
            }

            val map = HashMap<String, String>()
            map["page"] = "我的"
            MobclickAgent.onEvent(activity, "page_my", map)
        }
    }

    /**
     * Runs on the main thread. login and updata repaint from App values without a request. pay
     * hides the ad area, applies the purchased plan name at once, then reloads the profile after a
     * delay. Any other type is treated as logout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(msg: MyEvent) {
        if (msg.type == "login" || msg.type == "updata") {
            updataView()
        } else if (msg.type == "pay") {
            isVip = "1"
            // removeAllViews drops whatever the ad container held, not just its visibility.
            view!!.findViewById<LinearLayout>(R.id.fragment_my_ad).removeAllViews()
            view!!.findViewById<LinearLayout>(R.id.fragment_my_ad).visibility = View.GONE
            checkVipName(msg.name)
            showDialog()
            // Handler() binds to the calling thread's looper, which is the main thread here
            // because of ThreadMode.MAIN. The dialog shown above is closed when getInfor's result
            // arrives 500 ms later.
            Handler().postDelayed({
                getInfor()
            }, 500)
        } else {
            view!!.findViewById<TextView>(R.id.fragment_my_time1).text = "登录后畅享更多功能"
            view!!.findViewById<TextView>(R.id.fragment_my_time).text = "登录后畅享更多功能"
            view!!.findViewById<TextView>(R.id.fragment_my_name1).text = "立即登录"
            view!!.findViewById<TextView>(R.id.fragment_my_name).text = "立即登录"
            // Hides the remaining-count lines that getFileCount may have shown for the previous
            // account.
            view!!.findViewById<TextView>(R.id.fragment_my_cishu).visibility =
                View.GONE
            view!!.findViewById<TextView>(R.id.fragment_my_cishu1).visibility =
                View.GONE
            ImageLoadUtils.loadCircleCropImage(
                R.drawable.icon_ln_healt_me,
                view!!.findViewById<ImageView>(R.id.fragment_my_head1),
                R.drawable.icon_ln_healt_me
            )
            ImageLoadUtils.loadCircleCropImage(
                R.drawable.icon_ln_healt_me,
                view!!.findViewById<ImageView>(R.id.fragment_my_head),
                R.drawable.icon_ln_healt_me
            )
            checkVipName("立即登录")
            name = ""
            isVip = "0"
            vipTime = ""
            vipTimeText = "您尚不是会员"
            head = ""
        }
    }

    /**
     * Repaints from static App fields with no network request, so it shows whatever getInfor or
     * other screens stored last. The plan name comes from App.goodsName rather than the vip object
     * getInfor reads.
     */
    fun updataView() {
        name = App.name
        isVip = App.isVip

        view!!.findViewById<TextView>(R.id.fragment_my_name1).text = name
        view!!.findViewById<TextView>(R.id.fragment_my_name).text = name
        head = App.head
        phone = App.mobile
        ImageLoadUtils.loadCircleCropImage(
            head,
            view!!.findViewById<ImageView>(R.id.fragment_my_head1),
            R.drawable.icon_ln_healt_me
        )
        ImageLoadUtils.loadCircleCropImage(
            head,
            view!!.findViewById<ImageView>(R.id.fragment_my_head),
            R.drawable.icon_ln_healt_me
        )
        if (App.isVip == "1") {
            view!!.findViewById<LinearLayout>(R.id.fragment_my_ad).removeAllViews()
            view!!.findViewById<LinearLayout>(R.id.fragment_my_ad).visibility = View.GONE

            // vipTimeText is copied before checkVipName runs; checkVipName itself reads
            // App.vipTimeText.
            vipTime = App.vipTime
            vipTimeText = App.vipTimeText
            view!!.findViewById<TextView>(R.id.fragment_my_time1).text =
                Html.fromHtml(App.vipTimeText)
            view!!.findViewById<TextView>(R.id.fragment_my_time).text =
                Html.fromHtml(App.vipTimeText)
            checkVipName(App.goodsName)
            // Same 季 or 周 rule as getInfor for showing the daily remaining count.
            if ((App.goodsName).contains("季") || (App.goodsName).contains("周")) {
                getFileCount()
            }
        } else {
            view!!.findViewById<TextView>(R.id.fragment_my_time1).text = "您尚不是会员"
            view!!.findViewById<TextView>(R.id.fragment_my_time).text = "您尚不是会员"

            view!!.findViewById<TextView>(R.id.fragment_my_cishu).visibility =
                View.GONE
            view!!.findViewById<TextView>(R.id.fragment_my_cishu1).visibility =
                View.GONE
            checkVipName("")
        }
    }

    /**
     * Asks the server how many uses were spent today, sending the fixed arguments shown and the
     * device id mApp.imei. It shows the limit App.VipDayCiShu minus that count; for example, a
     * limit of 10 with 3 used shows 7. As in getInfor, onErrorReturn sends failures to doOnNext as
     * an empty FileCountBean.
     */
    fun getFileCount() {
        ApiManage.getApi().getCount(mApp.imei, "0", "0", "1", "1")
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { FileCountBean() }
            .doOnNext {
                // Opens no dialog itself but closes any left open by its callers.
                dismissDialog()
                if (it != null) {
                    if (it.code == 1) {
                        MyLogUtils.d("upRecord", "已用次数：" + it.data)
                        // data is force-unwrapped, so a success code with null data throws here. A
                        // used count above the limit gives a negative number.
                        val cishu = App.VipDayCiShu - it.data!!
                        view!!.findViewById<TextView>(R.id.fragment_my_cishu).visibility =
                            View.VISIBLE
                        view!!.findViewById<TextView>(R.id.fragment_my_cishu1).visibility =
                            View.VISIBLE
                        view!!.findViewById<TextView>(R.id.fragment_my_cishu).text =
                            Html.fromHtml("今日剩余压缩次数：<font color=\"#333333\">" + cishu + "次</font>")
                        view!!.findViewById<TextView>(R.id.fragment_my_cishu1).text =
                            Html.fromHtml("今日剩余压缩次数：<font color=\"#333333\">" + cishu + "次</font>")
                    } else {
                        MyToastUtils.showToast(it.msg)
                    }
                } else {
                    MyToastUtils.showToast("服务异常!")
                }
            }
            .doOnError {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }.subscribe().let { requests.add(it) }
    }

    /**
     * Unregisters in step with the register in onViewCreated, so events stop reaching a fragment
     * whose view, used through view!!, is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns fixed banner params of 344 by 68 dp converted to pixels. activity!! means it may
     * only be called while the fragment is attached.
     */
    private fun getUnifiedBannerLayoutParams(): LinearLayout.LayoutParams {
        val point = Point()
        activity!!.windowManager.defaultDisplay.getSize(point)
        return LinearLayout.LayoutParams(
            ConvertUtils.dp2px(344f),
            ConvertUtils.dp2px(68f)
        )
    }
}
