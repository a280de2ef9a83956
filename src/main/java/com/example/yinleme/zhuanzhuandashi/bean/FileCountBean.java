package com.example.yinleme.zhuanzhuandashi.bean;

/** The number of uses the server has recorded. */
public class FileCountBean extends BaseBean<Integer> {
}
