/*
 * Banner list reply: a BaseBean whose payload is a list of Data entries, each holding one image
 * string.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

public class BannerBean extends BaseBean<List<BannerBean.Data>> {
    public static class Data {
        private String image;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
