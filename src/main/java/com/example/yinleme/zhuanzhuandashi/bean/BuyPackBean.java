package com.example.yinleme.zhuanzhuandashi.bean;

/** Pay parameters: WeChat's fields as JSON text, or Alipay's order string. */
public class BuyPackBean extends BaseBean<String> {
}
