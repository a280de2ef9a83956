/*
 * Drives the home tab: it inflates the layout, attaches click handlers to the tool tiles, and
 * loads remote content into a banner and four icon lists. onViewCreated does all the wiring in one
 * pass. It then calls init() to attach layout managers and local menu adapters, calls
 * showDialog(), and requests the server's tool configuration; getBanner and getConfigList each
 * call dismissDialog() when their result arrives. Most tiles start FileListActivity with a "type"
 * extra naming the operation and a "title" extra, while a few open ImageToPdfActivity or ask
 * MainActivity for a dialog. AdUtils checks and the stored "isVip" value decide which banner is
 * requested and which of two layout variants is visible, and onHiddenChanged repeats the config
 * and banner requests whenever the tab is shown again.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.InToFileActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.BannerBean
import com.example.yinleme.zhuanzhuandashi.bean.IconListBean
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.makeramen.roundedimageview.RoundedImageView
import com.umeng.analytics.MobclickAgent
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_home_page.*

class HomePageFragment: BaseFragment(), OnBannerListener {

    // Set in onViewCreated from the host activity and used to open MainActivity's selection and
    // hint dialogs; each click handler checks it for null before use.
    var mActivity: MainActivity? = null
    var mHasShowDownloadActive = false
    var startTime: Long = 0
    // Local drawables for fragment_home_banner6, the only banner whose taps reach OnBannerClick;
    // it holds a single image here.
    var images1 = mutableListOf(R.drawable.banner6)
    // Registered only on fragment_home_banner6 in onViewCreated. Position 0 logs an analytics
    // event and opens OpenVipActivity, and any other position opens the PDF-to-CAD file list.
    override fun OnBannerClick(position: Int) { //广告点击
        if (position == 0) { //会员
            val pageView = HashMap<String, String>()
            // The 0-based position is shifted to 1-based, so position 0 gives the event id
            // "page_banner_1" and the map value "Banner1".
            pageView["p age"] = "Banner" + (position + 1)
            MobclickAgent.onEvent(activity, "page_banner_" + (position + 1), pageView)
            startActivity(Intent(activity, OpenVipActivity::class.java))
        } else { //PDF转CAD
            // Sends the same "type" and "title" extras as the fragment_home_pdftocad tile, so both
            // routes land on the same screen.
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("type", "pdftocad")
            intent.putExtra("title", "PDF转CAD")
            startActivity(intent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the fragment is attached to any other activity, so this fragment must
        // be hosted by MainActivity.
        mActivity = activity as MainActivity
        // Sizes the spacer view to the status bar height so the content below starts beneath the
        // status bar.
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(activity)
        // This banner shows the local images1 and reports taps to this fragment;
        // fragment_home_banner only gets the loader here, and its images arrive later from
        // getBanner.
        fragment_home_banner6.setImageLoader(GlideImageLoader()).setImages(images1).setBannerStyle(1).setIndicatorGravity(6).isAutoPlay(true).setOnBannerListener(this)
        fragment_home_banner.setImageLoader(GlideImageLoader())

        //5.0及以上才能使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // View outlines need API 21, so on older devices the banner keeps square corners; from
            // API 21 on, the banner is clipped to the rounded rectangle below.
            val viewOutlineProvider: ViewOutlineProvider = @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // The outline is rebuilt from the view's current width and height whenever it
                    // is requested, with the dimen_lr_30 dimension as the corner radius in pixels.
                    outline.setRoundRect(0, 0, view.width, view.height, view.resources.getDimensionPixelSize(R.dimen.dimen_lr_30).toFloat())
                }
            }
            fragment_home_banner6.outlineProvider = viewOutlineProvider
            fragment_home_banner6.clipToOutline = true
        }

        // Autoplay starts only when isZZYSMaJia is false; otherwise the banner is configured but
        // never started.
        if(!AdUtils.isZZYSMaJia(mActivity)){
            fragment_home_banner6.start()
        }
        fragment_home_huanying.setOnClickListener { }
        // The import tile opens InToFileActivity with no extras. Most tiles after it open
        // FileListActivity, which receives the operation as the "type" extra and a label as
        // "title".
        fragment_home_daoru.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, InToFileActivity::class.java)
                startActivity(intent)
            }
        })
        //pdf转word
        fragment_home_pdftoword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "pdftoword")
                intent.putExtra("title", "PDF转Word")
                startActivity(intent)
            }
        })
        //pdf转excel
        fragment_home_pdftoexcel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "pdftoexcel")
                intent.putExtra("title", "PDF转Excel")
                startActivity(intent)
            }
        })
        //pdf转ppt
        fragment_home_pdftoppt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "pdftoppt")
                intent.putExtra("title", "PDF转PPT")
                startActivity(intent)
            }
        })
        //pdf转html
        fragment_home_pdftohtml.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "pdftohtml")
                intent.putExtra("title", "PDF转Html")
                startActivity(intent)
            }
        })
        //pdf转图片
        fragment_home_pdftoimage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "pdftoimage")
                intent.putExtra("title", "PDF转图片")
                startActivity(intent)
            }
        })
        //pdftotxt
        fragment_home_pdftotxt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "pdftotxt")
                intent.putExtra("title", "PDF转TXT")
                startActivity(intent)
            }
        })
        //wordtoPdf
        fragment_home_wordtopdf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "wordtopdf")
                intent.putExtra("title", "Word转PDF")
                startActivity(intent)
            }
        })

        //exceltopdf
        fragment_home_exceltopdf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "exceltopdf")
                intent.putExtra("title", "Excel转PDF")
                startActivity(intent)
            }
        })

        //ppttopdf
        fragment_home_ppttopdf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "ppttopdf")
                intent.putExtra("title", "PPT转PDF")
                startActivity(intent)
            }
        })

        //图片转PDF
        fragment_home_imagetopdf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Image-to-PDF opens ImageToPdfActivity without a title. The image-compress tiles
                // further down open the same activity but add the "图片压缩" title, and that extra is
                // the only difference between the two entries here.
                val intent = Intent(activity, ImageToPdfActivity::class.java)
                startActivity(intent)
            }
        })
        //txttopdf
        fragment_home_txttopdf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "txttopdf")
                intent.putExtra("title", "TXT转PDF")
                startActivity(intent)
            }
        })
        //XPS转PDF
        fragment_home_xpstopdf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "xpstopdf")
                intent.putExtra("title", "XPS转PDF")
                startActivity(intent)
            }
        })
        //wps转PDF
        fragment_home_wpstopdf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "wpstopdf")
                intent.putExtra("title", "WPS转PDF")
                startActivity(intent)
            }
        })
        //文件阅读
        fragment_home_fileread.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "fileread")
                intent.putExtra("title", "文档阅读")
                startActivity(intent)
            }
        })
        //PDF合并
        fragment_home_pdfhebing.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Merge is the only tile that adds flags: "isMerge" and "isFrish" are both set to
                // true alongside the "pdfmerge" type.
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "pdfmerge")
                intent.putExtra("title", "PDF合并")
                intent.putExtra("isMerge", true)
                intent.putExtra("isFrish", true)
                startActivity(intent)
            }
        })
        //PDF拆分
        fragment_home_pdfchaifen.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "pdfsplit")
                intent.putExtra("title", "PDF拆分")
                startActivity(intent)
            }
        })
        //PDF解密
        fragment_home_pdfdecode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "pdfdecode")
                intent.putExtra("title", "PDF解密")
                startActivity(intent)
            }
        })
        //PDF旋转
        fragment_home_pdfrotate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "pdfrotate")
                intent.putExtra("title", "PDF旋转")
                startActivity(intent)
            }
        })
        //PDF图片获取
        fragment_home_pdfgetimage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "pdfgetimage")
                intent.putExtra("title", "PDF图片获取")
                startActivity(intent)
            }
        })
        //PDF压缩
        fragment_home_pdfcompress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "pdfcompress")
                intent.putExtra("title", "PDF压缩")
                startActivity(intent)
            }
        })
        // This second view sends exactly the same extras as fragment_home_pdfcompress, so both
        // lead to the same screen. The same pairing repeats below for image, Word, PPT and video
        // compression.
        fragment_home_page_pdfyasuo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "pdfcompress")
                intent.putExtra("title", "PDF压缩")
                startActivity(intent)
            }
        })
        //图片格式转化
        fragment_home_imagegeshi.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Image-format conversion does not navigate. It asks MainActivity to show its
                // selection dialog under this label, and does nothing if mActivity was never set.
                if (mActivity != null) {
                    mActivity!!.showSelectDialog("图片格式转换")
                }
            }
        })
        //word转图片
        fragment_home_wordtoimage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "wordtoimage")
                intent.putExtra("title", "Word转图片")
                startActivity(intent)
            }
        })
        //ppt转图片
        fragment_home_ppttoimage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "ppttoimage")
                intent.putExtra("title", "PPT转图片")
                startActivity(intent)
            }
        })
        //excel转图片
        fragment_home_exceltoimage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "exceltoimage")
                intent.putExtra("title", "Excel转图片")
                startActivity(intent)
            }
        })
        //zip压缩
        fragment_home_page_filepack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "filepack")
                intent.putExtra("title", "ZIP压缩")
                startActivity(intent)
            }
        })

        //图片压缩
        fragment_home_imagecompress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val tokenTemp = mApp.token
                val leiXingTemp = App.vipName
                // The user counts as a member only when a token is present, the VIP name contains
                // neither "周" nor "月度", and App.isVip is not "0". For example, a VIP name
                // containing "月度" fails the test, so the user gets the selection dialog instead of
                // the compression screen even with a token.
                if (tokenTemp.isNotEmpty() && !leiXingTemp.contains("周") && !leiXingTemp.contains("月度") && App.isVip != "0") { //是否是会员
                    val intent = Intent(activity, ImageToPdfActivity::class.java)
                    intent.putExtra("title", "图片压缩")
                    startActivity(intent)
                }else{
                    if (mActivity != null) {
                        mActivity!!.showSelectDialog("图片压缩")
                    }
                }
            }
        })

        //图片压缩
        fragment_home_page_imageyasuo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val tokenTemp = mApp.token
                val leiXingTemp = App.vipName
                // Uses the same membership test and fallback as the fragment_home_imagecompress
                // tile, so a change to one must be copied to the other to keep both entries
                // consistent.
                if (tokenTemp.isNotEmpty() && !leiXingTemp.contains("周") && !leiXingTemp.contains("月度") && App.isVip != "0") { //是否是会员
                    val intent = Intent(activity, ImageToPdfActivity::class.java)
                    intent.putExtra("title", "图片压缩")
                    startActivity(intent)
                }else{
                    if (mActivity != null) {
                        mActivity!!.showSelectDialog("图片压缩")
                    }
                }
            }
        })

        //word压缩
        fragment_home_wordcompress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "wordcompress")
                intent.putExtra("title", "Word压缩")
                startActivity(intent)
            }
        })

        //word压缩
        fragment_home_page_wordyasuo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "wordcompress")
                intent.putExtra("title", "Word压缩")
                startActivity(intent)
            }
        })

        //ppt压缩
        fragment_home_pptcompress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "pptcompress")
                intent.putExtra("title", "PPT压缩")
                startActivity(intent)
            }
        })

        //ppt压缩
        fragment_home_page_pptyasuo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "pptcompress")
                intent.putExtra("title", "PPT压缩")
                startActivity(intent)
            }
        })

        //视频压缩
        fragment_home_videocompress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "videocompress")
                intent.putExtra("title", "视频压缩")
                startActivity(intent)
            }

        })

        //视频压缩
        fragment_home_page_videoyasuo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "videocompress")
                intent.putExtra("title", "视频压缩")
                startActivity(intent)
            }

        })

        //PDF转CAD
        fragment_home_pdftocad.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                // Uses the same extras as the non-zero banner positions in OnBannerClick.
                intent.putExtra("type", "pdftocad")
                intent.putExtra("title", "PDF转CAD")
                startActivity(intent)
            }

        })

        //CAD转PDF
        fragment_home_cadtopdf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "cadtopdf")
                intent.putExtra("title", "CAD转PDF")
                startActivity(intent)
            }

        })

        //CAD转图片
        fragment_home_cadtoimage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "cadtoimage")
                intent.putExtra("title", "CAD转图片")
                startActivity(intent)
            }

        })

        //CAD版本
        fragment_home_cadbanben.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "cadversion")
                intent.putExtra("title", "CAD版本转换")
                startActivity(intent)
            }

        })

        //CAD转DWF
        fragment_home_cadtodwf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "cadtodwf")
                intent.putExtra("title", "CAD转DWF")
                startActivity(intent)
            }

        })

        //转成PDF
        fragment_home_booktopdf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {//电子书转PDF
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "booktopdf")
                intent.putExtra("title", "转成PDF")
                startActivity(intent)
            }

        })
        //转成TXT
        fragment_home_booktotxt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {//电子书转TXT
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "booktotxt")
                intent.putExtra("title", "转成TXT")
                startActivity(intent)
            }

        })
        //转成WORD
        fragment_home_booktoword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {//电子书转Word
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "booktoword")
                intent.putExtra("title", "转成Word")
                startActivity(intent)
            }

        })

        //PDF加水印
        fragment_home_pdfsign.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {//PDF加水印
                // When App.VipShuiYin is 0, the watermark tool is gated: MainActivity shows its
                // hint dialog with a null second argument instead of the file list. Any other
                // value opens the "pdfsign" list directly.
                if (App.VipShuiYin==0) {
                    if (mActivity != null) {
                        mActivity!!.showPiLiangHintDialog("PDF添加水印", null)
                    }
                }else{
                    val intent = Intent(activity, FileListActivity::class.java)
                    intent.putExtra("type", "pdfsign")
                    intent.putExtra("title", "PDF添加水印")
                    startActivity(intent)
                }
            }

        })

        //解压文件
        fragment_home_page_zipyasuo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {//解压文件
                val intent = Intent(activity, FileListActivity::class.java)
                intent.putExtra("type", "unzipfile")
                intent.putExtra("title", "解压文件")
                startActivity(intent)
            }

        })

        //电子书格式
        fragment_home_bookgeshi.setOnClickListener { }
        // Picks the first banner source. If the stored "isVip" equals "1", the server banner is
        // fetched directly; otherwise getAdPanDuan decides. When isMaJia() is true, both paths are
        // skipped and no banner request is made.
        if ("1" == spUtils!!.getString("isVip") && !AdUtils.isMaJia()) {
            getBanner()
        } else {
            if (!AdUtils.isMaJia()) {
                getAdPanDuan()
            }
        }
        // Toggles between two layout variants. When isZZYSMaJia is true, layout11,
        // fragment_home_top_layout1 and a fragment_home_imageys list are shown and
        // fragment_home_imagezh_rv is hidden. On the vivo channel that means the vertical list
        // without fragment_homeys_banner; other channels get the banner and the grid. The else
        // branch reverses this and hides both imageys lists.
        if(AdUtils.isZZYSMaJia(activity)){
            layout6.visibility=View.GONE
            layout11.visibility=View.VISIBLE
            fragment_home_imagezh_rv.visibility=View.GONE
            fragment_home_top_layout.visibility=View.GONE
            fragment_home_top_layout1.visibility=View.VISIBLE
            if (AdUtils.isViVoChannel()) {
                fragment_homeys_banner.visibility=View.GONE
                fragment_home_imageys_rv_vivo.visibility=View.VISIBLE
            }else{
                fragment_homeys_banner.visibility=View.VISIBLE
                fragment_home_imageys_rv.visibility=View.VISIBLE
            }
        }else{
            layout6.visibility=View.VISIBLE
            layout11.visibility=View.GONE
            fragment_home_imageys_rv_vivo.visibility=View.GONE
            fragment_home_imageys_rv.visibility=View.GONE
            fragment_home_imagezh_rv.visibility=View.VISIBLE
            fragment_home_top_layout.visibility=View.VISIBLE
            fragment_homeys_banner.visibility=View.GONE
        }
        // init() has to run before any initList binding, because bindTool reads the adapter that
        // init() places on fragment_home_imageys_rv_vivo.
        init()
        // The request below and the earlier getBanner call each call dismissDialog() when their
        // result arrives.
        showDialog()
        getConfigList()
    }

    // Six-entry menu for fragment_home_imagezh_rv. The name, colour and image lists line up by
    // position, so index 2 pairs "PPT压缩" with "#D80E1E" and pptcompress2. Only the name list is
    // passed to the adapter in init().
    var yasuoMajiaName = mutableListOf("PDF压缩", "WORD压缩", "PPT压缩", "图片压缩", "视频压缩","解压文件")
    var yasuoMaJiaColor = mutableListOf("#4D7CFE", "#41CFC1", "#D80E1E", "#D88D1E", "#D88DB3","#D8FD00")
    var yasuoMaJiaImage = mutableListOf(R.drawable.pdfcompress2, R.drawable.wordcompress2, R.drawable.pptcompress2, R.drawable.imagecompress2, R.drawable.videocompress2,R.drawable.yasuo3)

    // Eight-entry menu shared by both fragment_home_imageys lists. Positions align the same way:
    // index 5 is "图片加水印" with image_wathermak_icon, and every colour entry is "#FFFFFF".
    var yasuoMajiaName1 = mutableListOf("图片压缩", "PDF压缩", "PPT压缩", "WORD压缩","视频压缩", "图片加水印", "ZIP压缩","解压文件")
    var yasuoMaJiaColor1 = mutableListOf("#FFFFFF", "#FFFFFF", "#FFFFFF", "#FFFFFF", "#FFFFFF","#FFFFFF","#FFFFFF","#FFFFFF")
    var yasuoMaJiaImage1 = mutableListOf(R.drawable.imageys_icon, R.drawable.pdfys_icon, R.drawable.pptys_icon, R.drawable.wordys_icon,R.drawable.video_icon,R.drawable.image_wathermak_icon, R.drawable.zipys_icon, R.drawable.zipjy_icon)

    // Attaches layout managers, dividers and adapters to the three local menu lists. Each manager
    // overrides canScrollVertically to return false, so none of these lists scrolls on its own.
    // addItemDecoration adds rather than replaces, so each call stacks another divider on every
    // list.
    fun init() {
        val gridLayoutManager = object : GridLayoutManager(activity, 2) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val gridLayoutManager1 = object : GridLayoutManager(activity, 2) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val linearLayoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        fragment_home_imagezh_rv.layoutManager = gridLayoutManager
        // Both grids use two columns. Divider widths are converted from dp to px, so 17 dp becomes
        // 51 px and 15 dp becomes 45 px at density 3.
        fragment_home_imagezh_rv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(17f))) //分类分割线
        fragment_home_imageys_rv.layoutManager = gridLayoutManager1
        fragment_home_imageys_rv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(15f))) //分类分割线
        fragment_home_imageys_rv_vivo.layoutManager = linearLayoutManager
        // activity!! throws if the fragment is detached. The vivo list gets a 12 dp divider in the
        // theme_bg colour.
        fragment_home_imageys_rv_vivo.addItemDecoration(MyRecyclerViewDivider(activity, 0, ConvertUtils.dp2px(12f), ContextCompat.getColor(activity!!, R.color.theme_bg))) //分类分割线
        fragment_home_imagezh_rv.adapter = YasuoListAdapter(this, R.layout.item_yasuo_meun_list,yasuoMajiaName)
        // Both fragment_home_imageys lists receive yasuoMajiaName1, so they show the same eight
        // entries, one as a grid and one as a vertical list.
        fragment_home_imageys_rv.adapter = ShuiYinListAdapter(this, R.layout.item_yasuo_meun_list1,yasuoMajiaName1)
        fragment_home_imageys_rv_vivo.adapter = ShuiYinVivoListAdapter(this, R.layout.item_yasuo_meun_list1,yasuoMajiaName1)
    }

    // Holds the banner image URLs that getBanner rebuilds from inforList. The list is cleared
    // before each refill, so repeated calls do not pile up entries.
    var images: MutableList<String> = ArrayList()
    // Fetches banner data on the io scheduler and handles it on the main thread. onErrorReturn
    // turns errors into an empty BannerBean, so failures reach doOnNext as an ordinary value
    // instead of ending the stream. The resulting Disposable is added to requests.
    fun getBanner() {
        ApiManage.getApi()
              .getBanner("android")
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .onErrorReturn { BannerBean() }
              .doOnNext { bean: BannerBean? ->
                  dismissDialog()
                  // Only code 1 with at least one entry replaces the banner. An empty list, any
                  // other code, or a null bean each show a toast and leave the current banner as
                  // it was.
                  if (bean != null) {
                      if (bean.code == 1) {
                          if (bean.data != null && bean.data.size > 0) {
                              // inforList and images are filled in the same order, so a banner
                              // position maps to the same index in both lists.
                              inforList = bean.data
                              images.clear()
                              for (data in inforList) {
                                  images!!.add(data.image)
                              }
                              // update swaps in the new URL list before start, so the banner
                              // cycles through the fresh images.
                              fragment_home_banner.update(images)
                              fragment_home_banner.start()
                              fragment_home_banner.visibility = View.VISIBLE
                              // Showing the server banner hides fragment_home_adbanner.
                              // onHiddenChanged later checks that visibility to decide whether
                              // getAdPanDuan runs again.
                              fragment_home_adbanner.visibility = View.GONE
                          } else {
                              MyToastUtils.showToast("获取Banner信息失败!")
                          }
                      } else {
                          MyToastUtils.showToast(bean.msg)
                      }
                  } else {
                      MyToastUtils.showToast("服务异常!")
                  }
              }
              .doOnError { e: Throwable? ->
                  dismissDialog()
                  MyToastUtils.showToast("服务异常!")
              }
              .subscribe().let { requests.add(it) }
    }

    // Requests the tool configuration with four empty arguments. It uses the same scheduler
    // pairing, error-to-empty-bean handling and toasts as getBanner, and a non-empty list with
    // code 1 is passed to initList on the main thread.
    fun getConfigList() {
        ApiManage.getApi()
              .getOpenList("", "", "", "")
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .onErrorReturn { IconListBean() }
              .doOnNext { bean: IconListBean? ->
                  dismissDialog()
                  if (bean != null) {
                      if (bean.code == 1) {
                          if (bean.data != null && bean.data.size > 0) {
                              val infor: MutableList<IconListBean.Data> = bean.data
                              initList(infor)
                          } else {
                              MyToastUtils.showToast("没有配置数据!")
                          }
                      } else {
                          MyToastUtils.showToast(bean.msg)
                      }
                  } else {
                      MyToastUtils.showToast("服务异常!")
                  }
              }
              .doOnError { e: Throwable? ->
                  dismissDialog()
                  MyToastUtils.showToast("服务异常!")
              }
              .subscribe().let { requests.add(it) }
    }



    // The latest banner entries from getBanner, kept index-aligned with images.
    var inforList: MutableList<BannerBean.Data> = ArrayList()
    // Sorts the configured tools into four lists and gives each RecyclerView a new adapter,
    // replacing any adapter from an earlier call. The checks run in order and stop at the first
    // match: an app_flag containing "recommend" beats one containing "file", and either beats the
    // group. For example, an item flagged "recommend" in group "pdf1" lands only in recommendList,
    // and an item with neither flag in group "other" is dropped.
    fun initList(mlist: MutableList<IconListBean.Data>) {
        var recommendList = mutableListOf<IconListBean.Data>()
        var pdf1List = mutableListOf<IconListBean.Data>()
        var toPdfList = mutableListOf<IconListBean.Data>()
        var fileList = mutableListOf<IconListBean.Data>()
        mlist.forEach { it ->
            if(it.app_flag.contains("recommend")){
                recommendList.add(it)
            }else if(it.app_flag.contains("file")){
                fileList.add(it)
            }else if(it.group== "pdf1"){
                pdf1List.add(it)
            }else if(it.group== "topdf"){
                toPdfList.add(it)
            }

        }
        fragment_home_tuijian_rv.adapter = RecommendListAdapter(R.layout.item_icon_list,recommendList)
        fragment_home_pdftoother_rv.adapter = PdfToOtherListAdapter(R.layout.item_icon_list,pdf1List)
        fragment_home_othertopdf_rv.adapter = OtherToPdfListAdapter(R.layout.item_icon_list,toPdfList)
        fragment_home_filemanage_rv.adapter = FileManageListAdapter(R.layout.item_icon_list,fileList)


    }

    // Runs when the tab becomes visible again: it calls showDialog() and reloads the config. The
    // banner logic matches onViewCreated, except that getAdPanDuan runs only while
    // fragment_home_adbanner is GONE.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            showDialog()
            getConfigList()
            if ("1" == spUtils!!.getString("isVip") && !AdUtils.isMaJia()) {
                getBanner()
            } else {
                if (fragment_home_adbanner.visibility == View.GONE && !AdUtils.isMaJia()) {
                    getAdPanDuan()
                }
            }
        }
    }

    // If ad init succeeded, the server banner is fetched only when ANDRIOD_HOME_BANNER_1 is not
    // "normal"; when it equals "normal", nothing is fetched. If ad init failed, the server banner
    // is fetched.
    fun getAdPanDuan() {
        val success = AdUtils.initAd1Success
        if (success) {
            if (AdUtils.ANDRIOD_HOME_BANNER_1 != "normal") {
                getBanner()
            }
        } else { //广告没有初始化成功，显示原来Banner
            getBanner()
        }
    }


    // Returns a fixed 360 × 144 dp size converted to pixels, for example 1080 × 432 px at density
    // 3.
    private fun getUnifiedBannerLayoutParams(): LinearLayout.LayoutParams {
        val point = Point()
        val wm = activity!!.windowManager
        wm.defaultDisplay.getSize(point)
        return LinearLayout.LayoutParams(ConvertUtils.dp2px(360f), ConvertUtils.dp2px(144f))
    }

    //压缩菜单列表适配器
    private inner class InitAdapter1(layoutResId: Int, data: List<String>) :
            BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: String) {
        }
    }

    private inner class InitAdapter2(layoutResId: Int, data: List<String>) :
            BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: String) {
        }
    }

    private inner class InitAdapter3(layoutResId: Int, data: List<String>) :
            BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: String) {
        }
    }

    /** A configured tool's row: its name, and a tap routed as the home menus route a tool. */
    private fun bindTool(helper: BaseViewHolder, item: IconListBean.Data) {
        helper.setText(R.id.item_icon_list_text, item.name)
        // The listener is built from fragment_home_imageys_rv_vivo's adapter, so init() must
        // already have set a ShuiYinVivoListAdapter there; otherwise the cast throws while rows
        // are bound.
        helper.itemView.setOnClickListener(ShuiYinVivoItemClickListener(
            fragment_home_imageys_rv_vivo.adapter as ShuiYinVivoListAdapter, item))
    }

    //功能图标列表适配器
    private inner class RecommendListAdapter(layoutResId: Int, data: List<IconListBean.Data>) :
            BaseQuickAdapter<IconListBean.Data, BaseViewHolder>(layoutResId, data) {
        /**
         * All four icon-list adapters bind rows the same way through bindTool. They differ only in
         * which list initList gives them.
         */
        override fun convert(helper: BaseViewHolder, item: IconListBean.Data) {
            bindTool(helper, item)
        }
    }

    private inner class PdfToOtherListAdapter(layoutResId: Int, data: List<IconListBean.Data>) :
            BaseQuickAdapter<IconListBean.Data, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: IconListBean.Data) {
            bindTool(helper, item)
        }
    }

    private inner class OtherToPdfListAdapter(layoutResId: Int, data: List<IconListBean.Data>) :
            BaseQuickAdapter<IconListBean.Data, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: IconListBean.Data) {
            bindTool(helper, item)
        }
    }

    private inner class FileManageListAdapter(layoutResId: Int, data: List<IconListBean.Data>) :
            BaseQuickAdapter<IconListBean.Data, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: IconListBean.Data) {
            bindTool(helper, item)
        }
    }

    // The loader shared by both banners. It creates a RoundedImageView for each page and, in
    // displayImage, passes the path, banner_default and 7 to
    // ImageLoadUtils.loadRoundedCornersImage.
    private inner class GlideImageLoader : ImageLoader() {
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            // imageView!! throws if the banner library passes a null view.
            ImageLoadUtils.loadRoundedCornersImage(path, imageView!!, R.drawable.banner_default, 7)
        }

        override fun createImageView(context: Context?): ImageView {
            val imageView = RoundedImageView(context, null)
            // FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            // The 7 dp radius becomes 21 px at density 3.
            imageView.cornerRadius = ConvertUtils.dp2px(7f).toFloat()
            return imageView
        }


    }

}
