/*
 * Binds each menu key to a grid cell by resolving its MenuInforBean. The cell is labelled with the
 * bean's name and given an icon from the fragment's yasuoMaJiaImage1, picked by position. Clicks
 * go to ShuiYinVivoItemClickListener.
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
 * Same item layout and binding as ShuiYinListAdapter, for the vivo list, but clicks are routed
 * to ShuiYinVivoItemClickListener.
 */
class ShuiYinVivoListAdapter(val fragment: HomePageFragment , i: Int, list: List<String>) : BaseQuickAdapter<String,BaseViewHolder>(i,list) {

	override fun convert(helper: BaseViewHolder?, item: String?) {
		val textView = helper?.getView<TextView>(R.id.item_yasuo_list_text1)
		val cardView = helper?.getView<CardView>(R.id.item_yasuo_list_cardview1)
		var bean:MenuInforBean? = FilesImageManager.getInstance().getMenuInfor(fragment.activity,item)
		if(textView != null){
			// Only "解压文件" is relabelled, to "ZIP解压". Other names pass through unchanged, and a
			// missing bean gives a null label.
			textView.text = if(bean?.name  == "解压文件"){
				"ZIP解压"
			}else{
				bean?.name
			}
		}

		// The icon index is layoutPosition, so yasuoMaJiaImage1 must cover every position. Binding
		// also requires the fragment to be attached, since activity is asserted non-null.
		MyUtils.modifyViewDrawable(textView,null,null,
				ContextCompat.getDrawable(fragment.activity!!, fragment.yasuoMaJiaImage1[helper!!.layoutPosition]),null)
		// The bean is passed without a non-null assertion. A key with no menu info therefore
		// reaches the listener as null instead of failing during binding.
		helper!!.itemView?.setOnClickListener(ShuiYinVivoItemClickListener(this,bean))

	}
}
