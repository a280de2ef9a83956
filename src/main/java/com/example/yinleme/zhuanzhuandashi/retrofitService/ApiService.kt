/*
 * Declares the API server's endpoints for Retrofit. ApiManage.getApi builds the implementation
 * against baseUrl, with the Gson converter and the RxJava2 call adapter. Each method therefore
 * returns an Observable that makes the HTTP call when subscribed and emits the response body
 * parsed into its bean. Calls that need a signed-in user send the token as a "token" request
 * header. login and buyPack send their values as a form-encoded POST body.
 */
package com.example.yinleme.zhuanzhuandashi.retrofitService

import com.example.yinleme.zhuanzhuandashi.bean.BannerBean
import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.IconListBean
import com.example.yinleme.zhuanzhuandashi.bean.LoginBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.SinglePackageBean
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** The API server's calls. */
interface ApiService {
    /**
     * The platform value travels as the "platform" query parameter.
     */
    @GET("api/banner")
    fun getBanner(@Query("platform") platform: String): Observable<BannerBean>

    /**
     * All four values go in the query string, in the order declared.
     */
    @GET("api/openlist")
    fun getOpenList(@Query("app_flag") appFlag: String, @Query("group") group: String, @Query("channel") channel: String, @Query("version") version: String): Observable<IconListBean>

    /** Uses recorded for the device (or its signed-in user with isUser "1"), free ones only with isFree "1", today's only with isToday "1". */
    @GET("api/count")
    fun getCount(@Query("imei") imei: String, @Query("type") type: String, @Query("is_free") isFree: String, @Query("is_today") isToday: String, @Query("is_user") isUser: String): Observable<FileCountBean>

    /**
     * The token goes in a header, not the URL, so it does not show in query logs.
     */
    @GET("api/my")
    fun getMy(@Header("token") token: String): Observable<MyBean>

    @FormUrlEncoded
    @POST("api/login")
    fun login(@Field("mobile") mobile: String, @Field("password") password: String): Observable<LoginBean>

    /**
     * Takes no parameters; the answer is parsed into ServiceAddressBean.
     */
    @GET("api/service")
    fun getServiceAddress(): Observable<ServiceAddressBean>

    /**
     * packageName is sent under the query key "package".
     */
    @GET("api/packages")
    fun getPackageList(@Header("token") token: String, @Query("channel") channel: String, @Query("package") packageName: String): Observable<PackageListBean>

    /**
     * Only the token header identifies the request.
     */
    @GET("api/package/single")
    fun getSinglePackage(@Header("token") token: String): Observable<SinglePackageBean>

    /**
     * Every value except the token goes in the form body; the token still goes as a header, as in
     * the other signed-in calls.
     */
    @FormUrlEncoded
    @POST("api/buy")
    fun buyPack(@Field("id") id: String, @Field("number") number: String, @Field("paytype") payType: String, @Field("channel") channel: String,
                @Field("appname") appName: String, @Field("brand") brand: String, @Header("token") token: String): Observable<BuyPackBean>
}
