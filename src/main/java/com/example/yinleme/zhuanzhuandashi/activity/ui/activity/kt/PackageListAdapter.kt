/*
 * Binds one package row on the purchase screen and also pushes that package's limits into the
 * screen's comparison table and into App globals, chosen by exact package name. It reaches the
 * screen through consumer.activity. A row click writes the selection into the activity's packId
 * and into App's goods fields. It then sets isIscheck by position across the activity's packList
 * and redraws, so that list must be the same list, in the same order, as the adapter's rows.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean;

import java.math.BigDecimal;

import kotlinx.android.synthetic.main.activity_open_vip.*;

/**
 * 套餐列表适配器
 */
class PackageListAdapter(val consumer: PackageListConsumer, layoutId:Int, data: MutableList<PackageListBean.Data>)
    :BaseQuickAdapter<PackageListBean.Data,BaseViewHolder>(layoutId,data) {

    /**
     * Runs for every bind, so the global and table updates below repeat each time a row scrolls
     * into view or is refreshed.
     */
    override fun convert(helper: BaseViewHolder?, item: PackageListBean.Data?) {
        var titleTv=helper?.getView<TextView>(R.id.item_buy_pack_list_title)

        var youhuiTv=helper?.getView<TextView>(R.id.item_buy_pack_list_youhui)

        if (helper!=null){
            helper.setText(R.id.item_buy_pack_list_title,item?.name)
        }

        var yuanjiaTv=helper?.getView<TextView>(R.id.item_buy_pack_list_yuanjia)

        // The weekly, monthly and quarterly packages all fill the same "week" column of the table;
        // whichever binds last decides its contents.
        if ("周会员"==item?.name||"月度会员"==item?.name||"季度会员"==item?.name){

            App.WeekPrice=item?.money
            App.WeekName=item?.name
            App.WeekTime=item?.exptime_text
            // A file_limit_num of "0" means no daily limit; any other value is shown per day. For
            // example, "5" becomes "5份/日".
            if("0"==item?.file_limit_num){
            App.WeekNumber="无限制"}else{
                App.WeekNumber=item?.file_limit_num+"份/日"
            }
            if ("季度会员"==item?.name){
                // Only the quarterly package shows unlimited batch conversion in this column.
                consumer.activity.activity_open_vip_week_piliang1.setText("无限制")
            }else{
                consumer.activity.activity_open_vip_week_piliang1.setText("无")
            }

            App.WeekSize=item?.file_maxsize
            consumer.activity.activity_open_vip_week_size1.setText("≤"+item?.file_maxsize+"M")
            consumer.activity.activity_open_vip_week_number1.setText(App.WeekNumber)
            consumer.activity.activity_open_vip_weektitle1.setText(item?.name)
            consumer.activity.activity_open_vip_week_day1.setText(item?.exptime_text)
        }else if ("年度会员"==item?.name){
            if("0"==item?.file_limit_num){
                App.YearNumber="无限制"}else{
                App.YearNumber=item?.file_limit_num+"份/日"
            }
            App.YearSize=item?.file_maxsize
            App.YearTime=item?.exptime_text
            // file_maxsize must be an integer string here, because it is parsed into HintViplimit,
            // which the activity shows as the yearly and super size limit.
            App.HintViplimit=Integer.valueOf(item?.file_maxsize)
            consumer.activity.activity_open_vip_year_size1.setText("≤"+item?.file_maxsize+"M")
            consumer.activity.activity_open_vip_year_number1.setText(App.YearNumber)
            consumer.activity.activity_open_vip_year_time1.setText(item?.exptime_text)
        }else if ("超级会员"==item?.name){
            if("0"==item?.file_limit_num){
                App.CJNumber="无限制"
                consumer.activity.activity_open_vip_super_piliang1.setText("无限制")
            }else{
                App.CJNumber=item?.file_limit_num+"份/日"
            }
            App.CJSize=item?.file_maxsize
            App.CJTime=item?.exptime_text
            consumer.activity.activity_open_vip_sup_time1.setText(item?.exptime_text)
            consumer.activity.activity_open_vip_cj_number1.setText(App.CJNumber)
            consumer.activity.activity_open_vip_sup_size1.setText("≤"+item?.file_maxsize+"M")
        }

        if (helper!=null){
            helper.setText(R.id.item_buy_pack_list_youhui,item?.money)
        }

        if (helper!=null){
            helper.setText(R.id.item_buy_pack_list_time,"元/"+item?.exptime_text)
        }

        var imgjiaobiao=helper?.getView<ImageView>(R.id.item_buy_pack_list_jiaobiao)
        var rootlayout=helper?.getView<RelativeLayout>(R.id.item_buy_pack_list_layout)
        if ("1"==item?.recommend){
            imgjiaobiao?.visibility=View.VISIBLE
        }else{
            imgjiaobiao?.visibility=View.GONE
        }

        // Only the checked row sets the gift and validity note below the list, so that text
        // follows the current selection.
        if (item?.isIscheck!!){//被选中

            rootlayout?.background=ContextCompat.getDrawable(consumer.activity,R.drawable.btn_3c76f8_bk2_5)//选中背景
            // The "天会员" limit text is shown only for packages with no gifts listed and for the
            // "other" channel; otherwise the note says the membership also applies on the other
            // platforms.
            if (item?.include==null||item?.include!!.size<=0){//无赠送选项
                consumer.activity.activity_open_vip_rv_zengsong2.visibility=View.GONE
                if (item?.name!!.contains("天会员")){
                    consumer.activity.activity_open_vip_rv_zengsong.setText("每日仅可转换5份文件，文件大小≤15M。")
                 }else{
                    consumer.activity.activity_open_vip_rv_zengsong.setText("无")
                }

            }else if(consumer.activity.mApp.getAppChannel().contains("other")){//other渠道
                consumer.activity.activity_open_vip_rv_zengsong2.visibility=View.GONE
                if (item?.name!!.contains("天会员")){
                    consumer.activity.activity_open_vip_rv_zengsong.setText("每日仅可转换5份文件，文件大小≤15M。")
                 }else{
                    consumer.activity.activity_open_vip_rv_zengsong.setText("无")
                }
            }else{//存在赠送选项
                consumer.activity.activity_open_vip_rv_zengsong.setText("购买后，会员在小程序、电脑网页端、电脑客户端同时生效~")
            }

        }else{//未被选中
            rootlayout?.background=ContextCompat.getDrawable(consumer.activity,R.drawable.btn_eee_f4f4f4_bk_5)//未选中背景
        }

        // The click handler captures this row's item and holder, and its position is read at click
        // time.
        helper?.itemView?.setOnClickListener{

            consumer.activity.packId=item?.id!!
            consumer.activity.activity_open_vip_buy_allmoney.setText(item?.money)
            consumer.activity.modifiy(item?.name!!)
            App.payMoney=BigDecimal(item?.money)
            // Only package id "13" sets the super-package flag; any other click clears it.
            App.isSuperPack=item?.id == "13"
            App.goodsId=item?.id
            App.goodsName=item?.name
            App.goodsNumber=1
            consumer.activity.activity_open_vip_buy_alltime.setText(Html.fromHtml("购买至<font color=\"#FA991B\">"+item?.expdate+"</font>"))

            var index=0
            for (data in consumer.activity.packList) {
                // Marks only the clicked row as checked. For example, clicking position 2 of 4
                // leaves flags false, false, true, false.
                data.isIscheck=(index==helper?.layoutPosition)
                index++
            }

            // RecyclerView throws if it is notified while computing a layout, so in that case the
            // refresh is posted to run after the current pass.
            if (consumer.activity.activity_open_vip_rv?.isComputingLayout!!){//会报错,在onbind中回调,所以用此方法进行刷新
                consumer.activity.activity_open_vip_rv?.post { notifyDataSetChanged() }
            }else{
                this.notifyDataSetChanged()
            }

        }
    }
}
