/*
 * A selectable title: its text and a check flag that starts false, copied in and out without
 * checks.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class TitleSelectBean {
    private String title;
    private boolean check;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
