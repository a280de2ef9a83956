/*
 * Turns each menu key string into a grid cell. It looks up the key's MenuInforBean through
 * FilesImageManager, labels the cell with the bean's name, and picks an icon by the cell's
 * position. It then hands the bean to a ShuiYinItemClickListener.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.MenuInforBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.cardview.CardView

/**
 * Grid adapter that turns each menu key string into a labelled, iconed item whose click is handled
 * by ShuiYinItemClickListener.
 */
class ShuiYinListAdapter(val fragment: HomePageFragment , i: Int, list: List<String>) : BaseQuickAdapter<String,BaseViewHolder>(i,list) {

	override fun convert(helper: BaseViewHolder?, item: String?) {
		val textView = helper?.getView<TextView>(R.id.item_yasuo_list_text1)
		val cardView = helper?.getView<CardView>(R.id.item_yasuo_list_cardview1)
		var bean:MenuInforBean? = FilesImageManager.getInstance().getMenuInfor(fragment.activity,item)
		if(textView != null){
			// The name "解压文件" is shown as "ZIP解压". Any other name is shown unchanged, and a
			// missing bean leaves a null label.
			textView.text = if(bean?.name  == "解压文件"){
				"ZIP解压"
			}else{
				bean?.name
			}
		}

		// The icon resource is chosen by layoutPosition, so yasuoMaJiaImage1 needs an entry for
		// every list position; the item at position 2 takes yasuoMaJiaImage1[2]. The fragment must
		// be attached, since activity is asserted non-null.
		MyUtils.modifyViewDrawable(textView,null,null,
				ContextCompat.getDrawable(fragment.activity!!, fragment.yasuoMaJiaImage1[helper!!.layoutPosition]),null)
		// The listener takes a non-null bean, so a key with no menu info throws here rather than
		// at click time.
		helper!!.itemView?.setOnClickListener(ShuiYinItemClickListener(this, bean!!))

	}
}
