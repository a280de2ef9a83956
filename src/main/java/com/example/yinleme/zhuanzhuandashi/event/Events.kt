package com.example.yinleme.zhuanzhuandashi.event

/** To the My tab: "login" and "updata" redraw it, "pay" marks a purchase, any other type signs it out. */
class MyEvent(val type: String, val name: String = "")

/** To the purchase screen: "login" goes on with the purchase, "exit" closes it. */
class OpenVipEvent(val type: String)

/** A finished payment, with what was bought. */
class MainEvent(val type: String, val money: String, val payType: String, val goodsId: String, val goodsName: String, val goodsNumber: Int)

class OrderRecordEvent(val type: String)

/** The files on the device changed (after an unzip): the file picker scans again. */
class FileListEvent
