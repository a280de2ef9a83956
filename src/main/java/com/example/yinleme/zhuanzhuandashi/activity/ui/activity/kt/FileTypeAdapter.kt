/*
 * Shows file-type filter chips and switches the file list activity to the type the user taps.
 * Tapping a chip that is not selected clears the current selection and marks only that position as
 * checked. It then takes endStr from typeCodeList at the same index, reloads the list for the
 * current source, and rewrites the source tab counts. typeBeanList and typeCodeList are indexed by
 * adapter position, so both must match the adapter's data order.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v4.app.ActivityCompat
import android.support.v7.widget.RecyclerView
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.TitleSelectBean

class FileTypeAdapter(private val activity: FileListActivity, layoutResId: Int, data: List<TitleSelectBean>) : BaseQuickAdapter<TitleSelectBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, bean: TitleSelectBean?) {

        var typeText = helper!!.getView<TextView>(R.id.item_file_type_text)
        typeText.text = bean?.title
        // Each bind picks the background from isCheck, so a refresh after a tap redraws every
        // chip.
        if (bean!!.isCheck) {
            typeText.background  = ActivityCompat.getDrawable(activity, R.drawable.btn_ff305c_bk_5)
        } else {
            typeText.background  = ActivityCompat.getDrawable(activity, R.drawable.btn_eee_bk_5)
        }
        helper?.itemView?.setOnClickListener {

            // Tapping the selected chip does nothing, which keeps the current selection.
            if (bean.isCheck) {
                return@setOnClickListener
            }
            activity.showList = ArrayList()
            var allCheck = activity.findViewById<CheckBox>(R.id.activity_file_list_all_select)
            allCheck.isChecked = false
            var allText = activity.findViewById<TextView>(R.id.activity_file_list_all_text)
            allText.text = "全选"
            var allNum = activity.findViewById<TextView>(R.id.activity_file_list_all_number)
            allNum.text = "（已选：0份）"

            for ((index, item) in activity.typeBeanList.withIndex()) {
                // layoutPosition is read at click time, so it is the row's current position, not
                // its position when bound.
                item.isCheck = index == helper!!.layoutPosition
            }
            activity.endStr = activity.typeCodeList.get(helper!!.layoutPosition)

            // Any other selectMuLu value leaves the list as it was, but the chips and tab counts
            // are still updated.
            if (activity.selectMuLu == 1) {
                activity.upDataList(activity.sort(activity.allFileList))
            } else if (activity.selectMuLu == 2) {
                activity.upDataList(activity.sort(activity.wxFileList))
            } else if (activity.selectMuLu == 3) {
                activity.upDataList(activity.sort(activity.qqFileList))
            }

            var wxRadioButton = activity.findViewById<RadioButton>(R.id.activity_file_list_weixin)
            wxRadioButton.text = "微信(" + activity.getFileNumber(activity.wxFileList) + ")"
            var qqRadioButton = activity.findViewById<RadioButton>(R.id.activity_file_list_qq)
            qqRadioButton.text = "QQ(" + activity.getFileNumber(activity.qqFileList) + ")"
            var allRadioButton = activity.findViewById<RadioButton>(R.id.activity_file_list_all)
            allRadioButton.text = "全部(" + activity.getFileNumber(activity.allFileList) + ")"
            // defer the refresh while the list is still laying out
            if (activity.findViewById<RecyclerView>(R.id.activity_file_list_type_rv)!!.isComputingLayout) {
                // RecyclerView throws IllegalStateException if notified while it computes layout.
                // Posting runs the refresh after that pass.
                activity.findViewById<RecyclerView>(R.id.activity_file_list_type_rv)?.post {
                    notifyDataSetChanged()
                }
            } else {
                // This rebinds every chip, so the old selection loses its highlight.
                notifyDataSetChanged()
            }
        }
    }
}
