package com.example.yinleme.zhuanzhuandashi.utils

/** Alipay's answer to payV2: resultStatus ("9000" is paid) and memo. */
class PayResult(rawResult: Map<String, String>?) {
    private val resultStatus = rawResult?.get("resultStatus") ?: ""
    val memo = rawResult?.get("memo") ?: ""

    fun getResultStatus() = resultStatus
}
