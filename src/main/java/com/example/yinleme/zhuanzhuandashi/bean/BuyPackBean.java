package com.example.yinleme.zhuanzhuandashi.bean;

/** Pay parameters: WeChat's fields as JSON text, or Alipay's order string. */
public class BuyPackBean extends BaseBean {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
