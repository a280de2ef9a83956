/*
 * Binds each scanned file into a grid cell and turns taps into selection actions on
 * ImageSelectActivity. In video mode a cell shows a frame, the duration and the size; otherwise it
 * shows the image plus a preview button that opens the enlarged dialog. Tapping the image either
 * adds it to the multi-select list or, for single choice, returns or forwards the path and closes
 * the screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

/**
 * Reads tag at bind time and isMultiSelect and isBackData at tap time, directly from the activity.
 */
class ImageSelectGridAdapter(val activity: ImageSelectActivity, layoutResId: Int, data: MutableList<ImageSelectBean>) : BaseQuickAdapter<ImageSelectBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: ImageSelectBean?) {
        val image = helper?.getView<ImageView>(R.id.item_image_select_list_image)
        val yulan = helper?.getView<ImageView>(R.id.item_image_select_list_yulan)
        val bottomLayout = helper?.getView<LinearLayout>(R.id.item_image_select_list_bottom_layout)
        val duration = helper?.getView<TextView>(R.id.item_find_video_list_time)
        val size = helper?.getView<TextView>(R.id.item_find_video_list_size)
        if (activity.tag == "video") {
            yulan!!.visibility = View.GONE
            bottomLayout!!.visibility = View.VISIBLE
            // Video beans must have duration and size set, as the video scan does; a null here
            // throws.
            duration!!.text = MyUtils.stringForTime(item?.duration!!)
            size!!.text = MyUtils.FormetFileSize(item?.size!!)
            // Glide's frame() takes microseconds, so the thumbnail is the frame 1000 µs (1 ms)
            // into the video.
            Glide.with(activity)
                    .load(item?.path)
                    .apply(RequestOptions().frame(1000)
                            .centerCrop()
                            .placeholder(R.drawable.image_default)
                            .error(R.drawable.image_default))
                    .into(image!!)
        } else {
            yulan!!.visibility = View.VISIBLE
            bottomLayout!!.visibility = View.GONE
            ImageLoadUtils.loadImage(item?.path, image,R.drawable.image_default)
        }
        yulan?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v:View){
                activity.showImageDialog(item?.path)
            }
        })
        image!!.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v:View){
                // Multi-select only adds the item; the activity's confirm button is what finishes
                // the screen.
                if (activity.isMultiSelect) {
                    //多选
                    activity.modifySelectList("add", item)
                } else {
                    // Single choice: with isBackData the path goes back as "data"; otherwise
                    // "sign" and "emoji" open ImageSignActivity with the path and tag. Every
                    // single-choice tap then finishes, so other tags simply close.
                    val path = item?.path
                    if (activity.isBackData) {
                        val intentReceive = Intent()
                        intentReceive.putExtra("data", path)
                        activity.setResult(Activity.RESULT_OK, intentReceive)
                    } else {
                        if (activity.tag == "sign" || activity.tag == "emoji"){
                            val intent = Intent(activity,ImageSignActivity::class.java)
                            intent.putExtra("data",path)
                            intent.putExtra("tag",activity.tag)
                            activity.startActivity(intent)
                        }
                    }
                    activity.finish()
                }
            }
        })
    }
}
