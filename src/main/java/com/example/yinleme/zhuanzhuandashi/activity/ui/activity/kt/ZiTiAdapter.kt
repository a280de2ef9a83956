/*
 * Binds each font entry's preview image, a download marker shown only while the font is not
 * downloaded, and a background that marks the selected entry. A tap on a missing font hands its
 * position and entry to ImageSignActivity.showhintDialog. A tap on a downloaded font selects only
 * that row, sets the activity's selectZtFilePath and calls modifyTextType to apply it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.ZiTiBean

/**
 * The font list: a downloaded font is chosen and applied at a tap, a missing one is offered for
 * download. Entry 0 is the default font.
 */
class ZiTiAdapter(val activity: ImageSignActivity, layoutResId: Int, data: MutableList<ZiTiBean>) : BaseQuickAdapter<ZiTiBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: ZiTiBean) {
        helper.getView<ImageView>(R.id.item_zi_list_image).setImageResource(item.imageId)
        helper.getView<ImageView>(R.id.item_zi_list_down).visibility = if (item.isDown) View.GONE else View.VISIBLE
        helper.getView<RelativeLayout>(R.id.item_zi_list_layout).background = ContextCompat.getDrawable(activity,
            if (item.isSelect) R.drawable.btn_3c76f8_bk2_5 else R.drawable.btn_eee_f4f4f4_bk_5)
        helper.itemView.setOnClickListener {
            // The position is read at tap time, so it matches the row's current place in data.
            val pos = helper.layoutPosition
            if (!item.isDown) {
                activity.showhintDialog(pos, item)
                return@setOnClickListener
            }
            for ((i, v) in data.withIndex()) {
                v.isSelect = i == pos
            }
            // Any row but 0 joins ZT_DOWN_PATH, name and endName, e.g. name "a" and endName ".ttf"
            // give ZT_DOWN_PATH + "a.ttf".
            activity.selectZtFilePath = if (pos == 0) "" else App.ZT_DOWN_PATH + item.name + item.endName
            activity.modifyTextType()
            // A full refresh redraws every row's background, since the old selection may be any
            // row.
            notifyDataSetChanged()
        }
    }
}
