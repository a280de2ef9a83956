/*
 * Carries one item of the media picker: its path, a selection flag and, for videos, a duration and
 * a size. The fields are set and read through plain accessors.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** An image or video on the device; duration and size for videos. */
public class ImageSelectBean {
    private String path;
    private boolean select;
    /**
     * duration and size stay zero unless set, which is what an image keeps.
     */
    private long duration;
    private long size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
