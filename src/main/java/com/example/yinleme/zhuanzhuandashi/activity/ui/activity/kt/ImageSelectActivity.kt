/*
 * Lets the user pick images, GIFs or videos from device storage, depending on the "tag" extra, and
 * then either returns the choice to the caller or just closes. onCreate reads the extras and wires
 * the header, the type drop-down and the confirm button. It then starts a background scan once
 * storage read permission is held, or after it is granted. The scan fills allList plus the Camera
 * and Screenshots subsets off the main thread and posts message 1, whose handler builds the grid
 * adapter on the main thread. ImageSelectGridAdapter calls back into modifySelectList,
 * showImageDialog and the public flags, while TypeItemClickListener switches the grid between the
 * three lists through modifyData.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean
import com.example.yinleme.zhuanzhuandashi.manager.ThreadManager
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyPopupWindow
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_image_select.*

class ImageSelectActivity : BaseActivity<BasePresent>() {

    // Grid adapter; stays null until the scan's message 1 arrives, so modifyData does nothing
    // before then.
    var mAdapter:BaseQuickAdapter<ImageSelectBean,BaseViewHolder>?=null
    // Adapter for the horizontal strip of picked images, created on the first "add" and bound to
    // selectList itself.
    var mAdapter2:BaseQuickAdapter<ImageSelectBean,BaseViewHolder>?=null
    // When true, the result is handed back through setResult as the "data" extra; read from the
    // intent extra of the same name.
    var isBackData= false
    /**是否多选.*/
    var isMultiSelect = false

    /**全部图片.*/
    var allList: MutableList<ImageSelectBean> = ArrayList()
    /**相册图片.*/
    var xiangceList: MutableList<ImageSelectBean> = ArrayList()
    /**截图.*/
    var jietuList: MutableList<ImageSelectBean> = ArrayList()
    /**选中列表.*/
    var selectList: MutableList<ImageSelectBean> = ArrayList()
    /**类型列表.*/
    var typeList = mutableListOf("全部","相册","截图")
    /**默认是图片.*/
    var tag=""

    // Type drop-down built once in initLeiXingPop; internal so that TypeItemClickListener can
    // dismiss it.
    internal var typePop: MyPopupWindow?=null
    // Created on first use and reused by every later showImageDialog call.
    var imageDialog:AlertDialog?=null

    // Arrow icons swapped on the title: up while the drop-down is open, down once it is dismissed.
    var drawableRightSelectup:Drawable?=null
    var drawableRightSelectdown:Drawable?=null
    //需要的权限
    var permissions: Array<String>? = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun createPresenter():BasePresent {
        return BasePresent()
    }
    override fun onCreate(savedInstanceState:Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_select)
        layout_status_height.layoutParams.height=MyUtils.getStatusBarHeight(this)
        isBackData = intent.getBooleanExtra("isBackData", false)
        isMultiSelect = intent.getBooleanExtra("isMultiSelect", false)
        //下拉箭头图标
        drawableRightSelectdown = ContextCompat.getDrawable(this, R.drawable.arrows_down_hei)
        drawableRightSelectup = ContextCompat.getDrawable(this, R.drawable.arrows_up_hei)
        //获取是视频还是gif还是图片
        tag = intent.getStringExtra("tag")
        // For "Splicing" only the hint text changes; the two-image rule in the confirm handler
        // applies to every tag.
        if(tag == "Splicing"){
            activity_image_select_small_text.text="请选择1张以上图片"
        }

        activity_image_select_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v:View){
                finish()
            }
        })
        if (isBackData) {
            activity_image_select_small_image_ok.text = "完成"
        }
        activity_image_select_small_image_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v:View){
                // Confirm needs at least two picks: none shows "please select first" and one shows
                // "no fewer than two". With two or more picks and a non-empty tag, the list is
                // serialised to JSON and returned only when isBackData is true; otherwise the
                // screen just closes. Example: 3 picks with isBackData true gives
                // setResult(RESULT_OK) with a JSON array of 3 beans.
                if(selectList.size>0) {
                    if (selectList.size > 1) {
                        if (tag != "") {
                            val list = Gson().toJson(selectList)
                            if (isBackData) {
                                val intentReceive = Intent()
                                intentReceive.putExtra("data", list)
                                setResult(RESULT_OK, intentReceive)
                            }
                            finish()
                        }
                    } else {
                        MyToastUtils.showToast("图片不能少于两张!")
                    }
                }else{
                    MyToastUtils.showToast("请先选择图片!")
                }
            }
        })
        // Three columns with a 3dp gap between cells.
        val gridLayoutManager = GridLayoutManager(this, 3)
        activity_image_select_rv.layoutManager = gridLayoutManager
        activity_image_select_rv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(3F)))
        // Horizontal strip of selected thumbnails with 5dp white dividers.
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        activity_image_select_small_image_rv.layoutManager = linearLayoutManager
        activity_image_select_small_image_rv.addItemDecoration(MyRecyclerViewDivider(this, 1, ConvertUtils.dp2px(5F), ContextCompat.getColor(this, R.color.white)))

        //点击弹出
        activity_image_select_title.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v:View){
                // Drops the type list 1dp below the title bar and flips the arrow up; the dismiss
                // listener flips it back.
                if(typePop!=null){
                    typePop?.showAsDropDown(activity_image_select_title_layout, 0, ConvertUtils.dp2px(1F))
                }
                MyUtils.modifyViewDrawable(activity_image_select_title,drawableRightSelectup,App.DrawableRight)
            }
        })

        // Built before scanning, so the drop-down exists even while the scan is still running.
        initLeiXingPop()

        //开始扫描
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // The dialog is shown before the scan and dismissed by the handler when message 1
            // arrives.
            showDialog()
            startCheck()
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            //请求权限
            MyUtils.requestPermissions(this,permissions)
        }
    }

    // Builds the drop-down of the three type labels; tapping a row goes to TypeItemClickListener,
    // and tapping the outer layout only dismisses it.
    private fun initLeiXingPop(){
        //自定义的pop布局
        val view = LayoutInflater.from(this).inflate(R.layout.view_paixu_pop, null)
        //获取recyclerView控件
        val rv = view.findViewById<RecyclerView>(R.id.view_paixu_rv)
        rv.layoutManager=LinearLayoutManager(this)
        view.findViewById<LinearLayout>(R.id.view_paixu_layout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v:View){
                typePop?.dismiss()
            }
        })
        rv.addItemDecoration(MyRecyclerViewDivider(this, 0, ConvertUtils.dp2px(1F), ContextCompat.getColor(this,R.color.theme_bg)))
        //设置adapter
        rv.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_files_type_list, typeList) {
            override fun convert(helper: BaseViewHolder?, item: String?) {
                helper?.setText(R.id.item_files_type_list_text, item)
                helper?.itemView?.setOnClickListener(TypeItemClickListener(this@ImageSelectActivity, item))
            }
        }
        // Focusable and outside-touchable, so a tap outside closes it, which fires the dismiss
        // listener and restores the down arrow.
        typePop = MyPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        typePop?.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_transparency_bg))
        typePop?.isFocusable = true
        typePop?.isOutsideTouchable = true
        //消失时恢复箭头
        typePop?.setOnDismissListener(object :PopupWindow.OnDismissListener{
            override fun onDismiss(){
                //修改箭头图标
                MyUtils.modifyViewDrawable(activity_image_select_title,drawableRightSelectdown, App.DrawableRight)
            }
        })
    }

    /** 获取指定目录内所有文件路径
     */
    fun startCheck(){
        // Runs on a worker thread. The lists are only appended to here and never cleared, so each
        // call adds every file again. The main thread reads them only after message 1.
        ThreadManager.getInstance().run(Runnable {
            // gif mode matches files against the .gif/.GIF list through getImageFile2.
            if(tag == "gif"){
                val imageType = arrayOf(".gif",".GIF")
                MyUtils.getImageFile2(this,imageType).forEachIndexed { _, str ->
                    val bean= ImageSelectBean()
                    bean.path=str
                    bean.isSelect=false
                    allList.add(bean)
                    // Classification is by substring of the path, and the first match wins:
                    // "/DCIM/Camera/a.jpg" goes to the album list, ".../Screenshots/b.png" goes to
                    // screenshots, and anything else goes only to allList. The same bean object is
                    // shared between allList and its subset.
                    if(str.contains("Camera")){
                        xiangceList.add(bean)
                    }else if(str.contains("Screenshots")){
                        jietuList.add(bean)
                    }
                }
            }else if(tag == "video"){
                //如果是选择视频的话
                MyUtils.getVideoFile().forEachIndexed { _, video ->
                    val bean= ImageSelectBean()
                    bean.path=video.path
                    bean.isSelect=false
                    // Videos also carry duration and size, which the grid shows in video mode.
                    bean.duration= video.duration
                    bean.size= video.size
                    allList.add(bean)
                    if(video.path.contains("Camera")){
                        xiangceList.add(bean)
                    }else if(video.path.contains("Screenshots")){
                        jietuList.add(bean)
                    }
                }
            }else{
                // Default image mode hands this extension list to getImageFile.
                val imageType = arrayOf(".gif", ".GIF", ".webp", ".apng", ".svg")
                MyUtils.getImageFile(this,imageType).forEachIndexed { _, str ->
                    val bean= ImageSelectBean()
                    bean.path=str
                    bean.isSelect=false
                    allList.add(bean)
                    if(str.contains("Camera")){
                        xiangceList.add(bean)
                    }else if(str.contains("Screenshots")){
                        jietuList.add(bean)
                    }
                }
            }
            // what=1 is the only case the handler acts on.
            val message = Message()
            message.what=1
            handler.sendMessage(message)
        })
    }

    // Resumes the same dialog-then-scan path as onCreate, but only for
    // App.MY_PERMISSION_REQUEST_CODE and only if read storage is now granted; a denial leaves the
    // grid empty.
    override fun onRequestPermissionsResult(requestCode:Int,permissions:Array<String>,grantResults:IntArray){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults)
        if (requestCode == App.MY_PERMISSION_REQUEST_CODE) {
            //这个是检查是否获得权限了的方法
            val permissionCheck = this.packageManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, this.packageName)
            if (permissionCheck == PackageManager.PERMISSION_GRANTED){
               showDialog()
                startCheck()
            }
        }
    }


    // Created while the activity is constructed on the main thread, so it handles messages there
    // and can touch views.
    val handler: Handler=object :Handler(){
        override fun handleMessage(msg:Message){
            when(msg.what){
                1->{//全部文件
                    dismissDialog()
                    // A new adapter is made for each message 1 and always shows allList.
                    mAdapter= ImageSelectGridAdapter(this@ImageSelectActivity,R.layout.item_grid_text,allList)
                    activity_image_select_rv.adapter=mAdapter
                }
            }
            super.handleMessage(msg)
        }
    }


    override fun onDestroy(){
        super.onDestroy()
        // Drops a pending message 1, so a scan that finishes after destroy does not rebuild the
        // grid.
        handler.removeCallbacksAndMessages(null)
    }


    /**
     * 修改选中图片列表
     */
    fun modifySelectList(type: String, bean: ImageSelectBean?) {
        // Any type other than "add" clears the whole selection. "add" appends with no duplicate
        // check, so tapping one image twice lists it twice; bean must be non-null here.
        if(type == "add"){
            //添加
            selectList.add(bean!!)
            // The strip and its spacer are shown on the first pick and hidden again when the
            // selection is cleared.
            if (activity_image_select_small_image_layout.visibility == View.GONE) {
                activity_image_select_small_image_layout.visibility = View.VISIBLE
                activity_image_select_jiange.visibility = View.VISIBLE
            }
            if (mAdapter2 == null) {
                // The adapter holds selectList itself, and later adds pass that same list back in.
                mAdapter2 = object : BaseQuickAdapter<ImageSelectBean, BaseViewHolder>(R.layout.item_image_selet_list2, selectList) {
                    override fun convert(helper: BaseViewHolder?, item: ImageSelectBean?) {
                        ImageLoadUtils.loadImage(item?.path, helper?.getView<ImageView>(R.id.item_image_selet_list2_image), R.drawable.image_default)
                    }
                }
                activity_image_select_small_image_rv.adapter = mAdapter2
            } else {
                mAdapter2?.setNewData(selectList)
                mAdapter2?.notifyLoadMoreToLoading()
            }
        }else{
            //清空
            selectList.clear()
            mAdapter2?.setNewData(selectList)
            mAdapter2?.notifyLoadMoreToLoading()
            if (activity_image_select_small_image_layout.visibility == View.VISIBLE) {
                activity_image_select_small_image_layout.visibility = View.GONE
                activity_image_select_jiange.visibility = View.GONE
            }
        }
    }

    /**显示大图.*/
    fun showImageDialog(path:String?){
        if (imageDialog == null)
            imageDialog= AlertDialog.Builder(this).create()
        // show() comes before the content view is set. On each call the window content is replaced
        // with dialog_big_image and the new path is loaded.
        imageDialog?.show()
        imageDialog?.setCanceledOnTouchOutside(true)
        imageDialog?.setCancelable(true)
        val window = imageDialog?.window
        if(window==null){
            throw NullPointerException()
        }else{
            window.setContentView(R.layout.dialog_big_image)
            window.setBackgroundDrawableResource(R.color.transparency)
            // Clearing these flags lets the dialog's window take focus and keyboard input.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            val ivImage = window.findViewById<ImageView>(R.id.dialog_big_image_image)
            ImageLoadUtils.loadImage(path,ivImage,R.drawable.image_default)
        }
    }

    /**
     * 修改列表
     */
    fun modifyData(text:String){
        // The label must match an entry of typeList exactly; any other text leaves the grid
        // unchanged. The lists are passed by reference, so every view shows the same bean objects.
        when(text){
            "全部"->{
                mAdapter?.setNewData(allList)
                mAdapter?.notifyLoadMoreToLoading()
            }
            "相册"->{
                mAdapter?.setNewData(xiangceList)
                mAdapter?.notifyLoadMoreToLoading()
            }
            "截图"->{
                mAdapter?.setNewData(jietuList)
                mAdapter?.notifyLoadMoreToLoading()
            }
        }
    }
}
