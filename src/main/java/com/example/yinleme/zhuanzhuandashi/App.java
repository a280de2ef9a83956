package com.example.yinleme.zhuanzhuandashi;

import android.app.Application;
import android.os.Environment;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils;
import com.blankj.utilcode.util.Utils;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * The application: the state that the screens share. Every value starts as a signed-out
 * non-member's; the token and the isVip flag are kept in SPUtils and survive a restart.
 */
public class App extends Application {
    public static final int MY_PERMISSION_REQUEST_CODE = 10000;
    /** Position of the right-hand compound drawable, as MyUtils.modifyViewDrawable takes it. */
    public static final int DrawableRight = 2;
    public static String APP_PATH = "";
    public static String APP_ZIP_PATH = "";
    public static String ZT_DOWN_PATH = "";

    // membership
    public static String isVip = "0";
    public static String vipName = "";
    public static String vip_type = "";
    public static String vip_times = "0";
    public static String free_times = "0";
    public static String vipTime = "";
    public static String vipTimeText = "您尚不是会员";
    public static String buySingPack = "0";
    public static int Viplimit = 0;
    public static int VipDayCiShu = 0;
    public static int VipShuiYin = 0;
    public static int VipHeBing = 0;
    public static int VipPiLiang = 0;

    // profile
    public static String name = "";
    public static String head = "";
    public static String mobile = "";

    // free use: counts and sizes (MB) for guests and signed-in non-members
    public static int mianfeiwenjian = 0;
    public static int youkecishu = 2;
    public static int usercishu = 3;
    public static int youkelimit = 10;
    public static int userlimit = 20;
    public static int OtherFreePage = 3;

    // package texts of the purchase screen, filled from the package list
    public static String WeekPrice = "";
    public static String WeekName = "";
    public static String WeekTime = "";
    public static String WeekNumber = "";
    public static String WeekSize = "50";
    public static String YearNumber = "";
    public static String YearSize = "100";
    public static String YearTime = "";
    public static int HintViplimit = 100;
    public static String CJNumber = "";
    public static String CJSize = "200";
    public static String CJTime = "";

    // the purchase under way
    public static BigDecimal payMoney = new BigDecimal(0);
    public static String goodsId = "";
    public static String goodsName = "";
    public static int goodsNumber = 1;
    public static boolean isSuperPack = false;

    private static App app;
    private String token = "";
    private String imei = "";
    /** The signed-in user's id; getUserId() is the platform's, so the id is read as this field. */
    public String userId = "";
    private IWXAPI msgApi;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Utils.init(this);
        FileDownloader.setup(this);
        APP_PATH = Environment.getExternalStorageDirectory().getPath() + "/FileConverter/";
        APP_ZIP_PATH = APP_PATH + "unzip/";
        ZT_DOWN_PATH = APP_PATH + "font/";
        SPUtils sp = SPUtils.getInstance();
        token = sp.getString("token", "");
        isVip = sp.getString("isVip", "0");
        imei = sp.getString("imei", "");
        if (imei.isEmpty()) {
            imei = UUID.randomUUID().toString();
            sp.put("imei", imei);
        }
    }

    public String getToken() {
        return token;
    }

    /** Signing in or out: the token is stored so that it survives a restart. */
    public void setToken(String token) {
        this.token = token;
        SPUtils.getInstance().put("token", token);
    }

    public String getImei() {
        return imei;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppChannel() {
        return AdUtils.channel;
    }

    public IWXAPI getMsgApi2() {
        if (msgApi == null) {
            msgApi = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id));
        }
        return msgApi;
    }
}
