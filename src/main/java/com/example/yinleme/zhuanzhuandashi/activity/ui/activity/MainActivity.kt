/*
 * Hosts the home and My tab fragments in one container and starts the image tools from a picked
 * image. The home fragment is added at creation and is the first current tab; the RadioGroup
 * listener calls showTab, which hides the current fragment and shows or adds the chosen one, so
 * each fragment is added once and kept alive while hidden. showSelectDialog stores the tool title,
 * the picker answers in onActivityResult, and that wraps the file in a FileInForBean and opens
 * ImageSignActivity under the same title. The isFlies extra, at creation or on a new intent,
 * checks the home button, which fires the same listener.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.RadioGroup
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSelectActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSignActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.HomePageFragment
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.google.gson.Gson
import java.io.File

/**
 * The main window: the home tab and the My tab, shown and hidden in turn. The "isFlies" extra
 * brings the home tab to the front.
 */
class MainActivity : BaseActivity<BasePresent>() {
    private val home = HomePageFragment()
    private val my = MyFragment()
    private var current: Fragment = home
    private var selectTitle = ""

    override fun createPresenter() = BasePresent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // commitNow adds home at once, so it is current and added before any tab change and
        // showTab never adds it again.
        supportFragmentManager.beginTransaction().add(R.id.main_container, home).commitNow()
        findViewById<RadioGroup>(R.id.main_tab).setOnCheckedChangeListener { _, id ->
            showTab(if (id == R.id.main_tab_my) my else home)
        }
        handleFlies(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleFlies(intent)
    }

    private fun handleFlies(intent: Intent) {
        if (intent.getBooleanExtra("isFlies", false)) {
            // Checking the button fires the checked-change listener above, so the switch still
            // goes through showTab, which returns early when home is already shown.
            findViewById<RadioGroup>(R.id.main_tab).check(R.id.main_tab_home)
        }
    }

    private fun showTab(fragment: Fragment) {
        // Choosing the tab already shown would otherwise hide it before showing it in one
        // transaction.
        if (fragment == current) return
        val transaction = supportFragmentManager.beginTransaction().hide(current)
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.main_container, fragment)
        transaction.commitNow()
        current = fragment
    }

    /** The image tools start from one chosen image: the picker hands it back to onActivityResult. */
    fun showSelectDialog(title: String?) {
        // Kept in a field because the title is needed again after the picker returns, both as the
        // tool's title and to look up its type.
        selectTitle = title ?: ""
        showHint(selectTitle, "请选择一张图片", "选择图片", "取消", {
            val intent = Intent(this, ImageSelectActivity::class.java)
            intent.putExtra("isBackData", true)
            intent.putExtra("isMultiSelect", false)
            intent.putExtra("tag", "")
            startActivityForResult(intent, SELECT_IMAGE)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != SELECT_IMAGE || resultCode != Activity.RESULT_OK) return
        // A result with no path in its "data" extra ends here with nothing opened.
        val file = File(data?.getStringExtra("data") ?: return)
        val bean = FileInForBean()
        bean.name = file.name
        bean.path = file.path
        bean.size = file.length()
        bean.time = file.lastModified()
        val intent = Intent(this, ImageSignActivity::class.java)
        intent.putExtra("data", Gson().toJson(bean))
        intent.putExtra("title", selectTitle)
        intent.putExtra("password", "")
        // The tool's type comes from the menu entry stored under the title chosen in
        // showSelectDialog.
        intent.putExtra("type", FilesImageManager.getInstance().getMenuInfor(this, selectTitle).type)
        startActivity(intent)
    }

    companion object {
        private const val SELECT_IMAGE = 10023
    }
}
