package com.example.yinleme.zhuanzhuandashi

import android.os.Looper
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The stand-in server on a free port, with the app pointed at it. */
object TestServer {
    val server: StandInServer by lazy { StandInServer().start() }

    fun use(): StandInServer {
        ApiManage.baseUrl = server.url
        ApiManage.fontUrl = server.url + "font/"
        return server
    }
}

/** Runs the main looper until the condition holds (requests answer on worker threads). */
fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
        Thread.sleep(20)
    }
}
