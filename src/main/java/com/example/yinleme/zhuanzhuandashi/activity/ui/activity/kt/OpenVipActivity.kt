/*
 * Runs the membership purchase screen: it loads the package list, lets the user pick either a
 * package or a per-use count plus a payment method, and then starts a WeChat or Alipay payment.
 * The current choice lives partly here (packId, paytype, singlePrice) and partly in App globals
 * (payMoney, goodsId, goodsName, goodsNumber, isSuperPack). The package adapter, the count watcher
 * and getSinglePack all write those globals. Either the OK button or a login OpenVipEvent calls
 * getBuyInFor, which requests the order and branches to the WeChat SDK or to zhifubaoPay. The
 * Alipay result comes back on a worker thread and goes to mHandler on the main thread, which
 * broadcasts success through EventBus and closes the screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.base.BasePresent;
import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean;
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean;
import com.example.yinleme.zhuanzhuandashi.bean.PingJiaBean;
import com.example.yinleme.zhuanzhuandashi.bean.SinglePackageBean;
import com.example.yinleme.zhuanzhuandashi.bean.WechatBackInForBean;
import com.example.yinleme.zhuanzhuandashi.event.MainEvent;
import com.example.yinleme.zhuanzhuandashi.event.MyEvent;
import com.example.yinleme.zhuanzhuandashi.event.OpenVipEvent;
import com.example.yinleme.zhuanzhuandashi.event.OrderRecordEvent;
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.example.yinleme.zhuanzhuandashi.utils.PayResult;
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import kotlinx.android.synthetic.main.activity_open_vip.*;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 开通会员页面
 */
class OpenVipActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent? {
        return BasePresent()
    }

    /**
     * Only touched through a safe call in mainEvent, so while it is null that refresh of the
     * package list does nothing.
     */
    var mAdapter: BaseQuickAdapter<PackageListBean.Data,BaseViewHolder>?=null
    var vipTime=""//会员时间
    var name=""//会员名字
    var isVip="0"//0 非会员 1 会员
    var vipTimeText="您尚不是会员"//会员有效期文字
    var head=""
    /**
     * Unit price for per-use buying, kept as a decimal string; empty until getSinglePack succeeds
     * and cleared on switching to packages, and the count TextWatcher computes a total only while
     * it is non-empty.
     */
    var singlePrice=""
    var drawableRightSelect: Drawable? = null
    var drawableRightNoSelect: Drawable? = null
    var wechatDrawable: Drawable? = null
    var aliDrawable: Drawable? = null
    /**
     * Backing list of package entries whose isIscheck flags mark the selected one; mainEvent
     * removes entries from it, and the adapter indexes it by layout position.
     */
    var packList: MutableList<PackageListBean.Data> = ArrayList()
    var packList2: MutableList<PackageListBean.Data> = ArrayList()
    /**
     * Id of the chosen package or single-use product; an empty value blocks both the OK button and
     * the post-login purchase with the same toast.
     */
    var packId=""
    /**
     * Either "wechat" or "alipay", set by activity_open_vip_typegroup; the default is WeChat, and
     * getBuyInFor both sends it to the server and uses it to choose the payment branch.
     */
    var paytype="wechat"

    /**
     * nameList, tagList, contentList and headList are paired by index into PingJiaBean rows, so
     * all four must hold at least as many entries as nameList (six each here).
     */
    var nameList= mutableListOf("小雨","青草","13*******00","Reader","AB-","星河")

    var tagList= mutableListOf("在校学生","白领","设计工程师","程序员","大学老师","房产中介")

    var contentList= mutableListOf("APP支持的功能都是办公常见的功能，几乎所有格式都能转！建议后面可以加入PS等功能，让这款APP更加完美！"
    ,"之前一直都是在电脑上进行文件格式转换，现在一想到文件格式转换就拿起手机用这款APP，推荐推荐~"
    ,"不仅功能齐全操作还简单，外出也能转换文件格式，帮我节约了不少工作时间。"
    ,"这款APP既能实现文件格式之间的转换，还能将多个文件合并成1份，真是太赞了！"
    ,"非常给力的一款文档格式转换APP，转换迅速，大大的提升了我的办公效率。"
    ,"文件格式互转可以在手机在实现了！终于不用局限在电脑上转换文件，手机转换更方便。")

    var headList= mutableListOf(R.drawable.head6,R.drawable.head1,R.drawable.head2,R.drawable.head3,R.drawable.head4,R.drawable.head5)

    var pingjiaList: MutableList<PingJiaBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_vip)
        // Registered before anything else so that OpenVipEvent "exit" and "login" reach mainEvent;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this)
        // Resets the super-package flag so it cannot carry over from an earlier visit; only
        // picking package id "13" sets it again.
        App.isSuperPack=false
        val linearParams = layout_status_height.getLayoutParams()
        linearParams.height = MyUtils.getStatusBarHeight(this);//占位高度设为状态栏高度
        drawableRightSelect = ContextCompat.getDrawable(this, R.drawable.yuan_select_12)
        drawableRightNoSelect = ContextCompat.getDrawable(this, R.drawable.yuan_noselect_12)
        wechatDrawable = ContextCompat.getDrawable(this, R.drawable.wechat2)
        aliDrawable = ContextCompat.getDrawable(this, R.drawable.alipay2)


       // These limits come from App globals that PackageListAdapter fills while binding rows, so
       // on first entry they show whatever an earlier binding left behind.
       activity_open_vip_week_size.setText("≤"+App.WeekSize+"M")
        activity_open_vip_year_size.setText("≤"+App.HintViplimit+"M")
        activity_open_vip_sup_size.setText("≤"+App.HintViplimit+"M")
        activity_open_vip_week_number.setText(App.WeekNumber)

        if (AdUtils.isZZPDFMaJia(this)){
            activity_open_vip_weektitle.setText("月度会员")
        }

        activity_open_vip_back.setOnClickListener {//返回
            finish()
        }
       // INVISIBLE keeps the layout's space, so the page does not shift for the "other" channel.
       if(mApp.getAppChannel().contains("other")){//other渠道隐藏互通说明
           activity_open_vip_hutong_layout.visibility=View.INVISIBLE
       }

        // Vertical scrolling is turned off so the review list does not scroll by itself and only
        // moves with the page around it.
        var pingjiaManager=object :LinearLayoutManager(this){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        activity_open_vip_pingjia_rv.layoutManager=pingjiaManager

        activity_open_vip_pingjia_rv.addItemDecoration(MyRecyclerViewDivider(this,
                0, ConvertUtils.dp2px(1f), ContextCompat.getColor(this,R.color.theme_bg)))
        var rvManager=LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
        activity_open_vip_rv.layoutManager=rvManager
        activity_open_vip_rv.addItemDecoration(MyRecyclerViewDivider(this,
                1, ConvertUtils.dp2px(8f), ContextCompat.getColor(this,R.color.white)))

        var i=0

        // Builds one review per index. For example, index 0 pairs "小雨", "在校学生", the first content
        // string and R.drawable.head6.
        while (i<nameList.size){
            var bean=PingJiaBean()
            bean.name=nameList[i]
            bean.tag=tagList[i]
            bean.content=contentList[i]
            bean.url=headList[i]
            pingjiaList.add(bean)
            i++
        }

        // The image field holds a drawable resource id rather than a web address, and
        // R.drawable.head_icon is passed as the fallback.
        activity_open_vip_pingjia_rv.adapter=object :BaseQuickAdapter<PingJiaBean,BaseViewHolder>(R.layout.item_open_vip_pingjia,pingjiaList){
            override fun convert(helper: BaseViewHolder?, item: PingJiaBean?) {
                if (helper!=null){
                    helper.setText(R.id.item_open_vip_pingjia_name,item?.name)
                }
                if (helper!=null){
                    helper.setText(R.id.item_open_vip_pingjia_tag,item?.tag)
                }
                if (helper!=null){
                    helper.setText(R.id.item_open_vip_pingjia_content,item?.content)
                }
                var imageView=helper?.getView<ImageView>(R.id.item_open_vip_pingjia_image)

                ImageLoadUtils.loadImage(item?.url,imageView, R.drawable.head_icon)
            }
        }

        // Lowers the count by one but never below 1. For example, "5" becomes "4", "1" only shows
        // a toast, and an empty field is reset to "1". Each setText fires the TextWatcher, which
        // recomputes the total.
        activity_open_vip_cishu_minus.setOnClickListener {//减号
                if (activity_open_vip_cishu_number.text.toString().length>0){
                    if (Integer.parseInt(activity_open_vip_cishu_number.text.toString())>1){
                        var cishu=Integer.parseInt(activity_open_vip_cishu_number.text.toString())-1
                        activity_open_vip_cishu_number.setText(cishu.toString())
                        // Moves the cursor to the end after replacing the text, so further typing
                        // appends.
                        activity_open_vip_cishu_number.setSelection(activity_open_vip_cishu_number.text.toString().length)
                    }else{
                        MyToastUtils.showLongToast("最少购买一次!")
                    }
                }else{
                    activity_open_vip_cishu_number.setText("1")
                    activity_open_vip_cishu_number.setSelection(activity_open_vip_cishu_number.text.toString().length)
                }

        }

        // Raises the count by one, up to 999: "998" becomes "999", while "999" shows the limit
        // toast. An empty field becomes "1".
        activity_open_vip_cishu_add.setOnClickListener {//加号
            if (activity_open_vip_cishu_number.text.toString().length>0){
                var cishu=Integer.parseInt(activity_open_vip_cishu_number.text.toString())
                if (cishu<999){
                    activity_open_vip_cishu_number.setText((cishu+1).toString())
                    activity_open_vip_cishu_number.setSelection(activity_open_vip_cishu_number.text.toString().length)
                }else{
                    MyToastUtils.showLongToast("一次最多购买999份!")
                }
            }else{
                activity_open_vip_cishu_number.setText("1")
                activity_open_vip_cishu_number.setSelection(activity_open_vip_cishu_number.text.toString().length)
            }

        }

       activity_open_vip_cishu_number.addTextChangedListener(object :TextWatcher{
           override fun afterTextChanged(p0: Editable?) {
               // Only non-empty text is priced; clearing the field blanks both the quantity line
               // and the total.
               if (p0?.toString()?.length!!>0){
                   activity_open_vip_buy_alltime.setText(Html.fromHtml("可使用共<font color=\"#FA991B\">"+p0?.toString()+"份</font>"))
                   if (singlePrice.length>0){
                       var money= BigDecimal(singlePrice)
                       var number=BigDecimal(p0?.toString())
                       App.goodsNumber= Integer.parseInt(p0?.toString())
                       // Total = count × unit price, rounded to one decimal with rounding mode 4
                       // (HALF_UP). For example, 3 × 2.99 = 8.97 becomes 9.0. The rounded value is
                       // also what the Alipay success event reports.
                       App.payMoney=number.multiply(money).setScale(1,4)
                   activity_open_vip_buy_allmoney.setText(App.payMoney.toString())
                   }
               }else{
                   activity_open_vip_buy_alltime.setText("")
                   activity_open_vip_buy_allmoney.setText("")
               }
           }

           override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
           }

           override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
           }
       })

        activity_open_vip_radiogroup.setOnCheckedChangeListener{ radioGroup: RadioGroup?, i: Int ->
            when(i){
                // Per-use mode: clears packId so nothing can be bought until getSinglePack returns
                // the product id, and shows the count editor instead of the package row.
                R.id.activity_open_vip_radiocishu->{ //次数购买
                    packId=""
                    App.isSuperPack=false
                    activity_open_vip_buy_allmoney.setText("")
                    activity_open_vip_buy_alltime.setText("")
                    // Setting "1" fires the TextWatcher; if singlePrice is still set from an
                    // earlier fetch, the total is shown at once, before the new price arrives.
                    activity_open_vip_cishu_number.setText("1")
                    activity_open_vip_rv_layout.visibility=View.GONE
                    activity_open_vip_cishu_layout.visibility=View.VISIBLE
                    showDialog()
                    getSinglePack()
                    var map=HashMap<String,String>()
                    map.put("page","按次数购买")
                    MobclickAgent.onEvent(this,"page_vip_number",map)
                }
                R.id.activity_open_vip_radiotc->{ //套餐购买
                    App.isSuperPack=false
                    activity_open_vip_rv_layout.visibility=View.VISIBLE
                    activity_open_vip_cishu_layout.visibility=View.GONE
                    activity_open_vip_buy_allmoney.setText("")
                    activity_open_vip_buy_alltime.setText("")
                    // Clearing singlePrice stops the count watcher from pricing while package mode
                    // is active.
                    singlePrice=""
                    packId=""
                    hidden()
                    showDialog()
                    getPackageList()
                }
            }
        }


        // Swaps the right-hand check drawables so that only the chosen payment row shows as
        // selected.
        activity_open_vip_typegroup.setOnCheckedChangeListener { radioGroup: RadioGroup?, i: Int ->
            when(i){
                R.id.activity_open_vip_alipay->{
                    paytype="alipay"
                    MyUtils.setTextDrawable(activity_open_vip_weixin,wechatDrawable,drawableRightNoSelect)
                    MyUtils.setTextDrawable(activity_open_vip_alipay,aliDrawable,drawableRightSelect)
                }
                R.id.activity_open_vip_weixin->{
                    paytype="wechat"
                    MyUtils.setTextDrawable(activity_open_vip_weixin,wechatDrawable,drawableRightSelect)
                    MyUtils.setTextDrawable(activity_open_vip_alipay,aliDrawable,drawableRightNoSelect)
                }
            }
        }


        // Without a token the login dialog is shown instead; after login, an OpenVipEvent "login"
        // makes mainEvent repeat these checks and continue the purchase.
        activity_open_vip_ok.setOnClickListener {
            if (mApp.getToken().length>0){
                if (packId.length==0){
                    MyToastUtils.showToast("请先选择购买的套餐!")
                }else if (paytype.length==0){
                    MyToastUtils.showToast("请选择支付方式!")
                }else{
                    // A hidden count editor means package mode, where the quantity is always "1";
                    // otherwise the typed count is sent as it is.
                    if (activity_open_vip_cishu_layout.visibility==View.GONE){
                        showDialog()
                        getBuyInFor("1")
                    }else{
                        if (activity_open_vip_cishu_number.text.toString().length==0){
                            MyToastUtils.showToast("请填写购买份数!")
                        }else{
                            showDialog()
                            getBuyInFor(activity_open_vip_cishu_number.text.toString())
                        }
                    }
                }
            }else{
                showloginDialog()
            }
        }

        activity_open_vip_tiaokuan.setOnClickListener {
            var intent=Intent(this,LookTextActivity::class.java)
            intent.putExtra("title","用户协议")
            startActivity(intent)

        }

        // The first load always shows package mode; the dialog is dismissed by the response
        // handling.
        showDialog()
        getPackageList()
    }


    /**
     * Shows exactly one of three highlight overlays, chosen from the package name. The checks run
     * in order, so a name containing "月" wins over "年". A name matching none of the three leaves
     * the overlays as they were.
     */
    fun modifiy(name:String){
        if (name.contains("周")||name.contains("月")||name.contains("季")) {//周会员
            activity_open_vip_zhezhao2.visibility = View.VISIBLE
            activity_open_vip_zhezhao3.visibility = View.INVISIBLE
            activity_open_vip_zhezhao4.visibility = View.INVISIBLE

        } else if (name.contains("年")) {//年会员
            activity_open_vip_zhezhao2.visibility = View.INVISIBLE
            activity_open_vip_zhezhao3.visibility = View.VISIBLE
            activity_open_vip_zhezhao4.visibility = View.INVISIBLE
        }else if (name.contains("超级")){//超级会员

            activity_open_vip_zhezhao2.visibility=View.INVISIBLE
            activity_open_vip_zhezhao3.visibility=View.INVISIBLE
            activity_open_vip_zhezhao4.visibility=View.VISIBLE
        }
    }

    /**
     * 获取套餐列表
     */
    fun getPackageList(){
        // The response goes to PackageListConsumer, built with this activity; PackageListAdapter
        // later reaches the activity through that consumer's activity property.
        ApiManage.getApi().getPackageList(mApp.getToken(),mApp.getAppChannel(), MyUtils.getPackageName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { PackageListBean() }
                .doOnNext(PackageListConsumer(this))
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe()
    }



    /**
     * 获取单次支付金额
     */
    fun getSinglePack(){
        // Loads the per-use product. On code 1 with data, it becomes the current selection: its
        // price is the unit price and payMoney, and goodsNumber is 1.
        ApiManage.getApi().getSinglePackage(mApp.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { SinglePackageBean() }
                .doOnNext {
                    dismissDialog()
                    if (it!=null){
                        if (it.code==1){
                            if (it.data!=null){
                                singlePrice=it.data.price
                                activity_open_vip_buy_allmoney.setText(singlePrice)
                                App.payMoney=BigDecimal(singlePrice)
                                App.goodsId=it.data.id
                                App.goodsName=it.data.name
                                App.goodsNumber=1
                                // Setting packId last lets the OK button pass its package check;
                                // until then it was empty from the mode switch.
                                packId=it.data.id
                            }else{
                                MyToastUtils.showToast("没有获取到套餐信息!")
                            }
                        }else{
                            MyToastUtils.showToast(it.msg)
                        }
                    }else{
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe()

    }



    /**
     * 获取支付信息
     */
    fun getBuyInFor(num:String){
        var appname=""
        // An empty appname is sent when the app title equals this exact string; any other title
        // sends the app's package name.
        if ("转转大师PDF转换器"==resources.getString(R.string.title_name)){
            appname=""
        }else{
            appname=AppUtils.getAppPackageName()
        }
        // Arguments go in this order: product id, quantity string, payment type, channel, app
        // name, phone brand and token.
        ApiManage.getApi().buyPack(packId,num,paytype,mApp.getAppChannel(),
                appname,MyUtils.getPhoneBrand(),mApp.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { BuyPackBean() }
                .doOnNext {
                    dismissDialog()
                    if (it!=null){
                        if (it.code==1){
                            if (it.data!=null){
                                if (paytype=="wechat"){//微信
                                    if (MyUtils.isWXAppInstalled()){
                                        if (MyUtils.isWXSupport()){
                                            // For WeChat, the server's data is read as JSON into
                                            // WechatBackInForBean, and each signed field is copied
                                            // into the PayReq sent through mApp.getMsgApi2(). This
                                            // screen handles no WeChat result after sendReq.
                                            var bean=Gson().fromJson(it.data.toString(),WechatBackInForBean::class.java)
                                            val req = PayReq()
                                            req.appId = bean.appid
                                            req.partnerId = bean.partnerid
                                            req.prepayId = bean.prepayid
                                            req.packageValue = bean.mPackage
                                            req.nonceStr = bean.noncestr
                                            req.timeStamp = bean.timestamp
                                            req.sign = bean.sign
                                            mApp.getMsgApi2().sendReq(req)
                                        }else{
                                            MyToastUtils.showToast("当前微信版本不支持支付功能,请升级!")
                                        }
                                    }else{
                                        MyToastUtils.showToast("该设备没有安装微信!")
                                    }
                                }else{//支付宝
                                    // For Alipay, the data's string form is passed unchanged as
                                    // the signed order string.
                                    zhifubaoPay(it.data.toString())
                                }
                            }else{
                                MyToastUtils.showToast("获取支付信息失败!")
                            }
                        }else{
                            MyToastUtils.showToast(it.msg)
                        }
                    }else{
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe()
    }



    /**
     * 启动支付宝支付
     */
    fun zhifubaoPay(orderInfo:String){
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread; with true
        // as its second argument it may show a loading UI while the flow starts.
        val payRunnable = Runnable {//启动一个线程调用支付接口。
            val alipay = PayTask(this)//支付
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = 1
            msg.obj = result
            // The result map goes back through mHandler so the toast, events and finish run on the
            // main thread.
            mHandler.sendMessage(msg)
        }
        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Handler() with no Looper binds to the thread that creates it. The activity is built on the
     * main thread, so handleMessage runs there.
     */
    private val mHandler=object :Handler(){
        override fun handleMessage(msg: Message) {
            // The message object is the Map returned by payV2; only resultStatus and memo are read
            // from it.
            val payResult = PayResult(msg.obj as Map<String, String>)
            val resultStatus = payResult.getResultStatus()
            when(resultStatus){
                "9000"->{
                    MyToastUtils.showToast("支付成功")
                    App.isVip="1"
                  // The values come from the App globals set by the last selection (package click,
                  // getSinglePack or the count watcher), so they describe what was bought only if
                  // nothing changed them during payment.
                  EventBus.getDefault().post(MainEvent("updata", App.payMoney.toString(),"alibaba",App.goodsId,
                            App.goodsName,App.goodsNumber))

                    EventBus.getDefault().post(OrderRecordEvent("pay"))
                    EventBus.getDefault().post(MyEvent("pay",App.goodsName))
                    finish()
                }
                else ->MyToastUtils.showToast("支付失败"+resultStatus+"/"+payResult.memo)
            }

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: OpenVipEvent){
        // "exit" closes the screen; "login" resumes the purchase the user started before logging
        // in.
        if (mainEvent.type=="exit"){
            finish()
        }else if (mainEvent.type=="login"){//登录完成后继续购买

            // The extra single-day check applies only when isPDFMaJia is true and App.buySingPack
            // is not "0"; every other case uses the same checks as the OK button.
            if (AdUtils.isPDFMaJia(this)){
                if (App.buySingPack!="0"){
                    if (packId.length==0){
                        MyToastUtils.showToast("请先选择购买的套餐!")
                    }else if (paytype.length==0){
                        MyToastUtils.showToast("请选择支付方式!")
                    }else{
                        // If the chosen package name contains "天会员", the purchase does not go
                        // ahead. Instead, all packages with that text are removed and the
                        // recommended package is selected again.
                        if ( App.goodsName.contains("天会员")){
                            MyToastUtils.showToast("你已购买过天会员请选择其它套餐!")
                            // An iterator is used so entries can be removed from packList safely
                            // during the walk.
                            var iterator = packList.iterator()
                            while(iterator.hasNext()){
                                var name=iterator.next().name
                                if (name.contains("天会员")){
                                    iterator.remove()
                                }
                            }
                            var index=0
                            // Every entry with recommend "1" is marked as checked. If there are
                            // several, packId and the App globals end up holding the last one.
                            for (data in packList) {//选中推荐套餐
                             if (data.recommend=="1"){
                                 data.isIscheck=true
                                 packId=data.id

                                 activity_open_vip_buy_allmoney.setText(data.money)
                                 App.payMoney=BigDecimal(data.money)
                                 // Package id "13" is the one that sets the super-package flag,
                                 // just as a row click does in PackageListAdapter.
                                 if (data.id=="13"){
                                     App.isSuperPack=true
                                 }
                                 App.goodsId=data.id
                                 App.goodsName=data.name
                                 App.goodsNumber=1
                                 activity_open_vip_buy_alltime.setText(Html.fromHtml("购买至<font color=\"#FA991B\">"+data.expdate+"</font>"))
                                 modifiy(data.name)
                             }
                                index++
                            }
                            // Redraws the rows so the removed entries and the new check state
                            // appear.
                            mAdapter?.notifyDataSetChanged()

                        }else{
                            if (activity_open_vip_cishu_layout.visibility==View.GONE){
                                showDialog()
                                getBuyInFor("1")
                            }else{
                                if (activity_open_vip_cishu_number.text.toString().length==0){
                                    MyToastUtils.showToast("请填写购买份数!")
                                }else{
                                    showDialog()
                                    getBuyInFor(activity_open_vip_cishu_number.text.toString())
                                }
                            }
                        }

                    }
                }else{
                    // Same checks and purchase path as the OK button.
                    if (packId.length==0){
                        MyToastUtils.showToast("请先选择购买的套餐!")
                    }else if (paytype.length==0){
                        MyToastUtils.showToast("请选择支付方式!")
                    }else{
                        if (activity_open_vip_cishu_layout.visibility==View.GONE){
                            showDialog()
                            getBuyInFor("1")
                        }else{
                            if (activity_open_vip_cishu_number.text.toString().length==0){
                                MyToastUtils.showToast("请填写购买份数!")
                            }else{
                                showDialog()
                                getBuyInFor(activity_open_vip_cishu_number.text.toString())
                            }
                        }
                    }
                }
            }else{
                // Same checks and purchase path as the OK button.
                if (packId.length==0){
                    MyToastUtils.showToast("请先选择购买的套餐!")
                }else if (paytype.length==0){
                    MyToastUtils.showToast("请选择支付方式!")
                }else{
                    if (activity_open_vip_cishu_layout.visibility==View.GONE){
                        showDialog()
                        getBuyInFor("1")
                    }else{
                        if (activity_open_vip_cishu_number.text.toString().length==0){
                            MyToastUtils.showToast("请填写购买份数!")
                        }else{
                            showDialog()
                            getBuyInFor(activity_open_vip_cishu_number.text.toString())
                        }
                    }
                }
            }

        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Resets the shared amount so a later screen does not read this purchase's total.
        App.payMoney= BigDecimal(0)
    }

}
