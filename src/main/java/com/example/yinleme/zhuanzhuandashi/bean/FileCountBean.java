package com.example.yinleme.zhuanzhuandashi.bean;

/** The number of uses the server has recorded. */
public class FileCountBean extends BaseBean {
    private Integer data;

    public Integer getData() {
        return data;
    }

    public void setData(Integer data) {
        this.data = data;
    }
}
