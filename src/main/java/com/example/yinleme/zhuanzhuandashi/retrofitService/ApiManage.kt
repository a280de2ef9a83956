package com.example.yinleme.zhuanzhuandashi.retrofitService

import com.example.yinleme.zhuanzhuandashi.App
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The server addresses, which are settings, and the client that every request goes through; each
 * request carries the device id.
 */
object ApiManage {
    @JvmStatic
    var baseUrl = "https://api.example/"
        set(value) {
            field = value
            api = null
        }

    /** Where the watermark editor downloads its fonts from. */
    @JvmField
    var fontUrl = "https://downloads.example/soft/font/"

    @JvmStatic
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("imei", App.getApp().imei).build()) }
        .build()

    private var api: ApiService? = null

    @JvmStatic
    fun getApi(): ApiService {
        return api ?: Retrofit.Builder().baseUrl(baseUrl).client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(ApiService::class.java).also { api = it }
    }
}
