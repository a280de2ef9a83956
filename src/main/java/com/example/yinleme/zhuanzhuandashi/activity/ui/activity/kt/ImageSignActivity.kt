/*
 * Lets the user lay draggable text and image stickers over one image, style the text, and save the
 * screen composition as a new picture. onCreate reads the file bean and labels from the intent and
 * decodes the source bitmap. It builds the font list and wires the tab, radio, checkbox and
 * seek-bar controls. Typing creates or updates the single text overlay in the display box, and
 * picking a picture adds an image overlay. The style flags and the chosen font path are shared
 * state that modifyTextType reapplies. The network chain (file count, profile, today's count,
 * service address) ends by handing a multipart upload to UpSingleFileManager.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.ZiTiBean
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.manager.DownLoadManager
import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesImageView
import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesTextView
import com.example.yinleme.zhuanzhuandashi.manager.UpSingleFileManager
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.BitMapUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.utils.colors.ColorPickerView
import com.example.yinleme.zhuanzhuandashi.widget.MyTuoDongImageView
import com.example.yinleme.zhuanzhuandashi.widget.MyTuoDongView
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.example.yinleme.zhuanzhuandashi.widget.TabLayout
import com.google.gson.Gson
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ImageSignActivity : BaseActivity<BasePresent>() {
    /**
     * Parsed from the "data" extra; its path is the image that is decoded here, size-checked in
     * getInfor and sent as the file part in getRequestBody.
     */
    var mBean: FileInForBean? = null
    /**
     * Decoded source image shown in the display ImageView; addTextBitMapSign and
     * addImageBitMapSign replace it with a composited copy.
     */
    var oldBitmap: Bitmap? = null
    /**
     * Source pixel size, captured once in onCreate; onWindowFocusChanged uses oldWidth and
     * oldHeight to size the display box.
     */
    var oldWidth = 0
    var oldHeight = 0
    /**
     * Tab titles. The tab listeners switch on these same strings, so a changed title needs the
     * same change in their when branches.
     */
    var menuList: List<String> = mutableListOf("贴纸", "文字")
    /**
     * Panel currently shown for the selected tab; onTabSelected hides it before showing the new
     * one, so only one panel is visible.
     */
    var oldtabView: View? = null
    var oldTabPos: Int = 0
    /**
     * Which sub-panel of the text panel is visible: the edit box, the font list or the colour
     * panel. It starts as the edit box.
     */
    var oldZTView: View? = null
    /**
     * The one text overlay. It is null until the first non-empty text is typed and goes back to
     * null in cancelTextSetting or when its own close control is clicked.
     */
    var myTextTuoDongView: MyTuoDongView? = null

    /**
     * ztList, ztImageList and ztEnd are parallel lists read by the same index in onCreate, so all
     * three need 28 entries in the same order. Name plus extension is the font file name that
     * checkZiTi looks for and showDownProgressbar downloads. Entry 0 is the built-in default.
     */
    var ztList = mutableListOf("默认", "阿里巴巴普惠体", "庞门正道标题体", "站酷高端黑", "站酷文艺体", "胡晓波男神体", "锐字真言体", "沐瑶软笔手写体", "WD-XL滑油字", "仓耳周珰正大榜书", "站酷快乐体", "汉仪新蒂黑板报体底字", "站酷小薇LOGO体", "站酷庆科黄油体", "千图小兔体", "千图笔锋手写体", "千图厚黑体", "千图纤墨体", "千图马克手写体", "创客贴金刚体", "小可奶酪体", "阿朱泡泡体", "演示夏行楷", "素材集市酷方体", "字体传奇特战体", "刘欢卡通手书", "包图小白体", "斗鱼追光体")
    var ztImageList = mutableListOf(R.drawable.zt_moren, R.drawable.zt_alibaba, R.drawable.zt_biaotiti, R.drawable.zt_gaoduanhei, R.drawable.zt_wenyiti, R.drawable.zt_nanshen, R.drawable.zt_ruizizhenyan, R.drawable.zt_muyaoshouxie, R.drawable.zt_runhua, R.drawable.zt_zhengdabang, R.drawable.zt_kuaileti, R.drawable.zt_heibanbao, R.drawable.zt_xiaoweiti, R.drawable.zt_huangyouti, R.drawable.zt_qiantuxiaotu, R.drawable.zt_qiantushouxie, R.drawable.zt_qiantuhouhei, R.drawable.zt_qiantuqianmo, R.drawable.zt_qiantumake, R.drawable.zt_jingangti, R.drawable.zt_nailaoti, R.drawable.zt_paopaoti, R.drawable.zt_xiahangkai, R.drawable.zt_kufangti, R.drawable.zt_tezhanti, R.drawable.zt_katongshoushu, R.drawable.zt_xiaobaiti, R.drawable.zt_zuiguangti)
    var ztEnd = mutableListOf("默认", ".ttf", ".ttf", ".ttf", ".ttf", ".otf", ".ttf", ".ttf", ".otf", ".ttf", ".ttf", ".ttf", ".otf", ".ttf", ".ttf", ".ttf", ".ttf", ".ttf", ".ttf", ".otf", ".ttf", ".ttf", ".ttf", ".ttf", ".ttf", ".ttf", ".ttf", ".otf")
    /**
     * Font grid adapter backed by ztBeanList; the code calls notifyDataSetChanged after it changes
     * select or down flags in place.
     */
    var mAdapter: BaseQuickAdapter<ZiTiBean, BaseViewHolder>? = null

    var ztBeanList: MutableList<ZiTiBean> = ArrayList()

    var imageDialog: AlertDialog? = null

    /**
     * title, pwd and type come from intent extras. title chooses the server path in getEndPath and
     * the extra form fields in getRequestBody, and pwd is sent only for the PDF title.
     */
    var title: String = ""
    var pwd: String = ""
    /**
     * Sent as data_quality for the compress and watermark titles; nothing in this class changes it
     * from "70".
     */
    var size: String = "70"
    var type: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_sign)

        // Sizes the spacer view to the status bar so the toolbar content starts below it.
        findViewById<View>(R.id.layout_status_height).getLayoutParams().height = MyUtils.getStatusBarHeight(this)


        // With no "data" extra Gson yields null, and the null check on the next steps then passes
        // a null path to loadBitmap.
        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        // These fields are non-null Strings, so the "title", "password" and "type" extras are
        // required and a missing one fails here.
        title = intent.getStringExtra("title")
        pwd = intent.getStringExtra("password")
        type = intent.getStringExtra("type")
        // First count request on entry. The save button sends "2" to the same consumer, which
        // tells the two calls apart.
        getFileCount("1")

        MobclickAgent.onEvent(this, "get_into_picture_watermark")

        oldBitmap = MyUtils.loadBitmap(if (mBean != null) mBean!!.getPath() else null, true)

        // The !! requires a decoded bitmap; a path that cannot be loaded stops the screen here.
        oldWidth = oldBitmap!!.getWidth()
        oldHeight = oldBitmap!!.getHeight()
        MyLogUtils.testLog("oldWidth==$oldWidth/oldHeight===$oldHeight")


        findViewById<ImageView>(R.id.activity_image_sign_back).setOnClickListener { finish() }


        // Font list is a three-column grid with 6dp gaps between cells.
        var glm = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.activity_image_sign_wz_zt_rv).setLayoutManager(glm)
        findViewById<RecyclerView>(R.id.activity_image_sign_wz_zt_rv).addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(6f)))


        for ((i, v) in ztList.withIndex()) {

            // One bean per font. The downloaded flag comes from the file on disk, e.g. name +
            // ".otf" for entry 5.
            var mBean: ZiTiBean = ZiTiBean()
            mBean.setName(v)
            mBean.setImageId(ztImageList[i])
            mBean.setEndName(ztEnd[i])
            mBean.setDown(checkZiTi(v + ztEnd[i]))
            // Index 0 is forced selected and downloaded, so the default font never needs a file.
            if (i == 0) {
                mBean.setSelect(true)
                mBean.setDown(true)
            }
            ztBeanList.add(mBean)
        }



        // Adds the tabs in menuList order, using the same strings that the tab listeners match.
        for ((i, v) in menuList.withIndex()) {
            findViewById<TabLayout>(R.id.activity_image_sign_tab_layout).addTab(findViewById<TabLayout>(R.id.activity_image_sign_tab_layout).newTab().setText(v))
        }
        mAdapter = ZiTiAdapter(this, R.layout.item_zi_list, ztBeanList)
        findViewById<RecyclerView>(R.id.activity_image_sign_wz_zt_rv).setAdapter(mAdapter)





        // Starting panels. The sticker panel and edit box are what the tab and radio listeners
        // first compare against and hide.
        oldtabView = findViewById<LinearLayout>(R.id.activity_image_sign_tiezhi_layout)
        oldZTView = findViewById<EditText>(R.id.activity_image_sign_wz_edit)
        findViewById<TabLayout>(R.id.activity_image_sign_tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
                // Reselecting a tab toggles its panel. For text, hiding goes through
                // cancelTextView, which also drops an empty overlay.
                var pos = p0!!.getText().toString()
                when (pos) {
                    "贴纸" -> {
                        if (findViewById<LinearLayout>(R.id.activity_image_sign_tiezhi_layout).visibility == View.VISIBLE) {
                            findViewById<LinearLayout>(R.id.activity_image_sign_tiezhi_layout).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.activity_image_sign_tiezhi_layout).visibility = View.VISIBLE
                        }
                    }
                    "文字" -> {
                        if (findViewById<LinearLayout>(R.id.activity_image_sign_wenzi_layout).visibility == View.VISIBLE) {
                            cancelTextView()
                        } else {
                            findViewById<LinearLayout>(R.id.activity_image_sign_wenzi_layout).visibility = View.VISIBLE
                            MyUtils.showInput(findViewById<EditText>(R.id.activity_image_sign_wz_edit))
                        }
                    }
                }
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                // Selecting a tab hides the previous panel and shows its own; the text tab also
                // opens the keyboard on the edit box.
                var pos = p0!!.getText().toString()
                when (pos) {
                    "贴纸" -> {
                        // Only the sticker branch records a position, and it is always 0.
                        oldTabPos = 0
                        if (oldtabView != findViewById<LinearLayout>(R.id.activity_image_sign_tiezhi_layout)) {
                            oldtabView!!.visibility = View.GONE
                            oldtabView = findViewById<LinearLayout>(R.id.activity_image_sign_tiezhi_layout)
                        }
                        findViewById<LinearLayout>(R.id.activity_image_sign_tiezhi_layout).visibility = View.VISIBLE

                    }
                    "文字" -> {
                        if (oldtabView != findViewById<LinearLayout>(R.id.activity_image_sign_wenzi_layout)) {
                            oldtabView!!.visibility = View.GONE
                            oldtabView = findViewById<LinearLayout>(R.id.activity_image_sign_wenzi_layout)
                        }
                        findViewById<LinearLayout>(R.id.activity_image_sign_wenzi_layout).visibility = View.VISIBLE

                        MyUtils.showInput(findViewById<EditText>(R.id.activity_image_sign_wz_edit))
                    }
                }
            }
        })

        findViewById<RadioGroup>(R.id.activity_image_sign_wz_radiogroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            // Switches the text panel between edit box, font list and colour panel, with the same
            // hide-previous step as the tabs.
            override fun onCheckedChanged(p0: RadioGroup?, p1: Int) {
                when (p1) {
                    R.id.activity_image_sign_wz_jp -> {
                        if (oldZTView != findViewById<EditText>(R.id.activity_image_sign_wz_edit)) {
                            oldZTView!!.visibility = View.GONE
                            oldZTView = findViewById<EditText>(R.id.activity_image_sign_wz_edit)
                        }
                        findViewById<EditText>(R.id.activity_image_sign_wz_edit).visibility = View.VISIBLE
                        // isPressed is true only for a user tap, so the setChecked call in
                        // cancelTextView switches back to the edit box without opening the
                        // keyboard.
                        if (findViewById<RadioButton>(R.id.activity_image_sign_wz_jp).isPressed()) {
                            MyUtils.showInput(findViewById<EditText>(R.id.activity_image_sign_wz_edit))
                        }
                    }
                    R.id.activity_image_sign_wz_zt -> {
                        if (oldZTView != findViewById<LinearLayout>(R.id.activity_image_sign_wz_zt_layout)) {
                            oldZTView!!.visibility = View.GONE
                            oldZTView = findViewById<LinearLayout>(R.id.activity_image_sign_wz_zt_layout)
                        }
                        findViewById<LinearLayout>(R.id.activity_image_sign_wz_zt_layout).visibility = View.VISIBLE
                        MyUtils.hideKeyboard(findViewById<EditText>(R.id.activity_image_sign_wz_edit))
                    }
                    R.id.activity_image_sign_wz_ys -> {
                        if (oldZTView != findViewById<LinearLayout>(R.id.activity_image_sign_wz_ys_layout)) {
                            oldZTView!!.visibility = View.GONE
                            oldZTView = findViewById<LinearLayout>(R.id.activity_image_sign_wz_ys_layout)
                        }
                        findViewById<LinearLayout>(R.id.activity_image_sign_wz_ys_layout).visibility = View.VISIBLE
                        MyUtils.hideKeyboard(findViewById<EditText>(R.id.activity_image_sign_wz_edit))
                    }
                }
            }
        })
        findViewById<RadioGroup>(R.id.activity_image_sign_wz_ys_color_radiogroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            // Preset colours go to the text overlay. With no overlay yet the safe call does
            // nothing and the choice is not stored.
            override fun onCheckedChanged(p0: RadioGroup?, p1: Int) {
                when (p1) {
                    R.id.activity_image_sign_wz_bai -> {
                        myTextTuoDongView?.setTextColor(Color.parseColor("#FFFFFF"))

                    }
                    R.id.activity_image_sign_wz_hei -> {
                        myTextTuoDongView?.setTextColor(Color.parseColor("#000000"))
                    }
                    R.id.activity_image_sign_wz_hong -> {
                        myTextTuoDongView?.setTextColor(Color.parseColor("#FF6464"))
                    }
                    R.id.activity_image_sign_wz_huang -> {
                        myTextTuoDongView?.setTextColor(Color.parseColor("#FF8A4C"))
                    }
                    R.id.activity_image_sign_wz_lan -> {
                        myTextTuoDongView?.setTextColor(Color.parseColor("#3578FF"))
                    }
                }
            }
        })

        // Opens the picker bound to the overlay present now; if that is null, colour changes in
        // the picker have no effect.
        findViewById<RadioButton>(R.id.activity_image_sign_wz_zidingyi).setOnClickListener {
            showColorDialog(myTextTuoDongView)
        }
        findViewById<SeekBar>(R.id.activity_image_sign_wz_toumingdu).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Alpha is applied only when the drag ends, as progress / 100, so 40 gives 0.4;
            // cancelTextSetting resets it to 100.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                myTextTuoDongView?.getTextView()?.setAlpha(seekBar!!.progress.toFloat() / 100)
            }
        })
        // Asks ImageSelectActivity for one image; the result comes back to onActivityResult under
        // request code 10022.
        findViewById<ImageView>(R.id.activity_image_sign_tiezhi_add).setOnClickListener {
            var intent = Intent(this, ImageSelectActivity::class.java)
            intent.putExtra("isBackData", true)
            intent.putExtra("isMultiSelect", false)
            intent.putExtra("tag", "")
            startActivityForResult(intent, 10022)
        }


        // Cancel and OK both just close the panel; the overlay is kept unless its text is empty.
        findViewById<ImageView>(R.id.activity_image_sign_wz_cancel).setOnClickListener { cancelTextView() }
        findViewById<ImageView>(R.id.activity_image_sign_wz_ok).setOnClickListener { cancelTextView() }

        findViewById<EditText>(R.id.activity_image_sign_wz_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The first non-empty text creates the overlay and later edits update it. Clearing the
            // box blanks the overlay but keeps it until cancelTextView sees the empty text.
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length > 0) {
                    if (myTextTuoDongView == null) {
                        createTuoDongTextView(s.toString())
                    } else {
                        myTextTuoDongView?.setTextViewText(s.toString())
                    }
                } else {
                    myTextTuoDongView?.setTextViewText("")
                }
            }
        })
        findViewById<CheckBox>(R.id.activity_image_sign_wz_jiazu).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            // Each style box records its flag and swaps its background. It restyles only on a user
            // tap, so the resets in cancelTextSetting do not call modifyTextType.
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                isJiaCu = p1
                if (isJiaCu) {
                    findViewById<LinearLayout>(R.id.activity_image_sign_wz_jiazu_bg).background = ActivityCompat.getDrawable(this@ImageSignActivity, R.drawable.btn_eee_bg_5)
                } else {
                    findViewById<LinearLayout>(R.id.activity_image_sign_wz_jiazu_bg).background = ActivityCompat.getDrawable(this@ImageSignActivity, R.drawable.btn_fff_bg_4)
                }
                if (p0!!.isPressed()) {
                    modifyTextType()
                }
            }
        })
        findViewById<CheckBox>(R.id.activity_image_sign_wz_xieti).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                isXieTi = p1
                if (isXieTi) {
                    findViewById<LinearLayout>(R.id.activity_image_sign_wz_xieti_bg).background = ActivityCompat.getDrawable(this@ImageSignActivity, R.drawable.btn_eee_bg_5)
                } else {
                    findViewById<LinearLayout>(R.id.activity_image_sign_wz_xieti_bg).background = ActivityCompat.getDrawable(this@ImageSignActivity, R.drawable.btn_fff_bg_4)
                }

                if (p0!!.isPressed()) {
                    modifyTextType()
                }
            }
        })
        findViewById<CheckBox>(R.id.activity_image_sign_wz_xiahua).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                isXiaHua = p1
                if (isXiaHua) {
                    findViewById<LinearLayout>(R.id.activity_image_sign_wz_xiahua_bg).background = ActivityCompat.getDrawable(this@ImageSignActivity, R.drawable.btn_eee_bg_5)
                } else {
                    findViewById<LinearLayout>(R.id.activity_image_sign_wz_xiahua_bg).background = ActivityCompat.getDrawable(this@ImageSignActivity, R.drawable.btn_fff_bg_4)
                }
                if (p0!!.isPressed()) {
                    modifyTextType()
                }
            }
        })
        findViewById<CheckBox>(R.id.activity_image_sign_wz_shanchu).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                isShanChu = p1
                if (isShanChu) {
                    findViewById<LinearLayout>(R.id.activity_image_sign_wz_shanchu_bg).background = ActivityCompat.getDrawable(this@ImageSignActivity, R.drawable.btn_eee_bg_5)
                } else {
                    findViewById<LinearLayout>(R.id.activity_image_sign_wz_shanchu_bg).background = ActivityCompat.getDrawable(this@ImageSignActivity, R.drawable.btn_fff_bg_4)
                }
                if (p0!!.isPressed()) {
                    modifyTextType()
                }
            }
        })

        findViewById<TextView>(R.id.activity_image_sign_save).setOnClickListener {
            // Shows the progress dialog and runs the count request in save mode; what follows
            // depends on the consumer's handling of "2".
            showDialog()
            getFileCount("2")
        }

        findViewById<ImageView>(R.id.activity_image_sign_gif_image).setOnClickListener {
            // Tapping the image closes both tool panels and the keyboard, leaving the whole canvas
            // free for dragging.
            findViewById<LinearLayout>(R.id.activity_image_sign_wenzi_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_image_sign_tiezhi_layout).visibility = View.GONE
            MyUtils.hideKeyboard(findViewById<EditText>(R.id.activity_image_sign_wz_edit))
        }

        findViewById<TabLayout>(R.id.activity_image_sign_tab_layout).setOnClickListener(TabLayoutClickListener)
        findViewById<LinearLayout>(R.id.activity_image_sign_tiezhi_layout).setOnClickListener(TiezhiLayoutClickListener)
        findViewById<LinearLayout>(R.id.activity_image_sign_wenzi_layout).setOnClickListener(WenziLayoutClickListener)
    }

    /**
     * Closes the text panel and brings it back to the edit-box view. If the overlay is null, the
     * safe-call chain turns into the string "null" with length 4, so the reset runs only for an
     * existing overlay with empty text. When another sub-panel was open, checking the keyboard
     * radio shows the edit box through the radio listener; otherwise the keyboard is hidden
     * directly.
     */
    fun cancelTextView() {
        findViewById<LinearLayout>(R.id.activity_image_sign_wenzi_layout).visibility = View.GONE

        if (myTextTuoDongView?.getTextView()?.getText().toString().length == 0) {
            cancelTextSetting()
        }

        if (oldZTView != findViewById<EditText>(R.id.activity_image_sign_wz_edit)) {
            oldZTView!!.visibility = View.GONE
            oldZTView = findViewById<EditText>(R.id.activity_image_sign_wz_edit)
            findViewById<RadioButton>(R.id.activity_image_sign_wz_jp).setChecked(true)
        } else {
            MyUtils.hideKeyboard(findViewById<EditText>(R.id.activity_image_sign_wz_edit))
        }
        findViewById<EditText>(R.id.activity_image_sign_wz_edit).visibility = View.VISIBLE
    }

    /**
     * Draws the text overlay's view into a bitmap and composites it onto oldBitmap at the fixed
     * offset (50, 50).
     */
    fun addTextBitMapSign() {
        var bitm = ImageUtils.view2Bitmap(myTextTuoDongView?.getTextView())
        var tleft: Int = myTextTuoDongView?.getTextView()?.getLeft()!!
        var ttop: Int = myTextTuoDongView?.getTextView()?.getTop()!!
        oldBitmap = BitMapUtils.createWaterMaskBitmap(oldBitmap, bitm, 50, 50)
    }

    /**
     * Composites one image overlay onto oldBitmap at the view's left and top within its parent;
     * those are view coordinates on screen.
     */
    fun addImageBitMapSign(view: MyTuoDongImageView) {
        var bitmap = ImageUtils.view2Bitmap(view)
        var mleft = view.getLeft()
        var mtop = view.getTop()
        oldBitmap = BitMapUtils.createWaterMaskBitmap(oldBitmap, bitmap, mleft, mtop)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful sticker pick is handled. The picked path is in the "data" extra, and a
        // file that cannot be decoded passes a null bitmap on.
        if (requestCode == 10022 && resultCode == Activity.RESULT_OK) {
            //data为返回的数据
            val path = data!!.getStringExtra("data")
            val bitmap = BitmapFactory.decodeFile(path)
            createTuoDongImageView(bitmap)
        }
    }

    /**
     * Draws the view at its current width and height into a new ARGB_8888 bitmap. The view must
     * already be laid out, since Bitmap.createBitmap rejects a zero width or height.
     */
    fun getViewToBitmap(view: View): Bitmap? {
        val bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * The overlay fills the display box and starts with white text. Its close control removes the
     * view, nulls the field and resets all text settings.
     */
    fun createTuoDongTextView(s: String) {
        myTextTuoDongView = MyTuoDongView(this)
        val p = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg).addView(myTextTuoDongView, p)
        myTextTuoDongView?.show(s, Color.parseColor("#FFFFFF"), object : SubtitlesTextView.OnContentClickListener {
            override fun onClick(container: SubtitlesTextView, textView: TextView) {
                findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg).removeView(myTextTuoDongView)
                myTextTuoDongView = null
                cancelTextSetting()
            }
        }, TuoDongTextClickListener(), findViewById(R.id.activity_image_sign_gif_bg))
    }

    /**
     * Holds only the latest sticker; each pick adds another view to the display box and keeps the
     * earlier ones there.
     */
    var myImageTuoDongView: MyTuoDongImageView? = null
    fun createTuoDongImageView(bitmap: Bitmap?) {
        myImageTuoDongView = MyTuoDongImageView(this)
        val p = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg).addView(myImageTuoDongView, p)
        // The close listener captures this local, not the field, so each sticker removes itself
        // even after newer stickers replace the field.
        val sticker = myImageTuoDongView
        myImageTuoDongView?.show(bitmap, object : SubtitlesImageView.OnContentClickListener {
            override fun onClick(container: SubtitlesImageView, textView: ImageView) {
                findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg).removeView(sticker)
            }
        }, TuoDongImageClickListener(), findViewById(R.id.activity_image_sign_gif_bg))
    }

    /**
     * Removes the text overlay and puts every text control back to its default. The field is
     * nulled first, so the listeners fired by the resets below (colour radio, edit text) find no
     * overlay to change. Fonts go back to entry 0 selected and the chosen font path is cleared.
     */
    fun cancelTextSetting() {
        findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg).removeView(myTextTuoDongView)
        myTextTuoDongView = null
        findViewById<RadioGroup>(R.id.activity_image_sign_wz_ys_color_radiogroup).check(R.id.activity_image_sign_wz_bai)
        findViewById<SeekBar>(R.id.activity_image_sign_wz_toumingdu).setProgress(100)
        isJiaCu = false
        isXieTi = false
        isXiaHua = false
        isShanChu = false
        findViewById<CheckBox>(R.id.activity_image_sign_wz_jiazu).setChecked(false)
        findViewById<CheckBox>(R.id.activity_image_sign_wz_xieti).setChecked(false)
        findViewById<CheckBox>(R.id.activity_image_sign_wz_xiahua).setChecked(false)
        findViewById<CheckBox>(R.id.activity_image_sign_wz_shanchu).setChecked(false)
        findViewById<EditText>(R.id.activity_image_sign_wz_edit).setText("")

        for ((i, v) in ztBeanList.withIndex()) {
            v.setSelect(i == 0)
        }
        selectZtFilePath = ""
        mAdapter!!.notifyDataSetChanged()
    }

    /**"字体默认"，0
    "字体黑体"，1
    "字体斜体"，2
    "字体粗斜体"，3*/
    var isJiaCu: Boolean = false
    /**
     * The four flags mirror the style checkboxes. isJiaCu and isXieTi choose the typeface style;
     * isXiaHua and isShanChu choose the paint line flags. modifyTextType reads all four.
     */
    var isXieTi: Boolean = false
    var isXiaHua: Boolean = false
    var isShanChu: Boolean = false
    /**
     * Rebuilds the overlay's typeface from both flags: isJiaCu alone gives BOLD, isXieTi alone
     * gives ITALIC, both give BOLD_ITALIC and neither gives NORMAL. The base face is loaded from
     * selectZtFilePath each time when that path is set, and is sans-serif otherwise.
     */
    fun modifyTextType() {
        if (isJiaCu && !isXieTi) {
            //字体黑体
            if (selectZtFilePath.length > 0) {
                var tf: Typeface = Typeface.createFromFile(selectZtFilePath);
                myTextTuoDongView?.getTextView()?.setTypeface(tf, Typeface.BOLD)
            } else {
                myTextTuoDongView?.getTextView()?.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
            }
        } else if (!isJiaCu && isXieTi) {
            //字体斜体
            if (selectZtFilePath.length > 0) {
                var tf: Typeface = Typeface.createFromFile(selectZtFilePath);
                myTextTuoDongView?.getTextView()?.setTypeface(tf, Typeface.ITALIC)
            } else {
                myTextTuoDongView?.getTextView()?.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC)
            }
        } else if (isJiaCu && isXieTi) {
            //字体粗斜体
            if (selectZtFilePath.length > 0) {
                var tf: Typeface = Typeface.createFromFile(selectZtFilePath);
                myTextTuoDongView?.getTextView()?.setTypeface(tf, Typeface.BOLD_ITALIC)
            } else {
                myTextTuoDongView?.getTextView()?.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC)
            }
        } else {
            //字体默认
            if (selectZtFilePath.length > 0) {
                var tf: Typeface = Typeface.createFromFile(selectZtFilePath);
                myTextTuoDongView?.getTextView()?.setTypeface(tf, Typeface.NORMAL)
            } else {
                myTextTuoDongView?.getTextView()?.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
            }
        }


        // Only the line bits change; the other flags, such as anti-aliasing, stay. Both lines
        // together are the two flags OR-ed.
        val flags = (myTextTuoDongView?.getTextView()?.getPaintFlags() ?: 0) and (Paint.UNDERLINE_TEXT_FLAG or Paint.STRIKE_THRU_TEXT_FLAG).inv()
        // Example: underline on, strike off gives the cleared flags OR the underline bit; both on
        // sets both bits.
        if (isXiaHua && !isShanChu) {
            myTextTuoDongView?.getTextView()?.setPaintFlags(flags or Paint.UNDERLINE_TEXT_FLAG)// 下划线
        } else if (!isXiaHua && isShanChu) {
            myTextTuoDongView?.getTextView()?.setPaintFlags(flags or Paint.STRIKE_THRU_TEXT_FLAG)// 删除线
        } else if (isXiaHua && isShanChu) {
            myTextTuoDongView?.getTextView()?.setPaintFlags(flags or Paint.STRIKE_THRU_TEXT_FLAG or Paint.UNDERLINE_TEXT_FLAG)// 下划线，删除线
        } else {
            myTextTuoDongView?.getTextView()?.setPaintFlags(flags)// 清除下划线和删除线
        }
    }


    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // The container's height and width are known only after layout, so sizing waits for window
        // focus and repeats each time focus comes back. The cast needs the display box to sit in a
        // LinearLayout, and 32dp is kept free below it.
        if (hasFocus) {
            var p = findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg).getLayoutParams() as LinearLayout.LayoutParams
            var mh = findViewById<LinearLayout>(R.id.activity_image_sign_gif_bg_layout).getHeight() - dpTopx(32)
            var mw = findViewById<LinearLayout>(R.id.activity_image_sign_gif_bg_layout).getWidth()
            // Sizes the display box. Images up to 600px on both sides get a fixed 600x600 box.
            // Larger ones scale to fit: 2000x1000 with mw 1080 and mh 1500 becomes 1080x540. When
            // both sides exceed, the smaller scale wins, so 3000x4000 with mw 1080 becomes
            // 1080x1440, and 3000x6000 with mh 1500 becomes 750x1500.
            if (oldWidth <= 600 && oldHeight <= 600) {
                p.height = 600
                p.width = 600
            } else {
                if (oldHeight > mh && oldWidth > mw) {
                    var bl: Float = Math.min(mw.toFloat() / oldWidth.toFloat(), mh.toFloat() / oldHeight.toFloat())
                    p.width = (oldWidth * bl).toInt()
                    p.height = (oldHeight * bl).toInt()
                } else if (oldHeight > mh) {
                    p.height = mh
                    var bl: Float = p.height.toFloat() / oldHeight.toFloat()
                    p.width = (oldWidth * bl).toInt()
                } else if (oldWidth > mw) {
                    p.width = mw
                    var bl: Float = p.width.toFloat() / oldWidth.toFloat()
                    p.height = (oldHeight * bl).toInt()
                } else {
                    p.width = oldWidth
                    p.height = oldHeight
                }
            }

            findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg).setLayoutParams(p)
            // Sets oldBitmap again on each focus gain, so any composited copy made by the add
            // methods shows from then on.
            findViewById<ImageView>(R.id.activity_image_sign_gif_image).setImageBitmap(oldBitmap)
        }
    }


    /**
     * File path of the chosen downloaded font; empty means the default. modifyZiTi sets it and
     * cancelTextSetting clears it.
     */
    var selectZtFilePath: String = ""
    /**
     * Looks for a file in the font folder whose name matches case-insensitively, so "A.TTF"
     * matches "a.ttf". It gives false when the folder does not exist.
     */
    fun checkZiTi(filename: String): Boolean {
        var dir: File = File(App.ZT_DOWN_PATH)
        var isDondonw: Boolean = false
        if (dir.exists()) {
            for (file in dir.listFiles()) {
                if (file.getName().toLowerCase() == filename.toLowerCase()) {
                    isDondonw = true
                    break
                }
            }
            return isDondonw
        } else {
            return false
        }
    }



    var hintDialog: AlertDialog? = null
    /**
     * Asks before downloading a font. The dialog object is reused, and its layout and listeners
     * are set again after each show(), when the window's content is available. Clearing the two
     * window flags lets the dialog window take focus and the input method.
     */
    fun showhintDialog(pos: Int, bean: ZiTiBean) {
        if (hintDialog == null) {
            hintDialog = AlertDialog.Builder(this).create()
        }
        hintDialog?.show()
        hintDialog?.setCanceledOnTouchOutside(true)
        hintDialog?.setCancelable(true)
        val window = hintDialog?.getWindow()
        window?.setContentView(R.layout.dialog_exit_hint)
        window?.setBackgroundDrawableResource(R.color.transparency)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        var ok = window?.findViewById<TextView>(R.id.dialog_exit_hint_ok)
        var cancel = window?.findViewById<TextView>(R.id.dialog_exit_hint_cancel)
        var title = window?.findViewById<TextView>(R.id.dialog_exit_hint_title)
        var text = window?.findViewById<TextView>(R.id.dialog_exit_hint_text)

        title!!.setText("温馨提示")
        text!!.setText("是否下载该字体？")
        ok!!.setText("下载")
        cancel?.setOnClickListener {
            hintDialog?.dismiss()
        }
        ok.setOnClickListener {
            showDownProgressbar(pos, bean)
            hintDialog?.dismiss()
        }
    }


    var downDialog: AlertDialog? = null
    /**
     * Downloads the font at pos into the font folder under its name plus extension, forcing a
     * fresh download, while a reused dialog shows progress. When it completes, only that font is
     * marked selected, it is marked downloaded and it is applied to the text overlay. On error a
     * toast shows and the dialog closes.
     */
    fun showDownProgressbar(pos: Int, bean: ZiTiBean) {
        if (downDialog == null) {
            downDialog = AlertDialog.Builder(this).create()
        }
        downDialog?.show()
        downDialog?.setCanceledOnTouchOutside(true)
        downDialog?.setCancelable(true)

        val window = downDialog?.getWindow()
        window?.setContentView(R.layout.dialog_up_file_progressbar)
        window?.setBackgroundDrawableResource(R.color.transparency)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        var progressText = window?.findViewById<TextView>(R.id.dialog_up_file_progressbar_text)
        var jinduView = window?.findViewById<TextView>(R.id.dialog_up_file_jindu)
        val progressBar = window?.findViewById<ProgressBar>(R.id.dialog_up_file_progressbar_progressbar)
        var exitView = window?.findViewById<ImageView>(R.id.dialog_up_file_progressbar_exit)
        progressText!!.setText("字体下载中...")
        // The exit icon does not stop anything itself; it asks for confirmation in showCaoZuoHint
        // first.
        exitView!!.setOnClickListener {
            showCaoZuoHint(downDialog!!)
        }

        var filepath: String = App.ZT_DOWN_PATH + bean.getName() + bean.getEndName()

        // The file name is URI-encoded and appended to the font base URL, so names with spaces or
        // non-ASCII characters form a valid URL.
        FileDownloader.getImpl().create(ApiManage.fontUrl + Uri.encode(bean.getName() + bean.getEndName()))
                .setPath(filepath)
                .setForceReDownload(true)
                .setListener(object : FileDownloadListener() {
                    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun connected(task: BaseDownloadTask, etag: String?, isContinue: Boolean, soFarBytes: Int, totalBytes: Int) {
                        // The bar's maximum is the byte total, so progress can be set straight
                        // from the byte count received.
                        progressBar!!.setMax(totalBytes)
                    }

                    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        progressBar!!.setProgress(soFarBytes)
                        upDataJinDu(jinduView!!, soFarBytes, totalBytes)
                    }

                    override fun blockComplete(task: BaseDownloadTask) {

                    }

                    override fun completed(task: BaseDownloadTask) {
                        // Fills the bar to 100 on completion, whatever byte total it had before.
                        progressBar!!.setMax(100)
                        progressBar.progress = 100
                        for ((i, v) in ztBeanList.withIndex()) {
                            if (i == pos) {
                                v.setSelect(true)
                                v.setDown(true)
                            } else {
                                v.setSelect(false)
                            }
                        }
                        mAdapter!!.notifyDataSetChanged()
                        modifyZiTi(filepath)
                        progressText!!.setText("下载完成!")
                        downDialog?.dismiss()
                    }

                    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

                    }

                    override fun error(task: BaseDownloadTask, e: Throwable) {
                        MyToastUtils.showToast("下载出错!")
                        MyLogUtils.d("下载字体错误", "" + e.toString())
                        downDialog?.dismiss()
                    }

                    override fun warn(task: BaseDownloadTask) {

                    }

                    override fun retry(task: BaseDownloadTask, ex: Throwable, retryingTimes: Int, soFarBytes: Int) {
                    }


                }).start()
    }

    var caozuoDialog: AlertDialog? = null
    /**
     * Confirms cancelling a download: OK calls DownLoadManager.clearDown() and then dismisses both
     * this dialog and the progress dialog passed in.
     */
    fun showCaoZuoHint(dlg: AlertDialog) {
        if (caozuoDialog == null) {
            caozuoDialog = AlertDialog.Builder(this).create()
        }
        caozuoDialog?.show()
        caozuoDialog?.setCanceledOnTouchOutside(true)
        caozuoDialog?.setCancelable(true)
        val window = caozuoDialog?.getWindow()
        window?.setContentView(R.layout.dialog_exit_hint)
        window?.setBackgroundDrawableResource(R.color.transparency)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        var ok = window?.findViewById<TextView>(R.id.dialog_exit_hint_ok)
        var cancel = window?.findViewById<TextView>(R.id.dialog_exit_hint_cancel)
        var title = window?.findViewById<TextView>(R.id.dialog_exit_hint_title)
        var text = window?.findViewById<TextView>(R.id.dialog_exit_hint_text)

        title!!.setText("取消下载")
        text!!.setText("确定取消下载该字体？")
        cancel!!.setOnClickListener {
            caozuoDialog?.dismiss()
        }
        ok!!.setOnClickListener {
            DownLoadManager.getInstance().clearDown()
            dlg.dismiss()
            caozuoDialog?.dismiss()
        }
    }

    private fun upDataJinDu(textView: TextView, now: Int, all: Int) {
        // Float division keeps fractions: 512 of 2048 shows "25%". Without a known total nothing
        // is shown.
        if (all > 0) {
            textView.setText((now.toFloat() / all * 100).toInt().toString() + "%")
        }
    }

    /**
     * An empty path is ignored. Storing the path lets later style taps rebuild from the same font.
     * setTypeface(tf) applies the face as loaded, so bold or italic is applied again only on the
     * next checkbox tap.
     */
    fun modifyZiTi(filepath: String) {
        if (filepath.length == 0) {
            return
        }
        var tf: Typeface = Typeface.createFromFile(filepath);
        selectZtFilePath = filepath
        myTextTuoDongView?.getTextView()?.setTypeface(tf)
    }


    var colorDialog: AlertDialog? = null
    /**
     * Colour picker as a full-width bottom sheet with no dimming and an alpha slider. The listener
     * is set again on each show, so colours go to the view passed in on that call, and only if it
     * is a MyTuoDongView.
     */
    fun showColorDialog(view: View?) {
        if (colorDialog == null) {
            colorDialog = AlertDialog.Builder(this).create()
        }
        colorDialog?.show()
        colorDialog?.setCanceledOnTouchOutside(true)
        val window = colorDialog?.getWindow()
        window!!.setContentView(R.layout.dialog_zidingyi_color)
        window.setGravity(Gravity.BOTTOM)
        window.getDecorView().setPadding(0, 0, 0, 0)
        val lp = window.getAttributes()
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.horizontalMargin = 0f
        lp.dimAmount = 0f //黑暗度
        window.setAttributes(lp)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        var cpv = window.findViewById<ColorPickerView>(R.id.dialog_zidingyi_color_picker_view)
        cpv.setAlphaSliderVisible(true)
        cpv.setOnColorChangedListener(object : ColorPickerView.OnColorChangedListener {
            override fun onColorChanged(selectedColor: Int) {
                (view as? MyTuoDongView)?.setTextColor(selectedColor)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The analytics session pause and resume calls are paired with the activity's own
        // lifecycle.
        MobclickAgent.onResume(this)
    }
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }


    /**
     * Count request run on the IO scheduler with results on the main thread; mType goes to
     * FileCountNextConsumer so one pipeline serves both the entry call and the save call. An error
     * closes the progress dialog.
     */
    fun getFileCount(mType: String) {
        ApiManage.getApi().getCount(mApp.getImei(), "0", "1", "", "0")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(FileCountErrorFunction)
                .doOnNext(FileCountNextConsumer(this, mType))
                .doOnError(object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        dismissDialog()
                    }
                })
                .subscribe()
    }

    /**
     * Loads the user's profile and decides whether the file may go on to upload. A result with
     * code 1 copies profile and VIP data into App fields and stores the VIP flag. Code 401 is
     * handled with the guest quota, and any other code shows the server message. Each passing
     * branch ends in getService or getTodayFileCount, and each failing one ends in a size or VIP
     * hint dialog.
     */
    fun getInfor() {
        ApiManage.getApi().getMy(mApp.getToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(InforErrorFunction)
                .doOnNext(object : Consumer<MyBean> {
                    override fun accept(t: MyBean?) {
                        dismissDialog()
                        if (t != null) {
                            if (t.getCode() == 1) {
                                if (t.getData() != null) {

                                    App.isVip = t.getData().getIsvip()
                                    App.vip_type = t.getData().getVip_type()
                                    App.getApp().setUserId(t.getData().getUser_id())
                                    App.vip_times = t.getData().getVip_times()
                                    App.free_times = t.getData().getFree_times()
                                    App.name = t.getData().getNickname()
                                    App.head = t.getData().getAvatar()
                                    App.mobile = t.getData().getMobile()
                                    App.buySingPack = t.getData().getHave_singleday_package()

                                    spUtils.put("isVip", App.isVip)

                                    // VIP branch. The per-file size limit in MB comes from
                                    // keywords in the VIP name, or else from the package's own
                                    // maximum; the daily count and feature switches come from the
                                    // package.
                                    if (t.getData().getIsvip() == "1") {
                                        if (t.getData().getVip() != null) App.vipName = t.getData().getVip().getName()
                                        if (t.getData().getVip() != null) {
                                            if (t.getData().getVip().getPackage_auth() != null) {
                                                if (App.vipName.contains("周")) {
                                                    App.Viplimit = App.WeekSize.toInt()
                                                } else if (App.vipName.contains("季")) {
                                                    App.Viplimit = App.WeekSize.toInt()
                                                } else if (App.vipName.contains("月")) {
                                                    App.Viplimit = App.WeekSize.toInt()
                                                } else if (App.vipName.contains("年")) {
                                                    App.Viplimit = App.YearSize.toInt()
                                                } else if (App.vipName.contains("超级")) {
                                                    App.Viplimit = App.CJSize.toInt()
                                                } else {
                                                    App.Viplimit = t.getData().getVip().getPackage_auth().getFile_maxsize().toInt()
                                                }
                                                App.VipDayCiShu = t.getData().getVip().getPackage_auth().getFile_limit_num().toInt()
                                                App.VipShuiYin = t.getData().getVip().getPackage_auth().getHave_watermark().toInt()
                                                App.VipHeBing = t.getData().getVip().getPackage_auth().getTable_merge().toInt()
                                                App.VipPiLiang = t.getData().getVip().getPackage_auth().getBatch_process().toInt()
                                            }
                                        }

                                        if (t.getData().getVip() != null && App.vip_type == "1") {
                                            val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                                            // The expiry is in seconds, so it is multiplied by
                                            // 1000 before formatting; for example 86400 seconds
                                            // after the epoch prints as 1970-01-02 in a UTC time
                                            // zone.
                                            var timeString: String = TimeUtils.millis2String(t.getData().getVip().getExptime().toLong() * 1000, sdf)
                                            App.vipTime = t.getData().getVip().getExptime()
                                            App.vipTimeText = timeString + "到期"

                                        } else {
                                            App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>"
                                        }


                                        // The limit is in MB and the file length in bytes: a limit
                                        // of 100 becomes 104857600 bytes. A daily count of 0 skips
                                        // the daily check and goes straight to the service
                                        // address.
                                        if (FileUtils.getFileLength(mBean?.getPath()) > App.Viplimit * 1024 * 1024) {
                                            showSizeHintDialog(FileUtils.getFileLength(mBean?.getPath()))
                                        } else {
                                            if (App.VipDayCiShu == 0) {
                                                showDialog()
                                                getService()
                                            } else {
                                                showDialog()
                                                getTodayFileCount()
                                            }
                                        }
                                    } else {
                                        // Logged-in non-VIP: the free path needs both the stored
                                        // use count and App.mianfeiwenjian under App.usercishu,
                                        // and the file within App.userlimit MB. Otherwise a size
                                        // hint or VIP hint shows.
                                        if (spUtils.getInt("usercishu", 0) < App.usercishu && App.mianfeiwenjian <= (App.usercishu - 1)) {
                                            if (FileUtils.getFileLength(mBean?.getPath()) > App.userlimit * 1024 * 1024) {
                                                showSizeHintDialog()
                                            } else {
                                                showDialog()
                                                getService()
                                            }
                                        } else {
                                            if (FileUtils.getFileLength(mBean?.getPath()) > App.userlimit * 1024 * 1024) {
                                                showSizeHintDialog()
                                            } else {
                                                showVipHintDialog(type)
                                            }
                                        }
                                    }

                                } else {
                                    MyToastUtils.showToast("获取我的信息失败!")
                                }
                            } else if (t.getCode() == 401) {
                                //先查看免费次数
                                if (spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= (App.youkecishu - 1)) {
                                    //判断免费最大限制
                                    if (FileUtils.getFileLength(mBean?.getPath()) > App.youkelimit * 1024 * 1024) {
                                        // Guest with free uses left: a file over App.youkelimit MB
                                        // shows the size hint, otherwise the upload address is
                                        // requested.
                                        showSizeHintDialog()
                                    } else {
                                        showDialog()
                                        getService()
                                    }
                                } else {
                                    //展示购买会员弹窗
                                    YouMengManager.getInstance().sendVipHint(this@ImageSignActivity, type)
                                    // Guest with no free uses left: the VIP hint event is sent
                                    // first, then a size hint or VIP hint shows.
                                    if (FileUtils.getFileLength(mBean?.getPath()) > App.youkelimit * 1024 * 1024) {
                                        showSizeHintDialog()
                                    } else {
                                        showVipHintDialog(type)
                                    }

                                }
                            } else {
                                MyToastUtils.showToast(t.getMsg())
                            }

                        } else {
                            MyToastUtils.showToast("获取我的信息失败!")
                        }

                    }

                })
                .doOnError(object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        dismissDialog()
                        MyToastUtils.showToast("获取我的信息失败!")
                    }
                })
                .subscribe()
    }


    /**
     * Hides the selection chrome on every image overlay and on the text overlay, then snapshots
     * the whole display box (base image plus overlays) and saves it. The saved size is the display
     * box, not the source: a 2000x1000 image shown at 1080x540 saves as 1080x540. The screen then
     * finishes.
     */
    fun getZhuanHuan() {
        for (i in 0 until findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg).getChildCount()) {
            val vv = findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg).getChildAt(i)
            if (vv is MyTuoDongImageView) {
                vv.cancelbg()
            }
        }
        myTextTuoDongView?.cancelbg()
        val viewBitmap = ImageUtils.view2Bitmap(findViewById<RelativeLayout>(R.id.activity_image_sign_gif_bg))




        val fileName = MyUtils.saveBitmap(this, viewBitmap)
        // Stored alongside the file as a size label, e.g. "1080x540px".
        var wh: String = "" + viewBitmap.getWidth() + "x" + viewBitmap.getHeight() + "px"
        MyUtils.saveData(fileName, System.currentTimeMillis(), wh)
        MyToastUtils.showToast("保存成功!已保存至" + MyUtils.getSaveImagePath() + fileName)


        dismissDialog()
        finish()
    }


    fun getTodayFileCount() {
        ApiManage.getApi().getCount(mApp.getImei(), "0", "0", "1", "1")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(FileCountErrorFunction)
                .doOnNext(object : Consumer<FileCountBean> {
                    override fun accept(t: FileCountBean?) {
                        dismissDialog()
                        if (t != null) {
                            if (t.getCode() == 1) {
                                // Today's count must be below the daily limit: with a limit of 5,
                                // a count of 4 continues to getService and a count of 5 shows the
                                // limit dialog.
                                if (t.getData() < App.VipDayCiShu) {
                                    //去请求地址
                                    showDialog()
                                    getService()
                                } else {
                                    showNumberHintDialog()
                                }
                            } else {
                                MyToastUtils.showToast(t.getMsg())
                            }
                        } else {
                            MyToastUtils.showToast("服务异常!")
                        }

                    }

                })
                .doOnError(object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        dismissDialog()
                        MyToastUtils.showToast("服务异常!")
                    }
                })
                .subscribe()
    }

    /**
     * Fetches a conversion server. On a successful result it passes the file bean, labels, form
     * body, server path and two hint views to UpSingleFileManager, which runs the upload dialog
     * from there.
     */
    fun getService() {
        ApiManage.getApi().getServiceAddress()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(ServiceErrorFunction)
                .doOnNext(object : Consumer<ServiceAddressBean> {
                    override fun accept(t: ServiceAddressBean?) {
                        dismissDialog()
                        if (t != null) {
                            if (t.getCode() == 1) {
                                if (t.getData() != null) {
                                    UpSingleFileManager.getInstance().showFileUpDialog(this@ImageSignActivity, mBean, t, findViewById(R.id.activity_image_sign_hint),
                                            title, getRequestBody(t), getEndPath(), type, findViewById(R.id.activity_image_sign_redown))
                                } else {
                                    MyToastUtils.showToast("获取转换地址失败!")
                                }
                            } else {
                                MyToastUtils.showToast(t.getMsg())
                            }
                        } else {
                            MyToastUtils.showToast("服务异常!")
                        }
                    }

                })
                .doOnError(object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        dismissDialog()
                        MyToastUtils.showToast("服务异常!")
                    }
                })
                .subscribe()
    }

    /**
     * Maps the title to the server path, e.g. "图片加水印" gives "/img/imagesign"; any other title
     * gives an empty path.
     */
    fun getEndPath(): String {
        when (title) {

            "PPT压缩" -> {
                return "/doc/pptcompress"
            }
            "Word压缩" -> {
                return "/doc/wordcompress"
            }
            "PDF压缩" -> {
                return "/pdf/compress"
            }
            "图片压缩" -> {
                return "/img/compress"
            }
            "视频压缩" -> {
                return "/doc/videocompress"
            }

            "图片加水印" -> {
                return "/img/imagesign"
            }
            else -> {
                return ""
            }
        }
    }

    /**
     * Builds the multipart upload form. It holds user id, secret and server id from the service
     * answer, a random file key, extra fields chosen by title, and the file itself last.
     */
    fun getRequestBody(bean: ServiceAddressBean): MultipartBody {
        var builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", mApp.userId)
        builder.addFormDataPart("AppSecret", bean.getData().getAppSecret())
        builder.addFormDataPart("serverid", bean.getData().getServerid())
        var endkey: String = ""
        val random = SecureRandom()
        // Twenty random decimal digits from SecureRandom, e.g. "04918…", hashed to an MD5 hex
        // string for file_key.
        for (i in 0..19) {
            endkey += random.nextInt(10).toString()
        }
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(endkey))
        if (AdUtils.isPDFMaJia(this) && App.isVip == "0") {
            // page_value is added only when the AdUtils check is true and the user is not a VIP.
            builder.addFormDataPart("page_value", App.OtherFreePage.toString())
        }
        // Titles add data_quality from size; the PDF title also sends the password, and video adds
        // nothing.
        when (title) {
            "Word压缩" -> {
                builder.addFormDataPart("data_quality", size)
            }
            "PPT压缩" -> {
                builder.addFormDataPart("data_quality", size)
            }
            "视频压缩" -> {
            }
            "图片压缩" -> {
                builder.addFormDataPart("data_quality", size)
            }
            "PDF压缩" -> {
                builder.addFormDataPart("data_quality", size)
                builder.addFormDataPart("password", pwd)
            }
            "图片加水印" -> {
                builder.addFormDataPart("data_quality", size)
            }
            else -> {

            }
        }

        // Sends the file as octet-stream under its own file name, read from the bean's path.
        val file = File(mBean?.getPath())
        val fileRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        builder.addFormDataPart("file", file.name, fileRequestBody)
        return builder.build()
    }
}
