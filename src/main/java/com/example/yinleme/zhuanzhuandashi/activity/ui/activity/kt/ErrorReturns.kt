package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseBean
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import io.reactivex.functions.Function

/**
 * onErrorReturn helpers: a failed request reaches doOnNext as a fresh bean, whose code is not 1
 * and whose msg (BaseBean's first value) tells of the failure.
 */
open class ErrorReturn<T : BaseBean<*>>(private val create: () -> T) : Function<Throwable, T> {
    override fun apply(t: Throwable): T = create()
}

class FileCountErrorReturn : ErrorReturn<FileCountBean>({ FileCountBean() })

class InforErrorReturn : ErrorReturn<MyBean>({ MyBean() })

class ServiceErrorReturn : ErrorReturn<ServiceAddressBean>({ ServiceAddressBean() })

val FileCountErrorFunction = FileCountErrorReturn()
val InforErrorFunction = InforErrorReturn()
val ServiceErrorFunction = ServiceErrorReturn()
