package com.example.yinleme.zhuanzhuandashi.base

/** The presenter a screen creates in createPresenter(); the screens here keep their logic themselves. */
open class BasePresent
