package com.example.yinleme.zhuanzhuandashi.bean;

/** The envelope of every server answer: code 1 is success; data is the answer. */
public class BaseBean<T> {
    private int code;
    /** A bean made here, not read from an answer, stands for a failed request. */
    private String msg = "服务异常!";
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
