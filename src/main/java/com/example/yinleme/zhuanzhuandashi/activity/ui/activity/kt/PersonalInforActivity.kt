/*
 * Shows the signed-in profile passed in the intent extras (head image, name, phone, plan name and
 * plan time text) and offers back and sign-out. Signing out clears the token, sets isVip to "0"
 * both in App and in SPUtils, posts a logout MyEvent on EventBus and closes the screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.text.Html
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import kotlinx.android.synthetic.main.activity_personal_infor.*
import org.greenrobot.eventbus.EventBus

/** The profile the My tab hands over in its extras, and signing out. */
class PersonalInforActivity : BaseActivity<BasePresent>() {
    override fun createPresenter() = BasePresent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_infor)
        ImageLoadUtils.loadCircleCropImage(intent.getStringExtra("head"), activity_personal_infor_head, R.drawable.icon_ln_healt_me)
        activity_personal_infor_name.text = intent.getStringExtra("name")
        activity_personal_infor_phone.text = intent.getStringExtra("phone")
        // The plan name and time text are joined with a space and parsed as HTML, so font markup
        // like the one login puts in App.vipTimeText is rendered rather than shown as raw tags.
        activity_personal_infor_vip.text = Html.fromHtml(intent.getStringExtra("packName") + " " + intent.getStringExtra("vipTimeText"))
        activity_personal_infor_back.setOnClickListener { finish() }
        activity_personal_infor_logout.setOnClickListener {
            // MyFragment.mainEvent resets the tab to signed out on any event type it does not name.
            mApp.token = ""
            App.isVip = "0"
            // Writing isVip to SPUtils as well keeps the stored flag in step with App after
            // sign-out, as login does after sign-in.
            spUtils.put("isVip", App.isVip)
            EventBus.getDefault().post(MyEvent("logout"))
            finish()
        }
    }
}
