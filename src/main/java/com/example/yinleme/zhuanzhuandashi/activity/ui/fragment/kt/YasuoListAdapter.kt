/*
 * Binds each string item to a list row. The item is resolved to a MenuInforBean, which supplies
 * the label and the click target. The row's icon and card colour are taken from the fragment's
 * yasuoMaJiaImage and yasuoMaJiaColor arrays at the row's layoutPosition, so those arrays need an
 * entry for every row.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.cardview.CardView

class YasuoListAdapter(val fragment: HomePageFragment, layoutResId: Int, data: List<String?>?) : BaseQuickAdapter<String?, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        val text = helper?.getView<TextView>(R.id.item_yasuo_list_text)
        val cardview = helper?.getView<CardView>(R.id.item_yasuo_list_cardview)
        val menuInforBean = FilesImageManager.getInstance().getMenuInfor(fragment.activity, item)
        //设置控件显示的内容
        text?.text = if (menuInforBean.name=="解压文件") "" else menuInforBean.name
        // The icon is chosen by position, so row 2 uses yasuoMaJiaImage[2].
        MyUtils.modifyViewDrawable(text, null, null, ContextCompat.getDrawable(fragment.activity!!, fragment.yasuoMaJiaImage[helper?.layoutPosition!!]), null)
        // Color.parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException
        // on unrecognised ones.
        cardview!!.setCardBackgroundColor(Color.parseColor(fragment.yasuoMaJiaColor[helper!!.layoutPosition]))

        // A fresh listener is set on each bind and replaces the previous one, so a recycled row
        // routes taps to its current bean.
        helper?.itemView?.setOnClickListener(YasuoItemClickListener(this, menuInforBean))

    }
}
