/*
 * Holds one font of the watermark editor: its display name, an int image id, the file extension
 * and two flags. The flags are down and select, and both stay false until set.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** A font of the watermark editor; endName is its file extension. */
public class ZiTiBean {
    private String name;
    /**
     * An int id that stays 0 until set.
     */
    private int imageId;
    private String endName;
    /**
     * down and select are separate flags, and nothing here ties one to the other or to which font
     * is chosen.
     */
    private boolean down;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
