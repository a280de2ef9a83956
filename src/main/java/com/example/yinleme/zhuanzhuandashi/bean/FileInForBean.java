/*
 * Holds one row of the file picker: its name, path, size, time, a page count and two flags. The
 * fields are set and read through plain accessors with no checks.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** A file in the picker; number is its page count once a PDF is opened, -1 before. */
public class FileInForBean {
    private String name;
    private String path;
    /**
     * size and time are longs with no unit given here, and both stay zero until set.
     */
    private long size;
    private long time;
    private int number = -1;
    private boolean check;
    private boolean isgundong;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * This getter uses a get prefix although the field is boolean, unlike isCheck, so callers must
     * use this exact name.
     */
    public boolean getIsgundong() {
        return isgundong;
    }

    public void setIsgundong(boolean isgundong) {
        this.isgundong = isgundong;
    }
}
